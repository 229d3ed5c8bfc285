/*
 * Reads a source path, a destination path and a start/end pair from the work input, and hands them
 * to the cut or trim routine chosen by the operation code (0 cuts, 1 trims). Success is reported
 * for every code, including one that matches neither case and so writes nothing.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrefen.moviesoundeditor.SPOperation;

public class AudioEditorFileEdit extends Worker {

    public AudioEditorFileEdit(
            Context appContext,
            WorkerParameters params){
        super(appContext, params);
    }

    // variable
    String inputPath, outputPath;
    int point1, point2;

    @Override
    public Result doWork(){
        inputPath = getInputData().getString("key_input_path");
        outputPath = getInputData().getString("key_output_path");
        point1 = getInputData().getInt("key_segment_start", 0);
        // A missing end arrives as -1 and is passed on unchanged; unlike the filter worker, no
        // substitute end is chosen here.
        point2 = getInputData().getInt("key_segment_end", -1);

        // getting operation type
        int op = getInputData().getInt("key_file_edit_feat", -1);

        switch(op){
            case 0:
                // cut audio
                SPOperation.cutAudio(inputPath, outputPath, point1, point2);
                break;

            case 1:
                // trim audio
                SPOperation.trimAudio(inputPath, outputPath, point1, point2);
                break;
        }

        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
