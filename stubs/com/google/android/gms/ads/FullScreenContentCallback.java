// Stand-in for the Google Mobile Ads SDK: callbacks of a full-screen ad (here the app-open ad).
// Every method is empty, so subclasses may call super.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
