/*
 * Empties the voice-over directory and then the movies directory, calling clearFavorites on the
 * database helper in between. It drops the MediaStore entry of each deleted file so media queries
 * stop listing it. Success is reported whatever the deletes return.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import fileutil.FileDeleter;
import app.state.DatabaseHelper;
import app.state.VoiceOverStorage;

public class DeleteDirWorker extends Worker {
    public DeleteDirWorker(Context appContext, WorkerParameters params){
        super(appContext, params);
    }

    /**
     * Removes MediaStore rows on the external volume whose file-path column equals this file's
     * absolute path; the second delete runs only when the file is still on disk.
     */
    private void removeFromMediaStore(File file) {
        String absolutePath = file.getAbsolutePath();
        String where = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[]{ absolutePath };

        ContentResolver resolver = getApplicationContext().getContentResolver();

        Uri MEDIA_URI = MediaStore.Files.getContentUri("external");

        // Try deleting the entry directly
        resolver.delete(MEDIA_URI, where, selectionArgs);

        // If the file still exists, try again
        if (file.exists()) {
            resolver.delete(MEDIA_URI, where, selectionArgs);
        }
    }

    @Override
    public Result doWork() {
        File dir = VoiceOverStorage.getVoiceOverDir(getApplicationContext());
        // list() gives null when the path is not a directory or cannot be read, which skips the
        // loop; only the directory's direct entries are visited.
        String[] itemList = dir.list();

        // dir is a directory and not a file
        if (itemList != null) {
            for (String fName : itemList) {
                File f = new File(dir, fName);
                FileDeleter.delete(f);
                // The MediaStore row is removed after the file itself, so the exists() check in
                // removeFromMediaStore sees the outcome of the file delete.
                removeFromMediaStore(f);
            }
        }

        // clearing up favorites table
        DatabaseHelper.getInstance(getApplicationContext()).clearFavorites();

        // clearing Movies folder
        File movieDir = VoiceOverStorage.getMoviesDir(getApplicationContext());
        String[] fileNames = movieDir.list();

        if (fileNames != null) {
            for (String name : fileNames) {
                File f = new File(movieDir, name);
                FileDeleter.delete(f);
                removeFromMediaStore(f);
            }
        }

        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
