/*
 * Builds a movie from a folder of slides: AudioEngine gets the folder, the output movie path and a
 * list file path in the cache, and the worker then reports success. The list file has the fixed
 * name slides_input.txt, so every run reuses the same cache path.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import engine.AudioEngine;

public class SlideShowMovieEncoder extends Worker {
    public SlideShowMovieEncoder(Context context, WorkerParameters params){
        super(context, params);
    }

    @Override
    public Result doWork(){
        // getting input folder path
        String folderPath = getInputData().getString("key_input_path");
        // getting output movie path
        String moviePath = getInputData().getString("key_output_path");

        // creating cache slide file path
        String slidePath = new File(getApplicationContext().getCacheDir(), "slides_input.txt").getAbsolutePath();

        // encode slides
        AudioEngine.getInstance().encodeSlideshow(slidePath, folderPath, moviePath);

        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
