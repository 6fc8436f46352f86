/*
 * Every broadcast this receiver gets is handled the same way, by having SendEmailAction refresh
 * its installed-app data. The intent's action and data are never examined.
 */
package com.google.android.voicesearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.voicesearch.actions.SendEmailAction;

/**
 * Registered by VoiceSearchApplication for packages being added, changed, removed or replaced.
 * It has the actions check again what they cached about installed apps.
 */
public class AppNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SendEmailAction.refreshInstalledApps(context);
    }
}
