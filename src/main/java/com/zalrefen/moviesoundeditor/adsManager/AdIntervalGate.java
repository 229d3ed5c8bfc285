/*
 * Decides whether an interval interstitial may be shown, using a last-shown timestamp and a
 * pending flag that InterstitialAdManager writes directly.
 */
package com.zalrefen.moviesoundeditor.adsManager;

public class AdIntervalGate {
    private static AdIntervalGate instance;
    private final long intervalMillis = 70 * 1000;
    public static boolean pendingShow = false;
    public static long lastShownTime = 0;

    public static AdIntervalGate getInstance() {
        if (instance == null) {
            instance = new AdIntervalGate();
        }
        return instance;
    }

    private AdIntervalGate() {}

    public boolean canShowAd() {
        long now = System.currentTimeMillis();
        long diff = now - lastShownTime;

        // A pending show skips the 70-second wait. With lastShownTime at 0 the difference is the
        // whole epoch time, so the first call always passes.
        return (pendingShow) || diff > intervalMillis;
    }
}
