/* Stand-in for the Google Mobile Ads SDK, which is not served: no ad is ever loaded or shown. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** Code 3 is "no fill": the stand-in has no ads to give. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No ad to show.");
    }

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
