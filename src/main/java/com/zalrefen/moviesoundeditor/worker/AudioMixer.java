package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrefen.moviesoundeditor.SPOperation;

import app.state.FileRegistry;

/**
 * Worker that mixes an input track with a background track. Volumes and positions come from
 * FileRegistry static fields read when the work runs.
 */
public class AudioMixer extends Worker {

    public AudioMixer(Context appContext, WorkerParameters params){
        super(appContext, params);
    }

    @Override
    public Result doWork(){
        // setting cache dir path
        String tempDirPath = getApplicationContext().getCacheDir().getAbsolutePath();

        // input file path
        String inputPath = getInputData().getString("key_input_path");
        String backgroundPath = getInputData().getString("key_background_path");
        String outputPath = getInputData().getString("key_output_path");

        // which type of audio mixing is needed
        int mixerType = getInputData().getInt("key_audio_mixer_type", 0);

        // segment start, also the position used when mixing at a point
        int start = getInputData().getInt("key_segment_start", 0);
        // Only the segment mode (type 1) uses end; it is -1 when not given.
        int end = getInputData().getInt("key_segment_end", -1);

        // preview
        boolean isPreview = getInputData().getBoolean("key_generate_preview", true);

        // Type 0 mixes full tracks, 1 mixes from start to end, and 2 mixes from start. Other
        // values do nothing and still report success.
        switch(mixerType){
            case 0:
                // mixing two complete audio file
                SPOperation.AudioMixFull(inputPath, backgroundPath, outputPath, tempDirPath,
                        FileRegistry.leftVolume, FileRegistry.rightVolume,
                        FileRegistry.playPosition, FileRegistry.selectedPosition, isPreview);
                break;

            case 1:
                // mixing from specific start to end position
                SPOperation.AudioMixSegment(inputPath, backgroundPath, outputPath, tempDirPath,
                        FileRegistry.leftVolume, FileRegistry.rightVolume,
                        FileRegistry.playPosition, FileRegistry.selectedPosition, start, end, isPreview);
                break;

            case 2:
                // mixing one audio with another audio from particular position
                SPOperation.AudioMixAt(inputPath, backgroundPath, outputPath, tempDirPath,
                        FileRegistry.leftVolume, FileRegistry.rightVolume,
                        FileRegistry.playPosition, FileRegistry.selectedPosition, start, isPreview);
                break;
        }

        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
