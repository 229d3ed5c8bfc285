/*
 * Handles full-screen events of a shown interval interstitial, reaching the manager and context
 * through the load callback that created it.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class IntervalInterstitialContentCallback extends FullScreenContentCallback {
    final IntervalInterstitialLoadCallback loadCallback;

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.intervalInterstitialAd = null;

        // Dismissal clears the used ad and immediately loads the next one with the original
        // context.
        loadCallback.manager.loadIntervalInterstitial(loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // A failed show only clears the field; nothing here starts a reload.
        loadCallback.manager.intervalInterstitialAd = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // AdMob interstitial shown
    }

    IntervalInterstitialContentCallback(IntervalInterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }
}
