/*
 * Provides one process-wide Room database named "Moment" and seeds it with a fixed list of 27
 * remote sound clips when the database file is first created. getInstance builds the database
 * lazily under the class lock. When Room later creates the file, it calls CALLBACK.onCreate, which
 * starts PopulateMomentsTask on the static INSTANCE to insert the rows off the calling thread.
 * Destructive fallback wipes the data on a schema version change, after which the seed runs again.
 */
package com.zalrefen.moviesoundeditor.moment;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.moment.MomentDao;
import app.moment.MomentEntity;

public abstract class MomentDatabase extends RoomDatabase {

    public abstract MomentDao momentDao();

    private static MomentDatabase INSTANCE;

    /**
     * Synchronized on the class so that concurrent first callers share a single built database.
     */
    public static synchronized MomentDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            // Built on the application context so the singleton holds no shorter-lived component.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                    MomentDatabase.class, "Moment")
                    .fallbackToDestructiveMigration()
                    .addCallback(CALLBACK)
                    .build();
        }
        return INSTANCE;
    }

    // Seeds the moment list when the database is first created
    private static RoomDatabase.Callback CALLBACK = new RoomDatabase.Callback() {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            super.onCreate(db);
            // INSTANCE is non-null here because Room opens the file only on first use, which comes
            // after getInstance has assigned it. The inserts then run on an AsyncTask background
            // thread rather than inside the open call.
            new PopulateMomentsTask(INSTANCE).execute();
        }
    };

    /**
     * Takes the DAO once at construction, so the background work does not read the static field
     * again.
     */
    private static class PopulateMomentsTask extends AsyncTask<Void, Void, Void> {
        private MomentDao momentDao;

        public PopulateMomentsTask(MomentDatabase database) {
            momentDao = database.momentDao();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Ids are fixed and skip 10. Both boolean arguments are false for every seeded row.
            momentDao.insert(new MomentEntity(1, "Applause", "https://cdn.example/gallery/moments/Applause.m4a", false, false));
            momentDao.insert(new MomentEntity(2, "Cheer", "https://cdn.example/gallery/moments/Cheer.m4a", false, false));
            momentDao.insert(new MomentEntity(3, "Claps", "https://cdn.example/gallery/moments/Claps.m4a", false, false));
            // Some addresses contain spaces and are stored exactly as written, with no URL
            // encoding.
            momentDao.insert(new MomentEntity(4, "Clock Ticks", "https://cdn.example/gallery/moments/Clock Ticks.m4a", false, false));
            momentDao.insert(new MomentEntity(5, "Crowd Aww", "https://cdn.example/gallery/moments/Crowd Aww.m4a", false, false));
            momentDao.insert(new MomentEntity(6, "Crowd Woah", "https://cdn.example/gallery/moments/Crowd Woah.m4a", false, false));
            // The display name and the file name in the address need not match; each is stored as
            // written.
            momentDao.insert(new MomentEntity(7, "Kid Hooray", "https://cdn.example/gallery/moments/Kids Hooray.m4a", false, false));
            momentDao.insert(new MomentEntity(8, "Laughter", "https://cdn.example/gallery/moments/Laugh.m4a", false, false));
            // Rows 8 and 9 share the name "Laughter" but point to different files. Only the id has
            // to be unique.
            momentDao.insert(new MomentEntity(9, "Laughter", "https://cdn.example/gallery/moments/Laughter.m4a", false, false));
            momentDao.insert(new MomentEntity(11, "Shhh", "https://cdn.example/gallery/moments/Shhh.m4a", false, false));
            momentDao.insert(new MomentEntity(12, "Suspense", "https://cdn.example/gallery/moments/Suspense.m4a", false, false));
            momentDao.insert(new MomentEntity(13, "Warning Alarm", "https://cdn.example/gallery/moments/Warning Alarm.m4a", false, false));

            // From id 14 onward the clip files end in .mp3 instead of .m4a.
            momentDao.insert(new MomentEntity(14, "Blooper Beep", "https://cdn.example/gallery/moments/BlooperBeep.mp3", false, false));
            momentDao.insert(new MomentEntity(15, "Ba Dum Tss", "https://cdn.example/gallery/moments/BaDumTss.mp3", false, false));
            momentDao.insert(new MomentEntity(16, "Crickets", "https://cdn.example/gallery/moments/Crickets.mp3", false, false));
            momentDao.insert(new MomentEntity(17, "Denied", "https://cdn.example/gallery/moments/Denied.mp3", false, false));
            momentDao.insert(new MomentEntity(18, "Ding", "https://cdn.example/gallery/moments/Ding.mp3", false, false));
            momentDao.insert(new MomentEntity(19, "DJ Record Scratch", "https://cdn.example/gallery/moments/DJRecordScratch.mp3", false, false));
            momentDao.insert(new MomentEntity(20, "Game Over", "https://cdn.example/gallery/moments/GameOver.mp3", false, false));
            momentDao.insert(new MomentEntity(21, "Illuminati", "https://cdn.example/gallery/moments/Illuminati.mp3", false, false));
            momentDao.insert(new MomentEntity(22, "Mystery Accent", "https://cdn.example/gallery/moments/MysteryAccent.mp3", false, false));
            momentDao.insert(new MomentEntity(23, "Run", "https://cdn.example/gallery/moments/Run.mp3", false, false));
            momentDao.insert(new MomentEntity(24, "Tape Rewinding", "https://cdn.example/gallery/moments/TapeRewinding.mp3", false, false));
            momentDao.insert(new MomentEntity(25, "Thug Life", "https://cdn.example/gallery/moments/ThugLife.mp3", false, false));
            momentDao.insert(new MomentEntity(26, "Fail", "https://cdn.example/gallery/moments/fail.mp3", false, false));
            momentDao.insert(new MomentEntity(27, "Whoosh", "https://cdn.example/gallery/moments/Whoosh.mp3", false, false));
            momentDao.insert(new MomentEntity(28, "WrongBuzzer", "https://cdn.example/gallery/moments/WrongBuzzer.mp3", false, false));

            // The task's result type is Void, so null is the only value it can return.
            return null;
        }
    }
}
