/*
 * Opens the app's SQLite database at schema version 1 through one lazily created shared instance
 * and defines its single table, which stores favorite file names. An upgrade drops and recreates
 * that table, so saved favorites do not survive a version change.
 */
package app.state;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        DatabaseHelper databaseHelper;
        synchronized (DatabaseHelper.class) {
            if (instance == null) {
                // Only the first caller's Context is used; the Context passed on later calls is
                // ignored.
                instance = new DatabaseHelper(context);
            }
            databaseHelper = instance;
        }
        return databaseHelper;
    }

    private DatabaseHelper(Context context) {
        super(context, "VoiceOver.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // FILENAME is the primary key, so the table holds at most one row per file name.
        sQLiteDatabase.execSQL("CREATE TABLE favorites_table ( FILENAME  TEXT PRIMARY KEY )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS favorites_table");
        onCreate(sQLiteDatabase);
    }

    public void clearFavorites() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM favorites_table");
        // The database is closed after the delete; the next getWritableDatabase call opens it
        // again.
        writableDatabase.close();
    }
}
