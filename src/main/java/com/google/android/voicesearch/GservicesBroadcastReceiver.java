/*
 * Routes two system broadcasts to shared helpers taken from the application's container. A
 * Gservices change goes to the Gservices helper, the language manager and the personalization
 * manager, in that order. A locale change updates only the language manager, and any other action
 * does nothing.
 */
package com.google.android.voicesearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Gservices change intents.
 */
public class GservicesBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The helpers are fetched before the action check, so even ignored broadcasts look them
        // up.
        VoiceSearchContainer container = VoiceSearchApplication.getContainer(context);
        GservicesHelper gservicesHelper = container.getGservicesHelper();
        LanguagePrefManager localeManager = container.getLanguagePrefManager();
        PersonalizationPrefManager personalizationPrefManager =
                container.getPersonalizationPrefManager();

        String action = intent.getAction();
        if ("com.google.gservices.intent.action.GSERVICES_CHANGED".equals(action)) {
            gservicesHelper.handleGservicesChange(context);
            localeManager.handleGservicesChange(context);
            personalizationPrefManager.handleGservicesChange(context);
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            localeManager.handleDeviceLanguageChange();
        }
    }
}
