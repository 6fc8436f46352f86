/*
 * Tests that change settings through the VoiceSearchPreferences screen and check where the change
 * shows up: in the preference summary, in the safe= parameter of a web-search URL, and in the
 * language of RecognitionParameters. choose taps the preference's row to open its list dialog,
 * then picks the entry with the given value. searchUrl builds a fresh ShowWebResultAction on every
 * call, so each URL shows the settings at that moment.
 */
package com.google.android.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import com.google.android.voicesearch.actions.ShowWebResultAction;
import com.google.android.voicesearch.actions.VoiceAction;
import com.google.android.voicesearch.speechservice.RecognitionParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchPreferencesTest {

    private Context mContext;
    private VoiceSearchPreferences mActivity;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.setupActivity(VoiceSearchPreferences.class);
    }

    /** Taps the preference with the key in the settings list, then the list entry with value. */
    private ListPreference choose(String key, String value) {
        ListPreference pref = (ListPreference) mActivity.findPreference(key);
        ListView list = mActivity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row is found by identity with the preference object. If it is not in the list,
            // nothing is clicked.
            if (list.getAdapter().getItem(i) == pref) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Idling lets the list dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // findIndexOfValue turns the stored value into the position of its entry in the dialog.
        dialog.clickOnItem(pref.findIndexOfValue(value));
        // Idling again lets the choice be stored and the summary refreshed before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return pref;
    }

    private String searchUrl() {
        ShowWebResultAction action =
                new ShowWebResultAction(mContext, "pizza near me", null, null, false);
        ArrayList<VoiceAction> actions = new ArrayList<VoiceAction>();
        actions.add(action);
        return action.getIntent(mContext, actions)
                .getStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_URLS").get(0);
    }

    @Test
    public void strictSafeSearchReachesTheNextSearchUrl() {
        // Before any choice, the URL carries safe=images. The third test shows that this default
        // level has the Moderate summary. The & on both sides match the whole parameter, not just
        // a prefix of its value.
        assertTrue(searchUrl(), searchUrl().contains("&safe=images&"));

        ListPreference pref = choose(VoiceSearchPreferences.KEY_SAFE_SEARCH, "strict");

        // The summary is the level's text, then a newline, then the shared suffix.
        assertEquals(mContext.getString(R.string.prefSummary_safeSearchStrict) + "\n"
                + mContext.getString(R.string.prefSummary_safeSearchSuffix), pref.getSummary());
        assertTrue(searchUrl(), searchUrl().contains("&safe=strict&"));
    }

    @Test
    public void chosenLanguageIsSentWithTheNextRecognition() {
        ListPreference pref = choose(VoiceSearchPreferences.KEY_LANGUAGE, "en-GB");

        // The summary shows the language's display name, not its code.
        assertEquals("English (United Kingdom)", pref.getSummary());
        // The parameters are built after the choice, so getLanguage reads the stored en-GB.
        RecognitionParameters params = new RecognitionParameters(mContext,
                VoiceSearchApplication.getContainer(mContext).getAccountHelper());
        assertEquals("en-GB", params.getLanguage());
    }

    @Test
    public void safeSearchSummaryFollowsTheStoredLevel() {
        ListPreference pref =
                (ListPreference) mActivity.findPreference(VoiceSearchPreferences.KEY_SAFE_SEARCH);
        String suffix = "\n" + mContext.getString(R.string.prefSummary_safeSearchSuffix);
        assertEquals(mContext.getString(R.string.prefSummary_safeSearchModerate) + suffix,
                pref.getSummary());

        choose(VoiceSearchPreferences.KEY_SAFE_SEARCH, "off");
        assertEquals(mContext.getString(R.string.prefSummary_safeSearchOff) + suffix,
                pref.getSummary());
        assertTrue(searchUrl(), searchUrl().contains("&safe=off&"));
    }
}
