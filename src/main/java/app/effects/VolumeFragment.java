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
 * Bottom sheet for adjusting, previewing and applying the gain filter.
 */
public class VolumeFragment extends BottomSheetDialogFragment
{

	// Player used to preview filters
	private MediaPlayer player;

	// preview control
	private boolean previewReady;

	// handler for pushButtons
	private View.OnClickListener clickListener;

	// Control variables
	private TextView gainText;
	private SeekBar gainBar;
	private ViewFlipper flipper;
	private AudioEditViewModel viewModel;

	/***
	 * Default constructor, setup handlers for
	 * button callbacks
	 */
	public VolumeFragment()
	{
		// Built once and shared by all three buttons in onCreateView.
		clickListener = this::onButtonClick;
	}

	/***
	 * Store the completed preview file in cache and
	 * play it
	 *
	 * @param out      file generated from worker
	 * @param workInfo report from work manager
	 */
	private void onPreviewReady(final File out, WorkInfo workInfo)
	{
		// stop if there is no report
		if (workInfo == null)
		{
			return;
		}

		// successful result from callback
		if (workInfo.getOutputData().getInt("key_worker_status", 0) == -1)
		{
			// play preview
			playPreview(out);

			// playPreview leaves player null after stopping a running preview or when previewReady
			// is false. Otherwise this listener replaces the one playPreview set.
			if (player != null)
			{
				// ensure proper cleanup when finished
				player.setOnCompletionListener((mp) -> this.onPreviewCompleted(mp));
			}
		}
	}

	/***
	 * @param view View that raised the callback
	 *
	 * handle apply, preview and stop press
	 */
	private void onButtonClick(View view)
	{
		switch (view.getId())
		{
		case R.id.stop_preview:
		{
			// abort playback
			stopPlayback();
			break;
		}
		// previewReady is set after the request is queued but before any worker result can reach
		// the main thread, so onPreviewReady sees it true. Nothing here clears it again.
		case R.id.gainPreview:
		{

			// generate preview
			generatePreview();

			// set flag for playPreview to take off
			previewReady = true;
			break;
		}
		case R.id.gainApply:
		{

			// abort playback
			stopPlayback();

			// trigger work manager to take over
			applyGain();
			break;
		}
		}
	}

	/***
	 * @param workInfo report from WorkManager
	 *                 <p>
	 *                 Handle apply finish
	 */
	private void onApplyFinished(final File out, final File original, WorkInfo workInfo)
	{

		// stop if there is no report
		if (workInfo == null)
		{
			// Null reports, and reports whose status is not -1, leave the sheet open; a missing
			// status reads as 0.
			return;
		}

		// successful result from work manager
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

				// The registry is updated before the original is deleted.
				FileRegistry.getInstance().editedFile = out;

				// delete the previous file
				FileRegistry.deleteFile(original);
			}

			// restore UI
			flipper.setDisplayedChild(0);

