/*
 * Process-wide static fields that the list screens read. Only the constructor writes baseUrl, so
 * it stays null until something constructs an AppConfig. The other fields stay null until the
 * config has been fetched.
 */
package com.zentanor.spinsandcoin.spinmaster.config;

import android.content.Context;

import com.zentanor.spinsandcoin.spinmaster.R;

/**
 * The remote config's values. baseUrl, the config's address, comes from the base_url string
 * resource; SplashActivity's ConfigFetchTask fills the rest.
 */
public class AppConfig {

    public static String baseUrl;
    public static String spinUrl;
    public static String coinUrl;
    public static String userId;
    public static String proAdsImage;
    public static String proAdsTitle;
    public static String proAdsDesc;
    public static String proAdsUrl;

    public AppConfig(Context context) {
        baseUrl = context.getString(R.string.base_url);
    }
}
