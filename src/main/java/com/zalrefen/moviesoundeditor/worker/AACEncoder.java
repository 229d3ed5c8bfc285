package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import engine.AudioEngine;

/**
 * Worker that encodes a WAV file to AAC through AudioEngine. It fails only when the input or
 * output path is missing; otherwise it reports success with status -1.
 */
public class AACEncoder extends Worker {

    public AACEncoder(Context context, WorkerParameters params){
        super(context, params);
    }

    @Override
    public Result doWork(){
        // path to wav file, which we want to encode
        String wavPath = getInputData().getString("key_input_path");
        // path to output aac file
        String aacPath = getInputData().getString("key_output_path");

        // checking input & output paths are available or not
        if (wavPath != null && aacPath != null) {
            AudioEngine.getInstance().encodeAac(wavPath, aacPath);
            return Result.success(new Data.Builder()
                    .putInt("key_worker_status", -1).build());
        } else {
            // missing input/output path
            return Result.failure();
        }
    }
}
