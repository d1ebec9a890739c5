/*
 * Stand-in for Facebook Audience Network, an ad service that cannot be reached here. It keeps only
 * the members that the app calls; no ad ever loads, as with an ad server that has no fill.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
