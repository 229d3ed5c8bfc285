/* Stand-in for the Google Mobile Ads SDK, which is not served: no ad is ever loaded or shown. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
