/*
 * Receives the result of an interval interstitial load and stores the ad on the manager, where
 * showIntervalInterstitial looks for it.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class IntervalInterstitialLoadCallback extends InterstitialAdLoadCallback {
    final InterstitialAdManager manager;
    final Context context;

    IntervalInterstitialLoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // The interval interstitial reference will be null until
        // an ad is loaded.
        manager.intervalInterstitialAd = interstitialAd;

        // Passing this object lets the content callback reuse the same manager and context to
        // clear the field and reload.
        interstitialAd.setFullScreenContentCallback(new IntervalInterstitialContentCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // After a failed load the field is null, so showIntervalInterstitial sets pendingShow
        // instead of showing.
        manager.intervalInterstitialAd = null;
    }
}
