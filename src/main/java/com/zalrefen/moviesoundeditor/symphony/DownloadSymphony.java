/*
 * A WorkManager worker that streams the HTTPS resource named by the "Uri" input into the "Output"
 * file in 4096-byte chunks. It then reports success with a "Status" of -1 and the "ID" input
 * passed back unchanged. Missing inputs, or any exception while connecting, reading or writing,
 * give failure.
 */
package com.zalrefen.moviesoundeditor.symphony;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadSymphony extends Worker {

    public DownloadSymphony(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String dataPath = getInputData().getString("Uri");
        String outputPath = getInputData().getString("Output");
        // ID defaults to -1 when absent and is used only in the output data.
        int id = getInputData().getInt("ID",-1);

        int status = -1;
        if(outputPath!=null && dataPath!=null){
            HttpsURLConnection httpsConnection;
            InputStream is;
            OutputStream outputStream;
            try{
                URL url = new URL(dataPath);
                httpsConnection = (HttpsURLConnection) url.openConnection();
                httpsConnection.connect();
                if (httpsConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    Log.e("DownloadSymphony","Server returned HTTP " + httpsConnection.getResponseCode()
                            + " " + httpsConnection.getResponseMessage());
                }
                is = httpsConnection.getInputStream();
                outputStream = new FileOutputStream(outputPath);
                byte data[] = new byte[4096];
                int count;
                while ((count = is.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
            }catch (Exception e){
                e.printStackTrace();
                return Result.failure();

            }
            // Closing sits outside the first try and its exceptions are discarded. Once every byte
            // has been written, a failure to close or disconnect still yields success.
            try{
                outputStream.close();
                is.close();
                httpsConnection.disconnect();
            }catch (Exception e){

            }
            return Result.success(new Data.Builder().putInt("Status",status).putInt("ID",id).build());
        }
        return Result.failure();
    }
}
