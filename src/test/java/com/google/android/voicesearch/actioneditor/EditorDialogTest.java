package com.google.android.voicesearch.actioneditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.google.android.voicesearch.AppLauncher;
import com.google.android.voicesearch.EditorDialog;
import com.google.android.voicesearch.R;
import com.google.android.voicesearch.RecognitionActivity;
import com.google.android.voicesearch.TestAudio;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.VoiceSearchContainer;
import com.google.android.voicesearch.VoiceSearchPreferences;
import com.google.android.voicesearch.actions.Contact;
import com.google.android.voicesearch.actions.ContactsValue;
import com.google.android.voicesearch.actions.CorrectionTextValue;
import com.google.android.voicesearch.actions.MultislotVoiceAction;
import com.google.android.voicesearch.actions.SendEmailAction;
import com.google.android.voicesearch.actions.SendSmsAction;
import com.google.android.voicesearch.actions.SetAlarmAction;
import com.google.android.voicesearch.actions.TextValue;
import com.google.android.voicesearch.actions.TimeValue;
import com.google.android.voicesearch.actions.VoiceAction;
import com.google.android.voicesearch.actions.VoiceActionsFactoryTest.FakeContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

import standin.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class EditorDialogTest {
    private Application mApp;
    /**
     * This stays null unless a test calls startServer, and tearDown checks for that.
     */
    private SpeechServer mServer;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(info);
        // The spoken and typed name "john" resolves to this row's 5551234 throughout the tests.
        FakeContactsProvider.ROWS.add(new String[] {"1", "John", "phone", "5551234", "2"});
        FakeContactsProvider.ROWS.add(new String[] {"2", "Mary", "phone", "5559876", "2"});
        // This makes the apps the actions need present on the device.
        AppLauncher.installDeviceApps();
    }

    @After
    public void tearDown() {
        FakeContactsProvider.ROWS.clear();
        if (mServer != null) {
            TestAudio.stopServer(mServer);
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void textMessageComposedAndSentFromEditor() throws Exception {
        startServer();
        // Skipping first-run help lets the launcher go straight to listening.
        VoiceSearchPreferences.setShouldShowFirstRunMessage(mApp, false);
        TestAudio.microphone(TestAudio.speech("send text to john hello there"), true);
        Activity activity = Robolectric.buildActivity(RecognitionActivity.class,
                mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()))
                .setup().get();

        // The supplier returns null until the latest dialog is an EditorDialog, which keeps await
        // polling.
        EditorDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof EditorDialog
                ? (EditorDialog) ShadowDialog.getLatestDialog() : null);
        // The spoken "john" has been resolved through the fake provider to a contact with a name
        // and number.
        Contact to = ((ContactsValue) slot(dialog, "to").getSlotValue()).get(0);
        assertEquals("John", to.getName());
        assertEquals("5551234", to.getAddress());
        SlotView message = slot(dialog, "message");
        // The spoken "hello there" arrives capitalized as the slot value.
        assertEquals("Hello there", message.getSlotValue().toString());

        // The cursor moves to the end, then text is committed through the input connection as a
        // keyboard would. The newCursorPosition of 1 leaves the cursor after it.
        message.setSelection(message.length());
        message.onCreateInputConnection(new EditorInfo()).commitText(" again", 1);
        // Go sends the edited message as an auto-send SMS and dismisses the editor.
        dialog.findViewById(R.id.editor_go_button).performClick();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendSmsAction.ACTION_AUTO_SEND, sms.getAction());
        assertEquals(Uri.parse("smsto:5551234"), sms.getData());
        assertEquals("Hello there again", sms.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void goWithEmptyRequiredSlotShowsMissingFieldAndStays() {
        // The one-element array gives the anonymous listener somewhere to record the action that
        // Go hands on.
        MultislotVoiceAction[] went = new MultislotVoiceAction[1];
        SendSmsAction sms = sms("5551234", "hi");
        EditorDialog dialog = editor(sms, sms);
        dialog.setListener(listener(went));
        SlotView message = slot(dialog, "message");
        // The slot's editable text begins with its title, so deleting from the title's end empties
        // only the value.
        message.getEditableText().delete(message.getTitle().length(), message.length());
        // The required message is empty, so Go shows a toast, keeps the dialog open and never
        // calls onGo.
        dialog.findViewById(R.id.editor_go_button).performClick();

        assertEquals(mApp.getString(R.string.required_field_missing),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(went[0]);
    }

    @Test
    public void alarmWithoutLabelOpensWithTimeAndGoesSinceLabelIsOptional() {
        MultislotVoiceAction[] went = new MultislotVoiceAction[1];
        SetAlarmAction alarm = new SetAlarmAction(mApp, 7, 30, new TextValue(""), false);
        EditorDialog dialog = editor(alarm, alarm);
        dialog.setListener(listener(went));
        assertEquals("7:30 AM", ((TimeValue) slot(dialog, SetAlarmAction.SET_ALARM_TIME)
                .getSlotValue()).asString(mApp));
        dialog.findViewById(R.id.editor_go_button).performClick();

        // The listener received the action, and its extras carry the hour and minutes given at
        // construction.
        Bundle extras = went[0].getIntentExtras(mApp, null);
        assertEquals(7, extras.getInt("android.intent.extra.alarm.HOUR"));
        assertEquals(30, extras.getInt("android.intent.extra.alarm.MINUTES"));
    }

    @Test
    public void contactSlotResolvesNamesAndParsesTypedRecipients() {
        // A null number leaves the recipient slot without a contact.
        SendSmsAction sms = sms(null, "hi");
        ContactSlot to = (ContactSlot) slot(editor(sms, sms), "to");

        // "nobody" matches no row, so input is refused. "john" matches one row and takes that
        // row's number.
        assertFalse(to.inputSlotValue(new TextValue("nobody")));
        assertTrue(to.inputSlotValue(new TextValue("john")));
        ContactsValue value = (ContactsValue) to.getSlotValue();
        assertEquals(1, value.size());
        assertEquals("5551234", value.get(0).getAddress());

        // Typed text after a comma adds a second recipient: the name goes before the angle
        // brackets and the address inside them.
        to.append(", Ann <555 0000>");
        value = (ContactsValue) to.getSlotValue();
        assertEquals(2, value.size());
        assertEquals("Ann", value.get(1).getName());
        assertEquals("555 0000", value.get(1).getAddress());
    }

    @Test
    public void speakingIntoSlotReplacesItsText() throws Exception {
        startServer();
        SendSmsAction sms = sms("5551234", "hello there");
        EditorDialog dialog = editor(sms, sms);
        SlotView message = slot(dialog, "message");
        TestAudio.microphone(TestAudio.speech("see you tomorrow"), true);
        // As the mic of the slot's title popup does: the whole value is selected, then spoken.
        message.setSelection(0, message.length());
        // toggleRecognizing starts recognition for just this slot.
        message.getSlotContainer().toggleRecognizing(message);

        // The supplier returns "" as a non-null marker once the value is no longer the original,
        // meaning the spoken text has replaced it.
        await(() -> message.getSlotValue().toString().equals("Hello there") ? null : "");
        assertEquals("See you tomorrow", message.getSlotValue().toString());
        // The edit reaches the action itself, and the recipient slot is left unchanged.
        assertEquals("See you tomorrow", sms.getSlotValue("message").toString());
        assertEquals("5551234", ((ContactsValue) sms.getSlotValue("to")).get(0).getAddress());
    }

    @Test
    public void speakingWithNoSlotChosenInputsTheWholeAction() throws Exception {
        startServer();
        SendSmsAction sms = sms(null, "hi");
        EditorDialog dialog = editor(sms, sms);
        SlotView message = slot(dialog, "message");
        TestAudio.microphone(TestAudio.speech("send text to john hello there"), true);
        // A null slot means the recognition fills the whole action rather than one slot.
        dialog.toggleRecognizing((VoiceActionEditor) dialog.findViewById(R.id.slot_editor), null);

        // The poll waits until the message slot differs from the original "Hi".
        await(() -> message.getSlotValue().toString().equals("Hi") ? null : "");
        // The spoken message goes in at the cursor, the end of the slot.
        assertEquals("Hi hello there", message.getSlotValue().toString());
        // The recipient was null before speaking, so "john" spoken in the command was resolved
        // through the provider.
        assertEquals("5551234", ((ContactsValue) sms.getSlotValue("to")).get(0).getAddress());
    }

    @Test
    public void correctionPopupOffersOtherHypothesisAndReplacesWord() {
        SendSmsAction best = sms(null, "hello there");
        // The editor gets the action and the hypothesis list, with the best hypothesis first and
        // "hello bear" as the alternative.
        EditorDialog dialog = editor(best, best, sms(null, "hello bear"));
        SlotView message = slot(dialog, "message");
        // The cursor is placed two characters before the end, inside "there". The click then opens
        // the correction popup for that word.
        message.setSelection(message.length() - 2);
        message.performClick();

        ListView alternates = correctionList(dialog);
        assertEquals(1, alternates.getCount());
        assertEquals("bear", alternates.getItemAtPosition(0).toString());
        // Choosing the alternate replaces only the word at the cursor.
        alternates.performItemClick(alternates.getChildAt(0), 0, 0);
        assertEquals("Hello bear", message.getSlotValue().toString());
    }

    @Test
    public void correctionOfAWholeSlotOffersTheAlternatesOfTheSpanItOverlapsMost() {
        SendSmsAction best = sms(null, "hello there");
        EditorDialog dialog = editor(best, best, sms(null, "hello bear"));
        SlotView message = slot(dialog, "message");
        // The last five characters are "there". Inputting a correction value there gives that span
        // its own alternates before the whole value is selected and clicked.
        message.setSelection(message.length() - 5, message.length());
        message.inputSlotValue(new CorrectionTextValue(new String[] {"where", "wear"}));
        message.setSelection(message.getTitle().length(), message.length());
        message.performClick();

        assertEquals("Hello there", correctionList(dialog).getItemAtPosition(0).toString());
    }

    @Test
    public void slotsSetAgainKeepOneButtonPerInactiveSlot() {
        // Recipients, cc, bcc and subject are null, and only the body is set.
        SendEmailAction email = new SendEmailAction(mApp, null, null, null, null,
                new TextValue("hi"), false);
        VoiceActionEditor editor =
                (VoiceActionEditor) editor(email, email).findViewById(R.id.slot_editor);
        SlotView cc = editor.getSlotWithIdentifier("cc");
        // The slots are set again with the current active slots and three inactive ones: cc, bcc
        // and subject.
        editor.setSlots(new ArrayList<SlotView>(editor.getActiveSlots()), Arrays.asList(cc,
                editor.getSlotWithIdentifier("bcc"), editor.getSlotWithIdentifier("subject")));
        ViewGroup buttons = (ViewGroup) editor.findViewById(R.id.inactive_slots);
        // Three inactive slots give exactly three buttons. Activating cc below removes its button,
        // leaving two.
        assertEquals(3, buttons.getChildCount());

        editor.activateSlot(cc);
        assertEquals(2, buttons.getChildCount());
    }

    private void startServer() throws Exception {
        // Any test that speaks needs both the server and recording permission, so one call sets up
        // both.
        mServer = TestAudio.startServer(null);
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private SendSmsAction sms(String number, String message) {
        // A null number gives a null ContactsValue, so the "to" slot starts empty.
        return new SendSmsAction(mApp, number == null ? null
                : new ContactsValue(new Contact("John", number, "", 0)),
                new TextValue(message), false);
    }

    private EditorDialog editor(MultislotVoiceAction action, VoiceAction... actions) {
        // The dialog is hosted by a plain activity built for it. The container comes from that
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceSearchContainer container = VoiceSearchApplication.getContainer(activity);
        EditorDialog dialog = new EditorDialog(activity, container.getAccountHelper(),
                container.createRecognitionController());
        // The first argument is the action being edited. The list holds the hypotheses the
        // correction popup draws its alternates from.
        dialog.setAction(action, Arrays.asList(actions));
        dialog.show();
        // Idling runs the layout work queued by show before the test looks at the slots.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The list of the correction popup that is shown. */
    private static ListView correctionList(Dialog dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView alternates = null;
        // The popup is a separate window, so the views the shadow window manager holds are
        // searched for it. If several exist the last match is kept, and if none exists the result
        // is null.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(
                dialog.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window instanceof CorrectionPopup) {
                alternates = (ListView) window.findViewById(R.id.correction_list);
            }
        }
        return alternates;
    }

    /** Keeps the action that Go hands on. */
    private static EditorDialog.Listener listener(final MultislotVoiceAction[] went) {
        return new EditorDialog.Listener() {
            // onGo records the action. onCancel does nothing, so a cancel leaves the holder null.
            public void onGo(MultislotVoiceAction action) {
                went[0] = action;
            }

            public void onCancel(MultislotVoiceAction action) {
            }
        };
    }

    private static SlotView slot(Dialog dialog, String identifier) {
        return ((VoiceActionEditor) dialog.findViewById(R.id.slot_editor))
                .getSlotWithIdentifier(identifier);
    }

    /** Runs the main looper until found gives a value, for at most 30 s. */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        T value;
        // A null from the supplier means keep waiting. On timeout, assertNotNull fails the test.
        while ((value = found.get()) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(value);
        return value;
    }
}
