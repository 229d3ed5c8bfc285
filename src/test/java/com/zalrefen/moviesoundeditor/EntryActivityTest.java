/*
 * Robolectric tests of EntryActivity's launch flow: onboarding first, then the permission screen,
 * then, after the permission answer, a switch to MovieSoundActivity that creates the
 * MovieSoundEditor folder when storage allows. Tests reach later states either by clicking through
 * the screens or by setting the onboarding flag in shared preferences and granting permissions up
 * front. Robolectric gives each test fresh app state, so no test depends on another.
 */
package com.zalrefen.moviesoundeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.state.AppConstants;

import com.google.android.gms.ads.AdView;
import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the flag that lets launch skip onboarding; commit makes the write finish before the
     * activity is created.
     */
    private void onboardingDone() {
        app.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("USER_ONBOARDING_DONE", true).commit();
    }

    @Test
    public void firstLaunchShowsOnboarding() {
        EntryActivity activity = Robolectric.setupActivity(EntryActivity.class);
        assertEquals("Movie Maker", ((TextView) activity.findViewById(R.id.onboarding_title)).getText().toString());
        // Onboarding shows before any permission request or navigation.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void finishingOnboardingShowsThePermissionScreen() {
        EntryActivity activity = Robolectric.setupActivity(EntryActivity.class);
        activity.findViewById(R.id.onboarding_next).performClick();
        // Lets the fragment change posted by the click run before the checks.
        shadowOf(activity.getMainLooper()).idle();
        // The onboarding views are gone once the Permission fragment has replaced them.
        assertNull(activity.findViewById(R.id.onboarding_title));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Permission").isVisible());
    }

    @Test
    public void grantAsksForThePermissions() {
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        controller.get().findViewById(R.id.onboarding_next).performClick();
        shadowOf(controller.get().getMainLooper()).idle();
        controller.get().findViewById(R.id.grant_permission).performClick();
        shadowOf(controller.get().getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The request code must be 1, the code that the result tests below pass to
        // onRequestPermissionsResult.
        assertEquals(1, request.requestCode);
        assertArrayEquals(AppConstants.PERMISSIONS, request.requestedPermissions);
    }

    @Test
    public void permissionResultOpensMainScreenAndCreatesAppFolder() {
        // Storage is marked mounted so that the folder can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        onboardingDone();
        EntryActivity activity = Robolectric.setupActivity(EntryActivity.class);
        // new int[3] is all zeros, and 0 is PERMISSION_GRANTED, so all three results report
        // granted.
        activity.onRequestPermissionsResult(1, AppConstants.PERMISSIONS, new int[3]);
        assertEquals(MovieSoundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // EntryActivity finishes itself, so back does not return to it.
        assertTrue(activity.isFinishing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MovieSoundEditor").isDirectory());
    }

    /** Without storage the folder can't be made (on a phone that restarts the app); the main screen opens. */
    @Test
    public void deniedStorageOpensMainScreenWithoutAppFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        onboardingDone();
        EntryActivity activity = Robolectric.setupActivity(EntryActivity.class);
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1, AppConstants.PERMISSIONS, new int[] {denied, denied, denied});
        assertEquals(MovieSoundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MovieSoundEditor").exists());
    }

    @Test
    public void grantedLaunchGoesStraightToMainScreenWithBanner() {
        onboardingDone();
        // With onboarding done and the permissions already held, the activity asks nothing and
        // starts the main screen straight from setup.
        shadowOf(app).grantPermissions(AppConstants.PERMISSIONS);
        EntryActivity entry = Robolectric.setupActivity(EntryActivity.class);
        assertNull(shadowOf(entry).getLastRequestedPermission());
        Intent next = shadowOf(entry).getNextStartedActivity();
        // The intent that EntryActivity started is used to build the main activity, as the system
        // would launch it.
        MovieSoundActivity main = Robolectric.buildActivity(MovieSoundActivity.class, next).setup().get();
        // The first fragment in the holder must carry the tag movie_sound_get_movie.
        assertEquals("movie_sound_get_movie", main.getSupportFragmentManager().findFragmentById(R.id.movie_sound_fragment_holder).getTag());
        // The banner container's first child must be an ad view.
        assertTrue(((FrameLayout) main.findViewById(R.id.banner_view_container)).getChildAt(0) instanceof AdView);
    }
}
