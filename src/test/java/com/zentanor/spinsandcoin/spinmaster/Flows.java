/*
 * Shared helpers for the list tests. splash serves a config and runs SplashActivity until it
 * finishes; open carries the intent it started into MainActivity and clicks a button; rows waits
 * for the adapter and forces a layout so RecyclerView creates row views; checkRowTaps drives the
 * dialog rules on two rows. Every wait goes through waitFor, which runs the main looper by hand
 * because the fetches post their results there. FULL_CONFIG's coinurl plus userid equals
 * COIN_FEED, and both list tests expect FEED's two complete rows.
 */
package com.zentanor.spinsandcoin.spinmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's own flow from its launcher against the backend stand-in. */
final class Flows {

    static final String LINK = "coinmaster://promotions?af_deeplink=true&campaign=%s&media_source=FB_PAGE";
    /**
     * splash() serves the config at this address.
     */
    static final String CONFIG = "https://config.spinsandcoin.example/config.json";
    static final String SPIN_FEED = "https://spinfeed.example/AS.json";
    static final String COIN_FEED = "https://feeds.example/coin?user=u42";
    /** Three rewards; the middle one lacks cm_date and is skipped. */
    static final String FEED = "[{\"cm_title\":\"25 Spins\",\"cm_token\":\"tok-a\",\"cm_date\":\"Dec 14\","
            + "\"cm_time\":\"10:00\",\"app_status\":\"active\"},"
            + "{\"cm_title\":\"Broken\",\"cm_token\":\"tok-x\",\"cm_time\":\"11:00\",\"app_status\":\"active\"},"
            + "{\"cm_title\":\"10 Spins\",\"cm_token\":\"tok-b\",\"cm_date\":\"Dec 13\","
            + "\"cm_time\":\"09:30\",\"app_status\":\"expired\"}]";
    /**
     * Tests build variants by replacing the substrings "\"1.0\"" and "\"ads\":\"true\"", so each
     * must appear here exactly once.
     */
    static final String FULL_CONFIG = "{\"version\":\"1.0\",\"appurl\":\"https://store.example/app\","
            + "\"ppurl\":\"https://privacy.example/new.html\",\"ads\":\"true\",\"appads\":\"false\","
            + "\"spinurl\":\"https://feeds.example/spin?user=\",\"coinurl\":\"https://feeds.example/coin?user=\","
            + "\"userid\":\"u42\",\"ProAdsImg\":\"https://pro.example/a.png\",\"ProAdsTitle\":\"Pro\","
            + "\"ProAdsDesc\":\"More spins\",\"ProAdsUrl\":\"https://pro.example\"}";

    private Flows() {
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, which is the ten seconds, plus the time
        // spent idling.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle and check let a condition that became true after the final round still pass;
        // a timeout fails as an assertion instead of returning quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Starts SplashActivity with this config served, if any, and returns the intent it starts next. */
    static Intent splash(String config) throws Exception {
        // With a null config nothing is served, and the splash runs with no answer to its fetch.
        if (config != null) {
            Backend.serve(CONFIG, 200, config);
        }
        // setup() takes the activity through create, start and resume.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The test waits for isFinishing rather than for a started intent, because on the offline
        // path the splash finishes without starting anything.
        waitFor(() -> splash.get().isFinishing());
        // Gives the intent the splash recorded, or null when it started nothing; reading it
        // consumes it.
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** From the splash with this config, presses one of MainActivity's buttons. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, int button, String config) throws Exception {
        Intent main = splash(config);
        // Builds MainActivity from the splash's own intent, as a real launch would.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        menu.findViewById(button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Fails early if the button led to a different screen than the caller expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Robolectric does not start the recorded intent by itself, so the list activity is built
        // from it here.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Makes the game's activity answer the coinmaster:// links, as when it is installed. */
    static void installGame() throws Exception {
        ComponentName game = new ComponentName("game.example", "game.example.Promotions");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        // resolveActivity only matches filters that carry CATEGORY_DEFAULT, so without it
        // isEligible would still return false.
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("coinmaster");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Adding only when absent lets one test call this more than once without adding the
        // component again.
        packages.addActivityIfNotPresent(game);
        packages.addIntentFilterForActivity(game, links);
    }

    /** Waits for the list to fill, lays it out and returns its rows. */
    static List<View> rows(Activity screen, int listId) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // The adapter is set only in the feed's success callback, so its presence shows the
        // response has been handled.
        waitFor(() -> list.getAdapter() != null);
        // A 1080 by 1920 layout pass makes RecyclerView create row views. Only rows that fit
        // become children, so a longer feed could yield fewer views than items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row, then the confirm dialog's button, and returns the dialog. */
    static Dialog tap(View row, int button) {
        row.performClick();
        // Assumes the click opened a new dialog; if it opened none, this would be the previous
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /**
     * The row rules that both lists follow, on an active first row and an expired second one:
     * without the game only the message shows; with it, No only closes the dialog, and Yes on
     * either row starts its link in a new task, closes the dialog and finishes the list.
     */
    static void checkRowTaps(Activity screen, List<View> rows) throws Exception {
        // Before installGame nothing handles the scheme, so the tap only shows the toast. The
        // latest dialog is still the list's progress dialog, which proves no confirm dialog
        // opened.
        rows.get(0).performClick();
        assertEquals("You are Not Eligible. Please Install Coin Master Game.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Installed in the middle of the test; this works because isEligible checks the package
        // manager on every tap.
        installGame();
        Dialog dialog = tap(rows.get(0), R.id.btnNo);
        assertFalse(dialog.isShowing());
        // No starts nothing and leaves the list open.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Any other status than "active" opens the same dialog, whose Yes starts the same link.
        tap(rows.get(1), R.id.btnYes);
        Intent link = shadowOf(screen).getNextStartedActivity();
        // String.format fills the campaign with row 1's token "tok-b".
        assertEquals(String.format(LINK, "tok-b"), link.getDataString());
        // Masks out the other flags so that only FLAG_ACTIVITY_NEW_TASK is checked.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        dialog = tap(rows.get(0), R.id.btnYes);
        link = shadowOf(screen).getNextStartedActivity();
        assertEquals(String.format(LINK, "tok-a"), link.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }
}
