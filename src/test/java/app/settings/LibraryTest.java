package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;

import com.zalrefen.moviesoundeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.library.LibraryViewModel;
import app.state.VoiceOverStorage;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryTest {
    private ActivityController<LibraryHost> controller;
    private LibraryHost host;
    private File movies;

    private static MediaStoreFake media;

    static File movie(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=d=1:s=32x32:r=5", "-pix_fmt", "yuv420p", f.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        f.setLastModified(modified);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, f.getPath());
        row.put(MediaStore.Video.Media.TITLE, name);
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(ctx, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        media = Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        movies = VoiceOverStorage.getMoviesDir(ctx);
        movie(movies, "a_trip.mp4", 1_000_000_000_000L);
        movie(movies, "b_party.mp4", 1_500_000_000_000L);
        controller = Robolectric.buildActivity(LibraryHost.class).setup();
        host = controller.get();
    }

    private RecyclerView grid() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = host.findViewById(R.id.rvVideos);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** Taps the thumbnail at a position; returns the movie the details screen is given. */
    private String tap(int position) {
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        return new ViewModelProvider(host).get(LibraryViewModel.class).selectedVideo.getValue();
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsMoviesInChosenOrderAndOpensDetails() {
        host.showFragment("FRAGMENT_TAG_LIBRARY_VIDEO");
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals(new File(movies, "a_trip.mp4").getPath(), tap(0));
        assertEquals("FRAGMENT_TAG_MOVIE_DETAILS", host.tags.get(host.tags.size() - 1));

        host.showFragment("FRAGMENT_TAG_LIBRARY_VIDEO");
        click(R.id.video_library_settings);
        assertEquals("FRAGMENT_TAG_LIBRARY_SETTINGS", host.tags.get(host.tags.size() - 1));
        click(R.id.sort_by_date_added_desc);
        click(R.id.back);
        assertEquals(new File(movies, "b_party.mp4").getPath(), tap(0));
    }

    @Test
    public void gridReloadsOnResume() throws Exception {
        host.showFragment("FRAGMENT_TAG_LIBRARY_VIDEO");
        movie(movies, "c_new.mp4", 1_600_000_000_000L);
        controller.pause().resume();
        assertEquals(3, grid().getAdapter().getItemCount());
    }

    @Test
    public void deleteAllEmptiesLibraryAndReturnsToGrid() throws Exception {
        File voice = new File(VoiceOverStorage.getVoiceOverDir(host), "take.wav");
        new FileOutputStream(voice).close();
        host.showFragment("FRAGMENT_TAG_LIBRARY_SETTINGS");
        click(R.id.delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !host.tags.contains("FRAGMENT_TAG_LIBRARY_VIDEO"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(), Arrays.asList(movies.list()));
        assertFalse(voice.exists());
        try (Cursor rows = media.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals("FRAGMENT_TAG_LIBRARY_VIDEO", host.tags.get(host.tags.size() - 1));
        assertEquals(0, grid().getAdapter().getItemCount());
    }
}
