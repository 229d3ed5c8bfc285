/*
 * Checks the settings screen of the editor activity: version and cache-size labels, clearing the
 * cache, sizing when external storage is unavailable, the keep-screen-on switch reaching the
 * editor, and the legal page with back navigation. Each test resets the lifecycle view-model
 * factory through LibraryTest's helper before building the activity.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MovieSoundActivity app;

    @Before
    public void setUp() throws Exception {
        LibraryTest.freshViewModelFactory();
        app = Robolectric.setupActivity(MovieSoundActivity.class);
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        app.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String screen() {
        return app.getSupportFragmentManager().findFragmentById(R.id.movie_sound_fragment_holder).getTag();
    }

    @Test
    public void showsVersionAndCacheSizeAndClearsCache() throws Exception {
        File cached = new File(app.getCacheDir(), "decoder_temp.wav");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1536 bytes is 1.5 × 1024, expected as "1.50 KB used" with two decimals.
            out.write(new byte[1536]);
        }
        click(R.id.open_settings);
        assertEquals("version: 1.0", text(R.id.appVersion));
        assertEquals("1.50 KB used", text(R.id.current_cache_memory));
        click(R.id.clearCache);
        assertFalse(cached.exists());
        // After clearing, the label must refresh to "0 B used".
        assertEquals("0 B used", text(R.id.current_cache_memory));
    }

    /** The host while the phone's external storage is unavailable. */
    public static class NoExternalStorage extends MovieSoundActivity {
        @Override
        public File getExternalCacheDir() {
            // null is what the platform returns when external storage is not available; the
            // settings screen must still report a size.
            return null;
        }
    }

    @Test
    public void showsCacheSizeWithoutExternalStorage() {
        // Replaces the activity built in setUp with the subclass.
        app = Robolectric.setupActivity(NoExternalStorage.class);
        click(R.id.open_settings);
        assertEquals("0 B used", text(R.id.current_cache_memory));
    }

    @Test
    public void keepScreenOnKeepsTheEditorAwake() {
        click(R.id.open_settings);
        click(R.id.screenOnOff);
        assertTrue(((Switch) app.findViewById(R.id.screenOnOff)).isChecked());
        // Shows the editor by tag directly; its root view must then keep the screen on.
        app.showFragment("movie_sound_audio_view");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.movie_sound_fragment_holder)
                .getView().getKeepScreenOn());
    }

    @Test
    public void legalShowsTextAndGoesBack() {
        click(R.id.open_settings);
        click(R.id.legal);
        assertEquals("FRAGMENT_TAG_LEGAL", screen());
        assertEquals(app.getString(R.string.legal_text), text(R.id.legal_text));
        click(R.id.back);
        // Back must return to the settings fragment.
        assertEquals("FRG_TAG_SETTING", screen());
    }
}
