package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrefen.moviesoundeditor.SPOperation;

import app.state.FileRegistry;

/**
 * Worker that mixes two complete tracks. Volumes and positions come from FileRegistry static fields
 * read when the work runs, so they must already be set.
 */
public class AudioFullMixer extends Worker {

    public AudioFullMixer(
            Context appContext,
            WorkerParameters params){
        super(appContext, params);
    }

    @Override
    public Result doWork(){
        // setting cache dir path
        String tempDirPath = getApplicationContext().getCacheDir().getAbsolutePath();

        // path to first track
        String firstPath = getInputData().getString("key_first_track");
        String secondPath = getInputData().getString("key_second_track");
        String outputPath = getInputData().getString("key_output_path");
        // Preview defaults to true here, but to false in the effect and filter workers.
        boolean isPreview = getInputData().getBoolean("key_generate_preview", true);

        // mixing both complete tracks
        SPOperation.AudioMixFull(firstPath, secondPath, outputPath, tempDirPath,
                FileRegistry.leftVolume, FileRegistry.rightVolume,
                FileRegistry.playPosition, FileRegistry.selectedPosition, isPreview);

        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
