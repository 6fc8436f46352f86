/*
 * Builds the VoiceActions for a recognition response, and the hints for supported action types.
 * Each understood server action becomes zero or more ActionMakers, which are deferred
 * constructors. A maker is built once to test device support, and built again with the
 * disambiguation flag when more than one supported action remains. Contact names are resolved
 * against the contacts provider while makers are created, not when they run. Web-result actions
 * for the hypotheses follow the understood ones. Hints come from two static tables keyed by action
 * type, filled when the class loads.
 */
package com.google.android.voicesearch.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.voicesearch.Hints;
import com.google.android.voicesearch.R;
import com.google.android.voicesearch.StringUtils;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.actioneditor.ContactsUtils;
import com.google.android.voicesearch.speechservice.MultislotActionConstants;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.wireless.voicesearch.VoiceSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the speech server's answer into VoiceActions: first the actions the server understood, in
 * its order (a spoken name gives one action per matching number), then one ShowWebResultAction
 * per hypothesis, best first.
 */
public class VoiceActionsFactory {
    private static final String TAG = "VoiceActionsFactory";

    /**
     * Key of the ArrayList of understood VoiceActions that this device cannot carry out, for a
     * results bundle beside RecognitionController.EXTRA_VOICE_ACTIONS. Each one gives the message
     * and market link of the unsupported-action dialog.
     */
    public static final String EXTRA_UNSUPPORTED_VOICE_ACTIONS =
            "com.google.android.voicesearch.extra.UNSUPPORTED_VOICE_ACTIONS";

    /** Slots of a go-to action (type 17). */
    private static final String GO_TO_URL = "url";
    private static final String GO_TO_DISPLAY_URL = "display_url";

    /** Slots of a call-business action (type 12). */
    private static final String CALL_BUSINESS_NAME = "name";
    private static final String CALL_BUSINESS_ADDRESS = "address";
    private static final String CALL_BUSINESS_NUMBER = "number";

    /**
     * Read by index in addCallMakers: name 0, number 1, type 2, photo 3.
     */
    private static final String[] PHONE_PROJECTION = {
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_THUMBNAIL_URI
    };

    /**
     * Read by index in addCallMakers: id 0, lookup key 1, name 2, has-phone flag 3, photo 4.
     */
    private static final String[] CONTACT_PROJECTION = {
            Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER,
            Contacts.PHOTO_THUMBNAIL_URI
    };

    /** Most-contacted first, as ContactsUtils orders its lookups. */
    private static final String SORT_ORDER =
            Contacts.TIMES_CONTACTED + " DESC, " + Contacts.DISPLAY_NAME;

    /** The string prefix and countdown icon of each action type that has hints. */
    private static final Map<Integer, String> HINT_PREFIXES = new HashMap<Integer, String>();
    /**
     * Filled only through addHintType together with HINT_PREFIXES. Any type with a prefix
     * therefore also has an icon, which getHintsForSupportedActions relies on.
     */
    private static final Map<Integer, Integer> HINT_ICONS = new HashMap<Integer, Integer>();

    static {
        // Types not registered here, such as 5, never get a hint even when a language lists them.
        addHintType(1, "call_contact", R.drawable.action_dial);
        addHintType(2, "navigate_to", R.drawable.action_navigate);
        addHintType(3, "directions_to", R.drawable.action_directions);
        addHintType(4, "map_of", R.drawable.action_map);
        addHintType(6, "note_to_self", R.drawable.action_note);
        addHintType(12, "call_business", R.drawable.action_dial);
        addHintType(13, "send_email", R.drawable.action_email);
        addHintType(14, "send_sms", R.drawable.action_sms);
        addHintType(15, "set_alarm", R.drawable.action_alarm);
        addHintType(17, "go_to", R.drawable.action_website);
        addHintType(18, "listen_to", R.drawable.action_listen);
    }

    private static void addHintType(int type, String prefix, int icon) {
        HINT_PREFIXES.put(type, prefix);
        HINT_ICONS.put(type, icon);
    }

