/*
 * A Room database holding the Symphony table of background tracks, reached through one
 * process-wide instance. getInstance builds it once with a callback whose onCreate fires only when
 * the database file is first created. That callback starts PopulateTask, which inserts 33 rows on
 * a background thread. Row ids run from 1 to 33, and each row takes the URL at index id - 1 plus a
 * genre from AppConstants.GENRES, so mediaUrls and the inserts must be kept in step.
 */
package com.zalrefen.moviesoundeditor.symphony;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import app.state.AppConstants;
import data.Symphony;
import data.SymphonyDao;

public abstract class SymphonyDatabase extends RoomDatabase {

    /**
     * The shared instance, created lazily under the class lock in getInstance.
     */
    private static SymphonyDatabase INSTANCE;

    public abstract SymphonyDao getSymphonyDao();

    /**
     * synchronized, so concurrent first calls build only one instance. Using the application
     * context keeps the database from holding on to whatever Activity context is passed in.
     */
    public static synchronized SymphonyDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            // allowMainThreadQueries lets DAO calls run on the UI thread, which Room otherwise
            // rejects with an exception.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), SymphonyDatabase.class, "Symphony")
                    .allowMainThreadQueries()
                    .addCallback(roomCallback)
                    .build();
        }
        return INSTANCE;
    }

    // Fills the table with the bundled tracks when the database is first created.
    private static RoomDatabase.Callback roomCallback = new RoomDatabase.Callback(){

        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            super.onCreate(db);
            // Room opens the file lazily on the first query, after build() has returned and
            // INSTANCE is assigned, so INSTANCE is set here. The inserts then run on an AsyncTask
            // thread rather than the thread that triggered the open.
            new PopulateTask(INSTANCE).execute();
        }
    };

    /**
     * PopulateTask reads these URLs by position: 0–6 are in the celebration folder, 7–12 nature,
     * 13–18 inspiring, 19–23 romantic, 24–25 relaxing, 26–28 rock, 29–30 sadness and 31–32 other.
     * Reordering or inserting an entry shifts every later track's URL.
     */
    private static List<String> mediaUrls = Arrays.asList(
            "https://media.example/gallery/backgrounds/celebration/Christmas_wish.mp3",
            "https://media.example/gallery/backgrounds/celebration/Diwali.mp3",
            "https://media.example/gallery/backgrounds/celebration/firework.mp3",
            "https://media.example/gallery/backgrounds/celebration/Happy_Birthday_Guitar.mp3",
            "https://media.example/gallery/backgrounds/celebration/Happy_Birthday_Romantic.mp3",
            "https://media.example/gallery/backgrounds/celebration/Happy_Birthday_Tango.mp3",
            "https://media.example/gallery/backgrounds/celebration/Mothersday.mp3",

            "https://media.example/gallery/backgrounds/nature/Birds_chirp.mp3",
            "https://media.example/gallery/backgrounds/nature/Dewdrop_Fantasy.mp3",
            "https://media.example/gallery/backgrounds/nature/Howling Wind.mp3",
            "https://media.example/gallery/backgrounds/nature/Ocean.mp3",
            "https://media.example/gallery/backgrounds/nature/Rain.mp3",
            "https://media.example/gallery/backgrounds/nature/Water_fountain.mp3",

            "https://media.example/gallery/backgrounds/inspiring/Ascending_the_Vale.mp3",
            "https://media.example/gallery/backgrounds/inspiring/Delight.mp3",
            "https://media.example/gallery/backgrounds/inspiring/Dreamer.mp3",
            "https://media.example/gallery/backgrounds/inspiring/Easy_Lemon.mp3",
            "https://media.example/gallery/backgrounds/inspiring/Free.mp3",
            "https://media.example/gallery/backgrounds/inspiring/Fretless.mp3",

            "https://media.example/gallery/backgrounds/romantic/Angel_Share.mp3",
            "https://media.example/gallery/backgrounds/romantic/Desert.mp3",
            "https://media.example/gallery/backgrounds/romantic/Joyous.mp3",
            "https://media.example/gallery/backgrounds/romantic/Romantic.mp3",
            "https://media.example/gallery/backgrounds/romantic/There_is_Romance.mp3",

            "https://media.example/gallery/backgrounds/relaxing/Clean_Soul.mp3",
            "https://media.example/gallery/backgrounds/relaxing/Music_for_Manatees.mp3",

            "https://media.example/gallery/backgrounds/rock/Last_Kiss_Goodnight.mp3",
            "https://media.example/gallery/backgrounds/rock/Rock.mp3",
            "https://media.example/gallery/backgrounds/rock/Silent_Night.mp3",

            "https://media.example/gallery/backgrounds/sadness/At_Rest.mp3",
            "https://media.example/gallery/backgrounds/sadness/Without You.mp3",

            "https://media.example/gallery/backgrounds/other/Coffee Time.mp3",
            "https://media.example/gallery/backgrounds/other/Crazy Loops.mp3"
    );

    /**
     * Takes the DAO from the given database at construction, and doInBackground performs the seed
     * inserts off the calling thread.
     */
    private static class PopulateTask extends AsyncTask<Void, Void, Void> {
        private SymphonyDao symphonyDao;

        public PopulateTask(SymphonyDatabase db) {
            symphonyDao = db.getSymphonyDao();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each insert pairs a fixed id with the URL at index id - 1; for example, id 1 uses
            // index 0 and id 33 uses index 32. Both boolean arguments are false for every seeded
            // row.
            symphonyDao.insert(new Symphony(1, "Christmas", AppConstants.GENRES[0],
                    mediaUrls.get(0), false, false));
            symphonyDao.insert(new Symphony(2, "Diwali", AppConstants.GENRES[0],
                    mediaUrls.get(1), false, false));
            symphonyDao.insert(new Symphony(3, "Firework", AppConstants.GENRES[0],
                    mediaUrls.get(2), false, false));
            // Ids 4, 5 and 6 share the name BirthDay; their ids and URLs still differ.
            symphonyDao.insert(new Symphony(4, "BirthDay", AppConstants.GENRES[0],
                    mediaUrls.get(3), false, false));
            symphonyDao.insert(new Symphony(5, "BirthDay", AppConstants.GENRES[0],
                    mediaUrls.get(4), false, false));
            symphonyDao.insert(new Symphony(6, "BirthDay", AppConstants.GENRES[0],
                    mediaUrls.get(5), false, false));
            symphonyDao.insert(new Symphony(7, "Mothers Day", AppConstants.GENRES[0],
                    mediaUrls.get(6), false, false));

            // GENRES is indexed in blocks that match the URL folders, from GENRES[0] for ids 1–7
            // up to GENRES[7] for ids 32–33, so that array needs at least eight entries. This
            // block uses GENRES[1] for ids 8–13 and URL indices 7–12.
            symphonyDao.insert(new Symphony(8, "Bird chirps", AppConstants.GENRES[1],
                    mediaUrls.get(7), false, false));
            symphonyDao.insert(new Symphony(9, "Dewdrop Fantasy", AppConstants.GENRES[1],
                    mediaUrls.get(8), false, false));
            symphonyDao.insert(new Symphony(10, "Howling Wind", AppConstants.GENRES[1],
                    mediaUrls.get(9), false, false));
            symphonyDao.insert(new Symphony(11, "Ocean", AppConstants.GENRES[1],
                    mediaUrls.get(10), false, false));
            symphonyDao.insert(new Symphony(12,"Rain", AppConstants.GENRES[1],
                    mediaUrls.get(11), false, false));
            symphonyDao.insert(new Symphony(13,"Water fountain", AppConstants.GENRES[1],
                    mediaUrls.get(12), false, false));

            symphonyDao.insert(new Symphony(14, "Ascending vale", AppConstants.GENRES[2],
                    mediaUrls.get(13), false, false));
            symphonyDao.insert(new Symphony(15, "Delight", AppConstants.GENRES[2],
                    mediaUrls.get(14), false, false));
            symphonyDao.insert(new Symphony(16, "Dreamer", AppConstants.GENRES[2],
                    mediaUrls.get(15), false, false));
            symphonyDao.insert(new Symphony(17,"Easy lemon", AppConstants.GENRES[2],
                    mediaUrls.get(16), false, false));
            symphonyDao.insert(new Symphony(18,"Free", AppConstants.GENRES[2],
                    mediaUrls.get(17), false, false));
            symphonyDao.insert(new Symphony(19,"Fretless", AppConstants.GENRES[2],
                    mediaUrls.get(18), false, false));

            symphonyDao.insert(new Symphony(20, "Angel share", AppConstants.GENRES[3],
                    mediaUrls.get(19), false, false));
            symphonyDao.insert(new Symphony(21, "Desert", AppConstants.GENRES[3],
                    mediaUrls.get(20), false, false));
            symphonyDao.insert(new Symphony(22, "Joyous", AppConstants.GENRES[3],
                    mediaUrls.get(21), false, false));
            symphonyDao.insert(new Symphony(23,"Romantic", AppConstants.GENRES[3],
                    mediaUrls.get(22), false, false));
            symphonyDao.insert(new Symphony(24,"Love", AppConstants.GENRES[3],
                    mediaUrls.get(23), false, false));

            symphonyDao.insert(new Symphony(25,"Clean soul", AppConstants.GENRES[4],
                    mediaUrls.get(24), false, false));
            symphonyDao.insert(new Symphony(26,"Music for manatees", AppConstants.GENRES[4],
                    mediaUrls.get(25), false, false));

            symphonyDao.insert(new Symphony(27,"Last_Kiss_Goodnight", AppConstants.GENRES[5],
                    mediaUrls.get(26), false, false));
            symphonyDao.insert(new Symphony(28, "Rock",AppConstants.GENRES[5],
                    mediaUrls.get(27), false, false));
            symphonyDao.insert(new Symphony(29, "Silent night", AppConstants.GENRES[5],
                    mediaUrls.get(28), false, false));

            symphonyDao.insert(new Symphony(30, "At rest", AppConstants.GENRES[6],
                    mediaUrls.get(29), false, false));
            symphonyDao.insert(new Symphony(31, "Without you", AppConstants.GENRES[6],
                    mediaUrls.get(30), false, false));

            symphonyDao.insert(new Symphony(32, "Coffee Time", AppConstants.GENRES[7],
                    mediaUrls.get(31), false, false));
            symphonyDao.insert(new Symphony(33, "Crazy loops", AppConstants.GENRES[7],
                    mediaUrls.get(32), false, false));

            // AsyncTask<Void, Void, Void> has no result, so null completes the task.
            return null;
        }
    }
}
