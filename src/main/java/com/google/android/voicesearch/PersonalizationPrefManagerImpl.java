/*
 * Keeps the personalization state and a prompt countdown in the app's shared preferences and
 * decides from them whether the user should be asked. The state moves among unknown, unavailable,
 * countdown, prompt, disabled and enabled. An unknown state is resolved on first read by checking
 * the SIM country against the Gservices country list, and handleGservicesChange re-checks
 * availability. shouldPrompt walks the countdown toward the prompt state, and setEnabled records
 * the user's choice and logs where it came from.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.voicesearch.logging.VoiceSearchLogger;

public class PersonalizationPrefManagerImpl implements PersonalizationPrefManager {

    private static final String TAG = "PersonalizationPrefManagerImpl";

    /**
     * These are the values stored under KEY_PERSONALIZATION; only ENABLED counts as enabled, and
     * only ENABLED or DISABLED counts as set.
     */
    private static final int PERSONALIZATION_UNKNOWN = 0;

    private static final int PERSONALIZATION_UNAVAILABLE = 1;

    private static final int PERSONALIZATION_PROMPT = 2;

    private static final int PERSONALIZATION_DISABLED = 3;

    private static final int PERSONALIZATION_ENABLED = 4;

    private static final String KEY_PERSONALIZATION = "pref-voice-personalization-status";

    private static final String KEY_PERSONALIZATION_PROMPT_THRESHOLD =
        "personalizedPromptThresholdInt";

    public final static boolean DBG = false;

    /**
     * State in which the prompt is shown once the prompt count down reaches zero.
     */
    private static final int PERSONALIZATION_COUNT_DOWN = 5;

    /**
     * Used when no threshold is stored, so a fresh countdown state turns into the prompt state on
     * its first shouldPrompt call.
     */
    private static final int DEFAULT_PERSONALIZATION_COUNT_DOWN = 0;

    private final Context mContext;
    private final SharedPreferences mPref;
    private final VoiceSearchLogger mLogger;
    private final GservicesHelper mGservicesHelper;

    public PersonalizationPrefManagerImpl(Context context,
            GservicesHelper gservicesHelper,
            VoiceSearchLogger logger) {
        mContext = context;
        mPref = context.getSharedPreferences(VoiceSearchPreferences.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        mGservicesHelper = gservicesHelper;
        mLogger = logger;
    }

    /*
     * Re-checks whether personalization is available and updates the stored
     * state as needed.
     */
    public void handleGservicesChange(Context context) {
        // The two branches exclude each other, because one needs availability and the other its
        // absence; losing availability overwrites any state with unavailable, including an enabled
        // or disabled choice.
        int localPref = mPref.getInt(KEY_PERSONALIZATION, PERSONALIZATION_UNKNOWN);
        boolean personalizationAvailable = isPersonalizationAvailable();

        // If it was unavailable or unknown, but now it's available:
        if ((localPref == PERSONALIZATION_UNAVAILABLE || localPref == PERSONALIZATION_UNKNOWN)
                && personalizationAvailable) {
            SharedPreferencesCompat.apply(
                    mPref.edit().putInt(KEY_PERSONALIZATION,
                            PERSONALIZATION_COUNT_DOWN));
        }

        // If personalization isn't available anymore:
        if (!personalizationAvailable && localPref != PERSONALIZATION_UNAVAILABLE) {
            SharedPreferencesCompat.apply(mPref.edit().putInt(KEY_PERSONALIZATION,
                            PERSONALIZATION_UNAVAILABLE));
        }
    }

    public boolean isEnabled() {
        return getPersonalizationValue() == PERSONALIZATION_ENABLED;
    }

    private int getPersonalizationValue() {
        return getPersonalizationValue(false);
    }

    /**
     * Retrieves personalization config value for the current user and the device.
     *
     * @param refreshUnavailable re-checks availability if it was stored as unavailable
     */
    private int getPersonalizationValue(boolean refreshUnavailable) {
        // An unknown state is resolved and stored on first read; an unavailable state is
        // re-checked only when refreshUnavailable is true, which shouldPrompt requests and
        // isEnabled and isSet do not.
        int value = mPref.getInt(KEY_PERSONALIZATION, PERSONALIZATION_UNKNOWN);
        if (value == PERSONALIZATION_UNKNOWN ||
                refreshUnavailable && value == PERSONALIZATION_UNAVAILABLE) {
            value = isPersonalizationAvailable()
                    ? PERSONALIZATION_COUNT_DOWN
                    : PERSONALIZATION_UNAVAILABLE;
            SharedPreferencesCompat.apply(mPref.edit().putInt(KEY_PERSONALIZATION, value));
        }
        return value;
    }

    /**
     * Check if personalization is available in the current country.
     */
    public boolean isPersonalizationAvailable() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simOper = tm.getSimOperator();
        if (simOper != null && simOper.length() >= 3) {
            // The first three digits of the SIM operator code are taken as the country code. For
            // example, operator 23410 gives 234, which matches a list of "310 234" and returns
            // true. List entries that are not exactly three characters long are skipped, and an
            // operator shorter than three characters returns false without logging.
            int mcc = Integer.parseInt(simOper.substring(0, 3));
            String[] countries = mGservicesHelper.getPersonalizationCountries().split(" ");
            for (String country : countries) {
                if (country.length() == 3 && Integer.parseInt(country) == mcc) return true;
            }
            Log.i(TAG, "Personalization disabled for SIM country code " + mcc);
        }
        return false;
    }

    public boolean isSet() {
        return getPersonalizationValue() == PERSONALIZATION_ENABLED ||
                getPersonalizationValue() == PERSONALIZATION_DISABLED;
    }

    public void setEnabled(boolean enable, int source) {
        if (enable) {
            SharedPreferencesCompat.apply(
                    mPref.edit().putInt(KEY_PERSONALIZATION, PERSONALIZATION_ENABLED));
        } else {
            SharedPreferencesCompat.apply(
                    mPref.edit().putInt(KEY_PERSONALIZATION, PERSONALIZATION_DISABLED));
        }
        // SOURCE_IGNORE stores the state without logging anything.
        if (source == SOURCE_POP_UP) {
            mLogger.personalizationPopup(enable);
        }
        if (source == SOURCE_SETTING) {
            mLogger.personalizationSetting(enable);
        }
    }

    public boolean shouldPrompt(boolean decrement) {
        int value = getPersonalizationValue(true);
        if (value == PERSONALIZATION_PROMPT) return true;
        if (value == PERSONALIZATION_COUNT_DOWN) {
            int countDown = mPref.getInt(KEY_PERSONALIZATION_PROMPT_THRESHOLD,
                    DEFAULT_PERSONALIZATION_COUNT_DOWN);
            // With a stored threshold of 2 and decrement true, the first call stores 1 and returns
            // false, and the second stores 0 and returns false. The third finds 0, stores the
            // prompt state and returns true, and the early PROMPT check then returns true until
            // the state changes. With decrement false, a positive count is left unchanged.
            if (countDown > 0) {
                if (decrement) {
                    SharedPreferencesCompat.apply(mPref.edit().putInt(
                            KEY_PERSONALIZATION_PROMPT_THRESHOLD, countDown - 1));
                }
            } else {
                SharedPreferencesCompat.apply(mPref.edit().putInt(
                        KEY_PERSONALIZATION, PERSONALIZATION_PROMPT));
                return true;
            }
        }
        return false;
    }
}
