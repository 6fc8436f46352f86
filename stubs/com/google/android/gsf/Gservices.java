package com.google.android.gsf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for the Google services framework's Gservices class: typed reads of the Gservices
 * settings provider (content://com.google.android.gsf.gservices). Each read asks the provider for
 * the "value" column of the row whose name is the key, and gives the default when the provider is
 * missing, has no such row, holds null or a value that does not parse, or the query fails.
 */
public class Gservices {

    private static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");

    private static final String NAME = "name";
    private static final String VALUE = "value";

    public static String getString(ContentResolver resolver, String key, String defValue) {
        Cursor cursor = null;
        String value = null;
        try {
            cursor = resolver.query(CONTENT_URI, new String[] { VALUE }, NAME + "=?",
                    new String[] { key }, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndexOrThrow(VALUE));
            }
        } catch (RuntimeException e) {
            value = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return value == null ? defValue : value;
    }

    public static int getInt(ContentResolver resolver, String key, int defValue) {
        String value = getString(resolver, key, null);
        if (value == null) return defValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * "true" or "1" read as true, "false" or "0" as false (ignoring case); anything else gives
     * the default.
     */
    public static boolean getBoolean(ContentResolver resolver, String key, boolean defValue) {
        String value = getString(resolver, key, null);
        if (value == null) return defValue;
        value = value.trim();
        // Only "true"/"1" and "false"/"0" are recognized here, unlike the framework's Gservices,
        // which also accepts forms such as "yes"/"no", "on"/"off" and "t"/"f".
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) return true;
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) return false;
        return defValue;
    }
}
