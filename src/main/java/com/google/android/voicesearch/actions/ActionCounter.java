/*
 * Counts how many times each action type has been performed. The counts live in a private
 * SharedPreferences file, stored as one long per type under the key "action_count_" plus the type
 * number. A type that was never recorded reads as 0.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.voicesearch.SharedPreferencesCompat;

public class ActionCounter {
    public static final String ACTION_COUNT_PREF_NAME = "preferences_actions_count";
    public static final String PREFERENCE_ACTION_COUNT_PREFIX = "action_count_";

    private SharedPreferences mPrefs;

    public ActionCounter(Context context) {
        mPrefs = context.getSharedPreferences(ACTION_COUNT_PREF_NAME, Context.MODE_PRIVATE);
    }

    public long getActionPerformedCount(int actionType) {
        String prefKey = getPreferenceNameForAction(actionType);
        return mPrefs.getLong(prefKey, 0);
    }

    /**
     * Read-increment-write: the stored value is read, incremented by one and written back. For
     * example, type 12 uses key "action_count_12" and goes from 4 to 5. The edit is committed
     * through the SharedPreferencesCompat helper.
     */
    public void recordActionPerformed(int actionType) {
        String prefKey = getPreferenceNameForAction(actionType);
        long previousValue = mPrefs.getLong(prefKey, 0);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(prefKey, previousValue + 1);
        SharedPreferencesCompat.apply(editor);
    }

    private String getPreferenceNameForAction(int actionType) {
        return PREFERENCE_ACTION_COUNT_PREFIX + actionType;
    }
}
