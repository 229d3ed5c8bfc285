/*
 * Checks MovieSoundActivity.showFragment. A known tag puts SettingFragment in the holder and names
 * the newest back-stack entry after the tag, and a later unknown tag leaves both as they were. The
 * main looper is idled first because fragment transactions run on it after commit.
 */
package com.zalrefen.moviesoundeditor.movieSound.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentManager;

import app.state.SettingFragment;

import com.zalrefen.moviesoundeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieSoundActivityTest {
    @Test
    public void showFragmentReplacesTheScreenForItsTag() {
        MovieSoundActivity activity = Robolectric.setupActivity(MovieSoundActivity.class);
        activity.showFragment("FRG_TAG_SETTING");
        activity.showFragment("FRAGMENT_TAG_UNKNOWN");
        shadowOf(activity.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.movie_sound_fragment_holder) instanceof SettingFragment);
        // Only the newest entry is read, so any entry pushed for the unknown tag would fail this
        // check.
        assertEquals("FRG_TAG_SETTING", fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }
}
