package com.zalrefen.moviesoundeditor.adsManager;

import w6.l_2;

class SaveInterstitialContentCallback extends l_2 {
    final SaveInterstitialLoadCallback loadCallback;

    @Override
    public void b() {
        // Cleared before reloading so the old ad is not reused while the next one loads.
        loadCallback.manager.saveInterstitialAd = null;

        loadCallback.manager.loadSaveInterstitial(loadCallback.context);
    }

    @Override
    public void c(w6.a_2 adError) {
        // No reload here; the field stays null until another load is requested.
        loadCallback.manager.saveInterstitialAd = null;
    }

    @Override
    public void e() {
        // AdMob interstitial shown
    }

    SaveInterstitialContentCallback(SaveInterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }
}
