package com.zalrefen.moviesoundeditor.symphony.service;

import android.app.PendingIntent;
import android.content.Intent;

import com.zalrefen.moviesoundeditor.broadcast.SymphonyOverdubReceiver;
import com.zalrefen.moviesoundeditor.movieSound.service.OverDubbingService;

/**
 * The overdub recorder that SymphonyOverdubReceiver starts; its notification's Stop goes back
 * through that receiver, so it reaches this service.
 */
public class OverdubService extends OverDubbingService
{
    @Override
    protected PendingIntent createStopPendingIntent()
    {
        Intent intent = new Intent(getApplicationContext(), SymphonyOverdubReceiver.class);
        intent.setAction("ACTION_STOP_RECORDING_SERVICE");
        return PendingIntent.getBroadcast(getApplicationContext(), 103, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
