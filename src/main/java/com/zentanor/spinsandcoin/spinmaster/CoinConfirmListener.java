/*
 * Handles the Yes button of the dialog opened for an active coin entry. It builds a promotions
 * deep link that carries the parent listener's campaign value, destroys both static ads held on
 * CoinActivity, and starts the link in a new task. It then dismisses the dialog and finishes the
 * activity that owns the adapter.
 */
package com.zentanor.spinsandcoin.spinmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class CoinConfirmListener implements View.OnClickListener {

    public final CoinItemClickListener parent;
    public final Dialog dialog;

    public CoinConfirmListener(CoinItemClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        StringBuilder deepLink = new StringBuilder()
                .append("coinmaster://promotions?af_deeplink=true&campaign=")
                .append(parent.campaign)
                .append("&media_source=FB_PAGE");

        if (CoinActivity.bannerAd != null) {
            CoinActivity.bannerAd.destroy();
        }
        if (CoinActivity.interstitialAd != null) {
            CoinActivity.interstitialAd.destroy();
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(deepLink)));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        parent.adapter.context.startActivity(i);
        // The cast that follows needs the adapter's context to be an Activity, or it throws
        // ClassCastException.
        dialog.dismiss();
        ((Activity) parent.adapter.context).finish();
    }
}
