/*
 * Relays any received broadcast to OverDubbingService by starting it as a foreground service,
 * carrying over only the broadcast's action string so the service can pick its behaviour from it.
 */
package com.zalrefen.moviesoundeditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.zalrefen.moviesoundeditor.movieSound.service.OverDubbingService;

public class OverdubReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, OverDubbingService.class);
        serviceIntent.setAction(intent.getAction());
        ContextCompat.startForegroundService(context, serviceIntent);

    }
}
