package com.example.application.photo.blender;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    private ActivityController<MainActivity> controller;

    private MainActivity home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    // The native ad fills nativeHolder and the banner sits in BannerHolder, one banner after a resume
    @Test
    public void adsFillTheirHolders() {
        MainActivity main = home();
        assertTrue(main.<ViewGroup>findViewById(R.id.nativeHolder).getChildAt(0) instanceof UnifiedNativeAdView);
        ViewGroup banners = main.findViewById(R.id.BannerHolder);
        assertTrue(banners.getChildAt(0) instanceof AdView);
        controller.pause().resume();
        assertEquals(1, banners.getChildCount());
    }

    // Start with storage permission granted opens ChooseImagesActivity
    @Test
    public void startWithPermissionOpensChooser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity main = home();
        main.findViewById(R.id.start_button).performClick();
        assertEquals(ChooseImagesActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    // Without permission Start asks at once; a denial toasts permissions_denied and opens nothing
    @Test
    public void startWithoutPermissionAsksAndDenialOpensNothing() {
        MainActivity main = home();
        main.findViewById(R.id.start_button).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        nextStarted(main); // the permission request's own intent
        main.onRequestPermissionsResult(0, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.permissions_denied), latestToast());
        assertNull(nextStarted(main));
    }

    // When the system wants a rationale the dialog comes before the request; an empty result counts as denied
    @Test
    public void rationaleDialogComesFirstAndEmptyResultIsDenial() {
        shadowOf(app().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = home();
        main.findViewById(R.id.start_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.permissions_needed), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(main).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        nextStarted(main); // the permission request's own intent
        main.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(str(R.string.permissions_denied), latestToast());
        assertNull(nextStarted(main));
    }

    // Unpaid purchase keeps the ads; a paid one stores the flag, toasts and hides every ad slot on resume
    @Test
    public void removeAdsOnlyWhenPaid() {
        MainActivity main = home();
        String noAds = str(R.string.no_ads_id);
        SharedPreferences prefs = main.getSharedPreferences(
                main.getPackageName() + str(R.string.shared_pref_in_app_name), 0);
        View banner = main.findViewById(R.id.BannerHolder);
        View nativeAd = main.findViewById(R.id.nativeHolder);
        View removeAds = main.findViewById(R.id.removeAdsHolder);

        removeAds.performClick();
        idle();
        assertFalse(prefs.getBoolean(noAds, false));
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        BillingClient.payForTests(noAds);
        removeAds.performClick();
        idle();
        assertTrue(prefs.getBoolean(noAds, false));
        assertEquals(str(R.string.purchase_successful), latestToast());
        banner.setVisibility(View.VISIBLE); // as if the banner were showing, so hiding it is observable
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, nativeAd.getVisibility());
        assertEquals(View.GONE, removeAds.getVisibility());
    }

    // Back shows the exit interstitial and leaves once it closes; with no ads it leaves at once
    @Test
    public void backShowsExitAdThenLeavesUnlessAdsRemoved() {
        MainActivity main = home();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle(); // the exit ad opens, then closes
        assertTrue(main.isFinishing());

        controller.destroy();
        resetProcessState();
        BillingClient.payForTests(str(R.string.no_ads_id));
        main = home();
        main.findViewById(R.id.removeAdsHolder).performClick();
        idle();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Info opens InfoActivity, which opens the tutorial and the privacy policy
    @Test
    public void infoLeadsToTutorialAndPrivacyPolicy() {
        MainActivity main = home();
        main.findViewById(R.id.infoBtn).performClick();
        Intent info = nextStarted(main);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        InfoActivity screen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        screen.findViewById(R.id.tutorialBtn).performClick();
        assertEquals(TutorialActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.findViewById(R.id.privacyPolicyBtn).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    // Body and link text show, both clickable, the link holding a URLSpan
    @Test
    public void privacyPolicyShowsClickableLink() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView body = policy.findViewById(R.id.txtPrivacyPolicyBody);
        TextView link = policy.findViewById(R.id.txtPrivacyPolicyLink);
        for (TextView t : new TextView[] {body, link}) {
            assertTrue(t.getText().length() > 0);
            assertTrue(t.getMovementMethod() instanceof LinkMovementMethod);
        }
        Spanned text = (Spanned) link.getText();
        assertTrue(text.getSpans(0, text.length(), URLSpan.class).length > 0);
    }

    // Native ad texts are cut to their limit plus "...", shorter kept, null empty
    @Test
    public void reformatTextCutsLongText() {
        MainActivity main = new MainActivity();
        assertEquals("abc...", main.reformatText("abcdef", 3).toString());
        assertEquals("abc", main.reformatText("abc", 3).toString());
        assertEquals("", main.reformatText(null, 3).toString());
    }
}