    /**
     * Builds one understood action; the flag becomes its shouldShowDisambig.
     */
    private interface ActionMaker {
        /**
         * A maker may be called twice, so each call must build a fresh action from values captured
         * when the maker was created.
         */
        VoiceAction make(boolean showDisambig);
    }

    private VoiceActionsFactory() {}

    public static ArrayList<VoiceAction> createVoiceActions(Context context,
            SpeechService.RecognizeResponse response) {
        // With a null list, unsupported understood actions are simply dropped.
        return createVoiceActions(context, response, null);
    }

    /**
     * Like createVoiceActions(Context, RecognizeResponse), and adds the understood actions this
     * device cannot carry out to unsupportedActions, when that is not null.
     * <p>
     * Understood actions are offered only with the advanced features on. One understood action
     * does not show the list (it counts down or opens the editor); when several are offered, each
     * asks for the list so that the user picks one. Web results never ask for it.
     */
    public static ArrayList<VoiceAction> createVoiceActions(Context context,
            SpeechService.RecognizeResponse response, List<VoiceAction> unsupportedActions) {
        List<ActionMaker> makers = new ArrayList<ActionMaker>();
        // Without a response body, or with advanced features off, makers stays empty and only web
        // results are returned.
        if (response.hasResponse() && VoiceSearchApplication.getContainer(context)
                .getGservicesHelper().getAdvancedFeaturesEnabled()) {
            VoiceSearch.MultiModalData data =
                    response.getResponse().getExtension(VoiceSearch.MultiModalData.multiModalData);
            // Server order is kept. One action can add several makers (a contact with several
            // numbers) or none (a required slot is empty).
            for (VoiceSearch.Action action : data.getActionList()) {
                addActionMakers(context, action, makers);
            }
        }

        ArrayList<VoiceAction> result = new ArrayList<VoiceAction>();
        List<ActionMaker> supported = new ArrayList<ActionMaker>();
        for (ActionMaker maker : makers) {
            // Built without the list to test support. When exactly one maker is supported, this
            // very instance is what the caller gets.
            VoiceAction action = maker.make(false);
            if (action.isSupportedOnDevice(context)) {
                supported.add(maker);
                result.add(action);
            } else if (unsupportedActions != null) {
                unsupportedActions.add(action);
            }
        }
        // Example: three makers, one unsupported. The two supported ones are rebuilt with
        // showDisambig true and replace the test instances; the unsupported one stays out of the
        // result.
        if (supported.size() > 1) {
            result.clear();
            for (ActionMaker maker : supported) {
                result.add(maker.make(true));
            }
        }

        if (response.hasRecognitionResult()) {
            for (SpeechService.RecognitionHypothesis hypothesis
                    : response.getRecognitionResult().getHypothesisList()) {
                // Hypotheses with empty sentences are skipped. Web results always come after the
                // understood actions and never ask for the list.
                if (!TextUtils.isEmpty(hypothesis.getSentence())) {
                    result.add(new ShowWebResultAction(context, hypothesis.getSentence(), null,
                            null, false));
                }
            }
        }
        return result;
    }

