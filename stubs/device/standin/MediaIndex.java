/*
 * Stand-in for the phone's system media index (the "media" provider), in place of Robolectric's own, which
 * rejects a delete by path. Phone registers it for every Robolectric run.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The media index, as the scanner fills it, over one table. */
public class MediaIndex extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Made at first use: the provider is registered before SQLite is loaded. */
    private SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                    + " album TEXT, date_added INTEGER, _display_name TEXT)");
        }
        return db;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db().query("files", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, "" + db().insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db().delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db().update("files", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
