/*
 * Contract for storing a MomentEntity and observing the list of all stored moments.
 */
package app.moment;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface MomentDao {

    void insert(MomentEntity momentEntity);

    LiveData<List<MomentEntity>> getAllMoments();
}
