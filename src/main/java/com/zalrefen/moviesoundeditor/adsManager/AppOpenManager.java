/*
 * Loads and shows an app-open ad whenever the process comes to the foreground, unless the user has
 * premium access. The constructor registers for activity callbacks and process lifecycle events.
 * The activity callbacks keep currentActivity pointing at the latest started or resumed activity,
 * and the process ON_START event triggers showAdIfAvailable. Showing needs a loaded ad younger
 * than four hours; otherwise a load is started, which stores the ad with its load time. Dismissal
 * clears the ad and loads the next one, and the static isShowingAd flag blocks a second show while
 * one is on screen.
 */
package com.zalrefen.moviesoundeditor.adsManager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zalrefen.moviesoundeditor.MovieSoundEditorApp;

import java.util.Date;

import app.state.VoiceOverStorage;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static boolean isShowingAd = false;
    private final MovieSoundEditorApp app;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity ;
    private long loadTime = 0;

    /**
     * Takes the application so both observers last for the whole process; ProcessLifecycleOwner
     * sends ON_START when the app as a whole enters the foreground, not once per activity.
     */
    public AppOpenManager(MovieSoundEditorApp app) {
        this.app = app;
        this.app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    public void loadAd() {
        // Premium access is checked against the activity the lifecycle callbacks last recorded;
        // premium users never start a load.
        if (VoiceOverStorage.hasPremiumAccess(currentActivity)) {
            return;
        }

        // An unexpired ad is kept rather than replaced. An ad loaded four or more hours ago does
        // not count, so a new one is requested.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                        // isAdAvailable reads the ad and this timestamp together.
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {}
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(app, "ca-app-pub-0000000000000000/0000000000", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;

                            // Requests the next ad at once so one may be ready at the next
                            // foreground event.
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The flag is static, so it blocks every show attempt until dismissal
                            // resets it.
                            isShowingAd = true;
                        }
                    };
            // The callback is attached before show so that the shown and dismissed events reach
            // it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // An ad that was already loaded is still withheld if premium access was granted after
            // it loaded.
            if (!VoiceOverStorage.hasPremiumAccess(currentActivity)) {
                appOpenAd.show(currentActivity);
            }
        } else {
            loadAd();
        }
    }
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Check if ad was loaded less than n hours ago. */
    private boolean wasLoadedWithin(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is below 3,600,000 × 4 =
        // 14,400,000, so the result is true. At exactly 4 hours the result is false, and with
        // loadTime 0 it is false as well.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithin(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even one that is not current, until another
        // activity starts or resumes.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

}
