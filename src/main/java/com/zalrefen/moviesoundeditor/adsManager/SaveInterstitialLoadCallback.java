/*
 * Stores a loaded save interstitial in the manager's saveInterstitialAd field and attaches its
 * content callback.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class SaveInterstitialLoadCallback extends InterstitialAdLoadCallback {
    final InterstitialAdManager manager;
    final Context context;

    SaveInterstitialLoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // The save interstitial reference will be null until
        // an ad is loaded.
        manager.saveInterstitialAd = interstitialAd;

        // The content callback reaches the manager and context through this object, and needs them
        // to reload after dismissal.
        interstitialAd.setFullScreenContentCallback(new SaveInterstitialContentCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failed load leaves saveInterstitialAd null until a later loadSaveInterstitial call
        // succeeds.
        manager.saveInterstitialAd = null;
    }
}
