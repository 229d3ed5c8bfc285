/*
 * Runs one audio filter, chosen by an id, over a file or a segment of it. Each filter's settings
 * come from static EffectParams fields read at the moment the work runs, so those fields must be
 * set before then. As in the effect worker, a missing output path is replaced by a cache file, and
 * the path used is returned. An id without a case writes nothing but still reports success.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrefen.moviesoundeditor.SPOperation;

import java.io.File;

import app.state.EffectParams;

public class FilterProcessor extends Worker {

    public FilterProcessor(Context appContext, WorkerParameters params){
        super(appContext, params);
    }

    @Override
    public Result doWork(){
        // setting input & output path
        // input file path
        String input = getInputData().getString("key_input_path");
        // output file path
        String output = getInputData().getString("key_output_path");

        int start = getInputData().getInt("key_segment_start", 0);
        int end = getInputData().getInt("key_segment_end", -1);

        // getting information about preview mode
        boolean isPreview = getInputData().getBoolean("key_generate_preview", false);

        // getting operation type
        int idx = getInputData().getInt("key_filter_id", 2);

        // A missing end, read as -1, is replaced by 900000, the same default end the effect worker
        // uses; an explicit -1 gets the same substitution.
        if(end == -1){
            end = 900000;
        }

        // no output path given: write the result to a file in the cache directory
        if(output == null){
            File file;
            // Preview output always goes to enhancePreview.wav, which overwrites the previous
            // preview; other runs get a millisecond-prefixed name, so runs made in different
            // milliseconds each get their own file.
            if(isPreview){
                // preview mode is on
                file = new File(getApplicationContext().getCacheDir() + File.separator
                        + "enhancePreview.wav");
            }else{
                // preview mode is off
                file = new File(getApplicationContext().getCacheDir() + File.separator
                        + System.currentTimeMillis() + "_effect_temp_.wav");
            }
            output = file.getAbsolutePath();
        }

        // When the input holds no id, the default of 2 selects the auto-tune case.
        switch(idx){
            case 2:
                SPOperation.FilterAutoTune(input, output, start, end,
                        EffectParams.bandIndex, isPreview);
                break;

            case 0:
                SPOperation.FilterEcho(input, output, start, end, EffectParams.echoBpm,
                        EffectParams.echoBeats, EffectParams.echoDecay, isPreview);
                break;

            case 1:
                SPOperation.FilterEQ(input, output, start, end, EffectParams.bandLevels, isPreview);
                break;

            case 3:
                float gain;
                // volumeLevel is scaled down by 10, for example 15 gives a gain of 1.5 and 0 gives
                // 0.
                if(EffectParams.volumeLevel != 0){
                    // The cast comes before the division so the result keeps its fraction:
                    // volumeLevel 7 gives 0.7, whereas 7 / 10 in int arithmetic would give 0.
                    gain = (float)EffectParams.volumeLevel / 10;
                }else{
                    gain = 0;
                }
                SPOperation.FilterGain(input, output, start, end, gain, isPreview);
                break;

            case 11:
                // Id 11 runs the gain filter with the gain fixed at 0, whatever volumeLevel holds.
                SPOperation.FilterGain(input, output, start, end, 0, isPreview);
                break;

            case 4:
                SPOperation.FilterReverb(input, output, start, end, EffectParams.roomSize,
                        EffectParams.wet, EffectParams.dry, EffectParams.damping,
                        EffectParams.stereoWidth, isPreview);
                break;

            case 5:
                // Pitch shifting takes its amount from EffectParams.echoDelay, so changing that
                // field also changes this filter.
                SPOperation.FilterPitchShifting(input, output, start, end, EffectParams.echoDelay,
                        isPreview);
                break;

            case 6:
                SPOperation.FilterFlanger(input, output, start, end, EffectParams.depth,
                        EffectParams.rate, EffectParams.noiseFloor, isPreview);
                break;

            case 7:
                SPOperation.FilterTimeStretch(input, output, start, end, EffectParams.tempo,
                        isPreview);
                break;

            case 8:
                // Compressor and limiter receive no start or end, so the segment read above does
                // not limit them.
                SPOperation.FilterCompressor(input, output, EffectParams.offsetX,
                        EffectParams.offsetY, EffectParams.scale, EffectParams.smoothing,
                        EffectParams.intensity, EffectParams.bassBoost, isPreview);
                break;

            case 9:
                SPOperation.FilterLimiter(input, output, EffectParams.midBoost, EffectParams.trebleBoost,
                        EffectParams.mixLevel, isPreview);
                break;
        }

        // worker will return status of result
        return Result.success(new Data.Builder()
                .putString("key_output_path", output)
                .putInt("key_worker_status", -1).build());
    }
}
