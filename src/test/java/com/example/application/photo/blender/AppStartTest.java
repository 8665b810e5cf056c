/*
 * Runs the app's start under Robolectric with the main looper advanced by hand. The first test
 * resolves the launcher through the package manager and checks that the splash's start ad leads to
 * home long before the loading time runs out. The second stores a no-ads purchase first and checks
 * that the splash timer stops while the activity is paused and goes on from the time left.
 */
package com.example.application.photo.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingClient;
import com.example.application.photo.blender.Manager.AdsManager;
import com.example.application.photo.blender.inapp.InAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: starts the launcher activity that the manifest names, lets
 * the splash run into the home screen and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherSplashShowsStartAdThenOpensHome() throws Exception {
        Context context = app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass makes a launcher that is not an Activity fail here with a ClassCastException
        // instead of inside buildActivity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        long start = SystemClock.uptimeMillis();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).create().start().resume();
        Activity splash = controller.get();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        assertEquals(LoadingActivity.class, launcher);
        // Back on the splash is swallowed, and the activity keeps running.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // The store connects, an AdsManager loads the start ad, it shows on a tick with more than
        // 3 s left, and home opens when it closes, well before loading_time_ms.
        controller.visible();
        // 300 ms of looper time must be enough for the store connection, the ad load, the show and
        // the close.
        advance(300);
        assertNotNull(InAppManager.getInstance());
        assertNotNull(AdsManager.getInstance());
        Intent home = nextStarted(splash);
        assertNotNull(home);
        // For a loading time of L ms, home must open within L minus 3000 ms of the start, so the
        // timer's own finish cannot be what opened it.
        assertTrue(SystemClock.uptimeMillis() - start < context.getResources().getInteger(R.integer.loading_time_ms) - 3000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        System.out.println("Screen: " + main.getClass().getSimpleName());
    }

    @Test
    public void withoutAdsTheSplashTimerPausesAndGoesOnFromTheTimeLeft() {
        // Paid before the splash is built, so it makes no AdsManager and only its timer leads on.
        BillingClient.payForTests(app().getString(R.string.no_ads_id));
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity splash = controller.get();
        assertNull(AdsManager.getInstance());

        advance(1000);
        controller.pause();
        advance(10000);
        // Ten seconds in the background add nothing: only the one second before the pause has
        // counted.
        assertNull(nextStarted(splash));

        controller.resume();
        advance(3000);
        // 1000 + 3000 = 4000 ms of running time, still short of the loading time.
        assertNull(nextStarted(splash));
        controller.pause(); // a second trip to the background pauses the resumed timer too
        advance(10000);
        assertNull(nextStarted(splash));

        controller.resume();
        advance(4500);
        // Running time is now 1000 + 3000 + 4500 = 8500 ms, so the test expects a loading time
        // above 4000 and at most 8500 ms.
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNull(nextStarted(splash));
        ProgressBar bar = splash.findViewById(R.id.progressBarLoading);
        // The progress bar is full when the timer ends.
        assertEquals(bar.getMax(), bar.getProgress());
    }
}
