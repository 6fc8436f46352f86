/*
 * Settings screen backed by the shared preferences file named by PREFERENCES_NAME. onCreate takes
 * its helpers from the application container, inflates the preference XML, attaches this activity
 * as listener and fills in the summaries. It removes both personalization entries when
 * personalization is unavailable. A change to safe search or language updates its summary, and a
 * language change is also handed to the language manager. A personalization toggle is forwarded to
 * a separate opt-in activity, and onResume re-reads the real state from the manager. The static
 * first-run helpers use the same file, so they work without this activity.
 */
package com.google.android.voicesearch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.google.android.voicesearch.logging.VoiceSearchLogger;

/**
 * The settings activity for the Voice Input system.
 */
public class VoiceSearchPreferences extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String ACTION_PERSONALIZATION_OPT_IN =
        "com.google.android.voicesearch.action.PERSONALIZATION_OPT_IN";
    /**
     * Package-visible key for the Boolean extra that tells the opt-in activity whether
     * personalization is being turned on or off.
     */
    static final String EXTRA_PERSONALIZATION_OPT_IN_ENABLE = "PERSONALIZATION_OPT_IN_ENABLE";

    /**
     * Used both by the preference manager in onCreate and by the static first-run helpers, so all
     * of them read and write the same file.
     */
    public static final String PREFERENCES_NAME = "VoiceSearchPreferences";

    public static final String KEY_SAFE_SEARCH = "safeSearch";
    public static final String KEY_PROFANITY_FILTER = "profanityFilter";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_PERSONALIZATION_BOOL = "personalizedResults";
    public static final String KEY_MANAGE_PERSONALIZATION = "managePersonalization";
    public static final String KEY_SHOW_HINTS_ON_SEARCH = "showHintsOnSearch";

    /** Preference key for the flag indicating to show first-run dialog. */
    public static final String KEY_SHOW_FIRST_RUN_DIALOG = "showFirstRunDialog";

    /**
     * Stored safe-search values; in the summary, any value other than off or strict is shown as
     * moderate.
     */
    public static final String SAFE_SEARCH_OFF = "off";
    public static final String SAFE_SEARCH_MODERATE = "moderate";
    public static final String SAFE_SEARCH_STRICT = "strict";

    private static final String TAG = "VoiceSearchPreferences";

    private GservicesHelper mGservicesHelper;
    private PersonalizationPrefManager mPersonalizationPrefManager;
    private LanguagePrefManager mLanguagePrefManager;
    private VoiceSearchLogger mLogger;

    private ListPreference mLanguagePref;
    private CheckBoxPreference mPersonalizationBoolPref;
    private PreferenceScreen mManagePersonalizationPref;

    /**
     * Sets the summary of the safe search preference for the given setting.
     */
    private void setSafeSearchSummary(ListPreference safeSearchPref, String safeSearchSetting) {
        // For example, "strict" gives the strict text, a newline and the common suffix; null or an
        // unknown value gives the moderate text and the same suffix.
        String summary;
        if (SAFE_SEARCH_OFF.equals(safeSearchSetting)) {
            summary = getString(R.string.prefSummary_safeSearchOff);
        } else if (SAFE_SEARCH_STRICT.equals(safeSearchSetting)) {
            summary = getString(R.string.prefSummary_safeSearchStrict);
        } else {
            summary = getString(R.string.prefSummary_safeSearchModerate);
        }
        summary += "\n" + getString(R.string.prefSummary_safeSearchSuffix);

        safeSearchPref.setSummary(summary);
    }

    /**
     * Sets the shared preference to control whether to show dialog at the next first run.
     *
     * @param context The context where Shared Preferences resides.
     * @param showDialog True if we want to show first-run dialog.
     */
    public static void setShouldShowFirstRunMessage(Context context, boolean showDialog) {
        SharedPreferences prefs =
            context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // Stores the flag under the same key that shouldShowFirstRunMessage reads.
        SharedPreferencesCompat.apply(prefs.edit().putBoolean(
                KEY_SHOW_FIRST_RUN_DIALOG, showDialog));
    }

    /**
     * Sets up the language preference.
     */
    private void setUpLanguagePref() {
        // Entry values and display names pair by index, so the names are derived from the same tag
        // array in the same order.
        String[] languageTags = mLanguagePrefManager.getLanguageChoices();
        String[] languageNames = mLanguagePrefManager.getLanguageNames(languageTags);
        mLanguagePref.setEntryValues(languageTags);
        mLanguagePref.setEntries(languageNames);
        // Check if the current value is set or not.
        if (mLanguagePref.getValue() == null) {
            // Fall back to the default language setting.
            mLanguagePref.setValue("default");
        }
        Log.d(TAG, "mLanguagePref.getValue() " + mLanguagePref.getValue());

        // When Gservices supplies a language override, the summary shows the override and the
        // preference is disabled. The stored user choice is left untouched.
        String languageOverride = mGservicesHelper.getLanguageOverride();
        if (languageOverride == null) {
            mLanguagePref.setSummary(
                    mLanguagePrefManager.getLanguageName(mLanguagePref.getValue()));
            mLanguagePref.setEnabled(true);
        } else {
            mLanguagePref.setSummary(
                    getString(R.string.prefSummary_language_override, languageOverride));
            mLanguagePref.setEnabled(false);
        }
    }

    /**
     * Returns the flag indicating to show first-run dialog.
     *
     * @param context The context where Shared Preferences resides.
     * @return True when first-run dialog should be shown, false otherwise.
     */
    public static boolean shouldShowFirstRunMessage(Context context) {
        SharedPreferences prefs =
            context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // Defaults to true, so the first-run dialog shows until something stores false.
        return prefs.getBoolean(KEY_SHOW_FIRST_RUN_DIALOG, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VoiceSearchContainer container = VoiceSearchApplication.getContainer(this);
        mGservicesHelper = container.getGservicesHelper();
        mPersonalizationPrefManager = container.getPersonalizationPrefManager();
        mLogger = container.getVoiceSearchLogger();

        // Must come before addPreferencesFromResource, or the inflated preferences would read and
        // write the default preferences file instead of this one.
        getPreferenceManager().setSharedPreferencesName(PREFERENCES_NAME);

        addPreferencesFromResource(R.xml.preferences);

        ListPreference safeSearchPref = (ListPreference)
            findPreference(KEY_SAFE_SEARCH);
        safeSearchPref.setOnPreferenceChangeListener(this);

        // Sets the initial summary from the stored value; later changes arrive through
        // onPreferenceChange.
        setSafeSearchSummary(safeSearchPref, safeSearchPref.getValue().toString());
        // language
        mLanguagePref
            = (ListPreference) findPreference(KEY_LANGUAGE);
        // Must be assigned before setUpLanguagePref, which calls the language manager.
        mLanguagePrefManager = container.getLanguagePrefManager();
        mLanguagePref.setOnPreferenceChangeListener(this);
        setUpLanguagePref();

        mPersonalizationBoolPref =
            (CheckBoxPreference) findPreference(KEY_PERSONALIZATION_BOOL);
        mPersonalizationBoolPref.setOnPreferenceChangeListener(this);
        mManagePersonalizationPref =
            (PreferenceScreen) findPreference(KEY_MANAGE_PERSONALIZATION);
        mManagePersonalizationPref.setOnPreferenceClickListener(this);

        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // Both personalization entries are removed together, so the management link never shows
        // without the toggle.
        if (!mPersonalizationPrefManager.isPersonalizationAvailable()) {
            preferenceScreen.removePreference(mPersonalizationBoolPref);
            preferenceScreen.removePreference(mManagePersonalizationPref);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mLogger.flush();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every branch returns true, so the framework always accepts and stores the new value. For
        // the personalization checkbox, onResume later resets it to the manager's real state.
        String key = preference.getKey();
        if (KEY_SAFE_SEARCH.equals(key)) {
            setSafeSearchSummary((ListPreference) preference, newValue.toString());
        } else if (KEY_LANGUAGE.equals(key)) {
            mLanguagePref.setSummary(mLanguagePrefManager.getLanguageName(newValue.toString()));
            // The summary uses the new value directly, because the stored value is only written
            // after this listener returns true.
            mLanguagePrefManager.updateLanguageSetting(newValue.toString());
        } else if (KEY_PERSONALIZATION_BOOL.equals(key)) {
            // Opt-in is handled by a separate activity.
            if (newValue == null) {
                return true;
            }

            Boolean enabling = (Boolean) newValue;
            Intent intent = new Intent(ACTION_PERSONALIZATION_OPT_IN);
            // Starting an activity by action from here uses a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_PERSONALIZATION_OPT_IN_ENABLE, enabling);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Couldn't start personalization opt-in: " + e);
            }
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Logs the dashboard visit, then opens the URL from Gservices with ACTION_VIEW. Returning
        // true marks the click as handled; other keys return false so default handling applies.
        if (KEY_MANAGE_PERSONALIZATION.equals(preference.getKey())) {
            mLogger.personalizationDashboardLink();
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                               Uri.parse(mGservicesHelper.getPersonalizationDashboardUrl())));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        // Runs each time the screen returns, including after the opt-in activity, so the checkbox
        // shows the manager's state rather than the value accepted in onPreferenceChange.
        super.onResume();
        // Refresh personalization state, which might have been changed by invoking the opt-in
        // activity.
        mPersonalizationBoolPref.setChecked(mPersonalizationPrefManager.isEnabled());
    }
}