    private static void addActionMakers(final Context context, VoiceSearch.Action action,
            List<ActionMaker> makers) {
        final String query = action.getQuery();
        switch (action.getType()) {
            // Calls need a non-empty query. Types 2, 3, 4 and 18 likewise give nothing when the
            // query is empty.
            case 1:
                addCallMakers(context, query, makers);
                break;
            case 2:
                if (!TextUtils.isEmpty(query)) {
                    makers.add(new ActionMaker() {
                        public VoiceAction make(boolean showDisambig) {
                            return new NavigateToAction(context, query, showDisambig);
                        }
                    });
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(query)) {
                    makers.add(new ActionMaker() {
                        public VoiceAction make(boolean showDisambig) {
                            return new DirectionsToAction(context, query, showDisambig);
                        }
                    });
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(query)) {
                    makers.add(new ActionMaker() {
                        public VoiceAction make(boolean showDisambig) {
                            return new MapOfAction(context, query, showDisambig);
                        }
                    });
                }
                break;
            case 6: {
                // The note reuses the send-email message slot name. Its SendEmailAction has no
                // recipients or subject and carries only that text.
                final TextValue message = textValue(action, MultislotActionConstants.SEND_EMAIL_MESSAGE);
                makers.add(new ActionMaker() {
                    public VoiceAction make(boolean showDisambig) {
                        return new NoteToSelfAction(context, new SendEmailAction(context, null,
                                null, null, null, message, showDisambig), null, showDisambig);
                    }
                });
                break;
            }
            case 12: {
                String businessName = getSlot(action, CALL_BUSINESS_NAME);
                // The business-name slot falls back to the query when empty. The number is
                // required; name and address may be null.
                final String name = TextUtils.isEmpty(businessName) ? query : businessName;
                final String address = getSlot(action, CALL_BUSINESS_ADDRESS);
                final String number = getSlot(action, CALL_BUSINESS_NUMBER);
                if (!TextUtils.isEmpty(number)) {
                    makers.add(new ActionMaker() {
                        public VoiceAction make(boolean showDisambig) {
                            return new CallBusinessAction(context, name, address, number,
                                    showDisambig);
                        }
                    });
                }
                break;
            }
            case 13: {
                // Resolved now on the calling thread, which queries the contacts provider. The To
                // slot always yields a ContactsValue (empty when unspoken).
                final ContactsValue to = resolveContacts(context,
                        getSlot(action, MultislotActionConstants.SEND_EMAIL_TO),
                        ContactsUtils.ADDRESS_TYPE_EMAIL);
                String ccName = getSlot(action, MultislotActionConstants.SEND_EMAIL_CC);
                // An absent cc or bcc slot stays null. A present but empty slot gives an empty
                // ContactsValue instead.
                final ContactsValue cc = ccName == null ? null
                        : resolveContacts(context, ccName, ContactsUtils.ADDRESS_TYPE_EMAIL);
                String bccName = getSlot(action, MultislotActionConstants.SEND_EMAIL_BCC);
                final ContactsValue bcc = bccName == null ? null
                        : resolveContacts(context, bccName, ContactsUtils.ADDRESS_TYPE_EMAIL);
                String subjectText = getSlot(action, MultislotActionConstants.SEND_EMAIL_SUBJECT);
                // An absent subject stays null, unlike the message, which becomes an empty
                // TextValue.
                final TextValue subject = subjectText == null ? null : new TextValue(subjectText);
                final TextValue message = textValue(action, MultislotActionConstants.SEND_EMAIL_MESSAGE);
                makers.add(new ActionMaker() {
                    public VoiceAction make(boolean showDisambig) {
                        return new SendEmailAction(context, to, cc, bcc, subject, message,
                                showDisambig);
                    }
                });
                break;
            }
            case 14: {
                final ContactsValue to = resolveContacts(context,
                        getSlot(action, MultislotActionConstants.SEND_SMS_TO),
                        ContactsUtils.ADDRESS_TYPE_PHONE);
                final TextValue message = textValue(action, MultislotActionConstants.SEND_SMS_MESSAGE);
                makers.add(new ActionMaker() {
                    public VoiceAction make(boolean showDisambig) {
                        return new SendSmsAction(context, to, message, showDisambig);
                    }
                });
                break;
            }
            case 15:
                addAlarmMaker(context, action, makers);
                break;
            case 17: {
                final String url = getSlot(action, GO_TO_URL);
                final String displayUrl = getSlot(action, GO_TO_DISPLAY_URL);
                // A missing or empty url gives no action; displayUrl may still be null.
                if (!TextUtils.isEmpty(url)) {
                    makers.add(new ActionMaker() {
                        public VoiceAction make(boolean showDisambig) {
                            return new GoToAction(context, query, displayUrl, url, showDisambig);
                        }
                    });
                }
                break;
            }
            case 18:
                if (!TextUtils.isEmpty(query)) {
                    makers.add(new ActionMaker() {
                        public VoiceAction make(boolean showDisambig) {
                            return new ListenToAction(context, query, showDisambig);
                        }
                    });
                }
                break;
            default:
                // Unknown types add no maker, so they count neither as results nor toward
                // disambiguation.
                Log.w(TAG, "Understood action of unknown type " + action.getType());
        }
    }

