/*
 * Runs searches in SearchImages through its SearchView and reads the adapter's items to see which
 * hits arrived. PixabayStandIn.ensureRunning() is called once before the class runs. The expected
 * URLs and favourite labels are what these queries must yield from it. await pumps the main looper
 * so that results posted to it are delivered, and SearchMoviesTest reuses it.
 */
package com.zalrefen.moviesoundeditor.searchMedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.searchMedia.view.StateView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import hit.ImageHit;
import standin.PixabayStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchImagesTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh activity
     * and list.
     */
    private final SearchImages activity = Robolectric.buildActivity(SearchImages.class).setup().get();
    private final RecyclerView list = activity.findViewById(R.id.recycler_view_images);

    @BeforeClass
    public static void server() throws Exception {
        PixabayStandIn.ensureRunning();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // This allows up to 500 rounds of a 20 ms sleep plus 20 ms of looper time, roughly 10 s of
        // real time, before the final assert fails. The sleep lets background threads run, and
        // idleFor runs the main-thread tasks that fall due.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> search(String words) throws InterruptedException {
        // The list is captured before the query, so the wait ends only when the list has changed.
        // A query whose results equal the previous ones would time out.
        List<String> before = urls();
        ((SearchView) activity.findViewById(R.id.search_video)).setQuery(words, true);
        // The wait also needs a laid-out child, because the tests read views from row 0.
        await(() -> !urls().equals(before) && list.getChildCount() > 0);
        return urls();
    }

    private List<String> urls() {
        return ((SearchImages.SearchImagesAdapter) list.getAdapter()).items.stream()
                .map(hit -> ((ImageHit) hit).url).collect(Collectors.toList());
    }

    @Test
    public void twoQueriesShowTheirOwnHits() throws Exception {
        assertEquals(List.of("https://pixabay.com/get/1007_640.png", "https://pixabay.com/get/1005_640.png"), search("sunset"));
        // Row 0 shows the first hit's favourites in thousands with one decimal and a " k" suffix.
        assertEquals("2.0 k", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_favorites)).getText().toString());
        List<String> pets = search("pet");
        assertNotEquals(List.of(), pets);
        // The pet query must be led by a different hit than the sunset query, so stale rows would
        // fail here.
        assertEquals("https://pixabay.com/get/1003_640.png", pets.get(0));
        assertEquals("1.3 k", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_favorites)).getText().toString());
    }

    @Test
    public void unknownWordShowsTheEmptyState() throws Exception {
        ((SearchView) activity.findViewById(R.id.search_video)).setQuery("zebracorn", true);
        StateView state = activity.findViewById(R.id.state_view);
        // A word with no hits must switch the StateView to its empty view.
        await(() -> state.getCurrentView() == state.getEmptyView());
    }

    @Test
    public void pickedImageReturnsItsUrl() throws Exception {
        search("kitten");
        // The kitten search is led by the same hit as the pet search, and tapping its select
        // button must finish the activity with RESULT_OK and that hit's URL under "ImageUrl".
        list.getChildAt(0).findViewById(R.id.select).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://pixabay.com/get/1003_640.png", shadowOf(activity).getResultIntent().getStringExtra("ImageUrl"));
    }
}
