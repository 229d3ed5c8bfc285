/*
 * Applies one of ten voice effects (ids 0 to 9) to a segment of an audio file through SPOperation,
 * and returns the path of the file it wrote. When the caller gives no output path, the result goes
 * into the app cache, either to a fixed preview file or to a new timestamped file. Effects 2, 5
 * and 6 also receive a private "score" directory alongside the cache directory. Any other id runs
 * no effect yet still reports success with the chosen path.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrefen.moviesoundeditor.SPOperation;

import java.io.File;

public class AudioEffectProcessor extends Worker {

    public AudioEffectProcessor(Context appContext, WorkerParameters params){
        super(appContext, params);
    }

    @Override
    public Result doWork(){

        // input path
        String input = getInputData().getString("key_input_path");
        // output path
        String output = getInputData().getString("key_output_path");
        // segment we want to edit
        int start = getInputData().getInt("key_segment_start", 0);
        // If the caller omits the end, 900000 is used; an explicit -1 is passed through unchanged.
        int end = getInputData().getInt("key_segment_end", 900000);
        // preview mode
        boolean isPreview = getInputData().getBoolean("key_generate_preview", false);
        // getting operation index
        int idx = getInputData().getInt("key_effect_id", 0);

        // cache and score directories passed to the effects
        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        // getDir creates the private "score" directory when it does not exist yet, so the effects
        // that take it get an existing folder path.
        String scoreDir = getApplicationContext().getDir("score", Context.MODE_PRIVATE).getAbsolutePath();

        // no output path given: write the result to a file in the cache directory
        if(output == null){
            // Preview runs reuse one fixed name, so each new preview replaces the last one; other
            // runs get the current millisecond time as a prefix, so a time value of 12345 would
            // give 12345_effect_temp_.wav and earlier results are kept.
            File file;    // general file object

            // checking preview
            if(isPreview){
                // preview mode is on
                file = new File(getApplicationContext().getCacheDir() + File.separator
                        + "effect_preview.wav");

            }else{
                // preview mode is off
                file = new File(getApplicationContext().getCacheDir() + File.separator
                        + System.currentTimeMillis() + "_effect_temp_.wav");
            }

            // getting absolute path
            output = file.getAbsolutePath();
        }

        switch(idx){
            case 0:
                SPOperation.AudioEffectChipmunk(input, output, cacheDir, start, end, isPreview);
                break;

            case 1:
                SPOperation.AudioEffectRobot(input, output, cacheDir, start, end, isPreview);
                break;

            case 2:
                SPOperation.AudioEffectGhost(input, output, cacheDir, scoreDir,
                        start, end, isPreview);
                break;

            case 3:
                SPOperation.AudioEffectChorus(input, output, cacheDir, start, end, isPreview);
                break;

            case 4:
                SPOperation.AudioEffectSecret(input, output, cacheDir, start, end, isPreview);
                break;

            case 5:
                SPOperation.AudioEffectRadio(input, output, cacheDir, scoreDir,
                        start, end, isPreview);
                break;

            case 6:
                SPOperation.AudioEffectBatman(input, output, cacheDir, scoreDir,
                        start, end, isPreview);
                break;

            case 7:
                SPOperation.AudioEffectMartian(input, output, cacheDir, start, end, isPreview);
                break;

            case 8:
                SPOperation.AudioEffectMale(input, output, cacheDir, start, end, isPreview);
                break;

            case 9:
                SPOperation.AudioEffectFemale(input, output, cacheDir, start, end, isPreview);
                break;
        }

        // The output path is returned because it may have been chosen here rather than by the
        // caller.
        return Result.success(new Data.Builder()
                .putString("key_output_path", output)
                .putInt("key_worker_status", -1).build());
    }
}
