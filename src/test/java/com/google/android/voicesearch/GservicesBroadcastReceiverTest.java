/*
 * Checks that the app's broadcast receivers react to a settings change and to a locale change. A
 * fake content provider serves settings from a static map, and a helper sends a broadcast, then
 * runs the main looper until the receivers are done. Each test reads the effect through an
 * action's intent, the language manager or the preferences screen.
 */
package com.google.android.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.google.android.voicesearch.actions.ShowWebResultAction;
import com.google.android.voicesearch.actions.VoiceAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GservicesBroadcastReceiverTest {

    /** The Gservices settings: one row (value) per name asked for. */
    public static class FakeGservicesProvider extends QueryOnlyProvider {
        /**
         * Static, so the provider instance that Robolectric creates and the tests see the same
         * map; setUp clears it so no value leaks into the next test.
         */
        static final Map<String, String> SETTINGS = new HashMap<String, String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The setting name comes from the first selection argument; an unknown name yields an
            // empty cursor with the requested columns.
            if (SETTINGS.containsKey(args[0])) {
                // The row holds one value, so a projection of any other width makes addRow throw.
                cursor.addRow(new Object[] { SETTINGS.get(args[0]) });
            }
            return cursor;
        }
    }

    private Context mContext;
    /**
     * The default locale is JVM-wide, so it is saved here and restored in tearDown.
     */
    private Locale mLocale;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mLocale = Locale.getDefault();
        FakeGservicesProvider.SETTINGS.clear();
        // Registered under the Gservices authority, so the app's settings reads reach
        // FakeGservicesProvider.
        Robolectric.buildContentProvider(FakeGservicesProvider.class)
                .create("com.google.android.gsf.gservices");
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    private void broadcast(String action) {
        mContext.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it lets them finish before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gservicesChangeSetsTheNextSearchUrlPrefix() {
        FakeGservicesProvider.SETTINGS.put(GservicesHelperImpl.KEY_SEARCH_URL_PREFIX,
                "http://search.example.com/s?client=vs");

        broadcast("com.google.gservices.intent.action.GSERVICES_CHANGED");

        ShowWebResultAction action = new ShowWebResultAction(mContext, "pizza", null, null, false);
        ArrayList<VoiceAction> actions = new ArrayList<VoiceAction>();
        actions.add(action);
        String url = action.getIntent(mContext, actions)
                .getStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_URLS").get(0);
        // Only the new prefix and the "&safe=" that follows it are checked; the rest of the URL is
        // not.
        assertTrue(url, url.startsWith("http://search.example.com/s?client=vs&safe="));
    }

    @Test
    public void localeChangeUpdatesTheDefaultLanguage() {
        LanguagePrefManager languages =
                VoiceSearchApplication.getContainer(mContext).getLanguagePrefManager();
        Locale.setDefault(Locale.GERMANY);

        broadcast(Intent.ACTION_LOCALE_CHANGED);

        // Locale.GERMANY is language de with country DE, giving the setting "de-DE".
        assertEquals("de-DE", languages.getLanguageSetting());
    }

    @Test
    public void languageOverrideDisablesTheLanguageChoice() {
        FakeGservicesProvider.SETTINGS.put(GservicesHelperImpl.KEY_LANGUAGE_OVERRIDE, "fr-FR");
        broadcast("com.google.gservices.intent.action.GSERVICES_CHANGED");

        // The screen is opened only after the broadcast, so it reads the override when it is
        // created.
        VoiceSearchPreferences settings = Robolectric.setupActivity(VoiceSearchPreferences.class);

        // The override both greys out the language choice and becomes the stored language setting.
        assertFalse(settings.findPreference(VoiceSearchPreferences.KEY_LANGUAGE).isEnabled());
        assertEquals("fr-FR", VoiceSearchApplication.getContainer(mContext)
                .getLanguagePrefManager().getLanguageSetting());
    }
}
