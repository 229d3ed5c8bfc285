/*
 * A picked video is copied to cache/imported_movie on a background thread, then MovieSoundWorker
 * runs with op 5 on that path while its WorkInfo is observed. When the work reports status -1, the
 * results are read from fixed cache names, stored in AudioEditViewModel and FileRegistry, and the
 * editor opens. The pick button is disabled from the pick until a failure. The other buttons
 * navigate through host tags or start SearchMovies.
 */
package app.showroom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.searchMedia.activity.SearchMovies;
import com.zalrefen.moviesoundeditor.worker.MovieSoundWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.audio.AudioUtils;
import app.navigation.MovieSoundInterface;
import app.state.FileRegistry;
import app.viewmodel.AudioEditViewModel;

/**
 * The first screen: pick a video, which is split into its sound track and its silent video before
 * the editor opens; or go to the movie library, the settings or the search for movies to download.
 */
public class GetVideoFragment extends Fragment {
    private static final String TAG = "GetVideoFragment";
    private MovieSoundInterface listener;
    private AudioEditViewModel viewModel;
    private View pickButton;

    /**
     * Registered as a field initializer, before the fragment is created, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> videoPicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onVideoPicked);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement MovieSoundInterface; otherwise this cast throws
        // ClassCastException at attach time.
        listener = (MovieSoundInterface) context;
        viewModel = new ViewModelProvider(requireActivity()).get(AudioEditViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, @Nullable Bundle state) {
        View v = inflater.inflate(R.layout.fragment_get_video, parent, false);
        pickButton = v.findViewById(R.id.pick_video);
        pickButton.setOnClickListener(view -> videoPicker.launch("video/*"));
        v.findViewById(R.id.open_library).setOnClickListener(view -> listener.showFragment("FRAGMENT_TAG_LIBRARY_VIDEO"));
        v.findViewById(R.id.open_settings).setOnClickListener(view -> listener.showFragment("FRG_TAG_SETTING"));
        v.findViewById(R.id.search_movies).setOnClickListener(view -> startActivity(new Intent(requireContext(), SearchMovies.class)));
        return v;
    }

    /** The picked video is copied into the cache off the main thread, then imported. */
    private void onVideoPicked(Uri uri) {
        if (uri == null) return;
        // Disabled so that a second pick cannot overwrite imported_movie while it is being copied
        // or processed.
        pickButton.setEnabled(false);
        // The application context lets the background copy outlive the fragment without holding
        // the activity.
        Context context = requireContext().getApplicationContext();
        // The name is fixed, so each import replaces the previous copy.
        File movie = new File(context.getCacheDir(), "imported_movie");
        new Thread(() -> {
            boolean copied = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(movie)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException | RuntimeException e) {
                // RuntimeException also covers a null stream from openInputStream
                // (NullPointerException) and a SecurityException from the content provider.
                Log.e(TAG, "picked video not copied " + e.getMessage());
                copied = false;
            }
            // A final copy of the flag, because the lambda below can only capture effectively
            // final variables.
            boolean ok = copied;
            // Back on the main thread; null tells importMovie that the copy failed.
            new Handler(Looper.getMainLooper()).post(() -> importMovie(ok ? movie : null));
        }).start();
    }

    private void importMovie(File movie) {
        // If the user left during the copy, no view exists, so nothing is enqueued and no toast is
        // shown.
        if (getView() == null) return;
        if (movie == null) {
            onImportFailed();
            return;
        }
        // The worker's results are not read from its output data; onImportWorkFinished looks for
        // them under fixed names in the cache.
        Data input = new Data.Builder()
                .putInt("key_movie_audio_ops", 5)
                .putString("key_movie_input", movie.getAbsolutePath())
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MovieSoundWorker.class).setInputData(input).build();
        WorkManager workManager = WorkManager.getInstance(requireContext());
        workManager.enqueue(request);
        // The observer fires on every state change of the work, not only at the end.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(getViewLifecycleOwner(), this::onImportWorkFinished);
    }

    /** The same state as an import from the library: the demuxed track (none without sound) and video. */
    private void onImportWorkFinished(WorkInfo workInfo) {
        // Updates before completion carry empty output data, so getInt returns the default 0 and
        // they are ignored; only status -1 proceeds.
        if (workInfo == null || workInfo.getOutputData().getInt("key_worker_status", 0) != -1) return;
        File audio = new File(requireContext().getCacheDir(), "demuxed_audio.wav");
        File video = new File(requireContext().getCacheDir(), "demuxed_video.mp4");
        // A video without sound yields no WAV, which is allowed, but a missing video file counts
        // as failure.
        if (!video.exists()) {
            onImportFailed();
            return;
        }
        // A new movie starts with the recorder idle, whatever a previous session left behind.
        AudioUtils.setRecorderMode(0);
        // Null when the movie has no sound track; trackFileData then also receives null.
        viewModel.defaultVoiceOver = audio.exists() ? audio : null;
        viewModel.voiceOverFile = video;
        FileRegistry state = FileRegistry.getInstance();
        // editedFile is cleared so that no edit of a previous movie carries over to this one.
        state.originalFile = viewModel.defaultVoiceOver;
        state.editedFile = null;
        // The plain fields are assigned before the LiveData values, so observers that read them
        // see the new movie.
        viewModel.trackFileData.setValue(viewModel.defaultVoiceOver);
        viewModel.voiceOverData.setValue(viewModel.voiceOverFile);
        // The editor receives the cache copy, not the picked URI.
        viewModel.importedFileData.setValue(new File(requireContext().getCacheDir(), "imported_movie"));
        listener.showFragment("movie_sound_audio_view");
    }

    private void onImportFailed() {
        // Re-enabled only here, so the user can retry after a failed copy or import.
        pickButton.setEnabled(true);
        Toast.makeText(requireContext(), R.string.import_failed, Toast.LENGTH_SHORT).show();
    }
}
