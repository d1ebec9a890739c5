/*
 * Handles the Yes button of the dialog opened for an active spin entry. It puts the parent
 * listener's campaign into a promotions deep link and tears down the two static ads held on
 * SpinActivity. It then launches the link as a new task, closes the dialog and finishes the
 * activity behind the adapter.
 */
package com.zentanor.spinsandcoin.spinmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SpinConfirmListener implements View.OnClickListener {

    public final SpinItemClickListener parent;
    public final Dialog dialog;

    public SpinConfirmListener(SpinItemClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        StringBuilder deepLink = new StringBuilder()
                .append("coinmaster://promotions?af_deeplink=true&campaign=")
                .append(parent.campaign)
                .append("&media_source=FB_PAGE");

        if (SpinActivity.bannerAd != null) {
            SpinActivity.bannerAd.destroy();
        }
        if (SpinActivity.interstitialAd != null) {
            SpinActivity.interstitialAd.destroy();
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
