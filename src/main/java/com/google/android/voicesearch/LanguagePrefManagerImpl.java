/*
 * Works out the voice search language from three sources: a Gservices override, the user's stored
 * choice, and a default derived from the device locale. readGservices runs from the constructor
 * and on each Gservices change. It parses the supported language list and each language's action
 * types, then recomputes the default. handleDeviceLanguageChange recomputes only the default. The
 * fields it writes are read under the object's lock, and the actions map is replaced as a whole,
 * never changed in place.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gsf.Gservices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the language setting in the "language" value of the VoiceSearchPreferences file, where
 * "default" (or no value) stands for the device's language. The supported languages and the
 * action types each supports come from the Gservices settings, with defaults.
 */
public class LanguagePrefManagerImpl implements LanguagePrefManager {

    /** Space separated language tags of the supported languages. */
    public static final String KEY_SUPPORTED_LANGUAGES = "voice_search_supported_languages";

    /**
     * Followed by a language tag: space separated action types supported in that language.
     */
    public static final String KEY_SUPPORTED_ACTIONS_PREFIX = "voice_search_supported_actions_";

    /**
     * The stored value meaning "follow the device"; it is offered first, and getLanguageSetting
     * maps it to mDefaultLanguage.
     */
    private static final String DEFAULT_LANGUAGE_SETTING = "default";

    /**
     * Chosen by findDefaultLanguage when nothing matches the locale and this tag is supported, or
     * when no language is supported at all.
     */
    private static final String FALLBACK_LANGUAGE = "en-US";

    private static final String DEFAULT_SUPPORTED_LANGUAGES =
            "en-US en-GB en-AU en-IN de-DE es-ES fr-FR it-IT ja-JP ko-KR pt-BR ru-RU zh-CN zh-TW";

    /**
     * Types of the voice actions (see the actions package) in the order their hints show: call
     * contact, send text, send email, note to self, set alarm, navigate to, directions to, map of,
     * call business, go to, listen to, call number, display contact, web search.
     */
    private static final String DEFAULT_ENGLISH_SUPPORTED_ACTIONS =
            "1 14 13 6 15 2 3 4 12 17 18 10 11 8";

    /** Languages other than English offer only the web search. */
    private static final String DEFAULT_OTHER_SUPPORTED_ACTIONS = "8";

    private final Context mContext;
    private final GservicesHelper mGservicesHelper;
    private final SharedPreferences mPrefs;

    /**
     * Never null after construction; it is empty when the setting is blank.
     */
    private String[] mSupportedLanguages;
    private Map<String, int[]> mSupportedActions;
    /**
     * Either one of mSupportedLanguages, or en-US when that list is empty.
     */
    private String mDefaultLanguage;

