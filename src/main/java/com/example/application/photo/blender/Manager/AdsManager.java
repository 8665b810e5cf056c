/*
 * Wraps the mobile ads SDK behind one process-wide object: an app-open ad on the splash path, a
 * list of interstitials indexed by placement, banners and native ads. The constructor registers
 * the instance, reads ad unit ids and fire rates from resources, and either loads the app-open ad
 * or goes straight to initAllAds. The app-open callbacks call initAllAds in turn, so the
 * interstitials are built once either way. Every show path checks the static inApp flag and the
 * no-ads preference, and results reach the screen through the single AdManagerListener, which each
 * screen sets again for itself.
 */
package com.example.application.photo.blender.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.example.application.photo.blender.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    private Context mContext;

    private AppOpenAd mAppOpenAd;

    /**
     * Native ads waiting to be handed out by getNativeAd, oldest first.
     */
    private ArrayList<UnifiedNativeAd> arrayNativeAd;

    /**
     * One interstitial per entry of placementsAM, at the same index; built by initAllAds, so null
     * until then.
     */
    private List<InterstitialAd> amInterstitialAds;

    /**
     * Interstitial ad unit ids; a placement string passed to showAd is an index into this array
     * and into fireRates.
     */
    private String[] placementsAM;

    /**
     * Set while an on-demand or post-close interstitial load is in flight; cleared by any
     * interstitial's load success or failure.
     */
    private boolean startedLoading = false;

    /**
     * True from show() until that interstitial's onAdClosed; showAd does nothing meanwhile, so
     * counters don't advance while an ad is on screen.
     */
    private boolean interstitialIsShow = false;

    /**
     * Makes initAllAds run once; showAd also uses it to tell whether the interstitial list exists
     * yet.
     */
    private boolean isAllAdsInit = false;

    /**
     * Requests seen per placement since its last fire; reset to 0 when it reaches the fire rate.
     */
    private int[] fireRateCounter;

    /**
     * Set by the first constructor call; a later constructor call returns at once and leaves its
     * own object without state, so callers go through getInstance.
     */
    public static AdsManager instance;

    /**
     * Screens set this true in onResume and false in onPause; every show method refuses while it
     * is false.
     */
    public static boolean inApp;

    /**
     * Fire rates as decimal strings, parsed on each showAd call.
     */
    private String[] fireRates;

    /**
     * Only one screen receives callbacks; the last setAdManagerListener call wins.
     */
    private AdManagerListener adManagerListener;

    /**
     * One request object reused for the app-open, interstitial and banner loads.
     */
    private AdRequest adRequest;

    private SharedPreferences inAppSharedPreferences;

    public AdsManager(Activity context, boolean isSplash) {

        if(instance !=null) return;

        adRequest = new AdRequest.Builder().build();

        instance = this;

        arrayNativeAd = new ArrayList<>();

        // The application context, so the process-wide instance does not keep a finished screen.
        mContext = context.getApplicationContext();

        inAppSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + mContext.getString(R.string.shared_pref_in_app_name), 0);

        try {
            // SDK initialization is skipped when the app id resource equals the literal compared
            // here (ignoring case) or is empty, or when the no-ads flag is already set; a missing
            // resource is printed instead of thrown.
            if (!"app_id_za_adMob".equalsIgnoreCase(mContext.getString(R.string.AdMobAppID)) &&
                    mContext.getString(R.string.AdMobAppID).length() > 0 && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false))
                MobileAds.initialize(mContext, mContext.getString(R.string.AdMobAppID));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        placementsAM = mContext.getResources().getStringArray(R.array.interstitialArrayAM);

        fireRates = mContext.getResources().getStringArray(R.array.fireRate);


        inApp = true;

        // With the no-ads flag set nothing loads here; if the flag is later cleared, the first
        // showAd call builds the interstitials.
        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

            // The splash screen gets the app-open ad first and the interstitials only after its
            // callbacks; other screens load interstitials right away.
            if (isSplash)
                loadAppOpen();

            else
                initAllAds();

        }

    }

    public void setAdManagerListener(AdManagerListener adManagerListener) {
        this.adManagerListener = adManagerListener;
    }

    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Whether the load fails, the show fails or the ad is dismissed, initAllAds runs afterwards,
     * so the splash path always moves on to the interstitials. A failed show or a dismissal is
     * reported to the listener as a close.
     */
    private void loadAppOpen() {

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError e) {
                super.onAdFailedToShowFullScreenContent(e);
                Log.v("INTERSTITIAL_IS", "onInterstitialAdShowFailed " + e.getMessage());

                initAllAds();

                mAppOpenAd = null;

                // A caller waiting for the start ad to end moves on as it would after a close.
                if (adManagerListener != null)
                    adManagerListener.onInterstitialClose(mContext.getString(R.string.StartAd));

            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();

                Log.v("INTERSTITIAL_IS", "onInterstitialAdOpened");

                if (adManagerListener != null)
                    adManagerListener.onInterstitialShow(mContext.getString(R.string.StartAd));

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.v("INTERSTITIAL_IS", "onInterstitialAdClosed");

                initAllAds();

                // An app-open ad shows once, so the spent one is dropped.
                mAppOpenAd = null;

                if (adManagerListener != null)
                    adManagerListener.onInterstitialClose(mContext.getString(R.string.StartAd));
            }
        };

        AppOpenAd.load(mContext, mContext.getString(R.string.appOpenAM), adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);

                // Kept until shown; showStartAd checks this field, so it returns false until the
                // load finishes.
                mAppOpenAd = ad;

                ad.setFullScreenContentCallback(fullScreenContentCallback);

                Log.v("INTERSTITIAL_IS", "onInterstitialAdReady");

                if (adManagerListener != null)
                    adManagerListener.onInterstitialLoaded(mContext.getString(R.string.StartAd));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
                Log.v("INTERSTITIAL_IS", "onInterstitialAdLoadFailed " + e.getMessage());

                // Unlike the show-failure path, this one does not call the listener.
                initAllAds();
                mAppOpenAd = null;
            }
        });

    }

    /**
     * Builds one interstitial per placement with a zeroed counter and starts loading them all; the
     * isAllAdsInit guard turns repeat calls from the app-open callbacks and showAd into no-ops.
     */
    void initAllAds() {
        if (!isAllAdsInit) {

            isAllAdsInit = true;

            amInterstitialAds = new ArrayList<>();

            fireRateCounter = new int[placementsAM.length];

            for (int i = 0; i < placementsAM.length; i++) {

                amInterstitialAds.add(initAMInterstitial(placementsAM[i], i));

                fireRateCounter[i] = 0;
            }

            loadAds();
        }

    }

    /**
     * Walks placements by index, so amInterstitialAds must hold placementsAM.length entries, as
     * initAllAds builds it.
     */
    void loadAds() {
        for (int i = 0; i < placementsAM.length; i++) {
            if (!amInterstitialAds.get(i).isLoaded() || !amInterstitialAds.get(i).isLoading())
                amInterstitialAds.get(i).loadAd(adRequest);
        }
    }

    /**
     * Returns true only when a loaded app-open ad was shown; the caller then waits for
     * onInterstitialClose with the start-ad name instead of moving on itself.
     */
    public boolean showStartAd(Activity activity) {

        if (inApp && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

            if (mAppOpenAd != null) {

                mAppOpenAd.show(activity);

                return true;

            }

        }

        return false;
    }

    /**
     * Returns true only when an interstitial actually starts showing; on false the caller should
     * proceed itself. Before initAllAds has run, a call only triggers it and counts nothing.
     */
    public boolean showAd(String placement) {

        if (inApp && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

            if (isAllAdsInit) {

                if (!interstitialIsShow) {

                    // The placement must be a decimal index within placementsAM; anything else
                    // throws.
                    int placementValue = Integer.parseInt(placement);

                    // E.g. with fire rate "3", the first two calls only count up; the third makes
                    // the counter 3, resets it and tries to show. A rate of 0 or less never
                    // matches, since the counter is at least 1 here.
                    fireRateCounter[placementValue]++;

                    // Only every n-th request of a placement (its fire rate) tries to show an interstitial
                    if (Integer.parseInt(fireRates[placementValue]) == fireRateCounter[placementValue]) {

                        fireRateCounter[placementValue] = 0;

                        if (amInterstitialAds.get(placementValue).isLoaded()) {
                            // Set before show() so any showAd call before onAdClosed is ignored.
                            interstitialIsShow = true;
                            amInterstitialAds.get(placementValue).show();
                            return true;
                        } else {

                            // startedLoading allows one on-demand load at a time. The load's
                            // success or failure clears it.
                            if (!startedLoading) {

                                startedLoading = true;

                                amInterstitialAds.get(placementValue).loadAd(adRequest);

                            }
                            // The fire is spent even though nothing showed; the counter starts
                            // over from 0.
                            return false;
                        }
                    }

                }
            } else {

                initAllAds();

            }
        }

        return false;
    }

    /**
     * The index is captured so the callbacks report and reload the right placement; the listener
     * gets it back as text, the same form showAd takes.
     */
    private InterstitialAd initAMInterstitial(String adsPlace, final int index) {

        InterstitialAd interstitialAd = new InterstitialAd(mContext);

        interstitialAd.setAdUnitId(adsPlace);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                if (adManagerListener != null)
                    adManagerListener.onInterstitialShow(String.valueOf(index));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("INTERSTITIAL_AM", "Loaded");

                startedLoading = false;

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                Log.v("INTERSTITIAL_AM", "Failed" + i);

                startedLoading = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Cleared before the listener runs, so a screen reacting to the close can request
                // another ad.
                interstitialIsShow = false;

                if (adManagerListener != null)
                    adManagerListener.onInterstitialClose(String.valueOf(index));

                // Starts the next ad for this placement right away and marks startedLoading, which
                // holds off on-demand loads from showAd until this one ends.
                if (!amInterstitialAds.get(index).isLoading() || !amInterstitialAds.get(index).isLoaded()) {
                    startedLoading = true;
                    amInterstitialAds.get(index).loadAd(adRequest);
                }
            }
        });

        return interstitialAd;
    }

    /**
     * Always returns a view; with inApp false or the no-ads flag set it gets no size, unit or
     * request. The listener must be set before the banner's callbacks fire.
     */
    public AdView getBanner(final Activity activity) {

        AdView adView = new AdView(activity);

        if (inApp && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

        adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(activity.getResources().getString(R.string.bannerAM));
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdClicked();
                    adManagerListener.onBannerClicked();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.v("BANNER_AM", "onAdFailedToLoad" + i);
                    adManagerListener.onBannerFailedToLoad();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("BANNER_AM", "onAdLoaded");
                    // The no-ads flag is read again, since it may have been set while the banner
                    // was loading.
                    if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false))
                        adManagerListener.onBannerLoaded();
                }

            });

            if (adRequest != null) {
                adView.loadAd(adRequest);
            } else {
                adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

        }

        return adView;
    }

    /**
     * Hands out the oldest cached native ad at once; with none cached it starts a load whose
     * result goes straight to the listener rather than into the cache.
     */
    public void getNativeAd() {

        if (inApp && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

            if (arrayNativeAd.isEmpty()) {

                createNativeAd();

            } else {

                adManagerListener.onNativeLoaded(arrayNativeAd.remove(0));
            }
        }

    }

    private void createNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(mContext, mContext.getString(R.string.nativeAM));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // An ad that arrives after the no-ads flag was set is dropped.
                if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

                    adManagerListener.onNativeLoaded(unifiedNativeAd);
                }

            }
        });

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                adManagerListener.onNativeClicked();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.v("NATIVE: ", String.valueOf(i));
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Only the static reference is cleared; the next AdsManager constructor call then builds a new
     * instance with fresh loads.
     */
    public void exitApp(){

        instance = null;
    }

    /**
     * Interstitial placements arrive as the showAd index in text form; the app-open ad uses the
     * start-ad resource string.
     */
    public interface AdManagerListener {
        public void onNativeLoaded(UnifiedNativeAd ad);

        public void onNativeClicked();

        public void onInterstitialLoaded(String placement);

        public void onInterstitialShow(String placement);

        public void onInterstitialClose(String placement);

        public void onBannerLoaded();

        public void onBannerFailedToLoad();

        public void onBannerClicked();


    }


}
