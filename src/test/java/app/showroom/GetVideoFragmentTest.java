/*
 * Drives the first editor screen under Robolectric: a click opens a video picker, the test returns
 * a generated movie, and the activity moves to the audio editor once the movie is split. pick() is
 * the shared path for two tests; they then inspect the file registry and the activity-scoped view
 * model. The last test checks the navigation buttons.
 */
package app.showroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.settings.MovieLibraryFragment;
import app.state.FileRegistry;
import app.state.SettingFragment;
import app.viewmodel.AudioEditViewModel;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;
import com.zalrefen.moviesoundeditor.searchMedia.activity.SearchMovies;

import engine.TestMedia;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GetVideoFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The expected path of the extracted audio, compared with what the registry and the view model
     * hold.
     */
    private final File track = new File(app.getCacheDir(), "demuxed_audio.wav");
    private MovieSoundActivity activity;

    /**
     * Idles the main looper first so pending fragment transactions are committed before the holder
     * is queried.
     */
    private Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.movie_sound_fragment_holder);
    }

    private AudioEditViewModel pick(boolean sound) throws Exception {
        TestMedia.workManager(app);
        File movie = TestMedia.movie(new File(app.getFilesDir(), "picked.mp4"), sound);
        activity = Robolectric.setupActivity(MovieSoundActivity.class);
        activity.findViewById(R.id.pick_video).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " video/*", picker.intent.getAction() + " " + picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(movie)));
        // The split does not finish within the click, so this polls up to 500 times at 20 ms,
        // about ten seconds, idling the looper each round; the assert below reports a timeout.
        for (int i = 0; i < 500 && !(screen() instanceof AudioViewFragment); i++) Thread.sleep(20);
        assertTrue(screen() instanceof AudioViewFragment);
        assertTrue(new File(app.getCacheDir(), "demuxed_video.mp4").length() > 0);
        // Scoped to the activity, so this is the same instance the editor screen shares.
        return new ViewModelProvider(activity).get(AudioEditViewModel.class);
    }

    @Test
    public void pickedMovieOpensTheEditorWithItsTrack() throws Exception {
        AudioEditViewModel editor = pick(true);
        assertEquals(track, FileRegistry.getInstance().originalFile);
        assertEquals(track, editor.trackFileData.getValue());
        // Drops the 44-byte WAV header and divides by 176400 bytes per second (44100 frames of two
        // 16-bit channels); a two-second sound track gives about 2.0.
        assertEquals(2.0, (track.length() - 44) / 176400.0, 0.1);
    }

    @Test
    public void silentMovieOpensTheEditorWithNoTrack() throws Exception {
        AudioEditViewModel editor = pick(false);
        assertNull(FileRegistry.getInstance().originalFile);
        assertNull(editor.trackFileData.getValue());
    }

    @Test
    public void leadsToTheLibrarySettingsAndMovieSearch() {
        activity = Robolectric.setupActivity(MovieSoundActivity.class);
        activity.findViewById(R.id.open_library).performClick();
        assertTrue(screen() instanceof MovieLibraryFragment);
        // Popping returns to the first screen, whose view holds the next button.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.open_settings).performClick();
        assertTrue(screen() instanceof SettingFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.search_movies).performClick();
        assertEquals(SearchMovies.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
