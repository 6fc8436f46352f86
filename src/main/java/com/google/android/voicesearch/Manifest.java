/*
 * Groups permission name strings as constants in a nested permission class, so other code can
 * refer to them without retyping the literal names.
 */
package com.google.android.voicesearch;

public final class Manifest {

    public static final class permission {

        public static final String SET_ALARM =
            "com.android.alarm.permission.SET_ALARM";

        public static final String SHORTCUTS_ACCESS =
            "com.google.android.voicesearch.SHORTCUTS_ACCESS";

        public static final String AUDIO_FILE_ACCESS =
            "com.google.android.voicesearch.AUDIO_FILE_ACCESS";
    }
}
