/*
 * Stand-in for Facebook Audience Network, an ad service that cannot be reached here. It keeps only
 * the members that the app calls; no ad ever loads, as with an ad server that has no fill.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
