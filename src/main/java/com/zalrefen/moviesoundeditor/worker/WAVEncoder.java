/*
 * Copies a raw input file to the output path in 4096-byte blocks, padding a short block with
 * zeros, and reports failure only when an IOException occurs.
 */
package com.zalrefen.moviesoundeditor.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WAVEncoder extends Worker {

    public WAVEncoder(
            Context appContext,
            WorkerParameters params){
        super(appContext, params);
    }

    private void writeWavFile(String inFile, String outFile) throws IOException {
        File dataFile = new File(inFile);
        File tempWav = new File(outFile);

        try (FileOutputStream tempWavStream = new FileOutputStream(tempWav)) {
            int bytesRead;
            // The copy stops once the bytes read reach the size measured here, or at end of file.
            // An empty input leaves an empty output, because opening the output stream has already
            // created or truncated the file.
            int inputSize = (int) dataFile.length();

            int bufferSize = 4096;
            byte[] buf = new byte[bufferSize];
            int bufferRead = 0;

            // Both streams are closed when the copy ends, and when a read or write fails.
            try (FileInputStream dataFileStream = new FileInputStream(dataFile)) {
                while (bufferRead < inputSize && ((bytesRead = dataFileStream.read(buf, 0, bufferSize)) >= 0)) {
                    bufferRead += bytesRead;
                    // pad a partial last block with zeros
                    if (bytesRead < bufferSize) {
                        for (int i = bytesRead; i < bufferSize; i++) {
                            buf[i] = 0;
                        }
                    }
                    // The whole buffer is written each time, so every short read is padded up to a
                    // full block: a 5000-byte input read as 4096 and then 904 bytes produces 8192
                    // bytes.
                    tempWavStream.write(buf);
                }
            }
        }
    }

    @Override
    public Result doWork(){

        // input file path
        String input = getInputData().getString("key_input_path");
        // output file path
        String output = getInputData().getString("key_output_path");

        try {
            writeWavFile(input, output);
        }catch(IOException e){
            e.printStackTrace();
            return Result.failure();
        }

        return Result.success(new Data.Builder()
                .putInt("key_worker_status", -1).build());
    }
}
