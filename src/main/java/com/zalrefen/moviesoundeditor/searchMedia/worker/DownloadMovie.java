/*
 * A WorkManager worker that downloads the resource at the "Uri" input over HTTPS into the "Output"
 * file, 4096 bytes at a time. It returns failure when either input is missing or any exception is
 * thrown. Otherwise it returns success with a "Status" entry, even when a stop request has cut the
 * copy short.
 */
package com.zalrefen.moviesoundeditor.searchMedia.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadMovie extends Worker {

    OutputStream outputStream;
    private String outputPath;

    public DownloadMovie(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String dataPath = getInputData().getString("Uri");
        outputPath = getInputData().getString("Output");
        getInputData().getLong("videoSize",-1);
        int status = -1;
        if(outputPath!=null && dataPath!=null){
            try{
                URL url = new URL(dataPath);
                HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                httpsConnection.connect();
                // A non-200 code is only logged. For 4xx and 5xx codes, getInputStream throws, and
                // the catch turns that into failure.
                if (httpsConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    Log.e("DownloadMovie","Server returned HTTP " + httpsConnection.getResponseCode()
                            + " " + httpsConnection.getResponseMessage());
                }
                InputStream is = httpsConnection.getInputStream();
                outputStream = new FileOutputStream(outputPath);
                byte data[] = new byte[4096];
                int count;

                while ((count = is.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    // The stop flag is checked after each chunk is written. On a stop, the partial
                    // file is closed and deleted, so a cancelled download leaves nothing at
                    // outputPath.
                    if (isStopped()) {
                        outputStream.close();
                        File file = new File(outputPath);
                        file.delete();
                        Log.e("DownloadMovie", "Stopped ... delete" );
                        break;
                    }
                }

                outputStream.close();
                is.close();
                httpsConnection.disconnect();

            }catch (Exception e){
                e.printStackTrace();
                return Result.failure();

            }
            // status is set to -1 above and never changed, so Status is always -1 in this result.
            return Result.success(new Data.Builder().putInt("Status",status).build());
        }
        return Result.failure();
    }
}
