// Stand-in for the Google Mobile Ads SDK: an error from a failed load. The stand-in never fails a
// load, so nothing here creates one; it exists for the callback signatures.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
