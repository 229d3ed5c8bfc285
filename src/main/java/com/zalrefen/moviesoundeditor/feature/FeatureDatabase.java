/*
 * Provides one process-wide Room database named "Feature" and fills it with a fixed catalogue of
 * nine features the first time the database file is created. getInstance builds the database
 * lazily under the class lock. When Room later creates the file, it calls CALLBACK.onCreate, which
 * takes the DAO through the static INSTANCE and inserts the rows on a separate thread. With
 * destructive fallback, a schema version change wipes the tables, so the seed runs again on
 * recreation.
 */
package com.zalrefen.moviesoundeditor.feature;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zalrefen.moviesoundeditor.R;

import java.util.concurrent.Executors;

import app.feature.Feature;
import app.feature.FeatureDao;

public abstract class FeatureDatabase extends RoomDatabase {

    // Seeds the feature list when the database is first created
    private static final RoomDatabase.Callback CALLBACK = new RoomDatabase.Callback() {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            super.onCreate(db);

            // INSTANCE is set here because Room opens the file only on first use, which comes
            // after getInstance has stored the built object.
            final FeatureDao featureDao = INSTANCE.featureDao();

            // The inserts go to a new background thread because onCreate runs inside whichever
            // call first opened the database, possibly the main thread.
            Executors.newSingleThreadExecutor().execute(() -> populateFeatures(featureDao));
        }

        // Ids are given explicitly and are not inserted in order (9 comes before 7 and 8). The
        // fifth argument splits the rows into groups 1, 2 and 3, with three rows in each group.
        private static void populateFeatures(FeatureDao dao) {
            dao.insert(new Feature(1, "Smart Recorder",  "High quality audio Recorder", R.drawable.ic_baseline_music_note_36, 1, true));
            dao.insert(new Feature(2, "Audio Narrator",  "Read text and Record", R.drawable.ic_baseline_text_snippet_36, 1, true));
            dao.insert(new Feature(3, "SingAlong",  "Sing along with background track", R.drawable.ic_baseline_mic_external_on_36, 1, false));


            dao.insert(new Feature(9, "Audio Editor", "Edit audio with precision", R.drawable.ic_baseline_mode_edit_36, 2, false));
            dao.insert(new Feature(7, "Audio Mixer", "Mix audio", R.drawable.ic_baseline_stream_36, 2, true));
            dao.insert(new Feature(8, "Audio Merger", "Merge audio", R.drawable.ic_baseline_playlist_add_36, 2, false));


            dao.insert(new Feature(4, "Movie Sound Editor", "Edit Sound Track of Movie", R.drawable.ic_baseline_movie_filter_36, 3, false));
            dao.insert(new Feature(5, "GIF Movie", "Add audio to GIF", R.drawable.ic_baseline_gif_box_36, 3, false));
            dao.insert(new Feature(6, "Cover Movie", "Select Image, add audio and make Movie", R.drawable.ic_baseline_photo_36, 3, false));



        }
    };
    private static FeatureDatabase INSTANCE;

    /**
     * Synchronized on the class so that two first callers racing here still build only one
     * instance.
     */
    public static synchronized FeatureDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            // The application context is used so the singleton keeps no reference to an Activity
            // or Service that passed its own context.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                    FeatureDatabase.class, "Feature")
                    .fallbackToDestructiveMigration()
                    .addCallback(CALLBACK)
                    .build();
        }
        return INSTANCE;
    }

    public abstract FeatureDao featureDao();

}
