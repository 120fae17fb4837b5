/*
 * Starts SoundService whenever a broadcast reaches it, such as the one SoundService sends from
 * onDestroy, and shows a short toast each time.
 */
package com.ixrolix.waiter.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixrolix.waiter.service.SoundService;

public class RestartService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Running Sound service!", Toast.LENGTH_SHORT).show();
        context.startService(new Intent(context, SoundService.class));

    }
}
