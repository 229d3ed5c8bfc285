/*
 * Exposes the favorite features as one LiveData obtained from the DAO when the repository is
 * built. Each call to getFeatures returns that same instance and logs the current list size once a
 * value has been loaded.
 */
package app.feature;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.zalrefen.moviesoundeditor.feature.FeatureDatabase;

import java.util.List;

public class FeatureRepository {

    private FeatureDao dao;
    private LiveData<List<Feature>> featuresLiveData;

    public FeatureRepository(Application application) {
        dao = FeatureDatabase.getInstance(application).featureDao();
        // Only rows with the favorite flag set are observed.
        featuresLiveData = dao.observeFavorites(true);
    }

    public LiveData<List<Feature>> getFeatures() {
        // getValue stays null until the first background query finishes, so no size is logged
        // before then.
        if(featuresLiveData != null && featuresLiveData.getValue() != null) {
            Log.e("DAO", "featureList : " + featuresLiveData.getValue().size());
        }
        return featuresLiveData;
    }
}
