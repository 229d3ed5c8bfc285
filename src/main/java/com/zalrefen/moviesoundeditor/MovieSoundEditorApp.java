/*
 * Sets up the process before any activity runs. A static block loads the native audio and video
 * libraries, and attachBaseContext passes this Application to BaseContextInstaller. onCreate then
 * starts the Mobile Ads SDK, creates the app-open ad manager and, on API 26 and up, registers a
 * silent high-importance notification channel. onTerminate cancels the notifications this app has
 * shown.
 */
package com.zalrefen.moviesoundeditor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;

import com.zalrefen.moviesoundeditor.adsManager.AppOpenManager;

import startup.BaseContextInstaller;

public class MovieSoundEditorApp extends Application {
    /**
     * Static, so the manager is held for the lifetime of the process; it is written only in
     * onCreate.
     */
    private static AppOpenManager appOpenManager;

    static {
        // Runs once when the Application class loads, before any native method in SPOperation can
        // be called. A missing library throws UnsatisfiedLinkError, so the app fails at startup,
        // not at the first native call.
        System.loadLibrary("SuperpoweredLibrary");
        System.loadLibrary("mp3lame");

        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("swscale");
        System.loadLibrary("avfilter");
        System.loadLibrary("avdevice");
        System.loadLibrary("videokit");
    }

    /**
     * Assigned in onCreate before createNotificationChannel, which reads it.
     */
    private NotificationManager notificationManager;

    private void createNotificationChannel(String channelId, String channelName) {

        // Creates the channel only once. On later launches the existing one is kept, since code
        // can no longer change its sound, vibration or importance.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel chan =
                    new NotificationChannel(channelId, channelName,
                            NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // A null sound, with lights and vibration off, makes the channel silent, while
            // IMPORTANCE_HIGH still lets notifications show as heads-up.
            chan.setSound(null, null);
            chan.enableLights(false);
            chan.enableVibration(false);
            notificationManager.createNotificationChannel(chan);


        }
    }
    private static void onSdkInitialized(InitializationStatus initializationStatus) {
        // Nothing to do once the ads SDK is initialized
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is attached before BaseContextInstaller receives
        // this Application.
        BaseContextInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization completes asynchronously, and the manager on the next line is created
        // without waiting for it.
        MobileAds.initialize(this, MovieSoundEditorApp::onSdkInitialized);

        appOpenManager = new AppOpenManager(this);



        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Update your channel with the desired channel id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel("com.zalrefen.moviesoundeditor" + ".NotificationId", "Default");

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The manager is assigned only in onCreate, hence the null check. onTerminate runs in
        // emulated processes, not on production devices, where the process is simply killed.
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }
    }


}
