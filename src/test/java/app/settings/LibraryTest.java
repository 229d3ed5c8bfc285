/*
 * Exercises the movie library of the editor activity with two movies in the movies folder, each
 * registered in the MediaStore video table. setUp resets the lifecycle view-model factory, mounts
 * storage, builds the activity through a controller so tests can pause and resume it, adds the
 * movies with different modification times and opens the library grid. Helpers click and drain the
 * main looper, read the tag of the fragment in the main holder, lay out the grid so its view
 * holders exist, and count indexed rows. Tests cover sort order, reloading, playback, deletion,
 * sharing, opening the editor and deleting everything.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.VideoView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;

import engine.TestMedia;
import standin.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import app.library.LibraryViewModel;
import app.state.VoiceOverStorage;
import app.viewmodel.AudioEditViewModel;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Kept so tests can pause and resume the activity to trigger a reload.
     */
    private ActivityController<MovieSoundActivity> controller;
    private MovieSoundActivity app;
    private File trip, party;

    /** A saved movie, indexed by the system's media scanner. */
    private File movie(String name, long modified) throws Exception {
        File f = TestMedia.movie(new File(VoiceOverStorage.getMoviesDir(app), name), true);
        // trip gets the older time (1e12 ms) and party the newer (1.5e12 ms).
        f.setLastModified(modified);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, f.getPath());
        // The inserted row is what indexed() counts; delete tests expect it removed again.
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return f;
    }

    /** Lifecycle keeps the first test's Application in a static factory; a real run has one. */
    static void freshViewModelFactory() throws Exception {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // Setting the static field to null makes the next lookup build a fresh factory for the
        // current Application.
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        freshViewModelFactory();
        Phone.mountStorage();
        controller = Robolectric.buildActivity(MovieSoundActivity.class).setup();
        app = controller.get();
        TestMedia.workManager(app);
        trip = movie("a_trip.mp4", 1_000_000_000_000L);
        party = movie("b_party.mp4", 1_500_000_000_000L);
        // Every test starts on the library grid.
        click(R.id.open_library);
    }

    private void click(int id) {
        app.findViewById(id).performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String screen() {
        // Throws if the holder is empty, since getTag is called on the result directly.
        return app.getSupportFragmentManager().findFragmentById(R.id.movie_sound_fragment_holder).getTag();
    }

    private RecyclerView grid() {
        RecyclerView rv = app.findViewById(R.id.rvVideos);
        // Measure and layout at 480 x 800 make the RecyclerView bind its holders; without them
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private void open(int position) {
        // The position is in adapter order, so which movie opens depends on the current sort.
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int indexed() {
        // No projection or selection, so every row in the external video table is counted;
        // try-with-resources closes the cursor.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void gridShowsMoviesInChosenOrder() {
        // In the initial order trip is at position 0; after choosing the date-added descending
        // sort, position 0 must be party.
        assertEquals(2, grid().getAdapter().getItemCount());
        open(0);
        assertEquals(trip.getPath(), new ViewModelProvider(app).get(LibraryViewModel.class).selectedVideo.getValue());
        click(R.id.back);
        click(R.id.video_library_settings);
        click(R.id.sort_by_date_added_desc);
        click(R.id.back);
        open(0);
        assertEquals("FRAGMENT_TAG_MOVIE_DETAILS", screen());
        assertEquals(party.getPath(), new ViewModelProvider(app).get(LibraryViewModel.class).selectedVideo.getValue());
    }

    @Test
    public void gridReloadsOnResume() throws Exception {
        movie("c_new.mp4", 1_600_000_000_000L);
        // Pausing and resuming is what must make the grid pick up the third movie.
        controller.pause().resume();
        assertEquals(3, grid().getAdapter().getItemCount());
    }

    @Test
    public void detailsPlayAndDeleteTheMovie() {
        // Position 1 in the initial order is party.
        open(1);
        ShadowVideoView video = shadowOf((VideoView) app.findViewById(R.id.videoview));
        assertEquals(party.getPath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        click(R.id.voDel);
        confirm();
        assertFalse(party.exists());
        // Deleting must also remove the movie's MediaStore row, leaving only trip.
        assertEquals(1, indexed());
        assertEquals("FRAGMENT_TAG_LIBRARY_VIDEO", screen());
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    private void assertSharesTrip(Intent share) throws Exception {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share must carry a content URI from the app's provider authority, with a read grant,
        // and must open to exactly trip's bytes.
        assertEquals("content://com.zalrefen.moviesoundeditor.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(trip.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void shareSendsContentUris() throws Exception {
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registers one package with a launcher filter so the share targets list has an entry for
        // it at position 0.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        open(0);
        RecyclerView targets = app.findViewById(R.id.recyclerView);
        targets.measure(0, 0);
        // Laid out so the targets' view holders are bound and clickable.
        targets.layout(0, 0, 480, 100);
        targets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_icon).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The first target is launched directly with its package set; position 1 instead starts an
        // intent whose EXTRA_INTENT holds the share.
        assertEquals("com.whatsapp", sent.getPackage());
        assertSharesTrip(sent);
        targets.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.app_icon).performClick();
        assertSharesTrip(shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void editOpensTheEditorOnTheMovie() throws Exception {
        open(0);
        click(R.id.voEdit);
        idle();
        // Editing must switch to the editor screen, dismiss the latest dialog, and leave the view
        // model with the movie, its extracted sound in the cache and a video-only stream for the
        // voice-over.
        assertEquals("movie_sound_audio_view", screen());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AudioEditViewModel editor = new ViewModelProvider(app).get(AudioEditViewModel.class);
        assertEquals(trip, editor.importedFileData.getValue());
        assertEquals(new File(app.getCacheDir(), "demuxed_audio.wav"), editor.trackFileData.getValue());
        assertTrue(editor.trackFileData.getValue().length() > 0);
        assertEquals("video", TestMedia.streams(editor.voiceOverData.getValue()));
    }

    @Test
    public void editOfASilentMovieOpensTheEditorWithNoTrack() throws Exception {
        // This movie gets no MediaStore row; after resume it is still expected at position 2.
        TestMedia.movie(new File(VoiceOverStorage.getMoviesDir(app), "c_silent.mp4"), false);
        controller.pause().resume();
        open(2);
        click(R.id.voEdit);
        assertEquals("movie_sound_audio_view", screen());
        // A movie without sound opens the editor with no track file.
        assertNull(new ViewModelProvider(app).get(AudioEditViewModel.class).trackFileData.getValue());
    }

    @Test
    public void deleteAllEmptiesLibraryAndReturnsToGrid() throws Exception {
        File voice = new File(VoiceOverStorage.getVoiceOverDir(app), "take.wav");
        // An empty voice-over file lets the test check that delete all also clears the voice-over
        // folder.
        new FileOutputStream(voice).close();
        click(R.id.video_library_settings);
        click(R.id.delete_all);
        confirm();
        idle();
        // After delete all the movies folder, voice-overs and index are empty and the grid shows
        // no items.
        assertEquals(0, VoiceOverStorage.getMoviesDir(app).list().length);
        assertFalse(voice.exists());
        assertEquals(0, indexed());
        assertEquals("FRAGMENT_TAG_LIBRARY_VIDEO", screen());
        assertEquals(0, grid().getAdapter().getItemCount());
    }
}
