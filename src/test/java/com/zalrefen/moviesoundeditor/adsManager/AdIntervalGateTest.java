/*
 * Drives InterstitialAdHelper's interval gate by writing AdIntervalGate's static fields directly.
 * With no ad loaded, a call that is due only sets pendingShow. With a fake InterstitialAd
 * installed, the pending flag lets one show through despite a fresh lastShownTime, and the repeat
 * call is held back. Moving lastShownTime back 71 s then opens the gate again. The fake is cleared
 * at the end because the manager is a shared singleton.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdIntervalGateTest {
    @Test
    public void intervalAdShowsWhenPendingOrAfter70Seconds() {
        InterstitialAdHelper helper = InterstitialAdHelper.getInstance();
        helper.loadIntervalAd(RuntimeEnvironment.getApplication());
        assertNull(InterstitialAdManager.getInstance().intervalInterstitialAd);
        AdIntervalGate.lastShownTime = 0;
        helper.showIntervalAd(null);
        assertTrue(AdIntervalGate.pendingShow);

        int[] shown = {0};
        InterstitialAdManager.getInstance().intervalInterstitialAd = new InterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {}
            public void show(Activity activity) { shown[0]++; }
        };
        AdIntervalGate.lastShownTime = System.currentTimeMillis();
        helper.showIntervalAd(null);
        helper.showIntervalAd(null);
        assertEquals(1, shown[0]);
        AdIntervalGate.lastShownTime -= 71_000;
        helper.showIntervalAd(null);
        assertEquals(2, shown[0]);
        InterstitialAdManager.getInstance().intervalInterstitialAd = null;
    }
}
