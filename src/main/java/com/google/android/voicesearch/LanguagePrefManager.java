package com.google.android.voicesearch;

import android.content.Context;

import java.util.Map;

/**
 * The language the user speaks to voice search in, and what each language supports.
 */
public interface LanguagePrefManager {

    /**
     * The values the language preference offers: "default" (the device's language) first, then
     * the supported language tags (such as "en-US").
     */
    String[] getLanguageChoices();

    /**
     * The display name of a preference value (a language tag or "default").
     */
    String getLanguageName(String languageSetting);

    /**
     * The display names of the given preference values, in the same order.
     */
    String[] getLanguageNames(String[] languageSettings);

    /**
     * The language tag in use: the Gservices override if any, else the user's choice if it is
     * still supported, else the default language for the device's locale.
     */
    String getLanguageSetting();

    /**
     * For each supported language tag, the types of the voice actions it supports.
     */
    Map<String, int[]> getSupportedActions();

    /**
     * Stores the value chosen in the language preference.
     */
    void updateLanguageSetting(String languageSetting);

    /**
     * Reads the supported languages and actions again after the Gservices settings changed.
     */
    void handleGservicesChange(Context context);

    /**
     * Works out the default language again after the device's locale changed.
     */
    void handleDeviceLanguageChange();
}
