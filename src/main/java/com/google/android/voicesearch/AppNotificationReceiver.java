package com.google.android.voicesearch;

public class AppNotificationReceiver extends android.content.BroadcastReceiver {
 public void onReceive(android.content.Context c, android.content.Intent i) {}
}
