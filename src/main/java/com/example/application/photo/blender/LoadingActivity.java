/*
 * Splash screen that fades in the background and fills a progress bar over loading_time_ms with a
 * pausable countdown, then opens MainActivity and finishes. It first creates the InAppManager,
 * whose connectionStatus callback creates the AdsManager unless the stored no-ads flag is set.
 * When the start ad has loaded and at least 3000 ms of the countdown remain, showStartAd stops
 * every timer and shows the ad; closing it opens the main screen. If the ad cannot be shown when
 * the countdown ends, the main screen opens at once. Back is ignored throughout.
 */
package com.example.application.photo.blender;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.application.photo.blender.Manager.AdsManager;
import com.example.application.photo.blender.customComponents.CountDownTimer;
import com.example.application.photo.blender.inapp.InAppManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class LoadingActivity extends Activity implements AdsManager.AdManagerListener, InAppManager.InAppConnectionListener {

    /**
     * Progress bar value in ms; it keeps adding up across the first timer and its replacement.
     */
    int progress;
    long loadingTime;
    /**
     * The time left when the first timer last ticked, never below 2000 ms; the replacement timer
     * created on resume runs for this long.
     */
    long remainingTime;
    ImageView logoApp;
    ProgressBar progressBar;
    CountDownTimer mCountDownTimer;
    /**
     * Stays true until the countdown ends without a start ad being shown.
     */
    boolean showAppStart = true;
    CountDownTimer mCountDownTimerSecond = null;
    ImageView bgApp;
    /**
     * Set on pause while the first timer exists, and cleared by showStartAd so a resume after the
     * ad starts no countdown.
     */
    boolean resumeCounter = false;
    boolean startAdLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        new InAppManager(this, this);
        if (InAppManager.getInstance() != null) {
            InAppManager.getInstance().setInAppConnectionListener(this);
            // Marks loading as not finished; MainActivity sets it to true.
            InAppManager.getInstance().setFinishedLoading(false);
        }
        startAdLoaded = false;
        // Must run before the animator, because it assigns bgApp, the view being faded in.
        initLoading();
        progress = 0;
        progressBar = findViewById(R.id.progressBarLoading);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgApp, "alpha", 0f, 1f);
        animator.setDuration(getResources().getInteger(R.integer.fade_in_time));
        animator.start();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            AdsManager.inApp = true;
            // After a pause, the first timer is cancelled and a new one runs for the time saved in
            // remainingTime.
            if (showAppStart && resumeCounter) {
                mCountDownTimer.cancel();
                // Continue the loading with the time that was left before the pause
                mCountDownTimerSecond = new CountDownTimer(remainingTime, 200) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The test reduces to millisUntilFinished >= 3000, so the ad opens only
                        // while at least 3 s remain; later it is left to onFinish.
                        if (loadingTime - millisUntilFinished <= loadingTime - 3000) {
                            if (startAdLoaded)
                                showStartAd();
                        }
                        progress += 200;
                        progressBar.setProgress(progress);
                        if (millisUntilFinished < 500)
                            progressBar.setProgress((int) loadingTime);
                    }

                    @Override
                    public void onFinish() {
                        // showStartAd returning true leaves opening the main screen to
                        // onInterstitialClose.
                        if (AdsManager.getInstance() == null || (AdsManager.getInstance() != null && !AdsManager.getInstance().showStartAd(LoadingActivity.this))) {
                            showAppStart = false;
                            mCountDownTimerSecond = null;
                            startMain();
                        }
                    }
                }.start();
            } else if (mCountDownTimer != null && resumeCounter) {
                mCountDownTimer.resume();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initLoading() {
        showAppStart = true;
        loadingTime = getResources().getInteger(R.integer.loading_time_ms);
        remainingTime = loadingTime;
        logoApp = findViewById(R.id.loading_logo_image);
        bgApp = findViewById(R.id.bgApp);
        progressBar = findViewById(R.id.progressBarLoading);
        // The bar's maximum equals the countdown length, so one unit is one ms.
        progressBar.setMax((int) loadingTime);
        mCountDownTimer = new CountDownTimer(loadingTime, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                // For example, with 5000 ms loading, ticks at 5000 down to 3000 ms left may open a
                // loaded ad, and later ticks may not.
                if (loadingTime - millisUntilFinished <= loadingTime - 3000) {
                    if (startAdLoaded)
                        showStartAd();
                }
                // For example, a pause with 800 ms left resumes for 2000 ms, so an ad has time to
                // load.
                if (remainingTime < 2000) {
                    remainingTime = 2000;
                }
                progress += 250;
                progressBar.setProgress(progress);
                // Ticks are 250 ms apart, so the last tick may not reach the maximum; under 500 ms
                // left the bar is set full.
                if (millisUntilFinished < 500)
                    progressBar.setProgress((int) loadingTime);
            }

            @Override
            public void onFinish() {
                // If there is no AdsManager, or it does not show the start ad, the main screen
                // opens and the timer reference is cleared.
                if (AdsManager.getInstance() == null || (AdsManager.getInstance() != null && !AdsManager.getInstance().showStartAd(LoadingActivity.this))) {
                    showAppStart = false;
                    mCountDownTimer = null;
                    startMain();
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed(){}

    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.inApp = false;
        // resumeCounter tells onResume to continue. A running second timer is paused too, and the
        // next resume replaces it, so it can neither open main in the background nor run twice.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
        if (mCountDownTimerSecond != null)
            mCountDownTimerSecond.pause();
    }

    private void startMain() {
        // finish removes the splash from the back stack.
        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
        finish();
    }
    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
    }

    @Override
    public void onInterstitialLoaded(String placement) {
        // Only the start ad placement counts, and the placement name is compared without regard to
        // case.
        if (placement.equalsIgnoreCase(getString(R.string.StartAd))) {
            startAdLoaded = true;
        }
    }

    private void showStartAd() {
        // Both timers are cancelled and cleared so neither tick nor finish can open the main
        // screen while the ad is up; the bar is filled and resume is disabled.
        if (AdsManager.getInstance() != null) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            if (mCountDownTimerSecond != null) {
                mCountDownTimerSecond.cancel();
                mCountDownTimerSecond = null;
            }
            logoApp.clearAnimation();
            progressBar.setProgress((int) loadingTime);
            resumeCounter = false;
            AdsManager.getInstance().showStartAd(LoadingActivity.this);
        }
    }
    @Override
    public void onBannerLoaded() {

    }
    @Override
    public void onBannerFailedToLoad() {

    }
    @Override
    public void onInterstitialShow(String placement) {

    }
    @Override
    public void onInterstitialClose(String placement) {
        startMain();
    }
    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void connectionStatus(boolean isConnected) {
        SharedPreferences settings = getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), 0);
        boolean enabled = settings.getBoolean(getResources().getString(R.string.no_ads_id), false);
        if (!enabled) {
            new AdsManager(LoadingActivity.this, true);
            if (AdsManager.getInstance() != null)
                AdsManager.getInstance().setAdManagerListener(LoadingActivity.this);
        }
        if (!isConnected) {
            Toast.makeText(this, getResources().getString(R.string.inapp_connection_failed), Toast.LENGTH_LONG).show();
        }
    }
}
