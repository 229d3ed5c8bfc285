/*
 * Routes each launch to onboarding, a runtime permission request or the main MovieSoundActivity
 * screen, using the flags USER_ONBOARDING_DONE and isFirstRun in the private "PREFERENCE"
 * preferences. Before onboarding is done, OnboardingPresenter shows the pages from
 * buildOnboardingPages, and its finish listener swaps in PermissionRationaleFragment. The
 * onOnboardingFinished callback then saves the flag and recreates the activity, so onCreate runs
 * again and requests AppConstants.PERMISSIONS with code 1. onRequestPermissionsResult opens the
 * main screen, and if storage was granted, createAppDirectory makes the external folder, falling
 * back to restartApp.
 */
package com.zalrefen.moviesoundeditor;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import listener.FragmentInteractionListener;

import onboarding.OnboardingPage;
import onboarding.OnboardingPresenter;

import app.dialog.PermissionRationaleFragment;

import app.state.AppConstants;

public class EntryActivity extends AppCompatActivity implements FragmentInteractionListener{

    public static String logTag = "SplashActivity";


    private ArrayList<OnboardingPage> buildOnboardingPages() {
        final ArrayList<OnboardingPage> onboardingPageList = new ArrayList<>();

        // Color.parseColor reads the eight-digit #AARRGGBB form, so the first hex pair is the
        // alpha.
        final OnboardingPage page1 = new OnboardingPage(
                "Movie Maker",
                "Edit Movie's sound track, Overdub on Movie, Mute Audio track",
                Color.parseColor("#FFB67F56"),

                R.drawable.onboard_movie,
                R.drawable.ic_movie_24dp
        );

        onboardingPageList.add(page1);

        return onboardingPageList;
    }


    // To check Permission on Android versions
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 the loop is skipped and true comes back, since permissions come with the
        // install. A null context, a null array or an empty array also yield true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted: with three permissions and the second
                // denied, the third is never checked.
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * replace() removes any fragment already in the onboardingRootView container before adding the
     * rationale screen under the tag "Permission". commit() attaches it on a later main-thread
     * pass, not before this method returns.
     */
    private void showPermissionFragment() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
        );

        transaction.replace(
                R.id.onboardingRootView,
                new PermissionRationaleFragment(),
                "Permission"
        );

        transaction.commit();
    }

    /**
     * Used by createAppDirectory when the folder still does not exist after mkdir.
     */
    private void restartApp() {

        Context context = getApplicationContext();

        Intent intent = new Intent(context, EntryActivity.class);


        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 1234, intent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The system holds this alarm, so it survives the exit below. RTC at the current time
        // fires at once but does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);

        // Ends the whole process, including any activity started earlier; the relaunch then comes
        // from the alarm.
        System.exit(0);

    }

    @Override
    public void onOnboardingFinished() {
        // apply() writes in the background. recreate() rebuilds the activity, so onCreate now
        // takes the onboardingDone branch and requests permissions.
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("USER_ONBOARDING_DONE", true).apply();

        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_main_layout);

        final SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        boolean onboardingDone = preferences.getBoolean("USER_ONBOARDING_DONE", false);


        if (!onboardingDone) {
            final ArrayList<OnboardingPage> onboardingPages = buildOnboardingPages();

            // Create the onboarding presenter within the onboarding root view
            OnboardingPresenter onboardingPresenter = new OnboardingPresenter(findViewById(R.id.onboardingRootView), onboardingPages, getApplicationContext());

            // Show the permission screen when the onboarding is finished
            onboardingPresenter.setOnFinishListener(this::showPermissionFragment);
        }


        if (onboardingDone) {

            // Code 1 is one of the two codes onRequestPermissionsResult reacts to. When everything
            // is already granted, no request is made and the block at the end opens the main
            // screen.
            if (!hasPermissions(getApplicationContext(), AppConstants.PERMISSIONS)) {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(EntryActivity.this, AppConstants.PERMISSIONS, 1);
            }
        }


        // Defaults to true, so a fresh install or cleared data runs this block once; the flag is
        // cleared at its end.
        boolean isFirstRun = preferences.getBoolean("isFirstRun", true);

        if (isFirstRun) {
            // Code to run once

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                // Below API 23 storage access comes with the install, so the folder is made here.
                // From API 23 on, it waits for the grant in onRequestPermissionsResult.
                createAppDirectory(EntryActivity.this);
            }
            //create our directory if it does not exists
            getDir("RECDIR", Context.MODE_PRIVATE);

            // Mark the first launch as done
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
        }


        // Open the main screen when no runtime permissions are needed or they are already granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && onboardingDone) {
            // Below API 23 the main screen opens only after onboarding; from API 23 on, only the
            // grant decides. finish() keeps Back from returning here.
            startActivity(new Intent(EntryActivity.this, MovieSoundActivity.class));
            finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(getApplicationContext(), AppConstants.PERMISSIONS)) {
                startActivity(new Intent(EntryActivity.this, MovieSoundActivity.class));
                finish();
            }
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Request codes 1 and 2 both lead to the main screen. The app folder needs the storage
        // grant: without it mkdir fails and createAppDirectory would restart the app again and again.
        if (requestCode == 1 || requestCode == 2) {
            startActivity(new Intent(EntryActivity.this, MovieSoundActivity.class));
            // grantResults lines up index for index with permissions, and indexOf gives -1 when
            // storage was not requested. For example, a two-entry request with storage second
            // checks grantResults[1].
            int storage = Arrays.asList(permissions).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storage >= 0 && grantResults[storage] == PackageManager.PERMISSION_GRANTED)
                createAppDirectory(EntryActivity.this);
            finish();


        }


    }

    public void createAppDirectory(Context context) {

        if (!isExternalStorageWritable()) {
            Log.e(logTag, "FileSystem is not writable");
            return;
        }

        // App folder on the external storage
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "MovieSoundEditor");

        if (!file.exists()) {

            // mkdir creates only the last path level; success is judged by the exists() check that
            // follows, not by its return value.
            file.mkdir();
        }

        // Restart the app if the folder could not be created
        if (!file.exists()) {
            restartApp();
        }

    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts; read-only, removed or unmounted states all return false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
