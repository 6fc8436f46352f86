package com.google.android.gsf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for the Google services framework's UseLocationForServices class: reads the user's
 * "use location for services" choice, kept in the Google settings provider
 * (content://com.google.settings/partner) under the name use_location_for_services.
 * The value is 0 (off), 1 (on) or 2 (not chosen yet); a missing provider, row or unreadable value
 * counts as not chosen yet.
 */
public class UseLocationForServices {

    private static final Uri PARTNER_URI = Uri.parse("content://com.google.settings/partner");

    private static final String SETTING_NAME = "use_location_for_services";

    private static final int USE_LOCATION_FOR_SERVICES_NOT_SET = 2;

    public static int getUseLocationForServices(Context context) {
        Cursor cursor = null;
        String value = null;
        try {
            cursor = context.getContentResolver().query(PARTNER_URI, new String[] { "value" },
                    "name=?", new String[] { SETTING_NAME }, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
        } catch (RuntimeException e) {
            value = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        if (value == null) return USE_LOCATION_FOR_SERVICES_NOT_SET;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return USE_LOCATION_FOR_SERVICES_NOT_SET;
        }
    }
}
