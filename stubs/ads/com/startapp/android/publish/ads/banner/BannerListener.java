/*
 * Stand-in for the StartApp ad SDK, an ad service that cannot be reached here. It keeps only the
 * members that the app calls; no ad is ever received.
 */
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {

    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onImpression(View view);

    void onClick(View view);
}
