/*
 * Records a WAV vocal take into the app cache while running as a foreground service with an
 * ongoing notification. A client binds through OverDubbingBinder and registers a
 * RecordingCallback. It then sends an Intent with ACTION_START_RECORDING_SERVICE, and
 * onStartCommand moves the service to the foreground and calls startRecording, which reports its
 * outcome only through the callback. Three paths end a take: an ACTION_STOP_RECORDING_SERVICE
 * Intent, the notification's Stop action (a broadcast to OverdubReceiver), or removal of the task.
 * Each of them runs stopRecording before stopForegroundAndSelf. The output file and the volume
 * index are shared with other code through the RecorderSession singleton.
 */
package com.zalrefen.moviesoundeditor.movieSound.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalrefen.moviesoundeditor.movieSound.view.MovieSoundActivity;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.broadcast.OverdubReceiver;

import java.io.File;

import app.state.AppConstants;
import app.state.RecorderSession;
import app.state.WavAudioRecorder;

public class OverDubbingService extends Service
{
    /**
     * Built once in onCreate, so it already exists when a start command attaches it to the
     * notification.
     */
    private static NotificationCompat.Action stopAction;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Kept after showRecordingNotification so that startForeground posts this same object under id
     * 100.
     */
    private Notification notification;
    /**
     * Created lazily by startRecording and set to null by every completed stopRecording, so each
     * take starts from a fresh recorder.
     */
    private WavAudioRecorder recorder;
    /**
     * Set by startRecordingForeground and cleared by stopForegroundAndSelf, so stopSelf runs once
     * per start even when several stop paths fire.
     */
    private boolean isForeground = false;

