/*
 * Robolectric tests of the spin list, driven through the splash and menu by Flows while Backend
 * serves FEED at SPIN_FEED. Besides the rows, response screen and row taps shared with the coin
 * list, they cover the update prompt, which compares the config version with the installed
 * versionName. They also cover the StartApp fallbacks after Facebook ads fail and ad teardown on
 * back. Config variants come from substring replacements on FULL_CONFIG, and ad behaviour is seen
 * through ShadowLog entries tagged StartApp and AudienceNetwork.
 */
package com.zentanor.spinsandcoin.spinmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.startapp.android.publish.ads.banner.Banner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpinActivityTest {

    @Before
    public void serveFeed() throws Exception {
        Backend.start();
        // Served after start, before the splash and menu run.
        Backend.serve(Flows.SPIN_FEED, 200, Flows.FEED);
    }

    private static SpinActivity open(String config) throws Exception {
        return Flows.open(SpinActivity.class, R.id.btnSpin, config).get();
    }

    /**
     * Matches on a prefix, so extra text after the expected message still counts. It only sees
     * entries logged since the last ShadowLog.clear.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void listShowsEachCompleteRewardInOrderAndClosesTheProgress() throws Exception {
        SpinActivity spins = open(Flows.FULL_CONFIG);
        List<View> rows = Flows.rows(spins, R.id.spinList);

        // FEED's middle element lacks cm_date, so it produces no row.
        assertEquals(2, rows.size());
        assertEquals("25 Spins", Flows.text(rows.get(0), R.id.blogTitle));
        assertEquals("Dec 14", Flows.text(rows.get(0), R.id.blogDate));
        assertEquals("10:00", Flows.text(rows.get(0), R.id.blogTime));
        assertEquals("10 Spins", Flows.text(rows.get(1), R.id.blogTitle));
        // The versions are equal, so no update prompt: the last dialog is the progress, now gone.
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(last instanceof ProgressDialog);
        assertFalse(last.isShowing());
    }

    @Test
    public void failedFeedShowsTheResponseScreen() throws Exception {
        // Only the 500 status matters here; an error status goes to the error listener whatever
        // the body holds.
        Backend.serve(Flows.SPIN_FEED, 500, "{}");
        SpinActivity spins = open(Flows.FULL_CONFIG);

        // Waits until the error path has swapped the list out for the response layout.
        Flows.waitFor(() -> spins.findViewById(R.id.spinList) == null);
        TextView message = (TextView) ((ViewGroup) spins.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(spins.getString(R.string.no_rewards), message.getText().toString());
        // The progress dialog is dismissed on the error path as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newerVersionAsksForTheUpdateWhichOpensTheStore() throws Exception {
        // "1.1" is newer than the installed "1.0", which the equal-version test relies on.
        SpinActivity spins = open(Flows.FULL_CONFIG.replace("\"1.0\"", "\"1.1\""));

        SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update App!", prompt.getTitleText());
        // The prompt ignores back and outside touches, so its confirm button is the only way out.
        assertFalse(shadowOf(prompt).isCancelable());
        assertFalse(shadowOf(prompt).isCancelableOnTouchOutside());
        prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent store = shadowOf(spins).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
        assertTrue(spins.isFinishing());
    }

    @Test
    public void versionThatIsNoNumberAsksNothing() throws Exception {
        // "latest" cannot be read as a version number, and the test expects no prompt, so the
        // latest dialog is still the progress.
        open(Flows.FULL_CONFIG.replace("\"1.0\"", "\"latest\""));

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void installedVersionWithALongerMinorPartIsNotOlder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Installed "1.10" against config "1.9": the test expects the parts to be compared as
        // integers, where 10 is greater than 9 so there is no prompt. Read as decimals, 1.10 would
        // be smaller than 1.9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        open(Flows.FULL_CONFIG.replace("\"1.0\"", "\"1.9\""));

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void failedFacebookAdsFallBackToStartAppOnlyWhenAdsIsTrue() throws Exception {
        SpinActivity spins = open(Flows.FULL_CONFIG);
        // Two children means the Facebook AdView plus the StartApp Banner added by its onError.
        Flows.waitFor(() -> ((ViewGroup) spins.findViewById(R.id.banner_container)).getChildCount() == 2);
        assertTrue(((ViewGroup) spins.findViewById(R.id.banner_container)).getChildAt(1) instanceof Banner);
        // With "ads" set to "true", the failed interstitial falls back to StartAppAd.showAd.
        assertTrue(logged("StartApp", "showAd"));

        // Cleared so the first activity's showAd entry cannot satisfy the next check.
        ShadowLog.clear();
        SpinActivity other = open(Flows.FULL_CONFIG.replace("\"ads\":\"true\"", "\"ads\":\"True\""));
        Flows.waitFor(() -> ((ViewGroup) other.findViewById(R.id.banner_container)).getChildCount() == 2);
        // "True" differs in case, so the interstitial fallback is skipped while the banner
        // fallback still arrives.
        assertFalse(logged("StartApp", "showAd"));
    }

    @Test
    public void backDestroysBothAdsAndCloses() throws Exception {
        SpinActivity spins = open(Flows.FULL_CONFIG);
        // Cleared so only entries logged during back are checked.
        ShadowLog.clear();

        spins.onBackPressed();
        // One destroy entry is expected for each of the two ads.
        assertTrue(logged("AudienceNetwork", "destroy SPINMASTER_BANNER"));
        assertTrue(logged("AudienceNetwork", "destroy SPINMASTER_INTERSTITIAL"));
        assertTrue(spins.isFinishing());
    }

    @Test
    public void rowTapOpensTheRewardLinkOnlyWithTheGameAndAfterYes() throws Exception {
        SpinActivity spins = open(Flows.FULL_CONFIG);
        Flows.checkRowTaps(spins, Flows.rows(spins, R.id.spinList));
    }
}
