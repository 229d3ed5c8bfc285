/*
 * Two buttons: one launches the system content picker for audio, the other returns to the editor
 * screen. A picked file is copied into the cache, and handBack delivers it through the
 * activity-scoped AudioEditViewModel. ExportThemeFragment reuses handBack for downloaded tracks.
 */
package app.showroom;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.zalrefen.moviesoundeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.navigation.MovieSoundInterface;
import app.viewmodel.AudioEditViewModel;

/**
 * Screen "movie_sound_import_audio": the user picks an audio file, which goes back to the editor.
 */
public class AudioPickerFragment extends Fragment {
    /**
     * The launcher is registered as a field initializer, so the registration happens before the
     * fragment is created, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> picker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movie_sound_import_audio, container, false);
        view.findViewById(R.id.pick_audio).setOnClickListener(v -> picker.launch("audio/*"));
        view.findViewById(R.id.picker_back).setOnClickListener(v ->
                ((MovieSoundInterface) requireActivity()).showFragment("movie_sound_audio_view"));
        return view;
    }

    /** The picked content is copied into the cache, since the decoder reads a file path. */
    private void onPicked(Uri uri) {
        // GetContent delivers null when the user leaves the picker without choosing.
        if (uri == null) {
            return;
        }
        Context context = requireContext();
        // The millisecond prefix keeps two picks with the same last path segment from overwriting
        // each other in the cache.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            // Also reached when openInputStream returns null, because in.read then throws
            // NullPointerException.
            Toast.makeText(context, "Could not read the audio file", Toast.LENGTH_SHORT).show();
            return;
        }
        handBack(this, file);
    }

    /**
     * Opens the editor again and hands it the file once its new view exists: the editor clears
     * decodedFile when it draws its view.
     */
    static void handBack(Fragment from, File file) {
        // The activity, manager and view model are resolved now, while the fragment is still
        // attached, because the posted block runs after this fragment may have been replaced.
        FragmentActivity activity = from.requireActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        AudioEditViewModel viewModel = new ViewModelProvider(activity).get(AudioEditViewModel.class);
        // Posting lets the current click or result callback finish before the screen switch
        // starts.
        new Handler(Looper.getMainLooper()).post(() -> {
            ((MovieSoundInterface) activity).showFragment("movie_sound_audio_view");
            // Running the transaction now creates the editor's view, which clears decodedFile.
            // Setting the value afterwards keeps that clearing from erasing the new file.
            fragmentManager.executePendingTransactions();
            viewModel.decodedFile.setValue(file);
        });
    }
}