    /**
     * A spoken number is called as it is. A name is looked up in the contacts: each of its
     * numbers gives a call, and a matching contact without numbers is shown. A name that matches
     * no contact gives nothing.
     */
    private static void addCallMakers(final Context context, String query,
            List<ActionMaker> makers) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Example: "(12) 345 678" becomes "12345678" before the number test. Other separators are
        // left for stripSeparators.
        String spokenNumber = query.replaceAll("[\\s()]", "");
        if (PhoneNumberUtils.isGlobalPhoneNumber(spokenNumber)) {
            final String number = PhoneNumberUtils.stripSeparators(spokenNumber);
            makers.add(new ActionMaker() {
                public VoiceAction make(boolean showDisambig) {
                    return new CallNumberAction(context, number, showDisambig);
                }
            });
            // A spoken number never reaches the contact lookup.
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        // Matches by name, most-contacted first. Each phone row with a number gives its own call
        // maker, so a contact with three numbers gives three calls, and every matching contact
        // contributes.
        Cursor c = resolver.query(Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(query)),
                PHONE_PROJECTION, null, null, SORT_ORDER);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final String name = c.getString(0);
                    final String number = c.getString(1);
                    final int type = c.getInt(2);
                    final Uri photoUri = parseUri(c.getString(3));
                    if (!TextUtils.isEmpty(number)) {
                        makers.add(new ActionMaker() {
                            public VoiceAction make(boolean showDisambig) {
                                return new CallContactAction(context, name, type, number, photoUri,
                                        showDisambig);
                            }
                        });
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                c.close();
            }
        }

        c = resolver.query(Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(query)),
                CONTACT_PROJECTION, null, null, SORT_ORDER);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // Contacts with numbers are already covered by the phone query above. Only
                    // matching contacts without numbers become a display action.
                    if (c.getInt(3) != 0) {
                        continue;
                    }
                    // The lookup URI is built from the id and lookup key read from the same row.
                    final Uri contactUri = Contacts.getLookupUri(c.getLong(0), c.getString(1));
                    final String name = c.getString(2);
                    final Uri photoUri = parseUri(c.getString(4));
                    makers.add(new ActionMaker() {
                        public VoiceAction make(boolean showDisambig) {
                            return new DisplayContactAction(context, contactUri, photoUri, name,
                                    showDisambig);
                        }
                    });
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * The time is the spoken hour and minutes, or minutes from now; without either it is now, to
     * be set in the editor. A time that is not a number gives no action.
     */
    private static void addAlarmMaker(final Context context, VoiceSearch.Action action,
            List<ActionMaker> makers) {
        final TextValue label =
                textValue(action, MultislotActionConstants.SET_ALARM_LABEL);
        String hour = getSlot(action, MultislotActionConstants.SET_ALARM_HOUR);
        String minutes = getSlot(action, MultislotActionConstants.SET_ALARM_MINUTES);
        String minutesFromNow = getSlot(action, MultislotActionConstants.SET_ALARM_MINUTES_FROM_NOW);
        try {
            // With an hour, minutes default to 0: hour " 7 " and no minutes give 7:00.
            // Minutes-from-now are used only without an hour, and neither gives 0 minutes from
            // now.
            if (hour != null) {
                final int hourOfDay = Integer.parseInt(hour.trim());
                final int minute = minutes == null ? 0 : Integer.parseInt(minutes.trim());
                makers.add(new ActionMaker() {
                    public VoiceAction make(boolean showDisambig) {
                        return new SetAlarmAction(context, hourOfDay, minute, label, showDisambig);
                    }
                });
            } else {
                final int fromNow =
                        minutesFromNow == null ? 0 : Integer.parseInt(minutesFromNow.trim());
                makers.add(new ActionMaker() {
                    public VoiceAction make(boolean showDisambig) {
                        return new SetAlarmAction(context, fromNow, label, showDisambig);
                    }
                });
            }
        } catch (NumberFormatException e) {
            // Parsing happens before makers.add, so any unparsable value drops the alarm entirely
            // rather than adding a partial one.
            Log.w(TAG, "Alarm time is not a number: " + hour + ":" + minutes + " / " + minutesFromNow);
        }
    }

    /**
     * The contacts whose address of the given type match the spoken name: the best one, with the
     * others as its alternates. A name that matches none stays a contact without address, which
     * the editor leaves for the user to fill in. No name gives no contacts.
     */
    private static ContactsValue resolveContacts(Context context, String name, int addressType) {
        if (TextUtils.isEmpty(name)) {
            return new ContactsValue();
        }
        Contact[] contacts = ContactsUtils.getContactAlternates(context, name, addressType);
        if (contacts.length == 0) {
            // The unmatched name is kept as a contact with no address and type 0.
            return new ContactsValue(new Contact(name, null, null, 0));
        }
        // The editor picks phone numbers the same way: mobile numbers first within one name.
        if (addressType == ContactsUtils.ADDRESS_TYPE_PHONE) {
            // Reorders the array in place before the first entry is taken as the best match.
            ContactsUtils.sortForType(contacts, Phone.TYPE_MOBILE);
        }
        // Example: three matches give the first as the chosen contact and the other two as
        // alternates; one match gives empty alternates. The sublist is copied so the alternates do
        // not view the array.
        List<Contact> alternates =
                new ArrayList<Contact>(Arrays.asList(contacts).subList(1, contacts.length));
        return new ContactsValue(new CorrectionContact(contacts[0],
                new ContactAlternates(alternates)));
    }

    /**
     * The value of the first slot with that name, or null.
     */
    private static String getSlot(VoiceSearch.Action action, String name) {
        // The first slot with the name wins and later duplicates are ignored. The name must not be
        // null.
        for (VoiceSearch.ActionSlot slot : action.getSlotList()) {
            if (name.equals(slot.getName())) {
                return slot.getValue();
            }
        }
        return null;
    }

    /** A slot's text, empty when it was not spoken, as the editor shows an empty slot. */
    private static TextValue textValue(VoiceSearch.Action action, String name) {
        String text = getSlot(action, name);
        // An unspoken slot becomes "" rather than null, so the action always has a message value.
        return new TextValue(text == null ? "" : text);
    }

    private static Uri parseUri(String uri) {
        // Null and empty strings both give a null Uri, so actions receive no photo rather than an
        // unparsable one.
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * The hints of the action types the language supports, by type. A hint is the string
     * "prefix_hint" of the action's string prefix in that language (for verbose hints
     * "prefix_hint_verbose" when there is one), with the action's icon; types without such a
     * string have no hint.
     */
    public static Map<Integer, Hints.HintData> getHintsForSupportedActions(Context context,
            String language, boolean verbose) {
        Map<Integer, Hints.HintData> hints = new HashMap<Integer, Hints.HintData>();
        // A language missing from the supported-actions map gives an empty map.
        int[] supportedActions = VoiceSearchApplication.getContainer(context)
                .getLanguagePrefManager().getSupportedActions().get(language);
        if (supportedActions == null) {
            return hints;
        }
        for (int type : supportedActions) {
            String prefix = HINT_PREFIXES.get(type);
            if (prefix == null) {
                continue;
            }
            // A verbose request tries the verbose string first and falls back to the plain one
            // when getText returns null.
            CharSequence text = verbose
                    ? StringUtils.getText(context, language, "_hint_", prefix, "verbose") : null;
            if (text == null) {
                text = StringUtils.getText(context, language, "_hint_", prefix, null);
            }
            if (text != null) {
                // The icon lookup cannot miss, because a non-null prefix means addHintType also
                // stored an icon for the type.
                hints.put(type, new Hints.HintData(text,
                        context.getResources().getDrawable(HINT_ICONS.get(type))));
            }
        }
        return hints;
    }
}
