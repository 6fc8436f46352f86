/*
 * Robolectric tests of when the personalization prompt appears. Each test first sets the SIM
 * operator on the shadow telephony service, then takes the manager from the application's
 * container. The first test stores a prompt threshold of 2 in the shared preferences before
 * calling shouldPrompt. The second test uses an operator for which isPersonalizationAvailable
 * reports false.
 */
package com.google.android.voicesearch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalizationPrefManagerImplTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The operator is set on the shadow before the manager is fetched, and callers use only the
     * manager this returns.
     */
    private PersonalizationPrefManager prefsWithSim(String simOperator) {
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
        return VoiceSearchApplication.getContainer(mContext).getPersonalizationPrefManager();
    }

    @Test
    public void promptsOnceTheCountdownRunsOutUntilTheUserAnswers() {
        PersonalizationPrefManager prefs = prefsWithSim("310260");
        // commit writes the preference synchronously, so the threshold is stored before the first
        // shouldPrompt call below.
        mContext.getSharedPreferences("VoiceSearchPreferences", Context.MODE_PRIVATE).edit()
                .putInt("personalizedPromptThresholdInt", 2).commit();

        // With a threshold of 2, the first three calls return false and the fourth (the third with
        // true) is the first to prompt. After that, the prompt keeps returning true even when the
        // argument is false.
        assertFalse(prefs.shouldPrompt(false));
        assertFalse(prefs.shouldPrompt(true));
        assertFalse(prefs.shouldPrompt(true));
        assertTrue(prefs.shouldPrompt(true));
        assertTrue(prefs.shouldPrompt(false));

        // Once the user answers through setEnabled, the prompting ends, even for a true argument.
        prefs.setEnabled(false, PersonalizationPrefManager.SOURCE_IGNORE);
        assertFalse(prefs.shouldPrompt(true));
    }

    @Test
    public void neverPromptsOutsideThePersonalizationCountries() {
        PersonalizationPrefManager prefs = prefsWithSim("234150");

        assertFalse(prefs.shouldPrompt(true));
        assertFalse(prefs.isPersonalizationAvailable());
    }
}
