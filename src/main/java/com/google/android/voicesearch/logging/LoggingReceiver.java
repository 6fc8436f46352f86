/*
 * Relays every received broadcast to LoggingService by starting it with an explicit intent that
 * carries a copy of the broadcast's extras, so the service reads the same app name, event id and
 * event data.
 */
package com.google.android.voicesearch.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoggingReceiver extends BroadcastReceiver {

    private static final String TAG =
            LoggingReceiver.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, LoggingService.class);
        startIntent.putExtras(intent);
        context.startService(startIntent);
    }

}
