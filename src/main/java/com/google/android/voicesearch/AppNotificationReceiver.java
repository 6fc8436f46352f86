package com.google.android.voicesearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.voicesearch.actions.SendEmailAction;

/**
 * Registered by VoiceSearchApplication for packages being added, changed, removed or replaced.
 * It drops what the actions cached about installed apps, so the next action checks again.
 */
public class AppNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SendEmailAction.sGmailInstalled = null;
        SendEmailAction.sAutoSend = null;
    }
}
