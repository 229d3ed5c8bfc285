/*
 * Runs the screen where a movie's soundtrack is edited, keeping a silent video preview in an
 * ExoPlayer alongside waveform views of the current track and of an imported audio file, each
 * played through its own MediaPlayer. A horizontal filter list opens panels in a ViewFlipper or
 * hands the choice to the host activity through MovieSoundInterface, which onAttach requires. The
 * fragment reacts to LiveData in an activity-scoped AudioEditViewModel, and the result of each
 * edit is shared through the FileRegistry singleton (the edited flag, editedFile, originalFile)
 * and through AudioUtils statics (mode, recorder mode, currentFile). Slow work runs as WorkManager
 * jobs for decoding, the volume filter and the final export, and each job reports success as a
 * key_worker_status of -1 that an observer bound to the view's lifecycle picks up. An edit usually
 * stops both players, writes a file, posts it to trackFileData so the cover waveform reloads, and
 * sets playerState to choose which filter list is shown.
 */
package app.showroom;

import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.SPOperation;
import com.zalrefen.moviesoundeditor.WaveformSeekBar;
import com.zalrefen.moviesoundeditor.worker.FilterProcessor;
import com.zalrefen.moviesoundeditor.worker.MovieSoundWorker;
import com.zalrefen.moviesoundeditor.worker.WAVDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import app.state.FileRegistry;
import app.state.EffectParams;
import app.state.VoiceOverStorage;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.navigation.MovieSoundInterface;
import app.audio.AudioUtils;
import app.viewmodel.AudioEditViewModel;
import fileutil.FileDeleter;
import app.audio.AudioFileUtils;
import app.dialog.AdDialog;
import app.dialog.NotifyDialog;

/**
 * Must be attached to a context that implements MovieSoundInterface. Any view field below is valid
 * only between onCreateView and onDestroyView.
 */
public class AudioViewFragment extends Fragment {
    public static String TAG = "MovieSoundAudioView";

    /**
     * Panels used by this class: child 0 is the main view, 1 the import, replace, mix and add
     * panel, 2 overdub, 6 mute and 7 remove.
     */
    private ViewFlipper audioViewFlipper;
    /**
     * Waveform of the current track. Its max is set to the track duration, so its progress is a
     * position in milliseconds that is passed directly to seekTo and used as the overdub offset.
     */
    private WaveformSeekBar coverWaveform;
    /**
     * Video preview with its controller hidden. A new one is built in each onCreateView, and it is
     * released in onDestroyView.
     */
    ExoPlayer exoPlayer;

    /**
     * Null whenever the track is not playing, because a fresh player is created for each play and
     * released and nulled on stop; trackProgressTask relies on this to stop polling.
     */
    private MediaPlayer trackPlayer;
    /**
     * Same lifecycle as trackPlayer, but for viewModel.importedFile.
     */
    private MediaPlayer importedPlayer;
    /**
     * Both handlers run on the main looper, so the progress tasks they post can update the
     * waveform views directly.
     */
    private Handler audioHandler;
    private Handler importedHandler;
    private AudioEditViewModel viewModel;

    private ConstraintLayout importAudioOption;
    private WaveformSeekBar importedWaveform;

    private BottomSheetDialog revertSheet;
    private ImageButton importedOkButton;
    private CardView importedAudioCard;
    private ImageButton playButton;
    private ImageButton playImportedButton;
    private ImageButton playVideoOnlyButton;
    private ImageButton overdubButton;
    TextView trackSoundText;
    private AdDialog processingDialog;
    /**
     * Becomes true only in applyAddedAudio. While true, onImportedAudioSelected no longer takes
     * the no-audio path, and showImportedAudio shows the player controls.
     */
    private boolean audioTrackAdded;

    private TextView importedAudioInfo;
    /**
     * Child 0 is shown when there is no track to play and child 1 when there is one; remove,
     * revert and the state observers switch between them.
     */
    private ViewFlipper playerControlFlipper;
    /**
     * The list FilterAdapter reads. showAllFilters, showImportFilters and showAddAudioFilter
     * replace its contents, and onFilterModeChanged then notifies the adapter.
     */
    private final List<FilterItem> filterItems = new ArrayList<>();
    private MovieSoundInterface listener;

