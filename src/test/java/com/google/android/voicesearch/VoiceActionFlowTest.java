package com.google.android.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.voicesearch.actions.ContactsValue;
import com.google.android.voicesearch.actions.SendSmsAction;
import com.google.android.voicesearch.actions.ShowWebResultAction;
import com.google.android.voicesearch.actions.TextValue;
import com.google.android.voicesearch.actions.VoiceAction;
import com.google.android.voicesearch.actions.VoiceActionsFactoryTest.FakeContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.SpeechServer;

/** What RecognitionActivity does with the actions of a real recognition. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActionFlowTest {
    private SpeechServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = TestAudio.startServer(null);
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceSearchPreferences.setShouldShowFirstRunMessage(mApp, false);
        // The provider is created under the contacts authority so that contacts queries reach the
        // fake.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(info);
    }

    @After
    public void tearDown() {
        TestAudio.stopServer(mServer);
        ShadowAudioRecord.clearSource();
        // ROWS is static, so clearing it keeps one test's contacts out of the next test.
        FakeContactsProvider.ROWS.clear();
    }

    @Test
    public void navigationCountsDownWithPlaceThenLaunches() throws Exception {
        // The unsupported-action test leaves out this call and then has no navigation app.
        AppLauncher.installDeviceApps();
        Dialog countdown = speak("navigate to boston", TimeoutDialog.class);
        // texts brackets each view's whole text, so "[boston]" matches a view showing exactly
        // boston, not a longer text that contains it.
        assertTrue(texts(countdown).contains("[boston]"));

        countDown();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.google.android.maps.driveabout.app.NavigationActivity",
                started.getComponent().getClassName());
        assertTrue(started.getDataString().contains("boston"));
    }

    @Test
    public void cancelDuringCountdownLaunchesNothing() throws Exception {
        AppLauncher.installDeviceApps();
        Dialog countdown = speak("navigate to boston", TimeoutDialog.class);

        // The cancel click comes before the clock advances, so the countdown never reaches the
        // launch.
        countdown.findViewById(R.id.timeout_cancel_button).performClick();
        countDown();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void webSearchHandsQueryAndSearchUrlToBrowser() throws Exception {
        AppLauncher.installDeviceApps();
        // A null class makes speak wait for the activity to finish instead of waiting for a
        // dialog.
        speak("pizza near me", null);

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals("android.speech.action.VOICE_SEARCH_RESULTS", started.getAction());
        assertEquals(Arrays.asList("pizza near me"), started.getStringArrayListExtra(
                "android.speech.extras.VOICE_SEARCH_RESULT_STRINGS"));
        String url = started.getStringArrayListExtra(
                "android.speech.extras.VOICE_SEARCH_RESULT_URLS").get(0);
        // The URL is the assertion message, so a failure shows it.
        assertTrue(url, url.startsWith("http://www.google.com/m/search?")
                && url.contains("q=pizza+near+me"));
    }

    @Test
    public void severalContactsOpenListAndPickedRowIsCalled() throws Exception {
        AppLauncher.installDeviceApps();
        // Both rows match "john", so the spoken name cannot pick a single contact.
        FakeContactsProvider.ROWS.add(new String[] {"1", "John Smith", "phone", "5551234", "2"});
        FakeContactsProvider.ROWS.add(new String[] {"2", "John Doe", "phone", "5559876", "2"});
        Dialog list = speak("call john", DisambigDialog.class);
        String rows = texts(list);
        assertTrue(rows, rows.contains("John Smith") && rows.contains("John Doe"));

        ListView listView = (ListView) list.findViewById(R.id.disambig_list);
        // The two contacts give three adapter entries, and position 1 is John Doe, as the
        // tel:5559876 check below shows.
        assertEquals(3, listView.getAdapter().getCount());
        // The click passes no view, with position 1 and id 1.
        listView.performItemClick(null, 1, 1);
        // Picking a row leads to the countdown dialog, not straight to the call.
        idleUntil(TimeoutDialog.class);
        countDown();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals(Uri.parse("tel:5559876"), started.getData());
    }

    @Test
    public void unsupportedActionOffersMarketLink() throws Exception {
        // No navigation app on the device.
        AlertDialog dialog = (AlertDialog) speak("navigate to boston", AlertDialog.class);
        assertTrue(texts(dialog).contains(
                mApp.getString(R.string.unsupported_action_dialog_message_maps_actions)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(mApp.getString(R.string.unsupported_action_market_url_maps_actions),
                started.getDataString());
    }

    @Test
    public void disambigListKeepsFirstMessageActionOfEachType() {
        ArrayList<VoiceAction> actions = new ArrayList<VoiceAction>();
        actions.add(sms("hello"));
        actions.add(new ShowWebResultAction(mApp, "text john hello", null, null, false));
        actions.add(sms("hollow"));
        DisambigDialog dialog = new DisambigDialog(mApp);
        dialog.show();
        // Two SMS actions and one web action give two rows, so one SMS is not listed. The caller's
        // list keeps all three.
        dialog.update(actions, mApp);

        ListView list = (ListView) dialog.findViewById(R.id.disambig_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(3, actions.size());
    }

    private SendSmsAction sms(String message) {
        // The empty ContactsValue means the SMS has no recipient. Only the message differs between
        // the SMS actions.
        return new SendSmsAction(mApp, new ContactsValue(), new TextValue(message), true);
    }

    /**
     * Speaks the text to the launcher activity and waits until a dialog of the given class shows,
     * or, for null, until the activity finishes.
     */
    private Dialog speak(String text, Class<? extends Dialog> dialogClass) throws Exception {
        TestAudio.microphone(TestAudio.speech(text), true);
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // The launcher intent starts recognition as a user's tap would, and the microphone is
        // already set.
        RecognitionActivity activity =
                Robolectric.buildActivity(RecognitionActivity.class, launch).setup().get();
        if (dialogClass == null) {
            long deadline = System.currentTimeMillis() + 20000;
            while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // If the 20 s run out, this fails the test instead of returning.
            assertTrue(activity.isFinishing());
            return null;
        }
        return idleUntil(dialogClass);
    }

    private static Dialog idleUntil(Class<? extends Dialog> dialogClass) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        Dialog dialog;
        // The loop waits for a showing dialog of the right class. An earlier dialog of another
        // class, or one already dismissed, does not end it.
        while (((dialog = ShadowDialog.getLatestDialog()) == null || !dialog.isShowing()
                || !dialogClass.isInstance(dialog)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout, the failure message names the dialog class that never appeared.
        assertTrue("no " + dialogClass.getSimpleName(), dialogClass.isInstance(dialog));
        return dialog;
    }

    private static void countDown() {
        // idleFor moves the looper's clock rather than sleeping. The extra second lets steps due
        // exactly at COUNTDOWN_SECONDS run.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofSeconds(TimeoutDialog.COUNTDOWN_SECONDS + 1));
    }

    /** The shown texts of the dialog, each in brackets. */
    private static String texts(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Hidden text views are skipped, so only text the user can see is collected.
        if (view instanceof TextView && view.isShown()) {
            text.append('[').append(((TextView) view).getText()).append(']');
        }
        // Children are visited depth-first in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
