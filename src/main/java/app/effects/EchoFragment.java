package app.effects;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.worker.FilterProcessor;

import app.viewmodel.AudioEditViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import app.state.EffectParams;
import app.state.FileRegistry;
import app.audio.AudioFileUtils;

/**
 * Bottom sheet for configuring, previewing and applying the echo filter.
 */
public class EchoFragment extends BottomSheetDialogFragment
{

	// Player used to preview filters
	private MediaPlayer player;

	// Control variables
	private View.OnClickListener clickListener;
	private SeekBar.OnSeekBarChangeListener seekListener;
	private TextView beatsText;
	private TextView decayText;
	private TextView bpmText;
	private ViewFlipper flipper;
	private AudioEditViewModel viewModel;

	/***
	 * Default constructor that initializes all callbacks and listeners
	 * required for fragment
	 */
	public EchoFragment()
	{
		// initialize the button clicks
		clickListener = EchoFragment.this::onButtonClick;

		// SeekBar callback
		seekListener = new SeekBar.OnSeekBarChangeListener()
		{
			// handles progress changes
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

				// Update the selected parameter only if the change is manual
				if (fromUser)
				{
					// One listener serves all three bars, so the bar is told apart by its view id;
					// ids not listed here are ignored.
					switch (seekBar.getId())
					{
					case R.id.EchoDecayBar:
					{
						// retrieve value
						float level = (float) progress / 10;

						// Update UI
						decayText.setText(String.format(Locale.US, "%s", Float.toString(level)));

						// Stored in the static EffectParams.echoDecay, so it outlives this sheet;
						// progress 7 gives 0.7 and progress 0 gives 0.0.
						EffectParams.echoDecay = level;
						break;
					}
					case R.id.EchoBeatsBar:
					{

						// retrieve value
						float level = (float) (progress + 125) / 1000;

						// Update UI
						beatsText.setText(String.format(Locale.US, "%s", Float.toString(level)));

						// The offset keeps the value above zero: progress 0 gives 0.125 and
						// progress 375 gives 0.5, written to EffectParams.echoBeats.
						EffectParams.echoBeats = level;
						break;
					}
					case R.id.EchoBPMBar:
					{
						// retrieve value
						float level = progress + 60;

						// Update UI
						bpmText.setText(String.format(Locale.US, "%s", Float.toString(level)));

						// Progress is shifted by 60, so progress 0 stores 60.0 and progress 60
						// stores 120.0 in EffectParams.echoBpm.
						EffectParams.echoBpm = level;
						break;
					}
					}
				}

			}

			// Required by the listener interface; the start and end of a touch need no handling.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		};
	}

	// work manager callback to handle preview
	private void onPreviewReady(final File out, WorkInfo workInfo)
	{
		// stop if there is no report
		if (workInfo == null)
		{
			// The observer fires on every state change. Only a report whose key_worker_status is
			// -1 starts playback, and a missing status reads as 0.
			return;
		}

		// success
		if (workInfo.getOutputData().getInt("key_worker_status", 0) == -1)
		{
			// play preview
			playPreview(out);

			// playPreview leaves player null when it stopped a running preview instead of starting
			// one. This listener then replaces the one playPreview set, and both end in
			// stopPlayback.
			if (player != null)
			{
				player.setOnCompletionListener((mp) -> EchoFragment.this.onPreviewCompleted(mp));
			}
		}
	}

	/***
	 * Default callback
	 *
	 * @param view View that triggered the click
	 *             <p>
	 *             Handles apply, preview and stop button presses
	 */
	private void onButtonClick(View view)
	{

		// Shared by the apply, preview and stop buttons; any other id does nothing.
		switch (view.getId())
		{
		case R.id.stop_preview:
		{
			// if playing, stop it
			stopPlayback();
			break;
		}
		case R.id.echoPreview:
		{
			// Generate Preview
			startEchoPreview();
			break;
		}
		case R.id.echoApply:
		{
			//Apply filter
			applyEcho();

			// stop playback to remove any file locks
			stopPlayback();
			break;
		}
		}
	}

