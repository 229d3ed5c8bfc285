/*
 * Thin front for InterstitialAdManager. The load calls drop a null context and forward everything
 * else, and the interval show goes straight to the manager, which applies the interval gate.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import android.app.Activity;
import android.content.Context;

public class InterstitialAdHelper {
    private static InterstitialAdHelper instance;

    public static InterstitialAdHelper getInstance() {
        if (instance == null) {
            instance = new InterstitialAdHelper();
        }
        return instance;
    }

    private InterstitialAdHelper() {}

    public void loadIntervalAd(Context context) {
        // Returning early keeps a null context from reaching the manager, which repeats the same
        // check itself.
        if (context == null) {
            return;
        }

        InterstitialAdManager.getInstance().loadIntervalInterstitial(context);
    }

    public void loadSaveAd(Context context) {
        if (context == null) {
            return;
        }

        InterstitialAdManager.getInstance().loadSaveInterstitial(context);
    }

    public void showIntervalAd(Activity activity) {
        InterstitialAdManager.getInstance().showIntervalInterstitial(activity);
    }
}
