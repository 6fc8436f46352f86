/*
 * Contract for the shared voice-search services: a factory for recognition controllers, plus
 * getters for the account, cookie, Gservices, language, location, personalization and logging
 * helpers. VoiceSearchApplication holds one instance and hands it out.
 */
package com.google.android.voicesearch;

import com.google.android.voicesearch.logging.VoiceSearchLogger;
import com.google.android.voicesearch.speechservice.RecognitionController;
import com.google.android.voicesearch.util.AccountHelper;
import com.google.android.voicesearch.util.CookieStore;

public interface VoiceSearchContainer {

    RecognitionController createRecognitionController();

    AccountHelper getAccountHelper();

    CookieStore getCookieStore();

    GservicesHelper getGservicesHelper();

    LanguagePrefManager getLanguagePrefManager();

    LocationHelper getLocationHelper();

    PersonalizationPrefManager getPersonalizationPrefManager();

    VoiceSearchLogger getVoiceSearchLogger();

}