    long playbackStartTime = 0L;
    private Chronometer chronometer;
    private long chronometerOffset = 0L;
    /**
     * Position of the cover waveform in milliseconds when an overdub starts; performOverdub mixes
     * the recorded voice into the track at this point.
     */
    private int overdubOffset;
    private FilterAdapter filterAdapter;
    /**
     * A single listener instance shared by many buttons, which onActionClicked tells apart by view
     * id. It is set in the constructor so it exists before onCreateView wires it.
     */
    private final View.OnClickListener clickListener;
    public AudioViewFragment() {
        clickListener = this::onActionClicked;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the navigation and ad callback. Any other context fails fast
        // at attach time, so no later listener call can run against a host of the wrong type.
        if (context instanceof MovieSoundInterface) {
            listener = (MovieSoundInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.movie_sound_audioview, container, false);
        // Scoped to the activity rather than the fragment, so the ViewModel and its LiveData
        // outlive this view and are shared with the other screens of the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(AudioEditViewModel.class);
        trackSoundText = view.findViewById(R.id.track_sound);
        audioHandler = new Handler(getContext().getMainLooper());
        importedHandler = new Handler(getContext().getMainLooper());
        playerControlFlipper = view.findViewById(R.id.player_control_flipper);
        StyledPlayerView videoView = view.findViewById(R.id.editor_video_holder);
        // A new player per view, because the previous one was released in onDestroyView.
        exoPlayer = new ExoPlayer.Builder(requireContext()).build();

        videoView.setPlayer(exoPlayer);
        videoView.setUseController(false);

        revertSheet = new BottomSheetDialog(requireContext());
        View revertView = inflater.inflate(R.layout.bottomsheet_revert_promt, null);
        // The sheet's revert button runs revertAudioTrack and then closes the sheet; filter id 0
        // opens it.
        revertView.findViewById(R.id.revert).setOnClickListener(this::onRevertClicked);

        revertSheet.setContentView(revertView);

        audioTrackAdded = false;
        // Each new view starts unedited. loadCoverWaveform ignores track files while edited is
        // true, and runMovieSoundWorker exports video only.
        FileRegistry.getInstance().edited = false;

        coverWaveform = view.findViewById(R.id.cover_movie_waveform);
        playButton = view.findViewById(R.id.play);
        importedAudioInfo = view.findViewById(R.id.imported_audio_ops_info);
        importedWaveform = view.findViewById(R.id.imported_audio_waveform);
        playImportedButton = view.findViewById(R.id.play_imported_audio);
        importedAudioCard = view.findViewById(R.id.imported_audio_waveform_widget);
        importAudioOption = view.findViewById(R.id.import_audio_option);
        importedOkButton = view.findViewById(R.id.imported_audio_ok);
        importedOkButton.setOnClickListener(clickListener);
        view.findViewById(R.id.save).setOnClickListener(clickListener);
        view.findViewById(R.id.back).setOnClickListener(clickListener);

        // A view holds one click listener, so the setOnClickListener on the same id a few lines
        // below replaces this one, and the play button ends up calling onPlayTrackClicked.
        playButton.setOnClickListener(clickListener);
        audioViewFlipper = view.findViewById(R.id.audio_view_flipper);
        view.findViewById(R.id.play).setOnClickListener(this::onPlayTrackClicked);
        view.findViewById(R.id.play_imported_audio).setOnClickListener(this::onPlayImportedClicked);
        view.findViewById(R.id.trimImportedAudio).setOnClickListener(this::onTrimClicked);

        view.findViewById(R.id.back_from_file_menu).setOnClickListener(clickListener);
        view.findViewById(R.id.back_from_overdub).setOnClickListener(clickListener);
        view.findViewById(R.id.back_from_audio_edit).setOnClickListener(clickListener);
        view.findViewById(R.id.back_from_mute).setOnClickListener(clickListener);
        view.findViewById(R.id.back_from_remove).setOnClickListener(clickListener);
        view.findViewById(R.id.mute_audio_ok).setOnClickListener(clickListener);
        view.findViewById(R.id.remove_audio_ok).setOnClickListener(clickListener);

        chronometer = view.findViewById(R.id.chronometer);
        RecyclerView recyclerView = view.findViewById(R.id.audio_editor_filter);
        // Horizontal strip of filter buttons; its contents depend on playerState through
        // onFilterModeChanged.
        recyclerView.setHasFixedSize(true);
        filterAdapter = new FilterAdapter();
        recyclerView.setAdapter(filterAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Recorder mode 0 is the idle state that onOverdubClicked requires before it starts an
        // overdub.
        AudioUtils.setRecorderMode(0);
        // This replaces the clickListener set on the same back button above, so back runs
        // onBackClicked.
        view.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        view.findViewById(R.id.open_library).setOnClickListener(this::onOpenLibraryClicked);
        view.findViewById(R.id.download_theme_music).setOnClickListener(this::onDownloadThemeClicked);

        // Keeps the display awake during editing when the "ScreenOn" preference is set; the
        // default is off.
        view.setKeepScreenOn(viewModel.getPreferences().getBoolean("ScreenOn", false));

        // Cleared before onViewCreated attaches the observer. LiveData hands its latest value to a
        // new observer, so without this a file decoded on an earlier visit would be decoded again;
        // decodeImportedFile skips the null.
        viewModel.decodedFile.setValue(null);

        playVideoOnlyButton = view.findViewById(R.id.play_only_video);
        playVideoOnlyButton.setOnClickListener(this::onPlayVideoOnlyClicked);

        coverWaveform.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The progress task sets progress programmatically
                // with fromUser false, so its updates do not turn back into seeks.
                if (fromUser) {
                    seekTrackTo(progress);
                    // The video is seeked even when no track player exists, so the preview can be
                    // scrubbed without audio.
                    exoPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        importedWaveform.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only the imported player, which does nothing while it is not playing.
                if (fromUser) {
                    seekImportedTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        viewModel.resetRecording();

        overdubButton = view.findViewById(R.id.startOverDub);
        overdubButton.setOnClickListener(this::onOverdubClicked);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView builds a new player for the next view, so this one is done with.
        exoPlayer.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both MediaPlayers are released on pause so that none keeps playing or holding resources
        // in the background.
        stopTrackPlayback();
        stopImportedPlayback();
        viewModel.overdubMode.setValue(5);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads viewModel.voiceOverFile into the video player, prepared but paused;
        // a null file leaves the player as it is.
        loadVoiceOver(viewModel.voiceOverFile);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These observers are bound to the view lifecycle, so they stop with the view and are
        // attached again on the next onCreateView; each one immediately receives the current
        // value, if it has one.
        viewModel.trackFileData.observe(getViewLifecycleOwner(), this::loadCoverWaveform);
        viewModel.voiceOverData.observe(getViewLifecycleOwner(), this::loadVoiceOver);
        viewModel.recorderError.observe(getViewLifecycleOwner(), this::showRecorderError);
        viewModel.overdubMode.observe(getViewLifecycleOwner(), this::onOverdubStateChanged);
        viewModel.decodedFile.observe(getViewLifecycleOwner(), this::decodeImportedFile);
        viewModel.playerState.observe(getViewLifecycleOwner(), this::onFilterModeChanged);
        viewModel.importedFileData.observe(getViewLifecycleOwner(), this::onImportedAudioSelected);
    }

    /**
     * Renders filterItems and is itself the click listener of every row, so a single onClick
     * handles the selection highlight and the action chosen by the item id.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> implements View.OnClickListener {
        /**
         * Index of the highlighted row; no row is highlighted until the first click.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;
        int boundPosition = 0;

        class FilterViewHolder extends RecyclerView.ViewHolder {
            TextView filterName;
            ImageButton filterIcon;
            ConstraintLayout filterContainer;

            FilterViewHolder(View itemView) {
                super(itemView);
                filterName = itemView.findViewById(R.id.filter_name);
                filterIcon = itemView.findViewById(R.id.filter_icon);
                filterContainer = itemView.findViewById(R.id.audio_filter);
            }
        }

        @Override
        public void onBindViewHolder(FilterAdapter.FilterViewHolder holder, int position) {
            // Label and icon come from the FilterItem at this position in the current list.
            holder.filterName.setText(filterItems.get(position).label);
            holder.filterIcon.setBackgroundResource(filterItems.get(position).iconRes);
            boundPosition = position;
            // The selected state is set on every bind, so a recycled row cannot keep the highlight
            // of the item it showed before.
            holder.itemView.setSelected(selectedPosition == position);
        }

        @Override
        public FilterAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context ctx = parent.getContext();
            View view = LayoutInflater.from(ctx).inflate(R.layout.list_audio_filter, parent, false);
            FilterAdapter.FilterViewHolder holder = new FilterAdapter.FilterViewHolder(view);
            holder.filterContainer.setOnClickListener(this);
            // The holder is stored as the tag so onClick can find its position without a lookup.
            holder.itemView.setTag(holder);
            return holder;
        }

        @Override
        public void onClick(View v) {
            // Below line is to get the position from the item ViewHolder
            FilterViewHolder holder = (FilterViewHolder) v.getTag();
            // Updating old as well as new positions
            notifyItemChanged(selectedPosition);
            selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(selectedPosition);

            // Playback stops and an interval ad is requested before any panel or filter opens, for
            // every item.
            stopTrackPlayback();
            stopImportedPlayback();
            Log.e(TAG, "Show add");
            listener.showIntervalAd();
            // The switch uses the item id, not the position, because the lists differ: in the
            // import list, for example, position 1 is "Add Audio", id 10.
            switch (filterItems.get(holder.getAdapterPosition()).id) {
                case 8:
                    audioViewFlipper.setDisplayedChild(6);
                    break;
                case 9:
                    audioViewFlipper.setDisplayedChild(7);
                    break;
                case 0:
                    // Id 0, "Original", opens no panel; it asks for confirmation in the revert
                    // sheet.
                    revertSheet.show();
                    break;
                case 1:
                    // Replace, Mix and Add all share panel 1. AudioUtils.mode records which one
                    // was picked, and showImportedAudio and the imported_audio_ok button read it
                    // back.
                    audioViewFlipper.setDisplayedChild(1);
                    AudioUtils.mode = 1;
                    break;
                case 2:
                    audioViewFlipper.setDisplayedChild(1);
                    AudioUtils.mode = 2;
                    break;
                case 10:
                    audioViewFlipper.setDisplayedChild(1);
                    AudioUtils.mode = 10;
                    break;
                case 4:
                    audioViewFlipper.setDisplayedChild(2);
                    break;
                case 7:
                    // Volume, Reverb, Equalizer and Echo are passed to the host as showFilter
                    // codes 3, 4, 1 and 0, so their screens live outside this fragment.
                    listener.showFilter(3);
                    break;
                case 6:
                    listener.showFilter(4);
                    break;
                case 3:
                    listener.showFilter(1);
                    break;
                case 5:
                    listener.showFilter(0);
                    break;
                default:
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }
    }

    /**
     * The full list, shown for playerState 0 when a track is present.
     */
    private void showAllFilters() {
        filterItems.clear();
        filterItems.add(new FilterItem(0, "Original", R.drawable.soundtrack_filter_ic_original_28));
        filterItems.add(new FilterItem(1, "Replace Audio", R.drawable.soundtrack_filter_ic_replace_28));
        filterItems.add(new FilterItem(2, "Mix Audio", R.drawable.soundtrack_filter_ic_mix_28));
        filterItems.add(new FilterItem(3, "Equalizer", R.drawable.soundtrack_filter_ic_equalizer_28));
        filterItems.add(new FilterItem(4, "Overdub Audio", R.drawable.soundtrack_filter_ic_overdub_28));
        filterItems.add(new FilterItem(5, "Echo", R.drawable.soundtrack_filter_ic_echo_28));
        filterItems.add(new FilterItem(6, "Reverb", R.drawable.soundtrack_filter_ic_reverb_28));
        filterItems.add(new FilterItem(7, "Volume", R.drawable.soundtrack_filter_ic_volume_28));
        filterItems.add(new FilterItem(8, "Mute Audio", R.drawable.soundtrack_filter_ic_mute_28));
        filterItems.add(new FilterItem(9, "Remove Audio", R.drawable.soundtrack_filter_ic_remove_28));
    }

    /**
     * Shown for playerState 3, after the track was removed, muted or reverted, or when there is no
     * track to show.
     */
    private void showImportFilters() {
        filterItems.clear();
        filterItems.add(new FilterItem(0, "Original", R.drawable.soundtrack_filter_ic_original_28));
        filterItems.add(new FilterItem(10, "Add Audio", R.drawable.soundtrack_filter_ic_mix_28));
    }

    /**
     * Shown for playerState 1, when the movie has no audio track and nothing has been added, so
     * adding audio is the only choice.
     */
    private void showAddAudioFilter() {
        filterItems.clear();
        filterItems.add(new FilterItem(10, "Add Audio", R.drawable.soundtrack_filter_ic_mix_28));
    }

    /**
     * Registered in a field initializer, so the launcher exists during construction, before the
     * fragment is created, which registerForActivityResult requires. On RESULT_OK the "FileName"
     * extra of the result is shown as the new imported audio.
     */
    ActivityResultLauncher<Intent> trimmerLauncher = registerForActivityResult(new StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultIntent = result.getData();
                        String filename = resultIntent.getStringExtra("FileName");
                        Log.e(TAG, "FileName" + filename);
                        showImportedAudio(new File(filename));
                    }
                }
            });

    /**
     * Launches the trimmer activity explicitly by class name, passing the imported file's path as
     * the data Uri and TRIMMER_TYPE 2. Any exception, including the one thrown when no file has
     * been imported yet, is only logged.
     */
    private void trimImportedAudio() {
        try {
            File file = viewModel.importedFile;
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()));
            intent.setClassName("com.zalrefen.moviesoundeditor", "com.zalrefen.moviesoundeditor.AudioTrimmer");
            intent.putExtra("TRIMMER_TYPE", 2);
            trimmerLauncher.launch(intent);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't start audio trimmer " + e);
        }
    }

    private void decodeImportedFile(File importedFile) {
        // Null is skipped, including the null that onCreateView posts to clear a previous value.
        if (importedFile == null) {
            return;
        }
        // Sends -1L as key_decode_till, passed through unchanged to the decoder.
        decodeAudioFile(importedFile, -1L);
    }

    /**
     * Shows a spinner, then runs WAVDecoder in the background to turn audioFile into a WAV in the
     * cache directory; on success, showImportedAudio receives the WAV, not the source file.
     * Returns at once if the fragment is detached or there is no file.
     */
    private void decodeAudioFile(File audioFile, long decodeTill) {
        FragmentActivity activity = getActivity();
        if (activity == null || audioFile == null) {
            return;
        }

        ProgressDialog pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("Creating workspace. Please wait...");
        pd.show();

        WorkManager workManager = WorkManager.getInstance(activity);

        // No constraints are set, so the work can run as soon as WorkManager schedules it.
        Constraints constraints = new Constraints.Builder()
                .build();

        Data.Builder builder = new Data.Builder();
        builder.putString("key_input_path", audioFile.getAbsolutePath());
        builder.putLong("key_decode_till", decodeTill);
        // The current time in milliseconds makes each output name unique, such as
        // <cacheDir>/<millis>_imported_temp_.wav, so a new decode never overwrites a file still in
        // use.
        File decodedFile = new File(requireContext().getCacheDir() + File.separator
                + System.currentTimeMillis() + "_imported_temp_.wav");
        builder.putString("key_output_path", decodedFile.getAbsolutePath());
        // Decoder type 0 is passed as a fixed value.
        builder.putInt("key_audio_decoder_type", 0);

        final WorkRequest workRequest = new OneTimeWorkRequest.Builder(WAVDecoder.class)
                .setInputData(builder.build())
                .setConstraints(constraints)
                .build();
        workManager.enqueue(workRequest);

        // Only a key_worker_status of -1 counts as success. The default of 0 covers progress
        // updates and missing data, so those are ignored. A decode that failed only takes the
        // spinner down. The observer is bound to getViewLifecycleOwner(), so it is dropped with the view.
        workManager.getWorkInfoByIdLiveData(workRequest.getId()).observe(getViewLifecycleOwner(), workInfo -> {
            if (workInfo != null) {
                Data outputData = workInfo.getOutputData();
                int result = outputData.getInt("key_worker_status", 0);
                if (result == -1) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    showImportedAudio(decodedFile);
                } else if (workInfo.getState().isFinished() && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Exports the movie with the current audio through MovieSoundWorker into the Movies directory
     * while a progress dialog is shown, then moves to the showroom screen. inputAudio is null when
     * there is no active track.
     */
    private void runMovieSoundWorker(String inputAudio, String saveAs) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        processingDialog = AdDialog.newInstance("Processing ....");
        processingDialog.show(getActivity().getSupportFragmentManager(), "CustomProgressDialog");

        WorkManager workManager = WorkManager.getInstance(getActivity());

        Constraints constraints = new Constraints.Builder()
                .build();
        Data.Builder builder = new Data.Builder();
        // With saveAs "clip", for example, the output is <moviesDir>/clip.mp4; showSaveDialog has
        // already checked through onSaveConfirmed that the name is free.
        String outputVideo = new File(VoiceOverStorage.getMoviesDir(getContext()) + File.separator + saveAs + ".mp4").getAbsolutePath();
        // The worker gets op 3 (video only) when the track was removed or there is none, and op 4
        // otherwise. In this class only removeAudioTrack sets edited to true.
        if (FileRegistry.getInstance().edited || inputAudio == null) {
            builder.putInt("key_movie_audio_ops", 3);
        } else {
            builder.putInt("key_movie_audio_ops", 4);
        }
        builder.putString("key_audio_input", inputAudio);
        builder.putString("key_movie_output", outputVideo);

        final WorkRequest workRequest = new OneTimeWorkRequest.Builder(MovieSoundWorker.class)
                .setInputData(builder.build())
                .setConstraints(constraints)
                .build();
        workManager.enqueue(workRequest);

        workManager.getWorkInfoByIdLiveData(workRequest.getId()).observe(getViewLifecycleOwner(), workInfo -> {
            if (workInfo != null) {
                Data outputData = workInfo.getOutputData();
                int result = outputData.getInt("key_worker_status", 0);
                if (result == -1) {
                    if (processingDialog != null) {
                        // dismissAllowingStateLoss is used because the worker can finish after the
                        // activity has saved its state, when a plain dismiss would throw.
                        processingDialog.dismissAllowingStateLoss();
                    }
                    // edited is cleared before leaving so the next screen starts unedited.
                    // currentFile and mode 4 are set before showFragment so the destination can read
                    // them.
                    FileRegistry.getInstance().edited = false;
                    AudioUtils.currentFile = new File(outputVideo);
                    AudioUtils.setRecorderMode(4);
                    listener.showFragment("movie_sound_showroom");
                }
            }
        });
    }

    /**
     * Maps recorder error codes from the ViewModel to a message dialog, and stops the recorder on
     * every known code. Only -4, a take that is too short, also resets the recording so the take
     * is discarded; any other code is ignored.
     */
    private void showRecorderError(Integer errorCode) {
        if (getActivity() == null) {
            return;
        }
        switch (errorCode) {
            case -3:
                NotifyDialog.newInstance("Audio recorder init failed.").show(getActivity().getSupportFragmentManager(),
                        "Recorder not initialized");
                viewModel.stopRecording();
                break;
            case -2:
                NotifyDialog.newInstance("It seem microphone is used by other app").show(getActivity().getSupportFragmentManager(),
                        "Recorder busy");
                viewModel.stopRecording();
                break;
            case -4:
                NotifyDialog.newInstance("Please record minimum 2 secs audio.").show(getActivity().getSupportFragmentManager(),
                        "Invalid File");
                viewModel.stopRecording();
                viewModel.resetRecording();
                break;
            case -1:
                NotifyDialog.newInstance("Audio recorder error.").show(getActivity().getSupportFragmentManager(),
                        "Recorder Error");
                viewModel.stopRecording();
                break;
        }
    }

    private void loadCoverWaveform(File file) {
        // Callers that post a new track first set edited to false, and setValue delivers to this
        // observer synchronously, so the waveform loads. Once removeAudioTrack has set edited,
        // later files fall through to the else branch until something clears the flag.
        if (coverWaveform != null && file != null && !FileRegistry.getInstance().edited) {
            long duration = AudioFileUtils.getDuration(file);
            try {
                coverWaveform.setAudio(new FileInputStream(file));
                coverWaveform.setTimeLabelsVisible(false);
                // The duration sets both the time scale and the max, so progress and seek
                // positions are in milliseconds.
                coverWaveform.setAudioDuration(duration);
                coverWaveform.reset();
                coverWaveform.setMax((int) duration);
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // No track, or a removed one: show the import filter list and the controls without a
            // play button.
            viewModel.playerState.setValue(3);
            playerControlFlipper.setDisplayedChild(0);
        }
    }

    private void loadVoiceOver(File file) {
        if (file == null) {
            return;
        }
        // Builds a progressive source from the file path and prepares it paused, so the preview is
        // ready to start at once when playback begins.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "VoiceOver"));
        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(file.getPath())));
        exoPlayer.setMediaSource(audioSource);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Opens panel 1 for an imported file and loads its waveform. It is the common end of a decode
     * and of a trim, and it stores the file in viewModel.importedFile, which play, trim and the OK
     * button use.
     */
    private void showImportedAudio(File importedFile) {
        if (importedWaveform != null && importedFile != null) {
            // The info text follows the filter that opened the panel; for any other mode the text
            // is left as it was.
            if (AudioUtils.mode == 2) {
                importedAudioInfo.setText(R.string.mix_audio);
            } else if (AudioUtils.mode == 1) {
                importedAudioInfo.setText(R.string.replace_audio);
            } else if (AudioUtils.mode == 10) {
                importedAudioInfo.setText(R.string.add_audio);
            }
            importedOkButton.setVisibility(View.VISIBLE);
            audioViewFlipper.setDisplayedChild(1);
            // The track's play controls are shown here only after audio has been added.
            if (audioTrackAdded) {
                playerControlFlipper.setDisplayedChild(1);
            }

            importAudioOption.setVisibility(View.GONE);
            importedAudioCard.setVisibility(View.VISIBLE);
            long duration = AudioFileUtils.getDuration(importedFile);
            try {
                importedWaveform.setAudio(new FileInputStream(importedFile));
                importedWaveform.setTimeLabelsVisible(false);
                importedWaveform.setAudioDuration(duration);
                importedWaveform.reset();
                importedWaveform.setMax((int) duration);
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
            // Stored only after the UI is updated, so a later OK press acts on this file.
            viewModel.importedFile = importedFile;
            Toast.makeText(getContext(), "Audio imported", Toast.LENGTH_SHORT).show();

        }
    }

    private void hideTrackSound() {
        trackSoundText.setVisibility(View.GONE);
    }

    /**
     * Shows a dialog when an activity is available, and always a toast, for a name already taken
     * in the Movies directory.
     */
    private void showFileExistsWarning() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            NotifyDialog warning = NotifyDialog.newInstance("File name already exist!");
            warning.show(fm, "voEditor Warning");
        }
        Toast.makeText(getContext(), "File Name exist. Choose different file name", Toast.LENGTH_LONG).show();
    }

    private void onSaveConfirmed(EditText saveAsEditText, DialogInterface dialog, int which) {
        String file = saveAsEditText.getText().toString();
        // An empty entry falls back to the hint, which showSaveDialog fills with a generated
        // default name.
        if (file.isEmpty()) {
            file = saveAsEditText.getHint().toString();
        }
        // The dialog is dismissed in both branches. An existing name only warns; the user has to
        // open the save dialog again.
        if (viewModel.fileExists(VoiceOverStorage.getMoviesDir(getContext()), file)) {
            dialog.dismiss();
            showFileExistsWarning();
        } else {
            dialog.dismiss();
            saveMovie(file);
        }
    }

    private static void onSaveCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The video is rewound and paused even when no track is playing; the button and waveform reset
     * only if a track player existed.
     */
    private void stopTrackPlayback() {
        if (exoPlayer != null) {
            exoPlayer.seekTo(0L);
            exoPlayer.setPlayWhenReady(false);
            playVideoOnlyButton.setBackgroundResource(R.drawable.ic_baseline_play_arrow_white_36);
        }
        if (trackPlayer == null) {
            return;
        }
        playButton.setBackgroundResource(R.drawable.ic_play_arrow_36dp);
        trackPlayer.stop();
        trackPlayer.release();
        // Nulling the player makes trackProgressTask stop rescheduling on its next run.
        trackPlayer = null;
        if (coverWaveform != null) {
            coverWaveform.setProgress(0);
        }
    }

    private void toggleTrackPlayback() {
        if (trackPlayer != null && trackPlayer.isPlaying()) {
            stopTrackPlayback();
        } else {
            // Only one MediaPlayer plays at a time, so the imported player is stopped first.
            stopImportedPlayback();
            File audioFile = FileRegistry.getActiveFile();
            if (audioFile == null) {
                return;
            }
            // A player whose prepare failed is still set; it is freed before the new one.
            if (trackPlayer != null) {
                trackPlayer.release();
            }
            trackPlayer = new MediaPlayer();
            try {
                try (FileInputStream fileInputStream = new FileInputStream(audioFile)) {
                    // MediaPlayer allows the descriptor to be closed as soon as setDataSource
                    // returns, so try-with-resources closes the stream before prepare.
                    trackPlayer.setDataSource(fileInputStream.getFD());
                }
                trackPlayer.prepare();
                trackPlayer.start();
                // The video restarts from 0 together with the track, so sound and picture begin in
                // step.
                exoPlayer.seekTo(0L);
                exoPlayer.setPlayWhenReady(true);
                playButton.setBackgroundResource(R.drawable.ic_stop_gray_36dp);
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
            }
            trackPlayer.setOnCompletionListener(this::onTrackPlaybackCompleted);
            audioHandler.removeCallbacks(trackProgressTask);
            // Polling starts 10 ms later; any earlier scheduled run is removed first so two loops
            // cannot run side by side.
            audioHandler.postDelayed(trackProgressTask, 10L);
        }
    }

    /**
     * progress is in milliseconds, since the waveform max equals the track duration; the track and
     * the video are moved together.
     */
    private void seekTrackTo(int progress) {
        if (trackPlayer == null) {
            return;
        }
        trackPlayer.seekTo(progress);
        exoPlayer.seekTo(progress);

    }

    private void seekImportedTo(int progress) {
        if (importedPlayer == null) {
            return;
        }
        importedPlayer.seekTo(progress);
    }

    private void onPlayVideoOnlyClicked(View view) {
        toggleVideoOnlyPlayback();
    }

    /**
     * Toggles the video alone: pauses it if it is playing, otherwise restarts it from 0. The
     * button icon follows either way.
     */
    private void toggleVideoOnlyPlayback() {
        if (exoPlayer != null && exoPlayer.isPlaying()) {
            exoPlayer.setPlayWhenReady(false);
            playVideoOnlyButton.setBackgroundResource(R.drawable.ic_baseline_play_arrow_white_36);
        } else {
            if (exoPlayer != null) {
                exoPlayer.seekTo(0L);
                exoPlayer.setPlayWhenReady(true);
            }
            playVideoOnlyButton.setBackgroundResource(R.drawable.ic_baseline_stop_white_36);
        }
    }

    private void stopImportedPlayback() {
        if (importedPlayer == null) {
            return;
        }
        playImportedButton.setBackgroundResource(R.drawable.ic_play_arrow_36dp);
        importedPlayer.stop();
        importedPlayer.release();
        importedPlayer = null;
        if (importedWaveform != null) {
            importedWaveform.setProgress(0);
        }
    }

    /**
     * Same pattern as toggleTrackPlayback, but for viewModel.importedFile, and it leaves the video
     * alone.
     */
    private void toggleImportedPlayback() {
        if (importedPlayer != null && importedPlayer.isPlaying()) {
            stopImportedPlayback();
        } else {
            stopTrackPlayback();
            File audioFile = viewModel.importedFile;
            if (audioFile == null) {
                return;
            }
            // A player whose prepare failed is still set; it is freed before the new one.
            if (importedPlayer != null) {
                importedPlayer.release();
            }
            importedPlayer = new MediaPlayer();
            try {
                try (FileInputStream fileInputStream = new FileInputStream(audioFile)) {
                    importedPlayer.setDataSource(fileInputStream.getFD());
                }
                importedPlayer.prepare();
                importedPlayer.start();
                playImportedButton.setBackgroundResource(R.drawable.ic_stop_gray_36dp);
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
            }
            importedPlayer.setOnCompletionListener(this::onImportedPlaybackCompleted);
            importedHandler.removeCallbacks(importedProgressTask);
            importedHandler.postDelayed(importedProgressTask, 10L);
        }
    }

    /**
     * Copies the player position to the cover waveform every 10 ms while the track plays, and
     * stops rescheduling itself once the player is null or paused.
     */
    private final Runnable trackProgressTask = new Runnable() {
        void handle() {
            if (trackPlayer == null || !trackPlayer.isPlaying()) {
                audioHandler.removeCallbacks(trackProgressTask);
                return;
            }
            int progress = trackPlayer.getCurrentPosition();
            coverWaveform.setProgress(progress);
            audioHandler.postDelayed(trackProgressTask, 10L);
        }

        @Override
        public void run() {
            handle();
        }
    };

    /**
     * The same polling loop for the imported player and its waveform.
     */
    private final Runnable importedProgressTask = new Runnable() {
        void handle() {
            if (importedPlayer == null || !importedPlayer.isPlaying()) {
                importedHandler.removeCallbacks(importedProgressTask);
                return;
            }
            int progress = importedPlayer.getCurrentPosition();
            importedWaveform.setProgress(progress);
            importedHandler.postDelayed(importedProgressTask, 10L);
        }

        @Override
        public void run() {
            handle();
        }
    };

    /**
     * Called when the track ends; stopTrackPlayback releases the player and resets the waveform
     * and button, so the next press starts from the beginning.
     */
    private void onTrackPlaybackCompleted(MediaPlayer mp) {
        stopTrackPlayback();
        exoPlayer.seekTo(0L);
        playButton.setBackgroundResource(R.drawable.ic_play_arrow_36dp);
    }

    private void onImportedPlaybackCompleted(MediaPlayer mp) {
        stopImportedPlayback();
        playImportedButton.setBackgroundResource(R.drawable.ic_play_arrow_36dp);
    }

    /**
     * Asks for an output name in a dialog that cannot be dismissed by tapping outside, with the ad
     * area hidden for premium users. Saving goes through onSaveConfirmed, which only calls
     * saveMovie when the name is free.
     */
    private void showSaveDialog() {
        stopTrackPlayback();
        // The generated name becomes the input hint and is used when the user leaves the field
        // empty.
        String defaultName = AudioFileUtils.generateFileName(VoiceOverStorage.getMoviesDir(getContext()), 5);

        //Destination Filename:
        LayoutInflater li = LayoutInflater.from(getActivity());
        View saveAsView = li.inflate(R.layout.dialog_save_as, null);
        LinearLayout linearLayout = saveAsView.findViewById(R.id.saveDialogAds);
        if (VoiceOverStorage.hasPremiumAccess(getContext())) {
            linearLayout.setVisibility(View.GONE);
        }
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
        alertBox.setView(saveAsView);
        EditText userInput = saveAsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint(defaultName);
        userInput.setSelectAllOnFocus(true);
        alertBox.setCancelable(false)
                .setPositiveButton("Save", (dialog, which) -> onSaveConfirmed(userInput, dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> onSaveCancelled(dialog, which));

        // create alert dialog
        AlertDialog alertDialog = alertBox.create();

        // show it
        alertDialog.show();
    }

    /**
     * Requests an ad, deletes any leftover temp video in the Movies directory, then exports the
     * active audio, or video only when there is none.
     */
    private void saveMovie(String filename) {
        listener.showIntervalAd();
        File tempVideo = new File(VoiceOverStorage.getMoviesDir(getContext()), "temp_video_recording_321.mp4");
        FileDeleter.delete(tempVideo);
        File audio = FileRegistry.getActiveFile();
        runMovieSoundWorker(audio == null ? null : audio.getAbsolutePath(), filename);
    }

    /**
     * Shared handler for the buttons wired to clickListener; it stops both players before any
     * action.
     */
    private void onActionClicked(View v) {
        stopTrackPlayback();
        stopImportedPlayback();
        switch (v.getId()) {
            case R.id.back:
                AudioUtils.setRecorderMode(0);
                listener.showFragment("movie_sound_audio_view");
                FileRegistry.getInstance().edited = false;
                break;

            case R.id.save:
                showSaveDialog();
                break;

            case R.id.mute_audio_ok:
                applyEffectFilter();
                break;

            case R.id.remove_audio_ok:
                removeAudioTrack();
                break;

            // The OK button acts according to the mode the filter item set: 1 replaces, 2 mixes,
            // 10 adds the imported audio.
            case R.id.imported_audio_ok: {
                if (AudioUtils.mode == 1) {
                    replaceAudioTrack();
                } else if (AudioUtils.mode == 2) {
                    mixAudioTrack();
                } else if (AudioUtils.mode == 10) {
                    applyAddedAudio();
                }
                break;
            }

            case R.id.back_from_file_menu:
            case R.id.back_from_audio_edit:
                // Returns panel 1 to its initial import state, so the next filter that opens it
                // shows the import option rather than the last file.
                importAudioOption.setVisibility(View.VISIBLE);
                importedAudioCard.setVisibility(View.GONE);
                importedAudioInfo.setText("IMPORT AUDIO");
                importedOkButton.setVisibility(View.GONE);
                audioViewFlipper.setDisplayedChild(0);
                break;

            case R.id.back_from_overdub:
                // Recording and voice playback are stopped only when the recorder is active, modes
                // 1 or 2; otherwise the overdub panel just closes.
                if (AudioUtils.getRecorderMode() == 1 ||
                        AudioUtils.getRecorderMode() == 2) {
                    viewModel.stopRecording();
                    viewModel.stopVoicePlayback();
                    overdubButton.setBackgroundResource(R.drawable.button_circular_background);
                    stopOverdubPlayback();
                }
                audioViewFlipper.setDisplayedChild(0);
                break;

            case R.id.back_from_mute:
            case R.id.back_from_remove:
                audioViewFlipper.setDisplayedChild(0);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the imported file the track. edited is cleared before trackFileData is posted so
     * loadCoverWaveform loads it, and audioTrackAdded keeps the controls visible and the full
     * filter list in place.
     */
    private void applyAddedAudio() {
        this.stopTrackPlayback();
        this.stopImportedPlayback();
        FileRegistry.getInstance().edited = false;
        FileRegistry.getInstance().editedFile = viewModel.importedFile;
        viewModel.trackFileData.setValue(FileRegistry.getInstance().editedFile);
        importedAudioCard.setVisibility(View.GONE);
        playerControlFlipper.setDisplayedChild(1);
        importAudioOption.setVisibility(View.VISIBLE);
        importedAudioInfo.setText("IMPORT AUDIO");
        importedOkButton.setVisibility(View.GONE);
        audioViewFlipper.setDisplayedChild(0);
        audioTrackAdded = true;
        Toast.makeText(getContext(), "Audio track added", Toast.LENGTH_SHORT).show();
        viewModel.playerState.setValue(0);
    }

    private void onImportedAudioSelected(File importedFile) {
        // When the selected movie has no audio track and nothing has been added yet, a hint is
        // shown for 15 seconds and only "Add Audio" is offered. A null file goes to the else
        // branch.
        if (importedFile != null && !VoiceOverStorage.hasAudioTrack(importedFile.getAbsolutePath()) && !audioTrackAdded) {
            trackSoundText.setVisibility(View.VISIBLE);
            trackSoundText.postDelayed(this::hideTrackSound, 15000L);
            viewModel.playerState.setValue(1);
        } else {
            playerControlFlipper.setDisplayedChild(1);
            viewModel.playerState.setValue(0);
        }
    }

    /**
     * playerState values 0, 1 and 3 choose the list; for any other value the list is kept but
     * still rebound.
     */
    private void onFilterModeChanged(Integer state) {
        switch (state) {
            case 0:
                this.showAllFilters();
                break;
            case 1:
                this.showAddAudioFilter();
                break;
            case 3:
                this.showImportFilters();
                break;
        }
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as applyAddedAudio, except that audioTrackAdded is not set.
     */
    private void replaceAudioTrack() {
        this.stopTrackPlayback();
        this.stopImportedPlayback();
        FileRegistry.getInstance().edited = false;
        FileRegistry.getInstance().editedFile = viewModel.importedFile;
        viewModel.trackFileData.setValue(FileRegistry.getInstance().editedFile);
        importedAudioCard.setVisibility(View.GONE);
        importAudioOption.setVisibility(View.VISIBLE);
        importedAudioInfo.setText("IMPORT AUDIO");
        importedOkButton.setVisibility(View.GONE);
        audioViewFlipper.setDisplayedChild(0);
        playerControlFlipper.setDisplayedChild(1);
        Toast.makeText(getContext(), "Audio track replaced", Toast.LENGTH_SHORT).show();
        viewModel.playerState.setValue(0);
    }

    /**
     * Mixes the imported file into the active track and writes the result to a new WAV in the
     * cache, which becomes editedFile and is posted to reload the waveform. The active file's
     * duration and FileRegistry.selectedPosition are passed with fixed values.
     */
    private void mixAudioTrack() {
        File file = FileRegistry.getActiveFile();
        long newDuration = AudioFileUtils.getDuration(file);
        String importAudioPath = viewModel.importedFile.getAbsolutePath();
        File outputAudio = new File(getActivity().getCacheDir() + "/"
                + System.currentTimeMillis() + "_music_temp.wav");
        SPOperation.AudioMixSegment(file.getAbsolutePath(), importAudioPath, outputAudio.getAbsolutePath(),
                getActivity().getCacheDir().getAbsolutePath(), 1f, 0.6f,
                0, FileRegistry.selectedPosition, 0, (int) newDuration, false
        );
        FileRegistry.getInstance().edited = false;
        FileRegistry.getInstance().editedFile = outputAudio;
        viewModel.trackFileData.setValue(FileRegistry.getInstance().editedFile);
        importedAudioCard.setVisibility(View.GONE);
        importAudioOption.setVisibility(View.VISIBLE);
        importedAudioInfo.setText("IMPORT AUDIO");
        importedOkButton.setVisibility(View.GONE);
        audioViewFlipper.setDisplayedChild(0);
        Toast.makeText(getContext(), "Audio track mixed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Merges the recorded voice take, rec_vocal.wav in the cache, with the track at overdubOffset
     * and posts the result as the new track. With no active track, the take itself is renamed to
     * become the track.
     */
    private void performOverdub() {
        FileRegistry.selectedPosition = 0;
        File initialFile = FileRegistry.getActiveFile();
        File voice = new File(getActivity().getCacheDir() + File.separator + "rec_vocal.wav");
        File overdub = new File(getActivity().getCacheDir() + "/"
                + System.currentTimeMillis() + "_overdub.wav");

        if (initialFile == null) {
            SPOperation.RenameAudioFile(voice.getAbsolutePath(), overdub.getAbsolutePath());
        } else {
            SPOperation.AudioMixAt(initialFile.getAbsolutePath(), voice.getAbsolutePath(), overdub.getAbsolutePath(),
                    getActivity().getCacheDir().getAbsolutePath(), 0.5f, 1.0f,
                    0.0f, 0, overdubOffset, false
            );
        }
        // The unique <millis>_overdub.wav name keeps successive overdubs from overwriting each
        // other.
        FileRegistry.getInstance().editedFile = overdub;
        viewModel.trackFileData.setValue(overdub);
        Toast.makeText(getActivity(), "Performed audio dubbing!", Toast.LENGTH_LONG).show();
    }

    /**
     * The chronometer counts from 0 while chronometerOffset is 0, and the video starts at the
     * waveform position, the same point onOverdubClicked stored in overdubOffset, so picture and
     * take stay aligned.
     */
    private void startOverdubPlayback() {
        this.chronometer.setBase(SystemClock.elapsedRealtime() + chronometerOffset);
        this.chronometer.start();
        playbackStartTime = SystemClock.elapsedRealtime();

        long progress = coverWaveform.getProgress();
        exoPlayer.seekTo(progress);
        exoPlayer.setPlayWhenReady(true);

    }

    /**
     * Stops and zeroes the chronometer and rewinds and pauses the video, ready for the next take.
     */
    private void stopOverdubPlayback() {
        this.chronometer.stop();
        this.chronometer.setBase(SystemClock.elapsedRealtime());
        chronometerOffset = 0L;

        exoPlayer.seekTo(0L);
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Overdub state codes drive the UI. 1 and 4 start the chronometer and video, 5 stops them, and
     * 3 stops them and then mixes the take into the track. Any other value is ignored. onPause posts 5
     * so that leaving the screen also resets the overdub button.
     */
    private void onOverdubStateChanged(Integer state) {
        switch (state) {
            case 1:
            case 4:
                this.startOverdubPlayback();
                overdubButton.setBackgroundResource(R.drawable.symphony_overdub_background);
                break;
            case 5:
                overdubButton.setBackgroundResource(R.drawable.button_circular_background);
                this.stopOverdubPlayback();
                break;
            case 3:
                overdubButton.setBackgroundResource(R.drawable.button_circular_background);
                this.stopOverdubPlayback();
                // The mix runs only after playback is stopped, so the video is reset before the
                // new track is posted.
                performOverdub();
                break;
        }
    }

    /**
     * Runs FilterProcessor with filter id 11 (gain fixed at 0) over the whole track, from 0 to
     * duration, so EffectParams.volumeLevel keeps the Volume sheet's setting.
     */
    private void applyEffectFilter() {
        if (getContext() == null) {
            return;
        }
        WorkManager workManager = WorkManager.getInstance(getContext());

        Constraints constraints = new Constraints.Builder()
                .build();
        Data.Builder builder = new Data.Builder();
        File audioFile = FileRegistry.getActiveFile();
        // Nothing is enqueued without an active track.
        if (audioFile == null) {
            return;
        }
        long duration = AudioFileUtils.getDuration(audioFile);

        // A new timestamped cache file per run, so the input file is never written over.
        File tempMuted = new File(getContext().getCacheDir() + File.separator
                + System.currentTimeMillis() + "_effect_temp_.wav");
        builder.putString("key_output_path", tempMuted.getAbsolutePath());
        builder.putString("key_input_path", audioFile.getAbsolutePath());
        builder.putInt("key_filter_id", 11);
        builder.putBoolean("key_generate_preview", false);
        builder.putInt("key_segment_start", 0);
        builder.putInt("key_segment_end", (int) duration);

        final WorkRequest workRequest = new OneTimeWorkRequest.Builder(FilterProcessor.class)
                .setInputData(builder.build())
                .setConstraints(constraints)
                .build();
        workManager.enqueue(workRequest);

        workManager.getWorkInfoByIdLiveData(workRequest.getId()).observe(getViewLifecycleOwner(), workInfo -> {
            if (workInfo != null) {
                Data outputData = workInfo.getOutputData();
                int result = outputData.getInt("key_worker_status", 0);
                if (result == -1) {
                    // An output that is empty or missing (File.length returns 0 for a missing
                    // file) keeps the input file as the track.
                    if (tempMuted.length() == 0L) {
                        FileRegistry.getInstance().editedFile = audioFile;
                    } else {
                        FileRegistry.getInstance().editedFile = tempMuted;
                    }
                    // Unlike the other edits, this does not post trackFileData, so the cover
                    // waveform keeps its current content.
                    viewModel.playerState.setValue(3);
                    audioViewFlipper.setDisplayedChild(0);
                    Toast.makeText(getContext(), "Audio track muted", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Plays the removal animation on the player controls, and clears the track only when it ends,
     * so the controls stay visible while the animation runs.
     */
    private void removeAudioTrack() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.remove_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playerControlFlipper.setDisplayedChild(0);
                FileRegistry.getInstance().editedFile = null;
                // Posting null sends loadCoverWaveform to its else branch. edited is set only
                // after it, so until it is cleared export uses video only and later track files
                // are not drawn.
                viewModel.trackFileData.setValue(null);
                viewModel.playerState.setValue(3);
                audioViewFlipper.setDisplayedChild(0);
                FileRegistry.getInstance().edited = true;
                Toast.makeText(getContext(), "Audio track removed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        playerControlFlipper.startAnimation(animation);
    }

    /**
     * Restores the movie's own sound. It expects importedFileData to hold the movie file, because
     * its path decides whether a default track exists. editedFile is cleared in both branches.
     */
    private void revertAudioTrack() {
        FileRegistry.getInstance().edited = false;
        if (VoiceOverStorage.hasAudioTrack(viewModel.importedFileData.getValue().getAbsolutePath())) {
            // The movie has audio: the default voice-over becomes the original, is posted to the
            // waveform, and the full filter list returns.
            FileRegistry.getInstance().originalFile = viewModel.defaultVoiceOver;
            viewModel.trackFileData.setValue(FileRegistry.getInstance().originalFile);
            viewModel.playerState.setValue(0);
            playerControlFlipper.setDisplayedChild(1);
        } else {
            // The movie has no audio: there is no original to go back to, so only "Add Audio" is
            // offered.
            FileRegistry.getInstance().originalFile = null;
            viewModel.playerState.setValue(1);
            playerControlFlipper.setDisplayedChild(0);
        }
        FileRegistry.getInstance().editedFile = null;
        Toast.makeText(getContext(), "Reverted to original", Toast.LENGTH_SHORT).show();
    }

    private void onRevertClicked(View view) {
        revertAudioTrack();
        revertSheet.dismiss();
    }

    private void onPlayTrackClicked(View v) {
        toggleTrackPlayback();
    }

    private void onPlayImportedClicked(View v) {
        toggleImportedPlayback();
    }

    private void onTrimClicked(View v) {
        trimImportedAudio();
    }

    /**
     * Leaves for the movie picker. An active recording is stopped and its audio cleared first,
     * recorder mode returns to 0, cached files are cleared and the video player is stopped and
     * released.
     */
    private void onBackClicked(View v) {
        if (AudioUtils.getRecorderMode() == 1 ||
                AudioUtils.getRecorderMode() == 2) {
            viewModel.stopRecording();
            viewModel.stopVoicePlayback();
            viewModel.clearAudio();
        }
        AudioUtils.setRecorderMode(0);
        listener.showFragment("movie_sound_get_movie");
        VoiceOverStorage.getInstance().clearCache(getContext());
        exoPlayer.stop();
        exoPlayer.clearMediaItems();
        exoPlayer.release();
    }

    private void onOpenLibraryClicked(View v) {
        listener.showFragment("movie_sound_import_audio");
    }

    private void onDownloadThemeClicked(View v) {
        listener.showFragment("movie_sound_export_theme");
    }

    /**
     * Mode 0 starts an overdub and records the waveform position as its offset, and mode 1 stops
     * it; in any other mode a press does nothing.
     */
    private void onOverdubClicked(View v) {
        if (AudioUtils.getRecorderMode() == 0) {
            viewModel.startOverdub();
            overdubOffset = coverWaveform.getProgress();
        } else if (AudioUtils.getRecorderMode() == 1) {
            overdubButton.setBackgroundResource(R.drawable.button_circular_background);
            viewModel.stopOverdub();
        }
    }

    /**
     * One filter button; id selects the action in FilterAdapter.onClick, so lists can share ids at
     * different positions.
     */
    private class FilterItem {
        int id;
        String label;
        int iconRes;

        public FilterItem(int id, String label, int iconRes) {
            this.id = id;
            this.label = label;
            this.iconRes = iconRes;
        }

    }
}
