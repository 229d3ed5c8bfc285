/*
 * A bottom sheet that lets the user pick a reverb preset or set values with sliders, then preview
 * or apply it to the active audio file. Preset buttons and sliders write the static EffectParams
 * fields. Preview and apply each enqueue a FilterProcessor work request over the whole file and
 * watch its WorkInfo. A ViewFlipper shows page 0 when idle, page 1 while apply runs and page 2
 * while a preview renders or plays. A finished apply swaps the edited file in FileRegistry and
 * publishes it through the activity-scoped view model.
 */
package app.effects;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.worker.FilterProcessor;

import app.viewmodel.AudioEditViewModel;

import app.state.EffectParams;
import app.state.FileRegistry;

import app.audio.AudioFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class ReverbSheetFragment extends BottomSheetDialogFragment {

    /**
     * Obtained from the activity scope in onCreateView; onApplyFinished sets the new edited file
     * on its trackFileData.
     */
    private AudioEditViewModel viewModel;
    /**
     * Page 0 is idle, page 1 is shown while apply runs and page 2 while a preview runs;
     * stopPlayback and each finished apply return it to 0.
     */
    private ViewFlipper flipper;

    /**
     * At most one player is held at a time; null means none is prepared. playFile creates it, and
     * stopPlayback stops, releases and nulls it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The eight preset buttons; the chosen one is marked selected and grown to 17sp, and
     * resetButtonStates returns all eight to 14sp and unselected.
     */
    private Button reverbB,reverbV1,reverbV2,reverbMr,reverbSrb,reverbC,reverbCh,reverbLr;
    /**
     * A second sheet holding the five sliders and its own apply and preview buttons, opened by the
     * reverbSRD button.
     */
    private BottomSheetDialog manualDialog;
    private SeekBar roomSizeSeekBar;
    private SeekBar wetSeekBar;
    private SeekBar drySeekBar;
    private SeekBar dampSeekBar;
    private SeekBar stereoSeekBar;
    /**
     * Found in the sheet's root layout and disabled in onCreateView, so they don't respond to
     * touch.
     */
    private SeekBar customRoomSizeSeekBar;
    private SeekBar customDampSeekBar;
    private SeekBar customStereoSeekBar;
    private SeekBar customDrySeekBar;
    /**
     * Routes the apply, preview and stop buttons of both sheets to onActionClick.
     */
    private View.OnClickListener manualClickListener = view ->
            ReverbSheetFragment.this.onActionClick(view);
    /**
     * Each click clears every preset highlight and stops playback (which also returns the flipper
     * to page 0) before the pressed preset is styled and its values written.
     */
    private final View.OnClickListener effectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ReverbSheetFragment.this.resetButtonStates();
            ReverbSheetFragment.this.stopPlayback();
            switch (view.getId()) {
                case R.id.reverbB:
                    ReverbSheetFragment.this.reverbB.setTextSize(1, 17.0f);
                    view.setSelected(true);
                    // Arguments run roomSize, wet, dry, damping, stereoWidth; for example reverbC
                    // below sets all five to 1.0.
                    ReverbSheetFragment.this.applyReverbParams(0.4f, 0.5f, 0.5f, 0.9f, 0.7f);
                    return;
                case R.id.reverbC:
                    ReverbSheetFragment.this.reverbC.setTextSize(1, 17.0f);
                    view.setSelected(true);
                    ReverbSheetFragment.this.applyReverbParams(1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
                    return;
                case R.id.reverbCH:
                    ReverbSheetFragment.this.reverbCh.setTextSize(1, 17.0f);
                    view.setSelected(true);
                    ReverbSheetFragment.this.applyReverbParams(0.9f, 0.6f, 1.0f, 0.7f, 0.1f);
                    return;
                case R.id.reverbLR:
                    ReverbSheetFragment.this.reverbLr.setTextSize(1, 17.0f);
                    view.setSelected(true);
                    ReverbSheetFragment.this.applyReverbParams(0.85f, 0.2f, 0.3f, 0.5f, 0.9f);
                    return;
                case R.id.reverbMR:
                    ReverbSheetFragment.this.reverbMr.setTextSize(1, 17.0f);
                    view.setSelected(true);
                    ReverbSheetFragment.this.applyReverbParams(0.75f, 0.1f, 0.1f, 0.5f, 0.7f);
                    return;
                case R.id.reverbSRB:
                    ReverbSheetFragment.this.reverbSrb.setTextSize(1, 17.0f);
                    view.setSelected(true);
                    ReverbSheetFragment.this.applyReverbParams(0.3f, 0.1f, 0.1f, 0.5f, 1.0f);
                    return;
                case R.id.reverbSRD:
                    // Opening the manual sheet writes no values and leaves no preset highlighted;
                    // the last preset's values stay until a slider is dragged.
                    ReverbSheetFragment.this.manualDialog.show();
                    return;
                case R.id.reverbV1:
                    view.setSelected(true);
                    ReverbSheetFragment.this.reverbV1.setTextSize(1, 17.0f);
                    ReverbSheetFragment.this.applyReverbParams(0.2f, 0.1f, 0.8f, 1.0f, 0.9f);
                    return;
                case R.id.reverbV2:
                    ReverbSheetFragment.this.reverbV2.setTextSize(1, 17.0f);
                    view.setSelected(true);
                    ReverbSheetFragment.this.applyReverbParams(0.5f, 0.1f, 0.5f, 0.0f, 0.7f);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Each label shows its slider's progress plus one as a whole number, set only while the user
     * drags.
     */
    private TextView wetLabel;
    private TextView dryLabel;
    private TextView dampLabel;
    private TextView stereoLabel;
    private TextView roomSizeLabel;

    /**
     * Renders the whole active file with the current EffectParams into the fixed cache file
     * enhancePreview.wav, so each preview overwrites the last, then plays it once the worker
     * reports success.
     */
    private void startPreview(){

        // WorkManager and the cache directory both need a context; without one nothing is started.
        if (getContext() == null) return;



        flipper.setDisplayedChild(2);

        WorkManager workManager = WorkManager.getInstance(getContext());

        // No constraints are set, so the work can run as soon as WorkManager schedules it.
        Constraints workConstraints = new Constraints
                .Builder()
                .build();

        Data.Builder dataBuilder = new Data.Builder();

        File inputFile = FileRegistry.getActiveFile();
        if (inputFile == null) return;
        // The segment runs from 0 to this duration, narrowed to int when put into the request.
        long duration = AudioFileUtils.getDuration(inputFile);

        File outputFile = new File(getContext().getCacheDir() + File.separator + "enhancePreview.wav");

        dataBuilder.putString("key_output_path", outputFile.getAbsolutePath());
        dataBuilder.putString("key_input_path", inputFile.getAbsolutePath());
        // startApply sends the same filter id and input keys; only the preview flag and the output
        // path differ.
        dataBuilder.putInt("key_filter_id", 4);
        dataBuilder.putBoolean("key_generate_preview", true);
        dataBuilder.putInt("key_segment_start", 0);
        dataBuilder.putInt("key_segment_end", (int) duration);

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest
                .Builder(FilterProcessor.class)
                .setInputData(dataBuilder.build())
                .setConstraints(workConstraints)
                .build();

        workManager.enqueue(oneTimeWorkRequest);

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed; it
        // gets every state change, and onPreviewReady acts only on the success status.
        workManager.getWorkInfoByIdLiveData(oneTimeWorkRequest.getId()).observe(this.getViewLifecycleOwner(),
                workInfo -> ReverbSheetFragment.this.onPreviewReady(outputFile,workInfo));

    }

    /**
     * Runs for each WorkInfo update; earlier states such as enqueued or running carry no -1 status
     * and are ignored.
     */
    private void onPreviewReady(File previewFile, WorkInfo workInfo) {

        // The worker reports -1 in its output once the file is written
        if (workInfo != null
                && workInfo.getOutputData().getInt("key_worker_status", 0) == -1) {

            // If a player is already playing, playFile stops it instead of starting the new
            // preview.
            playFile(previewFile);
            if (mediaPlayer != null) {
                // Replaces the listener playFile sets; both listeners end in stopPlayback.
                mediaPlayer.setOnCompletionListener(ReverbSheetFragment.this::onPreviewCompleted);
            }

        }
    }

    /**
     * The apply paths stop playback first so a preview isn't playing while the file is replaced.
     * The manual buttons dismiss their sheet before acting.
     */
    private void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.preview_stop:
                // Logged at error level under the tag "TAG".
                Log.e("TAG", "Stop preview");
                stopPlayback();
                return;
            case R.id.reverbApply:
                stopPlayback();
                startApply();
                return;
            case R.id.reverbPreview:
                startPreview();
                return;
            case R.id.reverb_manual_apply:
                manualDialog.dismiss();
                stopPlayback();
                startApply();
                return;
            case R.id.reverb_manual_preview:
                manualDialog.dismiss();
                startPreview();
                return;
            default:
        }
    }

    /**
     * Runs for each WorkInfo update; outputFile and inputFile are the files captured when the
     * request was enqueued.
     */
    private void onApplyFinished(File outputFile, File inputFile, WorkInfo workInfo) {

        // Only a status of -1 acts on the files. Work that ended without it (failed or cancelled)
        // returns the flipper to its idle page; a null WorkInfo changes nothing.
        if (workInfo != null && workInfo.getOutputData().getInt("key_worker_status", 0) == -1) {

            dismiss();

            // An empty result keeps the input as the edited file
            if (outputFile.length() == 0) {

                FileRegistry.getInstance().editedFile = inputFile;
            } else {

                FileRegistry.getInstance().editedFile = outputFile;
                // The new cache file becomes the edited file, and the old input is removed through
                // FileRegistry.
                FileRegistry.deleteFile(inputFile);
            }
            // setValue must run on the main thread; LiveData delivers this observer's updates
            // there.
            viewModel.trackFileData.setValue(FileRegistry.getInstance().editedFile);
            flipper.setDisplayedChild(0);
        } else if (workInfo != null && workInfo.getState().isFinished()) {
            flipper.setDisplayedChild(0);
        }

    }

    /**
     * Unit 1 in setTextSize is scaled pixels (sp), so 14 here and 17 in the click handler are sp
     * sizes.
     */
    private void resetButtonStates() {
        reverbSrb.setSelected(false);
        reverbSrb.setTextSize(1, 14.0f);

        reverbB.setSelected(false);
        reverbB.setTextSize(1, 14.0f);

        reverbV1.setSelected(false);
        reverbV1.setTextSize(1, 14.0f);

        reverbV2.setSelected(false);
        reverbV2.setTextSize(1, 14.0f);

        reverbMr.setSelected(false);
        reverbMr.setTextSize(1, 14.0f);

        reverbLr.setSelected(false);
        reverbLr.setTextSize(1, 14.0f);

        reverbC.setSelected(false);
        reverbC.setTextSize(1, 14.0f);

        reverbCh.setSelected(false);
        reverbCh.setTextSize(1, 14.0f);

    }

    /**
     * Renders the effect over the whole active file into a new cache file and, on success, makes
     * it the edited file.
     */
    private void startApply() {

        if (getContext() == null) return;

        // Page 1 stays up until the work finishes or no active file is found.
        flipper.setDisplayedChild(1);

        WorkManager workManager = WorkManager.getInstance(getContext());

        Constraints workConstraints = new Constraints
                .Builder()
                .build();

        Data.Builder dataBuilder = new Data.Builder();

        File inputFile = FileRegistry.getActiveFile();
        if (inputFile == null) {
            flipper.setDisplayedChild(0);
            return;
        }

        // The millisecond prefix gives each run its own file; for example a run at 1000 ms writes
        // 1000_effect_temp_.wav.
        File outputFile = new File(getContext().getCacheDir() + File.separator + System.currentTimeMillis() + "_effect_temp_.wav");

        long duration = AudioFileUtils.getDuration(inputFile);

        dataBuilder.putString("key_output_path", outputFile.getAbsolutePath());
        dataBuilder.putString("key_input_path", inputFile.getAbsolutePath());
        dataBuilder.putInt("key_filter_id", 4);
        dataBuilder.putBoolean("key_generate_preview", false);
        dataBuilder.putInt("key_segment_start", 0);
        dataBuilder.putInt("key_segment_end", (int) duration);

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest
                .Builder(FilterProcessor.class)
                .setInputData(dataBuilder.build())
                .setConstraints(workConstraints)
                .build();

        workManager.enqueue(oneTimeWorkRequest);

        workManager.getWorkInfoByIdLiveData(oneTimeWorkRequest.getId()).observe(this.getViewLifecycleOwner(),
                workInfo -> ReverbSheetFragment.this.onApplyFinished(outputFile,inputFile,workInfo));

    }

    /**
     * There are three cases: a playing player is stopped and nothing new starts; a held player
     * that isn't playing is started again; with no player, a new one is built from the file's
     * descriptor.
     */
    private void playFile(File previewFile) {
        MediaPlayer player = this.mediaPlayer;
        if (player != null && player.isPlaying()) {
            stopPlayback();
            return;
        } else if (player != null) {
            player.start();
        } else {
            MediaPlayer newPlayer = new MediaPlayer();
            this.mediaPlayer = newPlayer;
            // try-with-resources closes the stream after prepare; MediaPlayer allows the
            // descriptor to be closed once setDataSource returns.
            try (FileInputStream inputStream = new FileInputStream(previewFile)) {
                this.mediaPlayer.setDataSource(inputStream.getFD());
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
            } catch (IOException exception) {
                // The failed player is released and the field nulled so the next call builds a
                // fresh one; the flipper goes back to idle.
                exception.printStackTrace();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                flipper.setDisplayedChild(0);
                return;
            }
        }
        // Reached only by the start and create branches, not after a stop.
        this.mediaPlayer.setOnCompletionListener(ReverbSheetFragment.this::onPlaybackCompleted);
    }


    /**
     * Resets the flipper to page 0 even when no player exists, which is why preset clicks and
     * apply call it to leave the preview page.
     */
    private void stopPlayback() {

        this.flipper.setDisplayedChild(0);

        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }

        // Nulling the field after release makes the next playFile build a new player instead of
        // reusing a released one.
        mediaPlayer.stop();
        this.mediaPlayer.release();

        this.mediaPlayer = null;
    }

    /**
     * Releases the player so audio doesn't keep playing while the sheet is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    /**
     * For example, reverbB sets roomSize 0.4, wet 0.5, dry 0.5, damping 0.9 and stereoWidth
     * 0.7. Presets and the manual sliders write the same static fields,
     * so whichever ran last decides the values.
     */
    private void applyReverbParams(float roomSize, float wet, float dry, float damping, float stereoWidth) {
        // The work requests in this class carry no reverb values, and these static fields are
        // where this class stores them.
        EffectParams.roomSize = roomSize;
        EffectParams.damping = damping;
        EffectParams.wet = wet;
        EffectParams.dry = dry;
        EffectParams.stereoWidth = stereoWidth;
    }

    /**
     * Creates the fragment without an arguments bundle.
     */
    public static ReverbSheetFragment newInstance() {
        return new ReverbSheetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Inflated with the activity's inflater and a null parent, so no parent layout params are
        // applied.
        View rootView = requireActivity().getLayoutInflater().inflate(R.layout.bottomsheet_filter_reverb, null);

        flipper = rootView.findViewById(R.id.bottomsheet_filter_reverb_flipper);

        reverbV1 = rootView.findViewById(R.id.reverbV1);

        reverbV2 = rootView.findViewById(R.id.reverbV2);

        reverbB = rootView.findViewById(R.id.reverbB);

        reverbSrb = rootView.findViewById(R.id.reverbSRB);

        reverbMr = rootView.findViewById(R.id.reverbMR);

        reverbLr = rootView.findViewById(R.id.reverbLR);

        reverbCh = rootView.findViewById(R.id.reverbCH);

        reverbC = rootView.findViewById(R.id.reverbC);

        reverbV1.setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        reverbV2.setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        reverbSrb.setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        reverbB.setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        rootView.findViewById(R.id.reverbSRD).
                setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        reverbMr.setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        reverbLr.setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        reverbCh.setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        reverbC.setOnClickListener(ReverbSheetFragment.this.effectClickListener);

        // A new manual sheet is built each time the view is created, using the activity as its
        // context.
        manualDialog = new BottomSheetDialog(requireActivity());
        View manualView = layoutInflater.inflate(R.layout.filter_reverb_manual, null);
        manualDialog.setContentView(manualView);

        roomSizeSeekBar = manualView.findViewById(R.id.sbReverbRoomSize);
        wetSeekBar = manualView.findViewById(R.id.sbReverbWet);
        drySeekBar = manualView.findViewById(R.id.sbReverbDry);
        dampSeekBar = manualView.findViewById(R.id.sbReverbDamp);
        stereoSeekBar = manualView.findViewById(R.id.sbReverbStereo);

        roomSizeLabel = manualView.findViewById(R.id.tvReverbRoomSize);
        wetLabel = manualView.findViewById(R.id.tvReverbWet);
        dryLabel = manualView.findViewById(R.id.tvReverbDry);
        dampLabel = manualView.findViewById(R.id.tvReverbDamp);
        stereoLabel = manualView.findViewById(R.id.tvReverbStereo);

        customRoomSizeSeekBar = rootView.findViewById(R.id.customeReverbRoomSize);
        customDrySeekBar = rootView.findViewById(R.id.customeReverbDry);
        customDampSeekBar = rootView.findViewById(R.id.customReverbDamp);
        customStereoSeekBar = rootView.findViewById(R.id.customReverbStereo);

        manualView.findViewById(R.id.reverb_manual_apply).setOnClickListener(manualClickListener);
        manualView.findViewById(R.id.reverb_manual_preview).setOnClickListener(manualClickListener);
        rootView.findViewById(R.id.preview_stop).setOnClickListener(manualClickListener);
        rootView.findViewById(R.id.reverbPreview).setOnClickListener(manualClickListener);
        rootView.findViewById(R.id.reverbApply).setOnClickListener(manualClickListener);


        customRoomSizeSeekBar.setEnabled(false);
        customDrySeekBar.setEnabled(false);
        customDampSeekBar.setEnabled(false);
        customStereoSeekBar.setEnabled(false);


        // One listener serves all five sliders and picks the target field by view id.
        SeekBar.OnSeekBarChangeListener seekBarListener =
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Only user drags change values; programmatic progress changes are
                        // ignored.
                        if (fromUser) {
                            // Progress is shifted by one so no slider gives zero; for example
                            // progress 0 gives value 1 and 0.1, and progress 9 gives value 10 and
                            // 1.0.
                            int value = progress + 1;

                            float val = value / 10.0f;

                            switch (seekBar.getId()) {
                                case R.id.sbReverbDry:
                                    EffectParams.dry = val;
                                    dryLabel.setText(String.format(Locale.US, "%d", value));
                                    break;
                                case R.id.sbReverbDamp:
                                    EffectParams.damping = val;
                                    dampLabel.setText(String.format(Locale.US,"%d", value));
                                    break;
                                case R.id.sbReverbRoomSize:
                                    EffectParams.roomSize = val;

                                    roomSizeLabel.setText(String.format(Locale.US,"%d", value));
                                    break;
                                case R.id.sbReverbStereo:
                                    EffectParams.stereoWidth = val;

                                    stereoLabel.setText(String.format(Locale.US,"%d", value));
                                    break;
                                // Every case ends in break, so placing default before the wet case
                                // does not change which case matches.
                                default:
                                    break;
                                case R.id.sbReverbWet:
                                    EffectParams.wet = val;
                                    wetLabel.setText(String.format(Locale.US,"%d", value));
                                    break;
                                }

                        }
                    }


                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };

        roomSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        wetSeekBar.setOnSeekBarChangeListener(seekBarListener);
        drySeekBar.setOnSeekBarChangeListener(seekBarListener);
        dampSeekBar.setOnSeekBarChangeListener(seekBarListener);
        stereoSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // The view model is scoped to the activity, so it is shared with whatever else obtains it from
        // there.
        ViewModelProvider provider = new ViewModelProvider(this.requireActivity());
        viewModel = provider.get(AudioEditViewModel.class);

        // The sheet opens on the idle page.
        flipper.setDisplayedChild(0);

        return rootView;
    }
    /**
     * Both completion handlers release the player when playback reaches its end.
     */
    private void onPreviewCompleted(MediaPlayer ignored ) {
        ReverbSheetFragment.this.stopPlayback();
    }
    private void onPlaybackCompleted(MediaPlayer ignored) {
        ReverbSheetFragment.this.stopPlayback();
    }
}