    private NotificationManager notificationManager;
    private OverDubbingBinder binder = new OverDubbingBinder();
    /**
     * Must be set through setCallback before a start command arrives; while it is null,
     * startRecording returns -1 and onStartCommand stops the service again.
     */
    private RecordingCallback callback = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }


    public class OverDubbingBinder extends Binder
    {
        public OverDubbingService getService()
        {
            return OverDubbingService.this;
        }
    }

    private void showRecordingNotification(NotificationCompat.Action... actions)
    {
        // Build an Intent to launch Activity...
        Intent activityIntent = new Intent(getApplicationContext(), MovieSoundActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        // Tapping the notification opens MovieSoundActivity; Android 12 and later require a
        // mutability flag such as FLAG_IMMUTABLE on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, activityIntent,
                PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = new NotificationCompat.Builder(this, "com.zalrefen.moviesoundeditor.NotificationId")
                .setSmallIcon(R.drawable.ic_notifications_fcm)
                .setContentTitle("Recording...")
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        //Add actions to the notification
        for (NotificationCompat.Action action : actions)
        {
            notificationBuilder.addAction(action);
        }
        notification = notificationBuilder.build();
        // Id 100 is the same one passed to startForeground, so the foreground notification takes
        // over this posted one instead of adding a second.
        notificationManager.notify(100, notification);
    }

    private void startRecordingForeground()
    {
        // Below API 23 nothing is posted and the service is not promoted, but isForeground is
        // still set so that stopForegroundAndSelf can call stopSelf.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            showRecordingNotification(stopAction);
            startForeground(100, notification);

        }
        isForeground = true;

    }

    protected PendingIntent createStopPendingIntent()
    {
        Intent intent = new Intent(getApplicationContext(), OverdubReceiver.class);
        intent.setAction("ACTION_STOP_RECORDING_SERVICE");
        // Tapping Stop sends this broadcast to OverdubReceiver with the same action string that
        // onStartCommand handles as a stop.
        return PendingIntent.getBroadcast(getApplicationContext(), 102, intent, PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Returns -1 only when no callback is set or the recorder is not in REC_INITIALIZED (reported
     * as -3). A failing prepare is reported through onRecordingError and still returns 0.
     */
    public int startRecording()
    {
        if(callback == null)
            return -1;

        if(recorder == null)
            recorder = WavAudioRecorder.create();

        if(WavAudioRecorder.State.REC_INITIALIZED != recorder.getState())
        {
            callback.onRecordingError(-3);
            return -1;
        }

        //Create a file in the application cache directory
        File outputFile = new File(getApplicationContext().getCacheDir(), "rec_vocal.wav");

        //Set the audio source
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppConstants.PREFS_KEY, Context.MODE_PRIVATE);
        // Falls back to VOICE_RECOGNITION when no source has been stored under key_audio_source.
        int audioSource = prefs.getInt("key_audio_source", MediaRecorder.AudioSource.VOICE_RECOGNITION);

        //Setup recorder
        RecorderSession.getInstance().outputFile = outputFile;
        // Every take overwrites rec_vocal.wav; RecorderSession.outputFile points at it so other
        // code can find the finished recording.
        recorder.setOutputFile(outputFile);

        switch (recorder.getState())
        {
            // No break: after reset, execution continues into prepare like the initialized
            // states.
            case REC_ERROR:
                recorder.reset();
            case REC_INITIALIZED:
            case REC_RELEASED:
                // Zero means success. Any other value is passed unchanged to onRecordingError, and
                // the method still returns 0, so onStartCommand keeps the service in the
                // foreground.
                int prepareResult = recorder.prepare(audioSource);

                if(prepareResult == 0)
                {
                    // Applies the volume index currently held in RecorderSession before recording
                    // begins.
                    recorder.setVolume(RecorderSession.getInstance().index);
                    recorder.start();
                    callback.onRecordingStarted();
                }
                else
                {
                    callback.onRecordingError(prepareResult);
                }
            break;
        }
        return 0;
    }

    public void stopRecording()
    {
        if(recorder == null)
            return;

        recorder.stop();
        recorder.release();
        recorder.reset();

        // Check that the recording has a valid size
        if(recorder.getFileSize() < 2000)
        {
            // A take whose getFileSize is below 2000 is reported as error -4 instead of being
            // saved.
            callback.onRecordingError(-4);
            recorder = null;
        }
        else
        {
            // Cleared before onRecordingSaved, so a callback that immediately starts another take
            // gets a newly created recorder.
            recorder = null;
            callback.onRecordingSaved();
        }
    }

      public void stopForegroundAndSelf()
    {
        // Only a service that went through startRecordingForeground is stopped, so repeated calls
        // do nothing.
        if(isForeground)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                stopForeground(true);
            stopSelf();
            isForeground = false;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        stopAction = new NotificationCompat.Action(R.drawable.ic_notification_stop, "Stop",
                createStopPendingIntent());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            String action = intent.getAction();

            if(action != null && !action.isEmpty())
            {
                if(action.equals("ACTION_STOP_RECORDING_SERVICE"))
                {
                    // The take is finished and its saved or error result is delivered before the
                    // service leaves the foreground.
                    stopRecording();
                    stopForegroundAndSelf();
                }
                else if(action.equals("ACTION_START_RECORDING_SERVICE"))
                {
                    // Foreground is entered before recording starts. If startRecording returns -1
                    // (no callback, or recorder not in REC_INITIALIZED), the service leaves the
                    // foreground at once.
                    startRecordingForeground();
                    if(startRecording() != 0)
                    {
                        //If start recording fails stop foreground and self to free up resources
                        stopForegroundAndSelf();
                    }
                }
            }
        }

        // Keeps the base Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Runs when the app's task is removed. When a recorder exists, its saved or error result
        // reaches the callback before onRecordingCancelled.
        stopRecording();
        if(callback != null)
            callback.onRecordingCancelled();
        stopForegroundAndSelf();
        super.onTaskRemoved(rootIntent);
    }

    public void setCallback(RecordingCallback callback)
    {
        this.callback = callback;
    }

    public interface RecordingCallback
    {
        void onRecordingStarted();
        void onRecordingCancelled();
        void onRecordingSaved();
        /**
         * Codes passed here include -3 (recorder not initialized), -4 (recording too small) and
         * any non-zero result from prepare.
         */
        void onRecordingError(int result);
    }
}
