package com.zalrefen.moviesoundeditor.adsManager;

import w6.l_2;

class IntervalInterstitialContentCallback extends l_2 {
    final IntervalInterstitialLoadCallback loadCallback;

    @Override
    public void b() {
        // Cleared first, so showIntervalInterstitial sees no ad until the reload finishes.
        loadCallback.manager.intervalInterstitialAd = null;

        loadCallback.manager.loadIntervalInterstitial(loadCallback.context);
    }

    @Override
    public void c(w6.a_2 adError) {
        // No reload here; the field stays null until another load.
        loadCallback.manager.intervalInterstitialAd = null;
    }

    @Override
    public void e() {
        // AdMob interstitial shown
    }

    IntervalInterstitialContentCallback(IntervalInterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }
}
