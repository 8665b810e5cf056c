/*
 * Shows the tutorial pages in a pager with an indicator and ends the screen, possibly through an
 * interstitial. It makes sure the shared AdsManager exists and registers itself as its listener.
 * The close button asks for the Back placement, finishing at once when showAd returns false and
 * otherwise finishing in onInterstitialClose. onResume and onPause toggle AdsManager.inApp so ads
 * show only while this screen is in front.
 */
package com.example.application.photo.blender;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.example.application.photo.blender.Manager.AdsManager;
import com.example.application.photo.blender.adapters.TutorialAdapter;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.viewpagerindicator.PageIndicator;

public class TutorialActivity extends Activity implements AdsManager.AdManagerListener {
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // false picks the interstitial path, not the app-open ad.
        if (AdsManager.getInstance() == null)
            new AdsManager(this, false);
        if (AdsManager.getInstance() != null)
            AdsManager.getInstance().setAdManagerListener(this);

        TutorialAdapter adapter = new TutorialAdapter();

        pager = findViewById(R.id.tut_pager);

        pager.setAdapter(adapter);

        pager.setCurrentItem(0);

        PageIndicator mIndicator = findViewById(R.id.tut_indicator);
        mIndicator.setViewPager(pager);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Back resource string is parsed by showAd as a placement index.
                if (AdsManager.getInstance() == null || !AdsManager.getInstance().showAd(getString(R.string.Back)))
                    finish();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsManager.inApp = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AdsManager.inApp = false;
    }

    @Override
    public void onBackPressed() {

        // Back press ends the screen directly, without the ad path the close button takes.
        finish();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {

        // Reached after the interstitial started by the close button, so the screen ends only once
        // that ad is gone.
        finish();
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


}