	/***
	 * handle apply finish
	 *
	 * @param workInfo report from the work manager
	 */
	private void onApplyFinished(final File out, final File original, WorkInfo workInfo)
	{
		// stop if there is no report
		if (workInfo == null)
		{
			return;
		}

		// Only a status of -1 finishes the apply. A missing status reads as 0 and leaves the sheet
		// open.
		if (workInfo.getOutputData().getInt("key_worker_status", 0) == -1)
		{
			// Close fragment
			dismiss();

			// keep the original if the worker produced an empty file
			if (out.length() == 0)
			{
				// An empty output is not used. The original stays the edited file and is not
				// deleted.
				FileRegistry.getInstance().editedFile = original;
			}
			else
			{
				// The registry points at the new file before the original is deleted.
				FileRegistry.getInstance().editedFile = out;

				// delete the previous file
				FileRegistry.deleteFile(original);
			}

			// notify observers of the edited file
			viewModel.trackFileData.postValue(FileRegistry.getInstance().editedFile);

			// back to button panel
			flipper.setDisplayedChild(0);
		}
		else if (workInfo.getState().isFinished())
		{
			// failed or cancelled: back to button panel
			flipper.setDisplayedChild(0);
		}
	}

	/***
	 * Enqueue worker to start applying effect to the file
	 */
	private void applyEcho()
	{
		// get context
		Context context = getContext();

		// return if anything is null
		if (context == null)
		{
			// Without a context no work is queued and the flipper is left unchanged.
			return;
		}

		// show message to end user
		flipper.setDisplayedChild(1);

		// get manager instance
		WorkManager workManager = WorkManager.getInstance(context);

		// job constraints
		Constraints constraints = new Constraints.Builder().build();

		// data for job
		Data.Builder builder = new Data.Builder();

		// retrieve active file
		File in = FileRegistry.getActiveFile();

		// return if null
		if (in == null)
		{
			flipper.setDisplayedChild(0);
			return;
		}

		// get output file
		File out = new File(context.getCacheDir() + File.separator + System.currentTimeMillis() + "_effect_temp_.wav");

		// get max sample
		long max = AudioFileUtils.getSampleCount(in);

		// load data
		builder.putString("key_output_path", out.getAbsolutePath());
		builder.putString("key_input_path", in.getAbsolutePath());
		// This sheet sends filter id 0 for both apply and preview. Only the preview flag and the
		// output path differ between the two requests.
		builder.putInt("key_filter_id", 0);
		builder.putBoolean("key_generate_preview", false);
		builder.putInt("key_segment_start", 0);
		// The sample count is narrowed to int, so counts above Integer.MAX_VALUE do not keep their
		// value. The segment covers the whole file from sample 0.
		builder.putInt("key_segment_end", (int) max);

		// build request
		OneTimeWorkRequest otwr = new OneTimeWorkRequest.Builder(FilterProcessor.class)
		.setInputData(builder.build())
		.setConstraints(constraints)
		.build();

		// enqueue job
		workManager.enqueue(otwr);

		// observe completion
		workManager.getWorkInfoByIdLiveData(otwr.getId()).observe(getViewLifecycleOwner(),
		workInfo -> EchoFragment.this.onApplyFinished(out, in, workInfo));
	}

	/***
	 * Generate an audio playback device
	 * and play the preview file in cache
	 */
	private void playPreview(File preview)
	{
		// show the preview panel
		flipper.setDisplayedChild(2);

		// A press while a preview is playing stops it rather than restarting it.
		if (player != null && player.isPlaying())
		{
			stopPlayback();
			return;
		}
		else if (player != null)
		{
			// A kept player resumes its already loaded source; the preview file is not reopened.
			player.start();
		}
		else
		{
			// A player is created only when none is held, which is the case after stopPlayback
			// released and cleared it.
			player = new MediaPlayer();

			// open input stream
			try (FileInputStream fileInputStream = new FileInputStream(preview))
			{
				// load Media source
				player.setDataSource(fileInputStream.getFD());

				// prepare and play
				player.prepare();
				player.start();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				player.release();
				player = null;
				flipper.setDisplayedChild(0);
				return;
			}
		}

		// stop playback when finished
		player.setOnCompletionListener(this::onPlaybackCompleted);
	}

