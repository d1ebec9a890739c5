package com.zentanor.spinsandcoin.spinmaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the app's own flow from its launcher against the backend stand-in. */
final class Flows {

    static final String CONFIG = "https://config.spinsandcoin.example/config.json";
    static final String COIN_FEED = "https://feeds.example/coin?user=u42";
    static final String FULL_CONFIG = "{\"version\":\"1.0\",\"appurl\":\"https://store.example/app\","
            + "\"ppurl\":\"https://privacy.example/new.html\",\"ads\":\"true\",\"appads\":\"false\","
            + "\"spinurl\":\"https://feeds.example/spin?user=\",\"coinurl\":\"https://feeds.example/coin?user=\","
            + "\"userid\":\"u42\",\"ProAdsImg\":\"https://pro.example/a.png\",\"ProAdsTitle\":\"Pro\","
            + "\"ProAdsDesc\":\"More spins\",\"ProAdsUrl\":\"https://pro.example\"}";

    private Flows() {
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Starts SplashActivity with this config served and returns the intent it starts next. */
    static Intent splash(String config) throws Exception {
        Backend.start();
        if (config != null) {
            Backend.serve(CONFIG, 200, config);
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** From the splash with the full config, presses one of MainActivity's buttons. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, int button) throws Exception {
        Intent main = splash(FULL_CONFIG);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        menu.findViewById(button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, next).setup();
    }
}
