/*
 * Keeps one long cookie in memory and mirrors it to a private preferences file so it survives
 * restarts; reads and writes both lock on the instance.
 */
package com.google.android.voicesearch.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.voicesearch.SharedPreferencesCompat;

/**
 * Wrapper around the network's cookie for voice search.
 */
public class CookieStore {

    private static final String COOKIE_PREFS_NAME = "MASFLite";
    private static final String PREFERENCE_KEY_COOKIE = "cookie";

    private long mCookie;

    private final SharedPreferences mPrefs;

    public CookieStore(Context context) {
        mPrefs = context.getSharedPreferences(COOKIE_PREFS_NAME, Context.MODE_PRIVATE);
        mCookie = 0;
    }

    public long getCookie() {
        synchronized (this) {
            // Zero doubles as "not loaded yet", so while the stored value is also zero, every call
            // rereads the preferences.
            if (mCookie == 0) {
                mCookie = mPrefs.getLong(PREFERENCE_KEY_COOKIE, 0);
            }
            return mCookie;
        }
    }

    public void setCookie(long newCookie) {
        synchronized (this) {
            // Skips the preference write when the value is unchanged; the field is updated after
            // the write is queued.
            if (mCookie != newCookie) {
                SharedPreferencesCompat.apply(mPrefs.edit()
                        .putLong(PREFERENCE_KEY_COOKIE, newCookie));
                mCookie = newCookie;
            }
        }
    }
}
