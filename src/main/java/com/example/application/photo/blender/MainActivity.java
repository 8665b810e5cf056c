/*
 * Home screen: Start opens ChooseImagesActivity once storage write permission is granted, Info
 * opens InfoActivity, and the remove-ads holder starts purchase 0. Each resume calls restartAd,
 * which reads the stored no-ads flag and either hides every ad view or asks for a native ad and
 * puts in a new banner. A loaded native ad fills its template and keeps the banner hidden. Back
 * first tries the exit interstitial; its close stores an ExitAd flag and calls Back again, and the
 * next Back goes through. onDestroy clears that flag and shuts down the ad and billing managers.
 */
package com.example.application.photo.blender;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.application.photo.blender.Manager.AdsManager;
import com.example.application.photo.blender.inapp.InAppManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class MainActivity extends Activity implements View.OnClickListener, AdsManager.AdManagerListener {
    ImageView startButton, infoBtn;
    /**
     * The single permission requested; the result callback expects exactly one entry back.
     */
    private static String[] PERMISSION_LIST = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code checked in onRequestPermissionsResult to match the reply to this request.
     */
    private static int PERMISSION_REQUEST = 0;
    /**
     * Read once in onCreate; a grant made through the dialog opens the next screen from the result
     * callback instead.
     */
    private boolean storagePermission;
    ConstraintLayout removeAdsHolder;
    RelativeLayout BannerHolder, NativeHolder;
    /**
     * Set once a native ad is shown, so a banner loading later stays hidden.
     */
    private boolean nativeLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A new AdsManager is created on every onCreate, and this activity is registered as its
        // listener below.
        new AdsManager(this, false);

        storagePermission = checkStoragePermission();

        BannerHolder = findViewById(R.id.BannerHolder);
        NativeHolder = findViewById(R.id.nativeHolder);
        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(this);
        infoBtn = findViewById(R.id.infoBtn);
        infoBtn.setOnClickListener(this);

        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
        }

        // An InAppManager is created here only if none exists, for example when the splash did not
        // create one.
        if (InAppManager.getInstance() == null) {
            new InAppManager(this, this);
        }
        if (InAppManager.getInstance() != null) {
            // Marks loading as finished, the opposite of the false set on the splash screen.
            InAppManager.getInstance().setFinishedLoading(true);
        }

        removeAdsHolder = findViewById(R.id.removeAdsHolder);
    }

    private void requestStoragePermission(){
        ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == PERMISSION_REQUEST){
            // An empty result array, which is what a cancelled request returns, counts as a denial
            // and shows the toast.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openNewActivity();
            } else {
                Toast.makeText(this, getString(R.string.permissions_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void askForStoragePermission() {

        // The rationale dialog appears only when the system says one should be shown; it has only
        // an Ok button, so dismissing it requests nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(getString(R.string.permissions_needed));
            alertBuilder.setMessage(getString(R.string.storage_rationale));
            alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    requestStoragePermission();
                }
            });

            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();


        } else {
            requestStoragePermission();
        }
    }

    private void openNewActivity(){
        Intent intent = new Intent(MainActivity.this, ChooseImagesActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.inApp = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsManager.inApp = true;
        // Ad state is rebuilt on each resume, so a purchase made while away hides the ads on
        // return.
        restartAd();
    }

    private void restartAd()
    {
        SharedPreferences settings = getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), 0);
        // The flag is read from the same preferences file and key that LoadingActivity checks.
        boolean enabled = settings.getBoolean(getResources().getString(R.string.no_ads_id), false);
        if (enabled)
        {
            // When ads are removed, any banner is destroyed, and the remove-ads holder is hidden
            // and stops taking clicks.
            if (BannerHolder != null) {
                if (BannerHolder.getChildCount()>0) {
                    ((AdView) BannerHolder.getChildAt(0)).destroy();
                    BannerHolder.setVisibility(View.GONE);
                }
            }
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);
            }
            if (removeAdsHolder != null) {
                removeAdsHolder.setVisibility(View.GONE);
                removeAdsHolder.setOnClickListener(null);
            }
        }
        else {
            if (removeAdsHolder != null) {
                removeAdsHolder.setOnClickListener(this);
            }
            if (AdsManager.getInstance() != null) {
                // Re-registers this activity because other screens register themselves as the
                // listener on the same instance.
                AdsManager.getInstance().setAdManagerListener(this);
                AdsManager.getInstance().getNativeAd();
            }
            if (BannerHolder != null)
            {
                if (AdsManager.getInstance() != null) {
                    // The banner from the last resume is destroyed and replaced, not piled up.
                    if (BannerHolder.getChildCount()>0)
                        ((AdView) BannerHolder.getChildAt(0)).destroy();
                    BannerHolder.removeAllViews();
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                }
                else
                {
                    // With no AdsManager the holder is looked up again and emptied, and no banner
                    // is added.
                    BannerHolder = findViewById(R.id.BannerHolder);
                    BannerHolder.removeAllViews();
                    if (AdsManager.getInstance() != null)
                        BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.start_button:
                // Uses the permission state read in onCreate.
                if (storagePermission) {
                    openNewActivity();
                } else {
                    askForStoragePermission();
                }
                break;
            case R.id.infoBtn:
                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(intent);
                break;
            case R.id.removeAdsHolder:
                if (InAppManager.getInstance() != null)
                    InAppManager.getInstance().beginPurchase(0);
                break;
        }

    }

    @Override
    public void onInterstitialLoaded(String placement) {
    }

    @Override
    public void onInterstitialClose(String placement) {
        // Only the exit ad's close sets the flag and re-enters onBackPressed, which now takes the
        // super path and leaves.
        if (placement.equalsIgnoreCase(getString(R.string.ExitAd)))
        {
            getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).edit().putBoolean("ExitAd", true).apply();
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Until the exit ad has closed, Back asks for it and waits; onInterstitialClose comes back here.
        if (getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).getBoolean("ExitAd", false)
                || AdsManager.getInstance() == null || !AdsManager.getInstance().showAd(getString(R.string.ExitAd)))
            super.onBackPressed();
    }

    @Override
    public void onInterstitialShow(String placement){
    }
    @Override
    public void onNativeClicked() {
        // A clicked native ad is replaced by requesting a new one.
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().getNativeAd();
        }
    }
    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
        // A null ad, or a missing holder, hides the native slot instead of filling it.
        if (ad != null && NativeHolder != null) {
            nativeLoaded = true;
            // The native ad takes the banner's place, and nativeLoaded keeps the banner hidden.
            if (BannerHolder != null)
                BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.main_native_ad, null);

            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView)adView.getHeadlineView()).setText(reformatText(ad.getHeadline(), 30));
            ((TextView)adView.getBodyView()).setText(reformatText(ad.getBody(), 90));
            ((TextView)adView.getCallToActionView()).setText(reformatText(ad.getCallToAction(), 15));

            // Assign native ad object to the native view.
            adView.setNativeAd(ad);

            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);

        }
        else if (NativeHolder != null) {
            NativeHolder.setVisibility(View.GONE);
        }
    }

    public CharSequence reformatText(CharSequence originalText, int length)
    {
        if (originalText != null) {
            if (originalText.length() > length) {
                return originalText.subSequence(0, length) + "...";
            } else {
                return originalText;
            }
        }
        return "";
    }

    @Override
    public void onBannerClicked() {
        // After a click the current banner is destroyed and a new one is requested; nothing
        // happens if the holder is empty.
        if (BannerHolder != null) {
            if (BannerHolder.getChildCount()>0) {
                ((AdView) BannerHolder.getChildAt(0)).destroy();
                BannerHolder.removeAllViews();
                if (AdsManager.getInstance() != null)
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            }
        }
    }
    @Override
    public void onBannerLoaded() {
        // The banner is shown only if no native ad has taken its place.
        if (BannerHolder != null && !nativeLoaded)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the flag so the next launch asks for the exit ad again.
        getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).edit().putBoolean("ExitAd", false).apply();
        if (BannerHolder.getChildCount()>0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
        // The ad and billing managers are shut down after the banner is destroyed.
        if (AdsManager.getInstance() != null)
            AdsManager.getInstance().exitApp();
        if (InAppManager.getInstance() != null)
            InAppManager.getInstance().destroy();
    }
}
