/*
 * Robolectric tests of startup. They cover how the remote config fills SplashActivity's and
 * AppConfig's static fields, what survives a missing key or an unanswered fetch, the offline
 * alert, and MainActivity's two buttons. Those fields are static and outlive each test's
 * activities, so @Before sets the ones under test to known values. That way a value left by an
 * earlier test cannot make a check pass.
 */
package com.zentanor.spinsandcoin.spinmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import backend.Backend;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zentanor.spinsandcoin.spinmaster.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void resetConfig() throws Exception {
        Backend.start();
        // These reset values are the baseline that the missing-key and no-answer cases expect to
        // survive.
        SplashActivity.latestVersion = "1.0";
        SplashActivity.privacyUrl = "https://privacy.example/policy.html";
        SplashActivity.adsEnabled = "true";
        // Nulled so the test can tell whether the fetch reached userid at all.
        AppConfig.userId = null;
        AppConfig.proAdsUrl = null;
    }

    @Test
    public void onlineConfigFillsEveryFieldThenOpensMainActivity() throws Exception {
        // Uses "2.5" so a change from the reset "1.0" shows.
        Intent next = Flows.splash(Flows.FULL_CONFIG.replace("\"1.0\"", "\"2.5\""));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2.5", SplashActivity.latestVersion);
        assertEquals("https://store.example/app", SplashActivity.appUrl);
        assertEquals("https://privacy.example/new.html", SplashActivity.privacyUrl);
        assertEquals("true", SplashActivity.adsEnabled);
        assertEquals("false", SplashActivity.appAdsEnabled);
        assertEquals("https://feeds.example/spin?user=", AppConfig.spinUrl);
        assertEquals("https://feeds.example/coin?user=", AppConfig.coinUrl);
        assertEquals("u42", AppConfig.userId);
        assertEquals("https://pro.example/a.png", AppConfig.proAdsImage);
        assertEquals("Pro", AppConfig.proAdsTitle);
        assertEquals("More spins", AppConfig.proAdsDesc);
        assertEquals("https://pro.example", AppConfig.proAdsUrl);
    }

    @Test
    public void missingKeyOrNoAnswerStillOpensMainActivityKeepingLaterFields() throws Exception {
        // "ads" is missing: the keys before it are taken, the ones after it keep their values.
        Intent next = Flows.splash(Flows.FULL_CONFIG.replace("\"1.0\"", "\"3.0\"").replace("\"ads\"", "\"adz\""));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3.0", SplashActivity.latestVersion);
        assertEquals("https://privacy.example/new.html", SplashActivity.privacyUrl);
        assertEquals("true", SplashActivity.adsEnabled);
        // userid comes after ads in the expected read order, so it stays at its reset null.
        assertNull(AppConfig.userId);

        // Calling the @Before method directly restores the fields and starts Backend again before
        // the run with no config served.
        resetConfig();
        next = Flows.splash(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With no answer, the reset values stay as they were.
        assertEquals("1.0", SplashActivity.latestVersion);
        assertEquals("https://privacy.example/policy.html", SplashActivity.privacyUrl);
    }

    @Test
    public void offlineShowsTheAlertWhoseOkFinishesWithoutMainActivity() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The test expects the splash to treat a device with no active default network as offline.
        shadowOf(manager).setDefaultNetworkActive(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("OOps!", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // Confirming the alert should finish the splash.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Flows.waitFor(() -> splash.get().isFinishing());
        // No intent was recorded, so MainActivity never opened.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void mainActivityButtonsOpenTheSpinAndCoinLists() throws Exception {
        // The menu is built from the intent the splash recorded after a full config.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, Flows.splash(Flows.FULL_CONFIG)).setup().get();

        menu.findViewById(R.id.btnSpin).performClick();
        assertEquals(SpinActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumed the spin intent, so this check sees only the coin one.
        menu.findViewById(R.id.btnCoin).performClick();
        assertEquals(CoinActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
