/*
 * Reads one named string from the partner settings content provider, and returns the caller's
 * default when no row matches, the value is null or the query throws.
 */
package com.google.android.voicesearch.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

public class GoogleSettingsUtil {

    private static final String TAG = GoogleSettingsUtil.class.getSimpleName();

    private static final Uri PARTNER_URI = Uri.parse("content://com.google.settings/partner");

    private static boolean DBG;

    public static String getGooglePartnerString(ContentResolver contentResolver, String name,
            String defaultValue) {
        return getSettingString(PARTNER_URI, contentResolver, name, defaultValue);
    }

    private static String getSettingString(Uri uri, ContentResolver contentResolver, String name,
            String defaultValue) {
        Cursor cursor = null;
        String value = null;

        try {
            // Asks only for the value column of rows whose name matches, with the name bound as a
            // selection argument rather than spliced into the query text.
            cursor = contentResolver.query(uri, new String[]{Settings.System.VALUE},
                    "name=?", new String[]{name}, null);
            // Only the first matching row is read; a null cursor or an empty result leaves value
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndexOrThrow(Settings.System.VALUE));
            }
        } catch (Throwable e) {
            // Any failure while reading the setting falls back to the default value.
            value = null;
        } finally {
            if (cursor != null) cursor.close();
        }

        // A missing row, a stored null and a caught failure all reach this point and yield the
        // default.
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
}