			// notify observers of the edited file
			viewModel.trackFileData.postValue(FileRegistry.getInstance().editedFile);
		}
		else if (workInfo.getState().isFinished())
		{
			// failed or cancelled: restore the buttons
			flipper.setDisplayedChild(0);
		}
	}

	/***
	 * Start the work manager to apply changes to the file
	 * selected for editing
	 */
	private void applyGain()
	{
		// get context
		Context context = getContext();

		// return if anything is null
		if (context == null)
		{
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

		// get max sample
		long max = AudioFileUtils.getSampleCount(in);

		// get output file
		File out = new File(context.getCacheDir() + File.separator + System.currentTimeMillis() + "_effect_temp_.wav");

		// load data
		builder.putString("key_output_path", out.getAbsolutePath());
		builder.putString("key_input_path", in.getAbsolutePath());
		// This sheet sends filter id 3 for both apply and preview.
		builder.putInt("key_filter_id", 3);
		builder.putBoolean("key_generate_preview", false);
		builder.putInt("key_segment_start", 0);
		// Narrowed to int, so sample counts above Integer.MAX_VALUE do not keep their value. The
		// segment covers the whole file from sample 0.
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
		workInfo -> this.onApplyFinished(out, in, workInfo));
	}

	/***
	 * @param preview file used to play the gain adjusted data
	 */
	private void playPreview(File preview)
	{
		// return if not ready
		if (!previewReady)
		{
			// Until the first preview press nothing plays, even if a preview file already exists.
			return;
		}

		// A press while a preview is playing stops it rather than restarting it.
		if (player != null && player.isPlaying())
		{
			stopPlayback();
			return;
		}
		else if (player != null)
		{
			// An existing player resumes its loaded source without reopening the preview file.
			player.start();
		}
		else
		{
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
		player.setOnCompletionListener((mp) -> this.onPlaybackCompleted(mp));
	}

	/***
	 * Stop playback
	 */
	private void stopPlayback()
	{
		// set flipper back to original button section
		flipper.setDisplayedChild(0);

		// if null, return
		if (player == null)
		{
			// The flipper is reset before this check, so stop restores the buttons even when
			// nothing is playing.
			return;
		}

		player.stop();
		player.release();
		// Clearing the released player makes the next preview build a new one.
		player = null;
	}

	/***
	 * Generate a preview for gain adjustment
	 */
	private void generatePreview()
	{
		// if any is null, return
		Context context = getContext();

		// return if null
		if (context == null)
		{
			return;
		}

		// show message to end user
		flipper.setDisplayedChild(2);

		// retrieve manager instance
		WorkManager workManager = WorkManager.getInstance(context);

		// job constraints
		Constraints constraints = new Constraints.Builder().build();

		// data for job
		Data.Builder builder = new Data.Builder();

		// get input file
		File in = FileRegistry.getActiveFile();

		// return if null
		if (in == null)
		{
			return;
		}

		// get max sample
		long max = AudioFileUtils.getSampleCount(in);

		// define out file target
		File out = new File(context.getCacheDir() + File.separator + "enhancePreview.wav");

		// load data
		builder.putString("key_output_path", out.getAbsolutePath());
		builder.putString("key_input_path", in.getAbsolutePath());
		builder.putInt("key_filter_id", 3);
		// The preview always writes the same cache file and overwrites the previous one; apply
		// uses a timestamped name.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// inflate view
		View main = requireActivity().getLayoutInflater().inflate(R.layout.bottomsheet_filter_volume, null);

		// bind flipper
		flipper = main.findViewById(R.id.bottomsheet_filter_flipper);

		// bind gain controls
		gainText = main.findViewById(R.id.tvGainSelection);
		gainBar = main.findViewById(R.id.GainEffectBar);

		// handle selection
		gainBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Update the selected parameter only if the change is manual
				if (fromUser)
				{
					// Progress 0 is ignored: the label and EffectParams.volumeLevel keep their last
					// value, so the lowest gain stored is 1.
					if (progress > 0)
					{
						// update ui
						gainText.setText(String.format(Locale.US, "%d", progress));

						// The raw progress is stored, so progress 12 stores 12.
						EffectParams.volumeLevel = progress;
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		// ensure buttons are restored
		flipper.setDisplayedChild(0);

		// push button
		main.findViewById(R.id.gainPreview).setOnClickListener(clickListener);
		main.findViewById(R.id.gainApply).setOnClickListener(clickListener);
		main.findViewById(R.id.stop_preview).setOnClickListener(clickListener);

		// bind data
		viewModel = new ViewModelProvider(requireActivity()).get(AudioEditViewModel.class);

		// No trackFileData observer is registered here; this sheet only posts to the model from
		// onApplyFinished.
		return main;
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
	 * Cleanup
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
	 * Uses the public no-argument constructor that fragment recreation also relies on.
	 */
	public static VolumeFragment newInstance()
	{
		return new VolumeFragment();
	}
}
