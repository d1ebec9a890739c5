/*
 * Stand-in for the StartApp ad SDK, an ad service that cannot be reached here. It keeps only the
 * members that the app calls; no ad is ever received.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner that never receives an ad: its listener hears onFailedToReceiveAd on the main looper.
 */
public class Banner extends View {

    public Banner(Context context) {
        super(context);
    }

    /**
     * Failure is posted as soon as the listener is set, with no ad request made.
     */
    public void setBannerListener(final BannerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(Banner.this);
            }
        });
    }
}
