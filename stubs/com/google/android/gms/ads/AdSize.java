// Stand-in for the Google Mobile Ads SDK: banner sizes. Only the smart banner is named.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
