/*
 * Starts the symphony OverdubService as a foreground service for each received broadcast; the new
 * intent copies only the action, so extras and data from the broadcast are not passed on.
 */
package com.zalrefen.moviesoundeditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.zalrefen.moviesoundeditor.symphony.service.OverdubService;

public class SymphonyOverdubReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, OverdubService.class);

        // Forward the received action to the service
        serviceIntent.setAction(intent.getAction());

        ContextCompat.startForegroundService(context, serviceIntent);


    }
}
