/*
 * Holds one recognition's values in a mutable object that the controller fills in three stages.
 * The constructor seeds the language and application id, and setIntent overrides them from the
 * caller's extras. The audio format and personalization are then set on the worker just before the
 * session and recognize requests are built. ProtoBufUtils reads everything back through the
 * getters, and any value never set keeps the default below.
 */
package com.google.android.voicesearch.speechservice;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.google.android.voicesearch.Experiments;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.util.AccountHelper;

import java.util.Locale;

/**
 * What one recognition sends to the speech server: the audio format, the language, the calling
 * application, the action context and the personalization state. Defaults come from the app's
 * settings; setIntent applies a recognizer intent's extras.
 */
public class RecognitionParameters {

    /**
     * With a context type present, the recognize request carries the type and slot; without it,
     * both are ignored.
     */
    public static final String EXTRA_ACTION_CONTEXT_ACTION_TYPE =
            "android.speech.extras.ACTION_CONTEXT_ACTION_TYPE";
    public static final String EXTRA_ACTION_CONTEXT_SELECTED_SLOT =
            "android.speech.extras.ACTION_CONTEXT_SELECTED_SLOT";

    private final Context mContext;
    private final AccountHelper mAccountHelper;
    /**
     * Defaults hold until the controller copies in the microphone's format.
     */
    private int mAudioEncoding = Utils.ENCODING_LINEAR_16;
    private int mAudioSampleRate = 16000;
    private String mLanguage;
    private String mClientApplicationId;
    /**
     * MAX_VALUE means no cap; checkResponse trims only when the server returns more hypotheses
     * than this.
     */
    private int mMaxResults = Integer.MAX_VALUE;
    /**
     * Kept apart from the type, so a type of 0 stays distinguishable from no context at all.
     */
    private boolean mHasActionContext;
    private int mActionContextType;
    private String mActionContextSlot;
    private boolean mPersonalizationOptIn;
    private String mAuthToken;

    public RecognitionParameters(Context context, AccountHelper accountHelper) {
        mContext = context;
        mAccountHelper = accountHelper;
        // The language starts from the app's preference and the application id from this app's
        // package; the intent may replace either.
        mLanguage = VoiceSearchApplication.getContainer(context).getLanguagePrefManager()
                .getLanguageSetting();
        mClientApplicationId = context.getPackageName();
    }

    /** Takes the language, calling package, result count and action context of the intent. */
    public void setIntent(Intent intent) {
        // Null extras keep the current values.
        if (intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE) != null) {
            mLanguage = intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
        }
        if (intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE) != null) {
            mClientApplicationId = intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE);
        }
        // A missing, zero or negative count keeps the previous cap.
        int maxResults = intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0);
        if (maxResults > 0) {
            mMaxResults = maxResults;
        }
        // Unlike the fields above, the action context is rewritten by every call, so a missing
        // extra clears it.
        mHasActionContext = intent.hasExtra(EXTRA_ACTION_CONTEXT_ACTION_TYPE);
        mActionContextType = intent.getIntExtra(EXTRA_ACTION_CONTEXT_ACTION_TYPE, 0);
        mActionContextSlot = intent.getStringExtra(EXTRA_ACTION_CONTEXT_SELECTED_SLOT);
    }

    /**
     * Reads the personalization choice and, when it is on, the account's token. Blocks on the
     * account manager, so it runs off the main thread; without a token none is sent.
     */
    public void loadPersonalization() {
        mPersonalizationOptIn = VoiceSearchApplication.getContainer(mContext)
                .getPersonalizationPrefManager().isEnabled();
        // The token is fetched only when opted in; otherwise it is null and makeRecognizeRequest
        // omits it.
        mAuthToken = mPersonalizationOptIn
                ? mAccountHelper.getSpeechPersonalizationServiceAuthToken() : null;
        // Opted in without a token, the request still sends opt-in true but no token, and the
        // failure is logged.
        if (mPersonalizationOptIn && mAuthToken == null) {
            VoiceSearchApplication.getContainer(mContext).getVoiceSearchLogger()
                    .personalizationAuthTokenFailure();
        }
    }

    public int getAudioEncoding() {
        return mAudioEncoding;
    }

    public void setAudioEncoding(int audioEncoding) {
        mAudioEncoding = audioEncoding;
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        mAudioSampleRate = audioSampleRate;
    }

    /** @return the id this client gives the server for itself */
    public String getClientId() {
        // Always this app's package, unlike getClientApplicationId, which can name the calling
        // app.
        return mContext.getPackageName();
    }

    public long getExperimentHash() {
        return Experiments.getExperimentHash(mContext);
    }

    public String getLocale() {
        // Read from the default locale at each call, independent of the recognition language.
        return Locale.getDefault().toString();
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getClientApplicationId() {
        return mClientApplicationId;
    }

    public int getMaxResults() {
        return mMaxResults;
    }

    /** @return the voice action types the app supports in the recognition's language */
    public int[] getSupportedActions() {
        // Looked up by the current language, so call it after setIntent; a language with no entry
        // yields an empty array and no actions are requested.
        int[] actions = VoiceSearchApplication.getContainer(mContext).getLanguagePrefManager()
                .getSupportedActions().get(mLanguage);
        return actions != null ? actions : new int[0];
    }

    public boolean hasActionContext() {
        return mHasActionContext;
    }

    public int getActionContextType() {
        return mActionContextType;
    }

    public String getActionContextSlot() {
        return mActionContextSlot;
    }

    public boolean getPersonalizationOptIn() {
        return mPersonalizationOptIn;
    }

    public String getAuthToken() {
        return mAuthToken;
    }
}
