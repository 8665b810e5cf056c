// Stand-in for the Google Mobile Ads SDK: callbacks of banners, interstitials and native loaders.
// Every method is empty, so subclasses override only what they need and may call super.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
