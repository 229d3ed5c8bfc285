/*
 * Shows a bottom sheet that sets five equalizer band levels, previews them and applies them to the
 * active audio file through a background WorkManager job. Preset buttons and the sliders of a
 * second, manual dialog both write into the shared static EffectParams.bandLevels array, and
 * disabled bars on the main sheet mirror those levels. Preview and apply each enqueue a
 * FilterProcessor request for the active file from FileRegistry and observe its WorkInfo. A status
 * of -1 in the output data starts preview playback or swaps the edited file. A ViewFlipper shows
 * the idle, processing or playing page, and the single player field is created in startPlayback
 * and released by stopPlayback.
 */
package app.effects;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.widget.VerticalSeekBar;
import com.zalrefen.moviesoundeditor.worker.FilterProcessor;

import app.viewmodel.AudioEditViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import app.state.EffectParams;
import app.state.FileRegistry;
import app.state.VoiceOverStorage;
import app.audio.AudioFileUtils;

/**
 * Instances come from newInstance, and every view field is wired in onCreateView, so the listeners
 * and handlers below assume that method has already run.
 */
public class FilterEqualizerSheet extends BottomSheetDialogFragment {
    /**
     * Preset gains in dB, one per band, indexed like EffectParams.bandLevels 0 to 4; applyGains
     * copies them in and offsets each one by 42 for the bars.
     */
    private int[] bassBoostGains = {6, 10, 6, 0, 0};
    private int[] trebleBoostGains = {0, 0, 6, 10, 6};
    private int[] bassGains = {-6, -10, -6, 0, 0};
    private int[] trebleGains = {0,0,-10,-10,-5};
    private int[] flatGains = {0,0,0,0,0};
    private int[] customGains = new int[5];
    private Button bassBoostButton;
    private Button bassButton;
    private Button trebleBoostButton;
    private Button trebleButton;
    private Button flatButton;
    private ConstraintLayout customButton;
    private ViewFlipper viewFlipper;
    /**
     * Disabled bars on the main sheet that only display the current levels; applyGains and the
     * manual sliders set them.
     */
    private VerticalSeekBar customBar1;
    private VerticalSeekBar customBar2;
    private VerticalSeekBar customBar3;
    private VerticalSeekBar customBar4;
    private VerticalSeekBar customBar5;

    /**
     * Draggable sliders in the manual dialog; seekBarListener turns their progress into band
     * levels and mirrors it onto customBar1 to customBar5 and the labels.
     */
    private VerticalSeekBar bandSlider1;
    private VerticalSeekBar bandSlider2;
    private VerticalSeekBar bandSlider3;
    private VerticalSeekBar bandSlider4;
    private VerticalSeekBar bandSlider5;
    private TextView bandLabel1;
    private TextView bandLabel2;
    private TextView bandLabel3;
    private TextView bandLabel4;
    private TextView bandLabel5;
    private AudioEditViewModel viewModel;

    /**
     * Null whenever nothing is playing: stopPlayback releases it and resets it to null, and
     * startPlayback creates it on demand.
     */
    private MediaPlayer player;

    /**
     * Manual equalizer dialog built in onCreateView; handleClick dismisses it before acting on any
     * of the shared buttons.
     */
    private BottomSheetDialog manualDialog;

    private TextView unlockLabel;
    private TextView manualUnlockLabel;
    private ImageButton applyButton;
    private ImageButton manualApplyButton;

    /**
     * Child indices of viewFlipper: the idle controls, the processing page shown while applyEffect
     * runs, and the playing page that holds the stop button.
     */
    private final int PAGE_IDLE = 0;
    private final int PAGE_PROCESSING = 1;
    private final int PAGE_PLAYING = 2;

    /**
     * Shared by the apply, preview and unlock controls on both the main sheet and the manual
     * dialog; handleClick tells them apart by view id.
     */
    private View.OnClickListener clickListener = view -> handleClick(view);

    /**
     * Stops any running preview first, then clears every preset highlight before marking the
     * chosen button at 17 dip, against the 14 dip that resetPresetButtons restores.
     */
    private View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopPlayback();
            resetPresetButtons();

