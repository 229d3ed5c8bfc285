package com.zalrefen.moviesoundeditor.adsManager;

import android.content.Context;

import w6.m_2;

/**
 * Load callback for the save interstitial; writes its result into the manager's
 * saveInterstitialAd.
 */
class SaveInterstitialLoadCallback extends h7.b_2 {
    final InterstitialAdManager manager;
    final Context context;

    SaveInterstitialLoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void b(h7.a_2 interstitialAd) {
        // The save interstitial reference will be null until
        // an ad is loaded.
        manager.saveInterstitialAd = interstitialAd;

        // Each loaded ad gets its own content callback, which clears the field and reloads.
        interstitialAd.b(new SaveInterstitialContentCallback(this));
    }

    @Override
    public void a(m_2 loadAdError) {
        manager.saveInterstitialAd = null;
    }
}
