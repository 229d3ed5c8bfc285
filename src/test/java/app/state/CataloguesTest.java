/*
 * Checks that the databases arrive with seed rows and that an update and a plain table behave.
 * ids() keeps a LiveData active, idles the main looper and polls until the list reaches an
 * expected size, then returns the element ids. The first test uses it on feature, moment and music
 * lists, then runs an update through the generated DAO's private adapter and waits for the feature
 * list to grow. The second writes and clears the favourites table through the shared helper.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.feature.FeatureDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import app.feature.Feature;
import app.feature.FeatureRepository;
import app.moment.MomentEntity;
import app.moment.MomentRepository;
import data.Symphony;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CataloguesTest {

    private static <T> List<Integer> ids(LiveData<List<T>> live, Function<T, Integer> id, int size) throws Exception {
        // LiveData only loads while it has an active observer; this one is never removed, so the
        // list stays active for later ids() calls on it.
        live.observeForever(v -> { });
        // Up to 1000 rounds of 10 ms, about ten seconds; a list of any other size counts as not
        // ready, so a wrong count ends in the AssertionError showing the last value.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<T> value = live.getValue();
            if (value != null && value.size() == size) {
                List<Integer> out = new ArrayList<>();
                for (T t : value) out.add(id.apply(t));
                return out;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("got " + live.getValue());
    }

    @Test
    public void freshInstallDeliversSeedRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveData<List<Feature>> features = new FeatureRepository(app).getFeatures();
        assertEquals("[1, 2, 7]", ids(features, Feature::getId, 3).toString());
        assertEquals(27, ids(new MomentRepository(app).getMoments(), MomentEntity::getId, 27).size());

        PlaybackViewModel vm = new PlaybackViewModel(app);
        assertEquals(33, ids(vm.getMusicList(), Symphony::getId, 33).size());
        // After filtering, the same LiveData must carry only six rows, all in the Nature bucket.
        vm.filterMusic(true, false, 1);
        assertEquals("[8, 9, 10, 11, 12, 13]", ids(vm.getMusicList(), Symphony::getId, 6).toString());
        for (Symphony s : vm.getMusicList().getValue()) assertEquals("Nature", s.getBucket());

        // The update adapter binds all seven placeholders: feature 3 becomes a favourite.
        Field f = Class.forName("app.feature.FeatureDaoImpl").getDeclaredField("__updateAdapterOfFeature");
        f.setAccessible(true);
        FeatureDatabase db = FeatureDatabase.getInstance(app);
        EntityDeletionOrUpdateAdapter<Feature> update = (EntityDeletionOrUpdateAdapter<Feature>) f.get(db.featureDao());
        // Room refuses database work on the main thread by default, so the update runs on its own
        // thread and join waits before polling; the list must then go from three ids to four.
        Thread t = new Thread(() -> db.runInTransaction(() -> update.handle(new Feature(3, "SingAlong",
                "Sing along with background track", R.drawable.ic_baseline_mic_external_on_36, 1, true))));
        t.start();
        t.join();
        assertEquals("[1, 2, 3, 7]", ids(features, Feature::getId, 4).toString());
    }

    @Test
    public void favouritesTableAddAndClear() {
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Binding a single value means the table has exactly one column.
        helper.getWritableDatabase().execSQL("INSERT INTO favorites_table VALUES (?)", new Object[]{"take1.wav"});
        assertEquals(1, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "favorites_table"));
        helper.clearFavorites();
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "favorites_table"));
    }
}
