/*
 * Exercises SearchMovies through its SearchView and the await shared with SearchImagesTest,
 * reading each hit's pictureId from the adapter. Besides the result lists and the empty state, it
 * checks that the first row's preview player loads the hit's tiny video and that taps on the row
 * toggle mute. It also checks that a download chosen in the size dialog writes the large rendition
 * into the movies dir, through the WorkManager that TestMedia sets up.
 */
package com.zalrefen.moviesoundeditor.searchMedia.activity;

import engine.TestMedia;

import static com.zalrefen.moviesoundeditor.searchMedia.activity.SearchImagesTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.searchMedia.view.StateView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.state.VoiceOverStorage;
import hit.MovieItem;
import standin.PixabayStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchMoviesTest {
    private final SearchMovies activity = Robolectric.buildActivity(SearchMovies.class).setup().get();

    @BeforeClass
    public static void server() throws Exception {
        PixabayStandIn.ensureRunning();
    }

    private List<String> search(String words) throws InterruptedException {
        List<String> before = pictures();
        ((SearchView) activity.findViewById(R.id.search_video)).setQuery(words, true);
        // The wait needs changed ids and at least one laid-out row in the recycler view.
        await(() -> !pictures().equals(before) && activity.recyclerView.getChildCount() > 0);
        return pictures();
    }

    private List<String> pictures() {
        return ((SearchMovies.MovieAdapter) activity.adapter).items.stream()
                .map(hit -> ((MovieItem) hit).pictureId).collect(Collectors.toList());
    }

    @Test
    public void twoQueriesShowTheirOwnHits() throws Exception {
        // The ids are compared as ordered lists, so the adapter must keep the order in which the
        // hits arrive.
        assertEquals(List.of("2006", "2002"), search("night"));
        assertEquals(List.of("2003", "2005"), search("nature"));
    }

    @Test
    public void unknownWordShowsTheEmptyState() throws Exception {
        ((SearchView) activity.findViewById(R.id.search_video)).setQuery("zebracorn", true);
        StateView state = activity.findViewById(R.id.state_view);
        await(() -> state.getCurrentView() == state.getEmptyView());
    }

    @Test
    public void rowInViewPlaysItsPreviewAndATapMutesIt() throws Exception {
        search("fireworks");
        // The row's player is read only after this call.
        activity.updateActivePlayer(false);
        ViewGroup row = (ViewGroup) activity.recyclerView.getChildAt(0);
        // The StyledPlayerView must be child 1 of the row's media container; if that layout's
        // child order changes, this cast breaks.
        Player player = ((StyledPlayerView) ((ViewGroup) row.findViewById(R.id.media_container)).getChildAt(1)).getPlayer();
        assertEquals("https://pixabay.com/videos/download/video-2006_tiny.mp4",
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Each tap on the row toggles volume between 0 and 1, so two taps bring it back to full.
        row.performClick();
        assertEquals(0f, player.getVolume(), 0f);
        row.performClick();
        assertEquals(1f, player.getVolume(), 0f);
    }

    @Test
    public void downloadWritesTheVideoFile() throws Exception {
        // WorkManager must be set up before the download click enqueues work.
        TestMedia.workManager(activity);
        // The expected file is named after the hit's large rendition, inside the app's movies dir.
        File movie = new File(VoiceOverStorage.getMoviesDir(activity), "video-2006_large.mp4");
        search("fireworks");
        activity.recyclerView.getChildAt(0).findViewById(R.id.download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The HD size in the dialog selects the large rendition.
        dialog.findViewById(R.id.hd_movie_size).performClick();
        MovieItem hit = (MovieItem) ((SearchMovies.MovieAdapter) activity.adapter).items.get(0);
        // Completion is judged by the file length reaching the size the hit reports, not by the
        // state of any worker.
        await(() -> movie.length() == hit.videos.large.size);
        // Bytes 4..8 of an MP4 hold the type of its first box, "ftyp", so an error page or a
        // garbled header fails here.
        assertArrayEquals("ftyp".getBytes(), Arrays.copyOfRange(Files.readAllBytes(movie.toPath()), 4, 8));
    }
}
