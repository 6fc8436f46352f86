/*
 * Checks how VoiceActionsFactory turns a speech RecognizeResponse into an ordered list of
 * VoiceAction objects under Robolectric. Each test fills the shared contact table with addContact,
 * makes the needed intents resolvable with installActivity, and builds the response with action
 * and response. It then asserts on the returned actions' types, queries, intent data and
 * disambiguation flags. setUp registers FakeContactsProvider under the contacts authority before
 * every test, and tearDown empties its static rows so one test's contacts never leak into the
 * next.
 */
package com.google.android.voicesearch.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.android.voicesearch.QueryOnlyProvider;
import com.google.android.voicesearch.R;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.wireless.voicesearch.VoiceSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VoiceActionsFactoryTest {

    /**
     * The device's contacts: rows of {contact id, name, kind ("phone", "email" or "none"),
     * address, type}. Name filters match names that start with the filter text.
     */
    public static class FakeContactsProvider extends QueryOnlyProvider {
        /**
         * Static so that tests can fill it without keeping the provider instance that setUp builds
         * and then drops; each entry comes from addContact as {id, name, kind, address,
         * type-as-text}.
         */
        public static final List<String[]> ROWS = new ArrayList<String[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // The filter is the last path segment, lowercased and matched as a name prefix, so
            // "john" matches "John Smith" but "smith" matches nothing.
            String filter = uri.getLastPathSegment().toLowerCase();
            // A path starting with "contacts" gives one row per contact; any other path is a data
            // query whose second segment picks the kind: "phones" gives "phone" and anything else
            // gives "email".
            boolean contacts = uri.getPathSegments().get(0).equals("contacts");
            String kind = contacts ? null
                    : uri.getPathSegments().get(1).equals("phones") ? "phone" : "email";
            MatrixCursor cursor = new MatrixCursor(projection);
            // Ids already emitted, so a contact with several rows (John Smith with two numbers)
            // comes back once from a contacts query.
            List<String> seen = new ArrayList<String>();
            for (String[] row : ROWS) {
                if (!row[1].toLowerCase().startsWith(filter)) continue;
                // Every known column is filled here and only those named in the projection are
                // copied out below, so a projection column not in this map comes back null.
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("_id", row[0]);
                values.put("contact_id", row[0]);
                values.put("display_name", row[1]);
                if (contacts) {
                    if (seen.contains(row[0])) continue;
                    seen.add(row[0]);
                    // The flag looks at every row with the same id, not just the matching row;
                    // Mary Jones, whose only row has kind "none", gets 0.
                    boolean hasPhone = false;
                    for (String[] other : ROWS) {
                        hasPhone |= other[0].equals(row[0]) && other[2].equals("phone");
                    }
                    // The lookup key is "key" plus the id, which is why the display test expects
                    // getLookupUri(2, "key2").
                    values.put("lookup", "key" + row[0]);
                    values.put("has_phone_number", hasPhone ? 1 : 0);
                } else if (row[2].equals(kind)) {
                    values.put("data1", row[3]);
                    // The type was stored as text by addContact and is parsed back to the int the
                    // Phone.TYPE_* constants use.
                    values.put("data2", Integer.parseInt(row[4]));
                } else {
                    continue;
                }
                // Values are laid out in the caller's projection order, as a MatrixCursor built
                // from that projection expects.
                Object[] columns = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    columns[i] = values.get(projection[i]);
                }
                cursor.addRow(columns);
            }
            return cursor;
        }
    }

    private Context mContext;

    @Before
    public void setUp() {
        // The provider is built and registered under ContactsContract.AUTHORITY, so the factory's
        // contact queries through the content resolver reach FakeContactsProvider.
        mContext = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(info);
    }

    @After
    public void tearDown() {
        // ROWS is static and survives between tests, so it must be emptied here.
        FakeContactsProvider.ROWS.clear();
    }

    @Test
    public void understoodActionComesFirstWithoutListThenOneWebResultPerHypothesis() {
        // Installs that exact component with an ACTION_VIEW filter on http, so the navigation
        // action produced for type 2 can resolve.
        installActivity(ComponentName.unflattenFromString("com.google.android.apps.maps/"
                + "com.google.android.maps.driveabout.app.NavigationActivity"), Intent.ACTION_VIEW,
                "http");

        ArrayList<VoiceAction> actions = VoiceActionsFactory.createVoiceActions(mContext,
                response(action(2, "boston"), "navigate to boston", "navigate to austin"));

        // Two hypotheses plus one understood action give three entries: the action first, then one
        // web result per sentence in hypothesis order.
        assertEquals(3, actions.size());
        assertTrue(actions.get(0) instanceof NavigateToAction);
        assertEquals("boston", actions.get(0).getQuery());
        // Being the only understood action, it is not flagged for disambiguation.
        assertFalse(actions.get(0).shouldShowDisambig());
        assertTrue(actions.get(1) instanceof ShowWebResultAction);
        assertEquals("navigate to boston", actions.get(1).getQuery());
        // Web results built from hypotheses carry no URL yet.
        assertNull(((ShowWebResultAction) actions.get(1)).getUrl());
        assertEquals("navigate to austin", actions.get(2).getQuery());
    }

    @Test
    public void callOfContactGivesOneCallPerNumberAndAsksWhichOne() {
        // Two phone rows under one id model a contact with a mobile and a work number.
        addContact("1", "John Smith", "phone", "5551234", Phone.TYPE_MOBILE);
        addContact("1", "John Smith", "phone", "5559876", Phone.TYPE_WORK);
        installActivity(null, Intent.ACTION_CALL, "tel");

        ArrayList<VoiceAction> actions = VoiceActionsFactory.createVoiceActions(mContext,
                response(action(1, "john smith"), "call john smith"));

        // Two numbers give two CallContactAction entries in row order, both flagged so the user is
        // asked which one, then the web result for the single hypothesis.
        assertEquals(3, actions.size());
        assertTrue(actions.get(0) instanceof CallContactAction);
        assertEquals(Uri.parse("tel:5551234"), actions.get(0).getIntentData(mContext));
        assertEquals(Uri.parse("tel:5559876"), actions.get(1).getIntentData(mContext));
        assertTrue(actions.get(0).shouldShowDisambig());
        assertTrue(actions.get(1).shouldShowDisambig());
        assertTrue(actions.get(2) instanceof ShowWebResultAction);
    }

    @Test
    public void callOfSpokenNumberDialsIt() {
        installActivity(null, Intent.ACTION_CALL, "tel");

        ArrayList<VoiceAction> actions = VoiceActionsFactory.createVoiceActions(mContext,
                response(action(1, "555 1234"), "call 555 1234"));

        assertTrue(actions.get(0) instanceof CallNumberAction);
        // The spoken digits "555 1234" become "tel:5551234", with the space dropped.
        assertEquals(Uri.parse("tel:5551234"), actions.get(0).getIntentData(mContext));
    }

    @Test
    public void callOfNameWithoutContactGivesOnlyWebSearchAndContactWithoutPhoneIsShown() {
        // A "none" row gives Mary a contact with has_phone_number 0; the ACTION_VIEW filter on
        // content lets a contact display resolve.
        addContact("2", "Mary Jones", "none", null, 0);
        installActivity(null, Intent.ACTION_CALL, "tel");
        installActivity(null, Intent.ACTION_VIEW, "content");

        ArrayList<VoiceAction> unknown = VoiceActionsFactory.createVoiceActions(mContext,
                response(action(1, "nobody"), "call nobody"));
        ArrayList<VoiceAction> mary = VoiceActionsFactory.createVoiceActions(mContext,
                response(action(1, "mary jones"), "call mary jones"));

        // A name matching no contact leaves only the web result for the hypothesis.
        assertEquals(1, unknown.size());
        assertTrue(unknown.get(0) instanceof ShowWebResultAction);
        // A matching contact with no phone is shown instead of called, with data built from id 2
        // and its lookup key.
        assertTrue(mary.get(0) instanceof DisplayContactAction);
        assertEquals(ContactsContract.Contacts.getLookupUri(2, "key2"),
                mary.get(0).getIntentData(mContext));
    }

    @Test
    public void callOfBusinessDialsItsNumber() {
        installActivity(null, Intent.ACTION_CALL, "tel");

        // Type 12 carries the business in the name, address and number slots; no hypotheses are
        // passed, so no web result is added and the list holds exactly one action.
        ArrayList<VoiceAction> actions = VoiceActionsFactory.createVoiceActions(mContext,
                response(action(12, "public library", "name", "Public Library",
                        "address", "1 Main St", "number", "5550100")));

        assertEquals(1, actions.size());
        assertTrue(actions.get(0) instanceof CallBusinessAction);
        // getIntent also takes the whole action list; the intent calls the number from the
        // "number" slot.
        Intent intent = actions.get(0).getIntent(mContext, actions);
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals(Uri.parse("tel:5550100"), intent.getData());
    }

    @Test
    public void smsRecipientIsResolvedToNumberOrKeptAsSpokenName() {
        addContact("1", "John Smith", "phone", "5551234", Phone.TYPE_MOBILE);
        // Only an ACTION_AUTO_SEND handler for smsto is installed, so the send-SMS action can
        // resolve.
        installActivity(null, SendSmsAction.ACTION_AUTO_SEND, "smsto");

        // Query is null so setQuery is skipped; the recipient and text come only from the "to" and
        // "message" slots.
        SendSmsAction found = (SendSmsAction) VoiceActionsFactory.createVoiceActions(mContext,
                response(action(14, null, "to", "john", "message", "hello there"))).get(0);
        SendSmsAction notFound = (SendSmsAction) VoiceActionsFactory.createVoiceActions(mContext,
                response(action(14, null, "to", "nobody", "message", "hi"))).get(0);

        // "john" prefix-matches John Smith, so the recipient becomes that contact's name and
        // mobile number.
        Contact john = ((ContactsValue) found.getSlotValue("to")).get(0);
        assertEquals("John Smith", john.getName());
        assertEquals("5551234", john.getAddress());
        assertEquals("hello there", ((TextValue) found.getSlotValue("message")).getText());
        // "nobody" matches no row, so the recipient keeps the spoken text as its name and has no
        // address.
        Contact nobody = ((ContactsValue) notFound.getSlotValue("to")).get(0);
        assertEquals("nobody", nobody.getName());
        assertFalse(nobody.hasAddress());

        // Without a contacts provider the spoken name is kept too.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
        SendSmsAction noProvider = (SendSmsAction) VoiceActionsFactory.createVoiceActions(
                mContext, response(action(14, null, "to", "john", "message", "hi"))).get(0);
        // With no provider behind the authority, "john" is not resolved and the recipient has no
        // address.
        assertFalse(((ContactsValue) noProvider.getSlotValue("to")).get(0).hasAddress());
    }

    @Test
    public void unsupportedActionIsLeftOutAndHandedBackWithItsMessage() {
        List<VoiceAction> unsupported = new ArrayList<VoiceAction>();

        // No activity is installed here; type 3 is expected to be left out of the result and
        // handed back through the extra list.
        ArrayList<VoiceAction> actions = VoiceActionsFactory.createVoiceActions(mContext,
                response(action(3, "london"), "directions to london"), unsupported);

        assertEquals(1, actions.size());
        assertTrue(actions.get(0) instanceof ShowWebResultAction);
        // The handed-back action still knows its own dialog message and market URL resources.
        assertEquals(1, unsupported.size());
        assertEquals(mContext.getString(R.string.unsupported_action_dialog_message_maps_actions),
                unsupported.get(0).getUnsupportedActionDialogMessage(mContext));
        assertEquals(mContext.getString(R.string.unsupported_action_market_url_maps_actions),
                unsupported.get(0).getUnsupportedActionDialogMarketUrl(mContext));
    }

    private static void addContact(String id, String name, String kind, String address,
            int type) {
        // The type is stored as text so every row is a String[]; the provider parses it back with
        // Integer.parseInt.
        FakeContactsProvider.ROWS.add(new String[] { id, name, kind, address, "" + type });
    }

    /**
     * Installs an activity: the given component, or one handling the action for the scheme.
     */
    private void installActivity(ComponentName component, String action, String scheme) {
        // A null component becomes "test.handler.Activity" plus the scheme, so two calls for "tel"
        // share one activity while "tel" and "content" get separate ones.
        ShadowPackageManager packageManager = shadowOf(mContext.getPackageManager());
        if (component == null) {
            component = new ComponentName("test.handler", "test.handler.Activity" + scheme);
        }
        // Adding only if absent keeps repeated installs of the same component harmless.
        packageManager.addActivityIfNotPresent(component);
        // A null action installs the activity with no intent filter.
        if (action != null) {
            IntentFilter filter = new IntentFilter(action);
            filter.addDataScheme(scheme);
            packageManager.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * An understood action; slots are given as name, value pairs.
     */
    private static VoiceSearch.Action action(int type, String query, String... slots) {
        VoiceSearch.Action.Builder builder = VoiceSearch.Action.newBuilder().setType(type);
        if (query != null) {
            builder.setQuery(query);
        }
        // Slots are read as name, value pairs, so the varargs must have an even length; an odd
        // count reads past the end.
        for (int i = 0; i < slots.length; i += 2) {
            builder.addSlot(VoiceSearch.ActionSlot.newBuilder()
                    .setName(slots[i]).setValue(slots[i + 1]));
        }
        return builder.build();
    }

    private static SpeechService.RecognizeResponse response(VoiceSearch.Action action,
            String... sentences) {
        // Every hypothesis is COMPLETE with confidence 0.9; with no sentences the result has no
        // hypotheses at all.
        SpeechService.RecognitionResult.Builder result = SpeechService.RecognitionResult
                .newBuilder().setStatus(SpeechService.RecognitionResult.Status.COMPLETE);
        for (String sentence : sentences) {
            result.addHypothesis(SpeechService.RecognitionHypothesis.newBuilder()
                    .setSentence(sentence).setConfidence(0.9f));
        }
        // The single action is attached as the MultiModalData extension of the Response, next to
        // the recognition result.
        return SpeechService.RecognizeResponse.newBuilder()
                .setRecognitionResult(result)
                .setResponse(SpeechService.Response.newBuilder().setExtension(
                        VoiceSearch.MultiModalData.multiModalData,
                        VoiceSearch.MultiModalData.newBuilder().addAction(action).build()))
                .build();
    }
}
