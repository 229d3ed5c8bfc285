/*
 * A WorkManager job that downloads the address in input "Uri" to the file path in input "Output"
 * and echoes input "ID" back in its result. It opens an HTTPS connection and streams the body to
 * the file in 4096-byte chunks. It then returns success with Status -1 and the ID. Missing inputs,
 * or any exception while connecting, reading or writing, return failure with no output data.
 */
package com.zalrefen.moviesoundeditor.moment;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadMoment extends Worker {

    public DownloadMoment(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {


        String sUri = getInputData().getString("Uri");
        String sOutput = getInputData().getString("Output");
        // ID falls back to -1 when absent and is passed back unchanged.
        int id = getInputData().getInt("ID", -1);

        if(sOutput == null || sUri == null) {
            return Result.failure();
        }

        HttpsURLConnection urlConnection;

        try {
            URL url = new URL(sUri);
            // The cast makes a plain http address throw ClassCastException, which the outer catch
            // turns into failure.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.connect();

            // A non-200 response is only logged; the download still proceeds
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                Log.e("DownloadMoment", "Server returned HTTP " + urlConnection.getResponseCode()
                        + " " + urlConnection.getResponseMessage());

            }

            InputStream input = urlConnection.getInputStream();
            OutputStream output = new FileOutputStream(sOutput);

            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream, and each pass writes only the count bytes actually
            // read. For example, a 10000-byte body goes out as 4096, 4096 and 1808.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }

            // Errors while closing are ignored, so a download that finished writing still reports
            // success.
            try {
                output.close();
                input.close();
                urlConnection.disconnect();
            } catch (Exception ignore) {
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            return Result.failure();
        }

        return Result.success(new Data.Builder()
                                    .putInt("Status", -1)
                                    .putInt("ID", id).build());
    }
}
