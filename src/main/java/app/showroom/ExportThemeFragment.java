/*
 * A genre spinner drives PlaybackViewModel.filterMusic, and the music list that results fills two
 * lists in step: tracks holds the Symphony objects and adapter holds their names at the same
 * positions. A tap looks up the track by its list position. If a non-empty local file exists, it
 * is handed back at once. Otherwise a DownloadSymphony work request is enqueued, and its WorkInfo
 * decides between handing back the file and deleting it.
 */
package app.showroom;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.symphony.DownloadSymphony;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.navigation.MovieSoundInterface;
import app.state.AppConstants;
import app.state.PlaybackViewModel;
import data.Symphony;

/**
 * Screen "movie_sound_export_theme": theme music by genre. A chosen track is downloaded into its
 * genre folder once and then goes back to the editor like a picked file.
 */
public class ExportThemeFragment extends Fragment {
    /**
     * Indexed by list position; showTracks refills it together with adapter so both stay aligned.
     */
    private final List<Symphony> tracks = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movie_sound_export_theme, container, false);
        Context context = requireContext();
        PlaybackViewModel viewModel = new ViewModelProvider(requireActivity()).get(PlaybackViewModel.class);
        Spinner genres = view.findViewById(R.id.theme_genre);
        // Spinner positions are indices into AppConstants.GENRES and are passed unchanged to
        // filterMusic.
        genres.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, AppConstants.GENRES));
        genres.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Spinner also reports its initial selection, position 0, after layout, so the
                // first genre loads without a tap.
                viewModel.filterMusic(true, false, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Backed by a growable ArrayList so that clear and add work; an ArrayAdapter over a
        // fixed-size list would throw on them.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = view.findViewById(R.id.theme_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> onTrackChosen(tracks.get(position)));
        view.findViewById(R.id.theme_back).setOnClickListener(v ->
                ((MovieSoundInterface) requireActivity()).showFragment("movie_sound_audio_view"));
        // Observing with the view's lifecycle means a recreated view receives the latest list and
        // no updates arrive after the view is destroyed.
        viewModel.getMusicList().observe(getViewLifecycleOwner(), this::showTracks);
        return view;
    }

    private void showTracks(List<Symphony> symphonies) {
        tracks.clear();
        adapter.clear();
        // A null list leaves both lists empty.
        if (symphonies != null) {
            tracks.addAll(symphonies);
            for (Symphony symphony : symphonies) {
                adapter.add(symphony.getName());
            }
        }
    }

    private void onTrackChosen(Symphony track) {
        // The genre folder is app-private, and its name is lowercased with Locale.US so it does
        // not change with the device language. For example, the bucket "Jazz" maps to "jazz".
        File dir = requireContext().getDir(track.getBucket().toLowerCase(Locale.US), Context.MODE_PRIVATE);
        // The file is named after the URI's last segment, so tracks in one genre that share that
        // segment share one file.
        File output = new File(dir, Uri.parse(track.getUri()).getLastPathSegment());
        // length() is 0 for a missing file, so only a non-empty earlier download is reused; an
        // empty file is fetched again.
        if (output.length() > 0) {
            AudioPickerFragment.handBack(this, output);
            return;
        }
        Toast.makeText(requireContext(), "Downloading " + track.getName(), Toast.LENGTH_SHORT).show();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadSymphony.class)
                .setInputData(new Data.Builder().putString("Uri", track.getUri())
                        .putString("Output", output.getAbsolutePath()).putInt("ID", track.getId()).build())
                .build();
        WorkManager workManager = WorkManager.getInstance(requireContext());
        workManager.enqueue(request);
        // Tied to the view's lifecycle: if the user leaves before the work ends, the download
        // still completes but nothing is handed back, and the next tap finds the file.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(getViewLifecycleOwner(), info -> {
            if (info != null && info.getState() == WorkInfo.State.SUCCEEDED) {
                AudioPickerFragment.handBack(this, output);
            } else if (info != null && info.getState() == WorkInfo.State.FAILED) {
                // Removing the partial output makes the next tap download again instead of handing
                // back a truncated file that passes the length check.
                output.delete();
                Toast.makeText(requireContext(), "Download failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