	/***
	 * Stop any playing MediaPlayer
	 */
	private void stopPlayback()
	{
		// if null, return
		if (player == null)
		{
			// Calling with no player is allowed, so onDestroyView and apply can call this freely.
			// The early return also skips the flipper reset.
			return;
		}

		// else stop
		player.stop();

		// release resources
		player.release();
		// A released player cannot be reused; clearing the field makes playPreview build a new
		// one.
		player = null;

		// restore buttons
		flipper.setDisplayedChild(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// inflate view
		View main = requireActivity().getLayoutInflater().inflate(R.layout.bottomsheet_filter_echo, null);

		// bind handlers
		SeekBar decay = main.findViewById(R.id.EchoDecayBar);
		SeekBar beats = main.findViewById(R.id.EchoBeatsBar);
		SeekBar length = main.findViewById(R.id.EchoBPMBar);

		// bind text views
		decayText = main.findViewById(R.id.tvDecaySelection);
		beatsText = main.findViewById(R.id.tvEchoDelaySelection);
		bpmText = main.findViewById(R.id.tvBPMSelection);

		// bind flipper
		flipper = main.findViewById(R.id.bottomsheet_filter_flipper);

		// setup seek bars
		decay.setOnSeekBarChangeListener(seekListener);
		beats.setOnSeekBarChangeListener(seekListener);
		length.setOnSeekBarChangeListener(seekListener);

		// bind buttons
		main.findViewById(R.id.echoApply).setOnClickListener(clickListener);
		main.findViewById(R.id.echoPreview).setOnClickListener(clickListener);
		main.findViewById(R.id.stop_preview).setOnClickListener(clickListener);

		// bind data
		viewModel = new ViewModelProvider(requireActivity()).get(AudioEditViewModel.class);
		// The model is scoped to the activity and the observer to the view lifecycle, so updates
		// stop after onDestroyView.
		viewModel.trackFileData.observe(getViewLifecycleOwner(), this::onEffectFileChanged);

		return main;
	}

	/***
	 *
	 * @param file Callback to observe changes in input file
	 */
	private void onEffectFileChanged(File file)
	{

	}

	/***
	 * Start Preview
	 */
	private void startEchoPreview()
	{
		//return if any null
		Context c = getContext();

		// return if null
		if (c == null)
		{
			// Returns before touching the flipper when there is no context.
			return;
		}

		// Show message to user
		flipper.setDisplayedChild(2);

		// Schedule Preview
		// get manager instance
		WorkManager workManager = WorkManager.getInstance(getContext());

		// job constraints
		Constraints constraints = new Constraints.Builder().build();

		// data for job
		Data.Builder builder = new Data.Builder();

		// retrieve active file
		File in = FileRegistry.getActiveFile();

		if (in == null)
		{
			return;
		}

		// get max sample
		long max = AudioFileUtils.getSampleCount(in);

		// preview path
		File out = new File(c.getCacheDir() + File.separator + "enhancePreview.wav");

		// load data
		builder.putString("key_output_path", out.getAbsolutePath());
		builder.putString("key_input_path", in.getAbsolutePath());
		builder.putInt("key_filter_id", 0);
		// Preview output always goes to the same cache file, so each preview overwrites the last
		// one, unlike the timestamped apply output.
		builder.putBoolean("key_generate_preview", true);
		builder.putInt("key_segment_start", 0);
		builder.putInt("key_segment_end", (int) max);

		// build request
		OneTimeWorkRequest otwr = new OneTimeWorkRequest.Builder(FilterProcessor.class)
		.setInputData(builder.build())
		.setConstraints(constraints)
		.build();

		// enqueue job
		workManager.enqueue(otwr);

		// observe completion
		workManager.getWorkInfoByIdLiveData(otwr.getId()).observe(getViewLifecycleOwner(),
		workInfo -> this.onPreviewReady(out, workInfo));
	}

	// ensure that preview player is reset and
	// restores control for the buttons
	private void onPreviewCompleted(MediaPlayer mp)
	{
		stopPlayback();
	}

	/***
	 * Callback for playback completed
	 *
	 * @param mp required for delegate
	 */
	private void onPlaybackCompleted(MediaPlayer mp)
	{
		// stop playback, will cleanup and remove any locks
		stopPlayback();
	}

	/***
	 * Call to remove any resources
	 */
	@Override
	public void onDestroyView()
	{
		// call normal cleanup
		super.onDestroyView();

		// destroy any open player instance
		stopPlayback();
	}

	/**
	 * Fragments are recreated through the public no-argument constructor, so no arguments are
	 * passed here.
	 */
	public static EchoFragment newInstance()
	{
		return new EchoFragment();
	}
}
