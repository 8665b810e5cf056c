package com.example.application.photo.blender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.example.application.photo.blender.Manager.AdsManager;
import com.example.application.photo.blender.inapp.InAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest extends AppTestBase {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private AdsManager manager(boolean isSplash) {
        AdsManager m = new AdsManager(activity, isSplash);
        m.setAdManagerListener((AdsManager.AdManagerListener) Proxy.newProxyInstance(
                AdsManager.class.getClassLoader(), new Class<?>[] {AdsManager.AdManagerListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        idle();
        return m;
    }

    // One shared instance until exitApp clears it
    @Test
    public void oneSharedInstanceUntilExitApp() {
        AdsManager m = manager(false);
        new AdsManager(activity, false);
        assertSame(m, AdsManager.getInstance());
        m.exitApp();
        assertNull(AdsManager.getInstance());
    }

    // showAd fires on each fireRate-th call, counted per placement, and never while inApp is false
    @Test
    public void showAdFollowsFireRatePerPlacement() {
        AdsManager m = manager(false);
        assertFalse(m.showAd("0"));
        assertTrue(m.showAd("1"));
        idle();
        assertTrue(m.showAd("0"));
        idle();
        AdsManager.inApp = false;
        assertFalse(m.showAd("1"));
        AdsManager.inApp = true;
        assertTrue(m.showAd("1"));
    }

    // A spent start ad is not shown again, and one that fails to show still reports its end
    @Test
    public void startAdShowsOnceAndAFailedShowReportsAClose() {
        AdsManager m = manager(true);
        assertTrue(m.showStartAd(activity));
        idle(); // shown and dismissed
        assertFalse(m.showStartAd(activity));

        m.exitApp();
        m = manager(true);
        calls.clear();
        assertTrue(m.showStartAd(activity));
        assertTrue(m.showStartAd(activity)); // asked again before the first show: this show fails
        idle();
        assertEquals(2, Collections.frequency(calls, "onInterstitialClose"));
    }

    // Banner and native ads reach the registered listener
    @Test
    public void bannerAndNativeReachListener() {
        AdsManager m = manager(false);
        m.getBanner(activity);
        m.getNativeAd();
        idle();
        assertTrue(calls.contains("onBannerLoaded"));
        assertTrue(calls.contains("onNativeLoaded"));
    }

    // With the no-ads flag stored nothing shows: no interstitial, no native ad, no start ad
    @Test
    public void noAdsFlagStopsShowing() {
        AdsManager m = manager(true); // splash manager: its app-open ad loads
        m.showAd("1"); // starts the interstitials
        idle();
        BillingClient.payForTests(activity.getString(R.string.no_ads_id));
        new InAppManager(activity, activity); // connects and stores the purchase's no-ads flag
        idle();
        assertFalse(m.showAd("1"));
        assertFalse(m.showStartAd(activity));
        m.getNativeAd();
        idle();
        assertFalse(calls.contains("onNativeLoaded"));
    }
}
