/*
 * Handles full-screen events of a shown save interstitial, using the manager and context held by
 * its load callback.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class SaveInterstitialContentCallback extends FullScreenContentCallback {
    final SaveInterstitialLoadCallback loadCallback;

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.saveInterstitialAd = null;

        // After dismissal the slot is emptied and refilled by a fresh load that uses the stored
        // context.
        loadCallback.manager.loadSaveInterstitial(loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // A failed show empties the slot without starting a new load.
        loadCallback.manager.saveInterstitialAd = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // AdMob interstitial shown
    }

    SaveInterstitialContentCallback(SaveInterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }
}
