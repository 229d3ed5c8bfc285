package com.zalrefen.moviesoundeditor.adsManager;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.zalrefen.moviesoundeditor.R;

import java.util.Arrays;

import w6.f_2;
import w6.g_2;
import w6.i_2;
import w6.o_2;
import w6.s_2;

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
        o_2.a(context, initializationStatus -> onInitialized(initializationStatus));
        o_2.b(new s_2.a_2()
                .b(Arrays.asList(utils.AudioFileUtils.testDeviceId))
                .a());
    }

    private static void onInitialized(c7.b_2 initializationStatus) {}

    /**
     * Width is the default display's full width, truncated to whole dp.
     */
    private g_2 getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp: 1080 px at density 2.75 is 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return g_2.a(activity, adWidth);
    }

    /**
     * Builds a banner inside layout, sized to the screen width, and returns the view already
     * attached.
     */
    public i_2 createAdaptiveBanner(Context context, FrameLayout layout) {
        i_2 mAdView = new i_2(context);
        mAdView.setAdUnitId(context.getString(R.string.admob_adaptive_banner));
        layout.addView(mAdView);

        f_2 adRequest = new f_2.a_2().c();

        // The cast needs an Activity context; any other Context throws ClassCastException.
        g_2 adSize = getAdSize((Activity) context);
        mAdView.setAdSize(adSize);
        mAdView.b(adRequest);

        return mAdView;
    }
}
