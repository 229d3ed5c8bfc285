/*
 * Exposes one LiveData list of Symphony tracks whose query is chosen by filter. Each new filter
 * value makes switchMap drop the previous DAO query and observe a new one.
 */
package symphony;

import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.zalrefen.moviesoundeditor.symphony.SymphonyDatabase;

import java.util.List;

import app.state.AppConstants;
import data.Symphony;
import data.SymphonyDao;

public class SymphonyRepository {

    /**
     * Starts with no genre and all tracks, so the list fills before any filter call.
     */
    private final MutableLiveData<Pair<String, Boolean>> query = new MutableLiveData<>(new Pair<>(null, false));
    private final LiveData<List<Symphony>> symphonies;

    public SymphonyRepository(Application application) {
        SymphonyDao dao = SymphonyDatabase.getInstance(application).getSymphonyDao();
        // One LiveData for the repository's life; filter only swaps the query behind it.
        symphonies = Transformations.switchMap(query, q -> dao.getSymphonies(q.first, q.second));
    }

    public LiveData<List<Symphony>> getSymphonies() {
        return symphonies;
    }

    /** byGenre narrows to AppConstants.GENRES[index]; downloadedOnly keeps downloaded tracks only. */
    public void filter(boolean byGenre, boolean downloadedOnly, int index) {
        // index must lie within GENRES when byGenre is true and is ignored otherwise. setValue
        // needs the main thread.
        query.setValue(new Pair<>(byGenre ? AppConstants.GENRES[index] : null, downloadedOnly));
    }
}