            switch (view.getId()) {
                case R.id.eqBass:
                    bassButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    view.setSelected(true);
                    applyGains(bassGains);
                    break;
                case R.id.eqBassBoost:
                    view.setSelected(true);
                    bassBoostButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    applyGains(bassBoostGains);
                    break;
                // Only opens the manual dialog: band levels stay as they were, and no preset stays
                // highlighted because resetPresetButtons has already run.
                case R.id.eqCustom:
                    manualDialog.show();
                    break;
                case R.id.eqFlat:
                    flatButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    view.setSelected(true);
                    applyGains(flatGains);
                    break;
                case R.id.eqTreble:
                    trebleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    view.setSelected(true);
                    applyGains(trebleGains);
                    break;
                case R.id.eqTrebleBoost:
                    trebleBoostButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    view.setSelected(true);
                    applyGains(trebleBoostGains);
                    break;
            }
        }
    };

    /**
     * Needs at least five entries in gains. For example, bassBoostGains puts 6 in band 0, so
     * customBar1 gets progress 48, and bassGains puts -10 in band 1, which gives progress 32.
     */
    private void applyGains(int[] gains) {
        EffectParams.bandLevels[0] = gains[0];
        EffectParams.bandLevels[1] = gains[1];
        EffectParams.bandLevels[2] = gains[2];
        EffectParams.bandLevels[3] = gains[3];
        EffectParams.bandLevels[4] = gains[4];

        // Bar progress 42 corresponds to a band level of 0 dB.
        customBar1.setProgress(gains[0] + 42);
        customBar2.setProgress(gains[1] + 42);
        customBar3.setProgress(gains[2] + 42);
        customBar4.setProgress(gains[3] + 42);
        customBar5.setProgress(gains[4] + 42);
    }

    /**
     * Renders the current levels over the whole active file into a cache file and plays it once
     * the worker reports -1. Returns quietly when there is no context or no active file, and
     * unlike applyEffect it leaves the flipper page unchanged until playback starts.
     */
    private void generatePreview() {
        if (getContext() == null)
            return;
        WorkManager workManager = WorkManager.getInstance(getContext());

        Constraints constraints = new Constraints.Builder().build();
        Data.Builder inputData = new Data.Builder();

        File inputFile = FileRegistry.getActiveFile();
        if (inputFile == null)
            return;
        // The fixed name means each preview overwrites the previous one in the cache directory.
        File outFile = new File(getContext().getCacheDir() + File.separator + "enhancePreview.wav");

        long duration = AudioFileUtils.getDuration(inputFile);

        inputData.putString("key_output_path", outFile.getAbsolutePath());
        inputData.putString("key_input_path", inputFile.getAbsolutePath());
        inputData.putInt("key_filter_id", 1);
        // Apart from the output path, the preview flag is the only input that differs from the
        // request built in applyEffect.
        inputData.putBoolean("key_generate_preview", true);
        inputData.putInt("key_segment_start", 0);
        // The segment runs from 0 to the length returned by AudioFileUtils.getDuration, narrowed
        // to int by the cast.
        inputData.putInt("key_segment_end", (int)duration);

        WorkRequest request = new OneTimeWorkRequest.Builder(FilterProcessor.class)
                .setInputData(inputData.build())
                .setConstraints(constraints)
                .build();
        workManager.enqueue(request);
        // The observer is tied to the view lifecycle and runs on each WorkInfo update; every
        // preview click adds another observer for its own request.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(this.getViewLifecycleOwner(), workInfo -> this.onPreviewReady(outFile, workInfo));
    }

    /**
     * Here inputFile is the preview output file passed in from generatePreview.
     */
    private void onPreviewReady(File inputFile, WorkInfo workInfo) {
        if ((workInfo != null)
                && workInfo.getOutputData().getInt("key_worker_status", 0) == -1) {
            this.startPlayback(inputFile);
            // This replaces the completion listener that startPlayback installed. On natural
            // completion the player is released and the flipper returns to the idle page.
            if(this.player != null)
                this.player.setOnCompletionListener(mp -> this.onPlayerCompleted(mp) );
        }
    }

    /**
     * Dismisses the manual dialog first whatever was clicked, so the dialog's buttons and the
     * sheet's buttons behave alike. Apply enqueues the job and then stops any preview.
     */
    private void handleClick(View view) {
        if (manualDialog != null && manualDialog.isShowing())
            manualDialog.dismiss();

        switch (view.getId()) {
            case R.id.eqApply:
            case R.id.eqManualApply:
                applyEffect();
                stopPlayback();
                break;
            case R.id.eqPreview:
            case R.id.eqManualPreview:
                generatePreview();
                break;
            case R.id.eqUnlock:
            case R.id.eqManualUnlock:
                // requireActivity throws IllegalStateException if the fragment is not attached to
                // an activity.
                FragmentManager fragmentManager = this.requireActivity().getSupportFragmentManager();
                GoPremiumDialog.newInstance().show(fragmentManager, "GoPremium");
                break;
        }


    }

    /**
     * Ends the preview from the playing page's stop button; stopPlayback does nothing if the
     * player is already gone.
     */
    private void onStopPreviewClick(View view) {
        stopPlayback();
        viewFlipper.setDisplayedChild(PAGE_IDLE);
    }

    /**
     * Acts on the files only on the -1 status. An empty output file (length 0) keeps the input as
     * the edited file. Otherwise the output replaces it and the input is deleted. Work that ended
     * without it (failed or cancelled) returns to the idle page.
     */
    private void onEffectReady(File outFile, File inputFile, WorkInfo work) {
        if (work != null && work.getOutputData().getInt( "key_worker_status", 0) == -1) {
            dismiss();
            if (outFile.length() == 0) {
                FileRegistry.getInstance().editedFile = inputFile;
            } else {
                FileRegistry.getInstance().editedFile = outFile;
                FileRegistry.deleteFile(inputFile);
            }
            // Publishes the edited file through trackFileData of the activity-scoped view model,
            // so anything sharing that model sees the change.
            viewModel.trackFileData.setValue(FileRegistry.getInstance().editedFile);
            viewFlipper.setDisplayedChild(PAGE_IDLE);
        } else if (work != null && work.getState().isFinished()) {
            viewFlipper.setDisplayedChild(PAGE_IDLE);
        }
    }

    /**
     * Completion listener installed by onPreviewReady; it forwards to onPlaybackFinished.
     */
    private void onPlayerCompleted(MediaPlayer mp) {
        onPlaybackFinished(mp);
    }

    /**
     * Switches to the idle page before releasing and leaves player null, so the next preview
     * builds a new MediaPlayer.
     */
    private void onPlaybackFinished(MediaPlayer mp) {
        viewFlipper.setDisplayedChild(PAGE_IDLE);
        stopPlayback();
    }

    /**
     * Clears only the five preset Buttons; the custom entry is a ConstraintLayout with no
     * highlight to clear.
     */
    private void resetPresetButtons() {
        trebleBoostButton.setSelected(false);
        trebleBoostButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        trebleButton.setSelected(false);
        trebleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        bassBoostButton.setSelected(false);
        bassBoostButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        bassButton.setSelected(false);
        bassButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        flatButton.setSelected(false);
        flatButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    /**
     * Shows the processing page, then filters the whole active file into a new cache file. The
     * page stays until onEffectReady sees the -1 status or a finished state. Without a context it
     * returns before changing the page; without an active file it goes back to idle.
     */
    private void applyEffect() {
        if (getContext() == null) return;

        viewFlipper.setDisplayedChild(PAGE_PROCESSING);
        WorkManager workManager =  WorkManager.getInstance(getContext());
        Constraints constraints = new Constraints.Builder().build();
        Data.Builder dataBuilder = new Data.Builder();
        File inputFile = FileRegistry.getActiveFile();
        if(inputFile == null) {
            viewFlipper.setDisplayedChild(PAGE_IDLE);
            return;
        }

        long duration = AudioFileUtils.getDuration(inputFile);

        // The timestamped name gives each apply its own output file, because onEffectReady may
        // keep that file as the edited file, and a fixed name would be overwritten by a later run.
        File outFile = new File(getContext().getCacheDir()
                + File.separator
                + System.currentTimeMillis()
                + "_effect_temp_.wav");

        dataBuilder.putString("key_output_path", outFile.getAbsolutePath());
        dataBuilder.putString("key_input_path", inputFile.getAbsolutePath());
        dataBuilder.putInt("key_filter_id", 1);
        dataBuilder.putBoolean("key_generate_preview", false);
        dataBuilder.putInt("key_segment_start", 0);
        dataBuilder.putInt("key_segment_end", (int) duration);

        WorkRequest processor = new OneTimeWorkRequest.Builder(FilterProcessor.class)
                .setInputData(dataBuilder.build())
                .setConstraints(constraints)
                .build();
        workManager.enqueue(processor);
        // The lambda captures both files, so onEffectReady can keep one and delete the input.
        workManager.getWorkInfoByIdLiveData(processor.getId()).observe(this.getViewLifecycleOwner(), (workInfo) -> {
            this.onEffectReady(outFile, inputFile, workInfo);
        });
    }


    /**
     * Works as a toggle: if a preview is already playing, this call stops it and shows the idle
     * page instead. Otherwise it resumes an existing player or builds one from the file, with the
     * playing page shown.
     */
    private void startPlayback(File inputFile) {
        this.viewFlipper.setDisplayedChild(PAGE_PLAYING);
        if (player != null && player.isPlaying()) {
            this.onPlaybackFinished(player);
            // The early return skips setOnCompletionListener below, because onPlaybackFinished has
            // just set player to null.
            return;
        }
        // An existing player that is not playing starts again from its current position.
        if (player != null) {
            player.start();
        } else {
            this.player = new MediaPlayer();

            // The stream closes when the block ends, after prepare and start have run.
            try (FileInputStream fis = new FileInputStream(inputFile)) {
                // getFD() returns the underlying file descriptor for this object.
                player.setDataSource(fis.getFD());
                this.player.prepare();
                this.player.start();

            } catch (IOException e) {
                // On a read or prepare failure the half-built player is released and cleared, and
                // the return skips the listener below so no call is made on null.
                e.printStackTrace();
                this.player.release();
                this.player = null;
                this.viewFlipper.setDisplayedChild(PAGE_IDLE);
                return;
            }
        }
        // Natural completion resets the page and releases the player.
        player.setOnCompletionListener(mp -> onPlaybackFinished(mp) );
    }

    /**
     * Returns at once when player is null, so every stop path (preset click, apply, stop button,
     * completion, pause) can call it without checking first.
     */
    private void stopPlayback() {
        if(player == null) return;
        this.player.stop();
        this.player.release();
        player = null;
    }

    /**
     * Inflates the sheet with the activity's inflater and no parent, wires every listener and
     * builds the manual dialog each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bottomsheetView = this.requireActivity().getLayoutInflater().inflate(R.layout.bottomsheet_filter_eq, null);
        this.bassButton = bottomsheetView.findViewById(R.id.eqBass);
        this.bassBoostButton = bottomsheetView.findViewById(R.id.eqBassBoost);
        this.trebleButton = bottomsheetView.findViewById(R.id.eqTreble);
        this.trebleBoostButton = bottomsheetView.findViewById(R.id.eqTrebleBoost);
        this.flatButton = bottomsheetView.findViewById(R.id.eqFlat);
        this.customButton = bottomsheetView.findViewById(R.id.eqCustom);
        this.bassBoostButton.setOnClickListener(presetClickListener);
        this.bassButton.setOnClickListener(presetClickListener);
        this.trebleBoostButton.setOnClickListener(presetClickListener);
        this.trebleButton.setOnClickListener(presetClickListener);
        this.flatButton.setOnClickListener(presetClickListener);
        this.customButton.setOnClickListener(presetClickListener);
        this.viewFlipper = bottomsheetView.findViewById(R.id.bottomsheet_filter_eq);
        this.customBar1 = bottomsheetView.findViewById(R.id.customEQ1);
        this.customBar2 = bottomsheetView.findViewById(R.id.customEQ2);
        this.customBar3 = bottomsheetView.findViewById(R.id.customEQ3);
        this.customBar4 = bottomsheetView.findViewById(R.id.customEQ4);
        this.customBar5 = bottomsheetView.findViewById(R.id.customEQ5);

        // The main sheet's bars only display levels; users change levels through the manual
        // dialog's sliders.
        customBar1.setEnabled(false);
        customBar2.setEnabled(false);
        customBar3.setEnabled(false);
        customBar4.setEnabled(false);
        customBar5.setEnabled(false);

        bottomsheetView.findViewById(R.id.stop_preview).setOnClickListener(view -> onStopPreviewClick(view));
        this.applyButton = bottomsheetView.findViewById(R.id.eqApply);
        this.unlockLabel = bottomsheetView.findViewById(R.id.eqUnlock);

        // The dialog is only created here; presetClickListener shows it for the custom entry.
        this.manualDialog = new BottomSheetDialog(this.getActivity());
        View manualView = inflater.inflate(R.layout.filter_eq_manual, null);
        this.manualDialog.setContentView(manualView);

        manualView.findViewById(R.id.eqManualPreview).setOnClickListener(clickListener);
        this.manualApplyButton = manualView.findViewById(R.id.eqManualApply);
        this.manualUnlockLabel = manualView.findViewById(R.id.eqManualUnlock);
        this.bandSlider1 = manualView.findViewById(R.id.EQBar1);
        this.bandSlider2 = manualView.findViewById(R.id.EQBar2);
        this.bandSlider3 = manualView.findViewById(R.id.EQBar3);
        this.bandSlider4 = manualView.findViewById(R.id.EQBar4);
        this.bandSlider5 = manualView.findViewById(R.id.EQBar5);
        this.bandLabel1 = manualView.findViewById(R.id.tvEQSeletion1);
        this.bandLabel2 = manualView.findViewById(R.id.tvEQSeletion2);
        this.bandLabel3 = manualView.findViewById(R.id.tvEQSeletion3);
        this.bandLabel4 = manualView.findViewById(R.id.tvEQSeletion4);
        this.bandLabel5 = manualView.findViewById(R.id.tvEQSeletion5);

        // seekBarListener is a field initialized at construction, so it is already set here even
        // though it is declared further down.
        bandSlider1.setOnSeekBarChangeListener(seekBarListener);
        bandSlider2.setOnSeekBarChangeListener(seekBarListener);
        bandSlider3.setOnSeekBarChangeListener(seekBarListener);
        bandSlider4.setOnSeekBarChangeListener(seekBarListener);
        bandSlider5.setOnSeekBarChangeListener(seekBarListener);

        applyButton.setOnClickListener(clickListener);
        manualApplyButton.setOnClickListener(clickListener);
        unlockLabel.setOnClickListener(clickListener);
        manualUnlockLabel.setOnClickListener(clickListener);
        bottomsheetView.findViewById(R.id.eqPreview).setOnClickListener(clickListener);

        // Scoped to the activity, so this sheet shares one AudioEditViewModel with anything else
        // that asks the same activity.
        this.viewModel = new ViewModelProvider(this.getActivity()).get(AudioEditViewModel.class);
        // Always starts on the idle page, whatever the layout's default child is.
        viewFlipper.setDisplayedChild(PAGE_IDLE);

        return bottomsheetView;
    }

    /**
     * Stops and releases any preview when the sheet loses the foreground, so no audio keeps
     * playing behind it.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.stopPlayback();
    }

    /**
     * Rechecks access on every resume. With access the apply buttons show and the unlock labels
     * hide, otherwise the reverse, on both the sheet and the manual dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (VoiceOverStorage.hasPremiumAccess(getContext())) {
            this.manualUnlockLabel.setVisibility(View.GONE);
            this.unlockLabel.setVisibility(View.GONE);
            this.applyButton.setVisibility(View.VISIBLE);
            this.manualApplyButton.setVisibility(View.VISIBLE);
        } else {
            this.manualUnlockLabel.setVisibility(View.VISIBLE);
            this.unlockLabel.setVisibility(View.VISIBLE);
            this.applyButton.setVisibility(View.GONE);
            this.manualApplyButton.setVisibility(View.GONE);
        }
    }



    /**
     * Plain factory with no arguments; all state is set up in onCreateView.
     */
    public static FilterEqualizerSheet newInstance() {
        return new FilterEqualizerSheet();
    }


    /**
     * Acts only when fromUser is true and maps progress to a level by subtracting 42. Progress 50
     * gives 8 dB and the label "8 dB". Values above 80 become 79, which gives 37 dB, and values
     * below 0 become 0, which gives -42 dB.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser) {
                if (progress > 80)
                    progress = 79;
                if (progress < 0)
                    progress = 0;
                // Each slider writes its own band, then mirrors the value onto the matching
                // disabled bar on the main sheet and onto its label.
                switch (seekBar.getId()) {
                    case R.id.EQBar1:
                        EffectParams.bandLevels[0] = progress - 42;
                        customBar1.setProgress(progress);
                        bandLabel1.setText(String.format(Locale.US, "%d dB", EffectParams.bandLevels[0]));
                        break;
                    case R.id.EQBar2:
                        EffectParams.bandLevels[1] = progress - 42;
                        customBar2.setProgress(progress);
                        bandLabel2.setText(String.format(Locale.US, "%d dB", EffectParams.bandLevels[1]));
                        break;
                    case R.id.EQBar3:
                        EffectParams.bandLevels[2] = progress - 42;
                        customBar3.setProgress(progress);
                        bandLabel3.setText(String.format(Locale.US, "%d dB", EffectParams.bandLevels[2]));
                        break;
                    case R.id.EQBar4:
                        EffectParams.bandLevels[3] = progress - 42;
                        customBar4.setProgress(progress);
                        bandLabel4.setText(String.format(Locale.US, "%d dB", EffectParams.bandLevels[3]));
                        break;
                    case R.id.EQBar5:
                        EffectParams.bandLevels[4] = progress - 42;
                        customBar5.setProgress(progress);
                        bandLabel5.setText(String.format(Locale.US, "%d dB", EffectParams.bandLevels[4]));
                        break;
                }
            }
        }
        // Touch start and end need no handling, because levels are written as the progress
        // changes.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

}
