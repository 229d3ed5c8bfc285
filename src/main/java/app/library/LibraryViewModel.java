package app.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;

import app.state.AppConstants;

/**
 * The movie library's state, shared by the grid, the details and the library settings.
 */
public class LibraryViewModel extends AndroidViewModel {
    /** "title ASC" or "date_added DESC", as stored under key_sorting_order. */
    public final MutableLiveData<String> sortOrder;
    /** Path of the movie the details screen shows. */
    public final MutableLiveData<String> selectedVideo = new MutableLiveData<>();
    public final LiveData<String> movieSelection = selectedVideo;

    public LibraryViewModel(@NonNull Application application) {
        super(application);
        sortOrder = new MutableLiveData<>(getPreferences().getString("key_sorting_order", "title ASC"));
    }

    public SharedPreferences getPreferences() {
        return getApplication().getSharedPreferences(AppConstants.PREFS_KEY, Context.MODE_PRIVATE);
    }

    /** Drops a deleted movie's MediaStore row. */
    public void deleteFile(File file) {
        getApplication().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }
}