    public LanguagePrefManagerImpl(Context context, GservicesHelper gservicesHelper) {
        mContext = context;
        mGservicesHelper = gservicesHelper;
        // Shares the preferences file that VoiceSearchPreferences uses, so the stored language is
        // the one the settings screen writes.
        mPrefs = context.getSharedPreferences(VoiceSearchPreferences.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        readGservices(context);
    }

    /**
     * The hl parameter of a search URL: the device's language, with its country when it has one,
     * such as "en-US".
     */
    public static String getHlParameter() {
        return toLanguageTag(Locale.getDefault());
    }

    /**
     * Locale("en", "US") gives "en-US"; a locale with no country, such as Locale("ja"), gives just
     * "ja".
     */
    private static String toLanguageTag(Locale locale) {
        String country = locale.getCountry();
        return TextUtils.isEmpty(country)
                ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    private synchronized void readGservices(Context context) {
        String languages = Gservices.getString(context.getContentResolver(),
                KEY_SUPPORTED_LANGUAGES, DEFAULT_SUPPORTED_LANGUAGES).trim();
        // The length check is needed because splitting an empty string yields one empty element,
        // which would otherwise become a supported language named "".
        mSupportedLanguages = languages.length() == 0 ? new String[0] : languages.split("\\s+");
        HashMap<String, int[]> supportedActions = new HashMap<String, int[]>();
        for (String language : mSupportedLanguages) {
            // The prefix test is case-sensitive: "en-US" gets the English default actions, while
            // "EN-us" gets only web search.
            String defaultActions = language.startsWith("en-")
                    ? DEFAULT_ENGLISH_SUPPORTED_ACTIONS : DEFAULT_OTHER_SUPPORTED_ACTIONS;
            // Each language has its own setting key, for example
            // voice_search_supported_actions_de-DE.
            supportedActions.put(language, parseActionTypes(Gservices.getString(
                    context.getContentResolver(), KEY_SUPPORTED_ACTIONS_PREFIX + language,
                    defaultActions)));
        }
        // Built fully in a local map and published in one assignment, so getSupportedActions never
        // returns a half-filled map.
        mSupportedActions = Collections.unmodifiableMap(supportedActions);
        // Recomputed here because the list it picks from may just have changed.
        mDefaultLanguage = findDefaultLanguage();
    }

    /**
     * Entries that are not numbers are skipped.
     */
    private static int[] parseActionTypes(String types) {
        ArrayList<Integer> parsed = new ArrayList<Integer>();
        // Spaces and commas both separate entries, so "1, 14 x 6" gives [1, 14, 6]. An empty
        // string gives one empty token, which fails to parse, so the result is an empty array.
        for (String type : types.trim().split("[\\s,]+")) {
            try {
                parsed.add(Integer.parseInt(type));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        // Copied into a primitive array because the map's values are int[].
        int[] result = new int[parsed.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = parsed.get(i);
        }
        return result;
    }

    /**
     * The supported language matching the device's locale; else the first supported language
     * with the locale's language; else en-US when supported; else the first supported one.
     */
    private String findDefaultLanguage() {
        Locale locale = Locale.getDefault();
        String tag = toLanguageTag(locale);
        // With the default list: an en-NZ device finds no exact match and takes en-US as the first
        // tag whose language part is "en"; pt-PT takes pt-BR; nl-NL matches nothing and falls to
        // en-US.
        for (String language : mSupportedLanguages) {
            if (language.equalsIgnoreCase(tag)) return language;
        }
        for (String language : mSupportedLanguages) {
            if (language.split("-")[0].equalsIgnoreCase(locale.getLanguage())) return language;
        }
        // An empty list also yields en-US, because indexing element 0 below would throw.
        if (isSupported(FALLBACK_LANGUAGE) || mSupportedLanguages.length == 0) {
            return FALLBACK_LANGUAGE;
        }
        return mSupportedLanguages[0];
    }

    /**
     * An exact, case-sensitive match, unlike the case-insensitive comparisons in
     * findDefaultLanguage.
     */
    private boolean isSupported(String language) {
        for (String supported : mSupportedLanguages) {
            if (supported.equals(language)) return true;
        }
        return false;
    }

    public synchronized String[] getLanguageChoices() {
        // With [en-US, de-DE] supported, the choices are [default, en-US, de-DE].
        String[] choices = new String[mSupportedLanguages.length + 1];
        choices[0] = DEFAULT_LANGUAGE_SETTING;
        System.arraycopy(mSupportedLanguages, 0, choices, 1, mSupportedLanguages.length);
        return choices;
    }

    /**
     * "default" is named after the language it currently stands for, for example
     * "Default (English (United States))"; a tag by its locale's name in the device's language.
     */
    public synchronized String getLanguageName(String languageSetting) {
        // The recursive call receives mDefaultLanguage, a supported tag or en-US, so with ordinary
        // tags it takes the tag branch below.
        if (languageSetting == null || DEFAULT_LANGUAGE_SETTING.equals(languageSetting)) {
            return mContext.getString(R.string.language_default_format,
                    getLanguageName(mDefaultLanguage));
        }
        // The name is in the device's current language; for example, de-DE reads "Deutsch
        // (Deutschland)" on a German device.
        return Locale.forLanguageTag(languageSetting).getDisplayName();
    }

    /**
     * Not synchronized itself; each getLanguageName call is, so a refresh may fall between two
     * names. An empty input gives an empty result.
     */
    public String[] getLanguageNames(String[] languageSettings) {
        String[] names = new String[languageSettings.length];
        for (int i = 0; i < languageSettings.length; i++) {
            names[i] = getLanguageName(languageSettings[i]);
        }
        return names;
    }

    public synchronized String getLanguageSetting() {
        // The override is returned as it is, even when it is not in the supported list.
        String override = mGservicesHelper.getLanguageOverride();
        if (override != null) {
            return override;
        }
        String stored = mPrefs.getString(VoiceSearchPreferences.KEY_LANGUAGE,
                DEFAULT_LANGUAGE_SETTING);
        // A stored tag that a later Gservices change removed from the list is ignored. With fr-FR
        // stored and then dropped, the result becomes mDefaultLanguage.
        if (!DEFAULT_LANGUAGE_SETTING.equals(stored) && isSupported(stored)) {
            return stored;
        }
        return mDefaultLanguage;
    }

    public synchronized Map<String, int[]> getSupportedActions() {
        // Unmodifiable; its keys are exactly the supported tags.
        return mSupportedActions;
    }

    public void updateLanguageSetting(String languageSetting) {
        // Stored without any check; getLanguageSetting filters out unsupported values when it
        // reads them back, and storing "default" restores the device-language behaviour.
        SharedPreferencesCompat.apply(
                mPrefs.edit().putString(VoiceSearchPreferences.KEY_LANGUAGE, languageSetting));
    }

    public void handleGservicesChange(Context context) {
        readGservices(context);
    }

    /**
     * Only the default depends on the locale; the supported languages and actions stay as last
     * read.
     */
    public synchronized void handleDeviceLanguageChange() {
        mDefaultLanguage = findDefaultLanguage();
    }
}
