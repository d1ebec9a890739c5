/*
 * Stand-in for the StartApp ad SDK, an ad service that cannot be reached here. It keeps only the
 * members that the app calls; no ad is ever received.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    /**
     * Shows nothing; it only logs that it was asked.
     */
    public static void showAd(Context context) {
        Log.i("StartApp", "showAd asked by " + context.getClass().getSimpleName());
    }
}
