// Stand-in for the Google Mobile Ads SDK: an ad request. It carries nothing here, since no
// request ever leaves the device.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
