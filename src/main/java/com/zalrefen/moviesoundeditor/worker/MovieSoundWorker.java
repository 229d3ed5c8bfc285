/*
 * Carries out one movie or audio operation from AudioEngine, chosen by an operation code, using
 * input and output paths from the work data. Codes 3 and 4 read the video at the fixed cache path
 * demuxed_video.mp4, which code 5 writes, so they rely on an earlier code-5 run having written it.
 * Code 6 reads its folder from the static AudioUtils.tempDir. Unknown codes do nothing and still
 * report success.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.audio.AudioUtils;
import engine.AudioEngine;

public class MovieSoundWorker extends Worker {

    public MovieSoundWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Result doWork() {
        String movieOutput = getInputData().getString("key_movie_output");
        String movieInput = getInputData().getString("key_movie_input");
        String audioInput = getInputData().getString("key_audio_input");
        // audio output is read but not used
        getInputData().getString("key_audio_output");
        String videoOutput = getInputData().getString("key_video_output");

        // demux outputs in the cache directory
        String videoPath = new File(getApplicationContext().getCacheDir(), "demuxed_video.mp4").getAbsolutePath();
        // Code 5 writes both fixed paths and overwrites any earlier demux; no other code uses the
        // audio path.
        String audioPath = new File(getApplicationContext().getCacheDir(), "demuxed_audio.wav").getAbsolutePath();

        // getting operation index from input data
        int op = getInputData().getInt("key_movie_audio_ops", -1);

        switch (op) {
            case 0:
                AudioEngine.getInstance().stripAudio(movieInput, movieOutput);
                break;

            case 1:
                AudioEngine.getInstance().extractVideo(movieInput, videoOutput);
                break;

            case 2:
                // Codes 2 and 3 take no audio path from the input data; only the movie or video
                // path and the movie output are passed.
                AudioEngine.getInstance().replaceAudio(movieInput, movieOutput);
                break;

            case 3:
                AudioEngine.getInstance().muxAudio(videoPath, movieOutput);
                break;

            case 4:
                AudioEngine.getInstance().mergeAudioVideo(videoPath, audioInput, movieOutput);
                break;

            case 5:
                AudioEngine.getInstance().demuxMovie(movieInput, audioPath, videoPath);
                break;

            case 6:
                String croppedDirPath = AudioUtils.tempDir.getAbsolutePath();
                AudioEngine.getInstance().overlayAudio(croppedDirPath, audioInput, movieOutput);
                break;
        }

        // Indicate whether the work finished successfully with the Result
        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
