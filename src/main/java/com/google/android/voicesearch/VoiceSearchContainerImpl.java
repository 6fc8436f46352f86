/*
 * Builds every shared voice-search service once, in the constructor, in dependency order. The
 * Gservices helper and logger come first, because the personalization manager takes both. The
 * language manager needs the Gservices helper, and the account helper needs the personalization
 * manager. The location helper is the real one only when a Google settings provider is present;
 * otherwise it is a DummyLocationHelper. Each createRecognitionController call builds a new
 * controller with its own server connector and microphone. The debug variant swaps in a microphone
 * redirected to test files.
 */
package com.google.android.voicesearch;

import android.content.Context;

import com.google.android.voicesearch.logging.VoiceSearchLogger;
import com.google.android.voicesearch.speechservice.MicrophoneManagerImpl;
import com.google.android.voicesearch.speechservice.MicrophoneRedirectable;
import com.google.android.voicesearch.speechservice.RecognitionController;
import com.google.android.voicesearch.speechservice.RecognitionControllerImpl;
import com.google.android.voicesearch.speechservice.ServerConnectorImpl;
import com.google.android.voicesearch.util.AccountHelper;
import com.google.android.voicesearch.util.AccountHelperImpl;
import com.google.android.voicesearch.util.CookieStore;

/**
 * Container of VS objects.
 */
public class VoiceSearchContainerImpl implements VoiceSearchContainer {

    private final Context mContext;
    private final GservicesHelper mGservicesHelper;
    private final PersonalizationPrefManager mPersonalizationPrefManager;
    private final LanguagePrefManager mLanguagePrefManager;
    private final AccountHelper mAccountHelper;
    private final CookieStore mCookieStore;
    private final VoiceSearchLogger mVoiceSearchLogger;
    private final LocationHelper mLocationHelper;

    public static boolean DEBUG_ENABLE_TEST_AUTOMATION;

    public VoiceSearchContainerImpl(Context context) {
        mContext = context;
        mGservicesHelper = new GservicesHelperImpl(mContext);
        mVoiceSearchLogger = new VoiceSearchLogger(mContext);
        mPersonalizationPrefManager = new PersonalizationPrefManagerImpl(mContext,
                mGservicesHelper, mVoiceSearchLogger);
        mLanguagePrefManager = new LanguagePrefManagerImpl(mContext, mGservicesHelper);
        mAccountHelper = new AccountHelperImpl(mContext, mPersonalizationPrefManager);
        mCookieStore = new CookieStore(mContext);

        // Without the settings provider, a DummyLocationHelper keeps getLocationHelper non-null.
        if (LocationHelperImpl.hasGoogleSettingsProvider(mContext)) {
            mLocationHelper = new LocationHelperImpl(mContext);
        } else {
            mLocationHelper = new DummyLocationHelper();
        }
    }

    @Override
    public RecognitionController createRecognitionController() {
        // Locks on the container, so this and the debug factory never build controllers at the
        // same time.
        synchronized (this) {
            return new RecognitionControllerImpl(mContext, getAccountHelper(),
                    new ServerConnectorImpl(mContext),
                    new MicrophoneManagerImpl(mContext));
        }
    }

    /**
     * Not part of the VoiceSearchContainer interface, so callers need the concrete type. It builds
     * the same controller, but MicrophoneRedirectable is built from the given recording and
     * recognition file paths.
     */
    public RecognitionController createDebugRecognitionController(
            String testRecordingFile, String testRecognitionFile) {
        synchronized (this) {
            return new RecognitionControllerImpl(mContext, getAccountHelper(),
                    new ServerConnectorImpl(mContext),
                    new MicrophoneRedirectable(mContext, testRecordingFile, testRecognitionFile));
        }
    }

    @Override
    public AccountHelper getAccountHelper() {
        return mAccountHelper;
    }

    @Override
    public CookieStore getCookieStore() {
        return mCookieStore;
    }

    @Override
    public GservicesHelper getGservicesHelper() {
        return mGservicesHelper;
    }

    @Override
    public LanguagePrefManager getLanguagePrefManager() {
        return mLanguagePrefManager;
    }

    @Override
    public LocationHelper getLocationHelper() {
        return mLocationHelper;
    }

    @Override
    public PersonalizationPrefManager getPersonalizationPrefManager() {
        return mPersonalizationPrefManager;
    }

    @Override
    public VoiceSearchLogger getVoiceSearchLogger() {
        return mVoiceSearchLogger;
    }
}
