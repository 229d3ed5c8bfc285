/*
 * Encodes a WAV file to MP3 through SPOperation by setting up the encoder, running one encode and
 * then tearing the encoder down, in that order.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrefen.moviesoundeditor.SPOperation;

import app.state.AppConstants;

public class MP3Encoder extends Worker {

    public MP3Encoder(Context context, WorkerParameters params){
        super(context, params);
    }

    @Override
    public Result doWork(){
        // setting bitrate
        int bitRateKbps = AppConstants.HIGH_BITRATE / 1000;
        // path to wav file, which we want to encode
        String wavPath = getInputData().getString("key_input_path");
        String mp3Path = getInputData().getString("key_output_path");


        SPOperation.initMP3Encoder(2, 44100, bitRateKbps, 1, 2);
        SPOperation.startMP3Encoding(wavPath, mp3Path);
        SPOperation.destroyMP3Encoder();

        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
