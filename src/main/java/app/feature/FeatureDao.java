package app.feature;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface FeatureDao {

    /**
     * Inserts one row. An id of 0 is stored as NULL, so the database supplies the id.
     */
    void insert(Feature feature);

    /** Live list of the features whose favorite flag equals {@code favorite}, ordered by id. */
    LiveData<List<Feature>> observeFavorites(boolean favorite);
}
