/*
 * Holds one preloaded interstitial for each placement, save and interval, and shows the interval
 * one subject to AdIntervalGate. Each load call starts an AdMob request. The request's callback
 * object writes the ad into the matching field and attaches a content callback that clears the
 * field and reloads on dismissal. No method in this class shows the save interstitial.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalrefen.moviesoundeditor.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    /**
     * Package-private so the callback classes can set and clear these fields; null means no ad is
     * ready.
     */
    InterstitialAd saveInterstitialAd;
    InterstitialAd intervalInterstitialAd;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void loadIntervalInterstitial(Context context) {

        if (context == null) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                context,
                context.getString(R.string.admob_interval_interstitial),
                adRequest, new IntervalInterstitialLoadCallback(this, context));
    }

    public void loadSaveInterstitial(Context context) {

        if (context == null) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                context,
                context.getString(R.string.admob_save_interstitial),
                adRequest, new SaveInterstitialLoadCallback(this,context));
    }

    public void showIntervalInterstitial(final Activity activity) {
        if(!AdIntervalGate.getInstance().canShowAd()) {
            return;
        }

        Log.e("InterstitialAds", "Show interval " + AdIntervalGate.pendingShow);

        // With an ad ready, it is shown and the gate restarts its 70-second window. Without one,
        // pendingShow makes the next call pass the gate immediately, for example once a load has
        // finished.
        if (intervalInterstitialAd != null) {
            intervalInterstitialAd.show(activity);
            AdIntervalGate.pendingShow = false;
            AdIntervalGate.lastShownTime = System.currentTimeMillis();
        } else {
            AdIntervalGate.pendingShow = true;
            Log.e("InterstitialAds", "Admob mAdMobIntervalInterstitial did not load");
        }
    }
    private InterstitialAdManager() {}

}
