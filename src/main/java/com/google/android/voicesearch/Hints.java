/*
 * Builds the list of voice-action hints for a language and a numbered hint context, and lets the
 * search widget show or hide them. getHints runs early exits first: the user preference, but only
 * for context 3, then the Gservices feature flag, then the language's supported actions. It then
 * filters each supported action through getHintIfAppropriate, which uses the static
 * action-to-context table and a per-action usage count. The preference is stored under
 * "showHintsOnSearch" in the voice search preferences. Changing it also sends an explicit
 * broadcast to the widget component.
 */
package com.google.android.voicesearch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.google.android.voicesearch.actions.ActionCounter;
import com.google.android.voicesearch.actions.VoiceActionsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Hints {

    /**
     * Immutable holder for one hint; the two-argument constructor leaves the title null.
     */
    public static class HintData {

        private final Drawable mIcon;
        private final CharSequence mText;
        private final CharSequence mTitle;

        public HintData(CharSequence text, Drawable icon) {
            this(null, text, icon);
        }

        public HintData(CharSequence title, CharSequence text, Drawable icon) {
            mTitle = title;
            mText = text;
            mIcon = icon;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        public CharSequence getText() {
            return mText;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        @Override
        public String toString() {
            // Returns null rather than the string "null" when no text was given.
            return mText == null ? null : mText.toString();
        }
    }

    /**
     * Holds only context 1; getHints asks the factory for verbose hints exactly when the requested
     * context is in this set.
     */
    private static final HashSet<Integer> sVerboseHintContexts =
          buildVerboseHintContexts();

    private static final HashMap<Integer, ArrayList<Integer>> sAppropriateContextsMap =
        buildAppropriateContextsMap();

    // Maps each action to the hint contexts in which its hint may be shown.
    private static final HashMap<Integer, ArrayList<Integer>> buildAppropriateContextsMap() {
        HashMap<Integer, ArrayList<Integer>> result = new HashMap<Integer, ArrayList<Integer>>();

        result.put(1, Lists.newArrayList(1, 2, 3));
        result.put(2, Lists.newArrayList(1, 2, 3));
        result.put(3, Lists.newArrayList(1, 2, 3));
        result.put(4, Lists.newArrayList(1, 2, 3));
        result.put(12, Lists.newArrayList(1, 2, 3));
        // Actions listed with only 1 and 3 are dropped in context 2. For example, action 17 is
        // dropped in context 2 but kept in contexts 1, 3 and 0.
        result.put(17, Lists.newArrayList(1, 3));
        result.put(18, Lists.newArrayList(1, 2, 3));
        result.put(6, Lists.newArrayList(1, 3));
        result.put(14, Lists.newArrayList(1, 3));
        result.put(13, Lists.newArrayList(1, 3));
        result.put(15, Lists.newArrayList(1, 3));

        return result;
    }

    private static final HashSet<Integer> buildVerboseHintContexts() {
        HashSet<Integer> result = new HashSet<Integer>();
        result.add(1);
        return result;
    }

    private static final boolean DBG = false;
    private static final String TAG = "Hints";

    private static final ComponentName QSB_WIDGET_COMPONENT = ComponentName.unflattenFromString(
            "com.google.android.googlequicksearchbox" + "/.SearchWidgetProvider");

    private static final String ACTION_SHOW_VOICE_SEARCH_HINT_NOW =
            "com.android.quicksearchbox.action.SHOW_VOICE_SEARCH_HINT_NOW";

    private static final String ACTION_HIDE_VOICE_SEARCH_HINT =
            "com.android.quicksearchbox.action.HIDE_VOICE_SEARCH_HINT";

    /**
     * Both broadcast intents are shared static instances reused by every call, so changing one
     * would change every later broadcast.
     */
    private static final Intent HIDE_HINTS_BROADCAST = new Intent(ACTION_HIDE_VOICE_SEARCH_HINT)
            .setComponent(QSB_WIDGET_COMPONENT);

    private static final Intent SHOW_HINTS_BROADCAST = new Intent(ACTION_SHOW_VOICE_SEARCH_HINT_NOW)
            .setComponent(QSB_WIDGET_COMPONENT);

    /**
     * Returns null when the action has no entry in the context table or the context is not
     * allowed. It also returns null when the search-context usage cap is passed or the factory
     * supplied no hint for the action.
     */
    private static HintData getHintIfAppropriate(int action, int hintContext,
            Map<Integer, HintData> availableHints, ActionCounter actionCounter, int hintThreshold) {

        ArrayList<Integer> appropriateContexts = sAppropriateContextsMap.get(action);
        if (appropriateContexts == null) {
            return null;
        }

        // Context 0 accepts any action that has a context list.
        if ((hintContext != 0) && (!appropriateContexts.contains(hintContext))) {
            return null;
        }

        // On search, stop hinting actions the user has already performed often enough.
        if ((hintContext == 3)
                && actionCounter.getActionPerformedCount(action) > hintThreshold) {
            return null;
        }

        // May still be null if the factory built no hint for this action.
        return availableHints.get(action);
    }

    /**
     * Never returns null; every early exit yields an empty list. Hints keep the order of the
     * supported actions for the language.
     */
    public static ArrayList<HintData> getHints(Context context, String language, int hintContext) {
        // Both helpers come from the application's container, so the context must belong to the
        // voice search application.
        final GservicesHelper gservicesHelper = VoiceSearchApplication.getContainer(context)
                .getGservicesHelper();
        final LanguagePrefManager languagePrefManager = VoiceSearchApplication.getContainer(context)
                .getLanguagePrefManager();

        ArrayList<HintData> hints = new ArrayList<HintData>();
        // The cheap preference check runs before the Gservices and language checks; the search
        // context alone obeys the user setting.
        if ((hintContext == 3) && !shouldShowHintsOnSearch(context)) {
            return hints;
        }

        if (!gservicesHelper.getAdvancedFeaturesEnabled()) {
            return hints;
        }

        // An unknown language has no supported actions, so it yields no hints.
        int[] supportedActions = languagePrefManager.getSupportedActions().get(language);
        if (supportedActions == null) {
            return hints;
        }

        // The counter and threshold are created only after every early exit, so rejected requests
        // do no further work.
        ActionCounter actionCounter = new ActionCounter(context);
        int hintThreshold = gservicesHelper.getHintDisplayThreshold();
        Map<Integer, HintData> availableHints = VoiceActionsFactory.getHintsForSupportedActions(
                context, language, sVerboseHintContexts.contains(hintContext));
        // Iterating the language's array, not the map, keeps hints in the supported-action order.
        // An action missing from the context table adds nothing.
        for (int action : supportedActions) {
            HintData hint = getHintIfAppropriate(action, hintContext, availableHints, actionCounter,
                    hintThreshold);
            if (hint != null) {
                hints.add(hint);
            }
        }
        return hints;
    }

    public static void hideHintsNow(Context context) {
        context.sendBroadcast(HIDE_HINTS_BROADCAST);
    }

    public static void setShowHintsOnSearch(Context context, boolean showHints) {
        // The key written here must match the one read in shouldShowHintsOnSearch, or the setting
        // would have no effect on getHints.
        SharedPreferences settings = context.getSharedPreferences(
                VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("showHintsOnSearch", showHints);
        SharedPreferencesCompat.apply(editor);
        // The broadcast follows the preference write, so the widget is told to show or hide to
        // match the new setting.
        if (showHints) {
            showHintsNow(context);
        } else {
            hideHintsNow(context);
        }
    }

    public static boolean shouldShowHintsOnSearch(Context context) {
        // Defaults to true, so hints on search are on until the user turns them off.
        return context.getSharedPreferences(VoiceSearchPreferences.PREFERENCES_NAME,
                Context.MODE_PRIVATE).getBoolean("showHintsOnSearch", true);
    }

    /**
     * Targets the widget component explicitly, so only that receiver gets the request.
     */
    public static void showHintsNow(Context context) {
        context.sendBroadcast(SHOW_HINTS_BROADCAST);
    }
    
}
