/*
 * Initializes the Mobile Ads SDK and builds adaptive anchored banners sized to the screen width.
 * initialize should run before any banner is created. createAdaptiveBanner adds a new AdView to
 * the given layout and sets its unit id from resources. It then sets a size derived from the
 * activity's display width in dp and starts loading.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.zalrefen.moviesoundeditor.R;

import java.util.Arrays;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class BannerAdManager {
    private static BannerAdManager instance;

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    private BannerAdManager() {}

    public void initialize(Context context) {
        MobileAds.initialize(context, initializationStatus -> onInitialized(initializationStatus));
        // Devices listed in AudioFileUtils.testDeviceId receive test ads instead of live ones.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(app.audio.AudioFileUtils.testDeviceId))
                .build());
    }

    /**
     * The initialization status is ignored; banners are created whatever it reports.
     */
    private static void onInitialized(InitializationStatus initializationStatus) {}

    private AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width: 1080 px at density 2.625 gives 411.4,
        // which truncates to 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public AdView createAdaptiveBanner(Context context, FrameLayout layout) {
        AdView mAdView = new AdView(context);
        mAdView.setAdUnitId(context.getString(R.string.admob_adaptive_banner));
        layout.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException. The size is set before loadAd is called.
        AdSize adSize = getAdSize((Activity) context);
        mAdView.setAdSize(adSize);
        mAdView.loadAd(adRequest);

        return mAdView;
    }
}
