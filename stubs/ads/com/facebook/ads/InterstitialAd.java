/*
 * Stand-in for Facebook Audience Network, an ad service that cannot be reached here. It keeps only
 * the members that the app calls; no ad ever loads, as with an ad server that has no fill.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * An interstitial that never fills: loadAd reports onError on the main looper after it returns,
 * unless the ad is destroyed first. show displays nothing, since nothing ever loads.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean destroyed;

    /**
     * The context is ignored in this stub, while the real InterstitialAd needs it to show the ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        Log.i(AdView.TAG, "loadAd " + placementId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
                }
            }
        });
    }

    public boolean show() {
        Log.i(AdView.TAG, "show " + placementId + ": nothing loaded");
        return false;
    }

    @Override
    public void destroy() {
        destroyed = true;
        Log.i(AdView.TAG, "destroy " + placementId);
    }
}
