/*
 * Holds one Context, which MainActivity passes as the application context, and caches nothing:
 * isEligible asks the package manager again on every call. An activity that starts handling the
 * coinmaster scheme while a list is open therefore counts at the next tap.
 */
package com.zentanor.spinsandcoin.spinmaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zentanor.spinsandcoin.spinmaster.config.AppConfig;

/**
 * What the lists and their item listeners ask of the user: whether the game that opens the reward
 * links is installed, the session token for the feeds, and a short message.
 */
public class AppSettings {

    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
    }

    /**
     * True when an installed activity resolves the reward links' coinmaster:// scheme.
     */
    public boolean isEligible() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("coinmaster://promotions"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads AppConfig.userId at call time, so this is null until the config has set userid.
     */
    public String getSessionToken() {
        return AppConfig.userId;
    }
}
