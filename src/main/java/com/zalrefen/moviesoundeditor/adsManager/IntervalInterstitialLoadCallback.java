package com.zalrefen.moviesoundeditor.adsManager;

import android.content.Context;

import w6.m_2;

class IntervalInterstitialLoadCallback extends h7.b_2 {
    final InterstitialAdManager manager;
    final Context context;

    IntervalInterstitialLoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void b(h7.a_2 interstitialAd) {
        // The interval interstitial reference will be null until
        // an ad is loaded.
        manager.intervalInterstitialAd = interstitialAd;

        // Each loaded ad gets a content callback that clears intervalInterstitialAd and requests a
        // new one.
        interstitialAd.b(new IntervalInterstitialContentCallback(this));
    }

    @Override
    public void a(m_2 loadAdError) {
        // With no ad, the next show attempt sets the pending flag.
        manager.intervalInterstitialAd = null;
    }
}
