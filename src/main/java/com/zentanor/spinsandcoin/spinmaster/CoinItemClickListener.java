/*
 * Decides what a tap on a coin row does. A check on MainActivity.settings gates everything, and
 * when it fails only a message appears. Otherwise a full-width, untitled, non-cancelable
 * confirmation dialog opens. For an "active" status its Yes button goes to CoinConfirmListener,
 * which reads this object's campaign and adapter. For any other status the CoinActivity ads are
 * destroyed at once and an inline Yes handler opens the same promotions deep link. No only closes
 * the dialog in both cases.
 */
package com.zentanor.spinsandcoin.spinmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class CoinItemClickListener implements View.OnClickListener{

    /**
     * Compared with "active" by exact, case-sensitive equality; a null value throws when the row
     * is tapped.
     */
    public final String status;
    /**
     * Appended without encoding as the campaign query value of the deep link.
     */
    public final String campaign;
    /**
     * Supplies the context used to build the dialog and call startActivity, and the Activity that
     * is finished afterwards.
     */
    public final CoinActivity.CoinAdapter adapter;

    public CoinItemClickListener(CoinActivity.CoinAdapter adapter, String status, String campaign) {
        this.adapter = adapter;
        this.status = status;
        this.campaign = campaign;
    }

    @Override
    public void onClick(View view) {
        if (!MainActivity.settings.isEligible()){
            MainActivity.settings.showMessage("You are Not Eligible. Please Install Coin Master Game.");
        }else{
            if (status.equals("active")){
                final Dialog dialog = new Dialog(adapter.context);
                // Window features have to be requested before setContentView, which is why this
                // call comes first.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // Copying the current attributes keeps the dialog's other window settings, so only
                // width and height change.
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.setContentView(R.layout.dialog_confirm);
                dialog.show();

                // The buttons exist only after setContentView, so the lookup comes after it; both
                // ids must be in dialog_confirm, or the setOnClickListener calls below throw.
                Button noBtn = dialog.findViewById(R.id.btnNo);
                Button yesBtn = dialog.findViewById(R.id.btnYes);
                // Passing this lets the confirm listener read campaign and adapter when Yes is
                // pressed.
                yesBtn.setOnClickListener(new CoinConfirmListener(this,dialog));

                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }else{

                // In this branch the ads are released as soon as the dialog opens, before either
                // button is pressed, not when Yes is pressed.
                if (CoinActivity.bannerAd != null) {
                    CoinActivity.bannerAd.destroy();
                }
                if (CoinActivity.interstitialAd != null) {
                    CoinActivity.interstitialAd.destroy();
                }

                final Dialog dialog = new Dialog(adapter.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.setContentView(R.layout.dialog_confirm);
                dialog.show();

                Button noBtn = dialog.findViewById(R.id.btnNo);
                Button yesBtn = dialog.findViewById(R.id.btnYes);
                // Same launch order as CoinConfirmListener, minus the ad teardown that already ran
                // above: build the link, start it, dismiss, finish.
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StringBuilder deepLink = new StringBuilder()
                                .append("coinmaster://promotions?af_deeplink=true&campaign=")
                                .append(campaign)
                                .append("&media_source=FB_PAGE");
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(deepLink)));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        adapter.context.startActivity(i);
                        dialog.dismiss();
                        ((Activity) adapter.context).finish();
                    }
                });

                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }

    }
}
