/*
 * Gives the UI layer the moment list. The constructor obtains the database through
 * MomentDatabase.getInstance, takes its momentDao, and requests the LiveData list once. getMoments
 * hands out that same LiveData on every call.
 */
package app.moment;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.zalrefen.moviesoundeditor.moment.MomentDatabase;

import java.util.List;

public class MomentRepository {

    private MomentDao dao;
    private LiveData<List<MomentEntity>> moments;

    public MomentRepository(Application application) {
        MomentDatabase database = MomentDatabase.getInstance(application);
        dao = database.momentDao();
        moments = dao.getAllMoments();
    }

    public LiveData<List<MomentEntity>> getMoments() {
        // getValue stays null until the LiveData has computed, so the size is logged only after
        // data has arrived.
        if (moments != null && moments.getValue() != null) {
            Log.e("DAO", "momentList : " + moments.getValue().size());
        }

        return moments;
    }

}
