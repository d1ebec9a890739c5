/*
 * Stand-in for Facebook Audience Network, an ad service that cannot be reached here. It keeps only
 * the members that the app calls; no ad ever loads, as with an ad server that has no fill.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * A banner that never fills: loadAd reports onError on the main looper after it returns, unless
 * the banner is destroyed first.
 */
public class AdView extends View implements Ad {

    static final String TAG = "AudienceNetwork";

    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    /**
     * The adSize argument is ignored here, while the real AdView sizes its banner by it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        Log.i(TAG, "loadAd " + placementId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onError(AdView.this, new AdError("No fill"));
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        Log.i(TAG, "destroy " + placementId);
    }
}
