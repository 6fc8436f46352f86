/*
 * Keeps experiment state in the VoiceSearchPreferences shared preferences file. That state is a
 * server-sent experiment hash and a help-bubble experiment made of a participation flag and two
 * counters. Server parameters set the flag through setExperimentParameters, the app increments the
 * counters, and shouldShowHelpBubble compares them with limits from GservicesHelper. Every write
 * goes through SharedPreferencesCompat.apply.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.protos.speech.ClientParametersProto;

/**
 * Helper class for experiments handling.
 */
public class Experiments {

    public static long UNINITIALIZED_HASH;

    public static final String PREF_KEY_EXPERIMENT_HASH = "experimentHash";

    /**
     * Retrieve the stored experimentHash.
     *
     * @param context the context
     * @return the current experimentHash
     */
    public static long getExperimentHash(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored, which hasExperimentHash reads as no hash.
        return prefs.getLong(PREF_KEY_EXPERIMENT_HASH, 0L);
    }

    public static boolean hasExperimentHash(Context context) {
        return getExperimentHash(context) != 0L;
    }

    /**
     * Set the experiment parameters sent by the server.
     *
     * @param context the context
     * @param params the client parameters returned by the server
     */
    public static void setExperimentParameters(Context context,
            ClientParametersProto.ClientParameters params) {
        // Participation is true only when the field is present and set to true; an absent field
        // turns participation off.
        HelpBubble.setParticipation(context,
                params.hasShowHintOnHelp() && params.getShowHintOnHelp());
    }

    /**
     * Replace the value of experimentHash in the voice search preferences.
     *
     * @param context the context
     * @param newHash the new experimentHash to use
     */
    public static void updateExperimentHash(Context context, long newHash) {
        Editor editor = context.getSharedPreferences(VoiceSearchPreferences.PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit();
        // Overwrites any earlier hash; storing 0 makes hasExperimentHash report that there is
        // none.
        editor.putLong(PREF_KEY_EXPERIMENT_HASH, newHash);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Helper class to control the Help Bubble experiment state.
     */
    public static class HelpBubble {
        /**
         * All three keys live in the same preferences file as the experiment hash.
         */
        private static final String PREF_KEY_EXPERIMENT_HELP_BUBBLE = "experimentHelpBubble";
        private static final String PREF_KEY_APP_START_COUNT = "experimentHelpBubbleAppStarted";
        private static final String PREF_KEY_HELP_COUNT = "experimentHelpBubbleHelpViewed";

        public static void incrementAppStartCount(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(
                    VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            // A missing count reads as 0, so the first call stores 1.
            int appStartCount = prefs.getInt(PREF_KEY_APP_START_COUNT, 0) + 1;
            editor.putInt(PREF_KEY_APP_START_COUNT, appStartCount);
            SharedPreferencesCompat.apply(editor);
        }

        public static void incrementHelpCount(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(
                    VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            int helpCount = prefs.getInt(PREF_KEY_HELP_COUNT, 0) + 1;
            editor.putInt(PREF_KEY_HELP_COUNT, helpCount);
            SharedPreferencesCompat.apply(editor);
        }

        public static boolean shouldShowHelpBubble(Context context, GservicesHelper gservicesHelper) {
            int helpCountLimit = gservicesHelper.getHelpHintBubbleMaxHelpCount();
            int appStartCountLimit = gservicesHelper.getHelpHintBubbleMaxAppStartCount();
            SharedPreferences prefs = context.getSharedPreferences(
                    VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
            int helpCount = prefs.getInt(PREF_KEY_HELP_COUNT, 0);
            int appStartCount = prefs.getInt(PREF_KEY_APP_START_COUNT, 0);
            // The flag must be on and both counts must be strictly below their limits. With a help
            // limit of 3, a help count of 2 allows the bubble and a count of 3 stops it; a limit
            // of 0 never allows it.
            return prefs.getBoolean(PREF_KEY_EXPERIMENT_HELP_BUBBLE, false) &&
                    helpCount < helpCountLimit && appStartCount < appStartCountLimit;
        }

        /**
         * The same flag test as shouldShowHelpBubble, without the count limits.
         */
        public static boolean isInExperiment(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(
                    VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
            return prefs.getBoolean(PREF_KEY_EXPERIMENT_HELP_BUBBLE, false);
        }

        public static void setParticipation(Context context, boolean value) {
            Editor editor = context.getSharedPreferences(VoiceSearchPreferences.PREFERENCES_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean(PREF_KEY_EXPERIMENT_HELP_BUBBLE, value);
            // Turning participation off leaves both counters as they are.
            if (value) {
                // reset counters if the user participates in this experiment
                editor.putInt(PREF_KEY_APP_START_COUNT, 0);
                editor.putInt(PREF_KEY_HELP_COUNT, 0);
            }
            SharedPreferencesCompat.apply(editor);
        }
    }
}
