/*
 * Shows the privacy policy text with links that can be tapped, and registers for ad callbacks. It
 * finishes on Back or when an interstitial closes.
 */
package com.example.application.photo.blender;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.example.application.photo.blender.Manager.AdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PrivacyPolicyActivity extends Activity implements AdsManager.AdManagerListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // A new AdsManager is created for this screen, and this activity is registered as its
        // listener.
        new AdsManager(this, false);
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
        }
        ((TextView)findViewById(R.id.txtPrivacyPolicyBody)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)findViewById(R.id.txtPrivacyPolicyLink)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // inApp is true only while this screen is in the foreground.
        AdsManager.inApp = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.inApp = true;
    }
    @Override
    public void onBackPressed() {
        // Back finishes only this screen.
        finish();
    }

    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }
    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {

    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }
}
