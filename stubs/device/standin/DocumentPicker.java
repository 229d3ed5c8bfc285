/*
 * Stand-in for the phone's document picker (the system's documents provider): the file that the user picks is
 * handed to the app as a content Uri of this provider, and read through it. Phone registers it at the start of
 * a run of the app.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class DocumentPicker extends ContentProvider {
    public static final String AUTHORITY = "com.android.providers.media.documents";
    private static final List<File> picked = new ArrayList<>();

    /** The content Uri under which the picker hands the file on, e.g. .../document/video:1 for kind "video". */
    public static Uri document(File file, String kind) {
        picked.add(file);
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("document")
                .appendPath(kind + ":" + picked.size()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String id = uri.getLastPathSegment();
        File file = picked.get(Integer.parseInt(id.substring(id.indexOf(':') + 1)) - 1);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
