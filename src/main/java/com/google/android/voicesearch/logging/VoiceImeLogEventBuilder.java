/*
 * Builds VoiceImeEventInfo protocol buffer builders for voice-input keyboard events. Each public
 * static method picks an ActionType, sets the fields that event carries, and passes the builder
 * through logProtoBuf, which stamps the current wall-clock time. Callers get back an unbuilt
 * Builder, so they can still add fields before building it. The class keeps no mutable state, only
 * constants for the start methods and for the package names that classify the receiving app.
 */
package com.google.android.voicesearch.logging;

import static com.google.protos.MobileappsExtensions.VoiceImeEventInfo.newBuilder;

import com.google.protos.MobileappsExtensions.VoiceImeEventInfo.ActionType;
import com.google.protos.MobileappsExtensions.VoiceImeEventInfo.AppIdentityType;
import com.google.protos.MobileappsExtensions.VoiceImeEventInfo.Builder;
import com.google.protos.MobileappsExtensions.VoiceImeEventInfo.DialogType;
import com.google.protos.MobileappsExtensions.VoiceImeEventInfo.TextModificationActionType;

/**
 * This class helps construct VoiceImeEventInfo protos.
 */
public class VoiceImeLogEventBuilder {

    /**
     * The START_METHOD_* values are the ints that start accepts; 1, 2 and 3 map to the button,
     * swipe and motion start actions.
     */
    public static final int START_METHOD_BUTTON = 1;
    public static final int START_METHOD_SWIPE = 2;
    public static final int START_METHOD_MOTION = 3;

    public static final String EXTRA_START_METHOD = "method";

    private static final String GMAIL_PACKAGE_NAME = "com.google.android.gm";
    /**
     * The trailing dot makes startsWith match only subpackages, so "com.google.android.gm.compose"
     * counts as Gmail while "com.google.android.gmx" does not.
     */
    private static final String GMAIL_SUBPACKAGE_NAME = "com.google.android.gm.";

    private static final String SMS_PACKAGE_NAME = "com.android.mms";
    private static final String SMS_SUBPACKAGE_NAME = "com.android.mms.";

    /**
     * Maps method to a start ActionType. Any value outside 1 to 3, such as 0 or 7, falls back to
     * START_INPUT_BUTTON, so an unknown method is logged as a button press rather than rejected.
     */
    public static Builder start(String inputLanguage, int method) {
        ActionType action;
        switch (method) {
            case START_METHOD_BUTTON:
                action = ActionType.START_INPUT_BUTTON;
                break;
            case START_METHOD_SWIPE:
                action = ActionType.START_INPUT_SWIPE;
                break;
            case START_METHOD_MOTION:
                action = ActionType.START_INPUT_MOTION;
                break;
            default:
                action = ActionType.START_INPUT_BUTTON;
        }
        return logProtoBuf(newBuilder()
                .setAction(action)
                .setInputLanguage(inputLanguage)
        );
    }

    /**
     * The index is stored as given, with no range check.
     */
    public static Builder nBestChoose(int index) {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.N_BEST_CHOOSE)
                .setIndex(index));
    }

    /**
     * Records how long the delivered input is; the value is not validated.
     */
    public static Builder voiceInputDelivered(int inputLength) {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.VOICE_INPUT_DELIVERED)
                .setInputLength(inputLength));
    }

    public static Builder error(int errorCode) {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.ERROR)
                .setErrorType(errorCode));
    }

    public static Builder voiceInputSettingEnabled() {
        return logAction(ActionType.VOICE_INPUT_SETTING_ENABLED);
    }

    public static Builder voiceInputSettingDisabled() {
        return logAction(ActionType.VOICE_INPUT_SETTING_DISABLED);
    }

    public static Builder inputEnded() {
        return logAction(ActionType.INPUT_ENDED);
    }

    public static Builder cancelDuringListening() {
        return logAction(ActionType.CANCEL_DURING_LISTENING);
    }

    public static Builder cancelDuringWorking() {
        return logAction(ActionType.CANCEL_DURING_WORKING);
    }

    public static Builder cancelDuringError() {
        return logAction(ActionType.CANCEL_DURING_ERROR);
    }

    /**
     * Shared path for events that carry nothing but an action type and the timestamp.
     */
    private static Builder logAction(ActionType action) {
        return logProtoBuf(newBuilder()
                .setAction(action));
    }

    /**
     * Every public method ends here, so each builder gets a timestamp in milliseconds since the
     * epoch, taken when the builder is created rather than when it is built. It changes the
     * builder in place and returns that same builder.
     */
    private static Builder logProtoBuf(Builder b) {
        b.setTimestamp(System.currentTimeMillis());
        return b;
    }

    /**
     * Classifies the target app by an exact package match or a dotted-prefix match; for example,
     * "com.android.mms.ui" becomes SMS_APP. Anything else stays UNKNOWN_APP. A null packageName
     * throws NullPointerException at the first equals call.
     */
    public static Builder imeTextAccepted(String packageName) {
        AppIdentityType appType = AppIdentityType.UNKNOWN_APP;

        if (packageName.equals(GMAIL_PACKAGE_NAME)
            || packageName.startsWith(GMAIL_SUBPACKAGE_NAME)) {
            appType = AppIdentityType.GMAIL_APP;
        } else if (packageName.equals(SMS_PACKAGE_NAME)
                || packageName.startsWith(SMS_SUBPACKAGE_NAME)) {
            appType = AppIdentityType.SMS_APP;
        }
        return logProtoBuf(newBuilder()
                .setAction(ActionType.IME_TEXT_ACCEPTED)
                .setAppIdentityType(appType));
    }

    /**
     * The four keyboard dialog methods and the four settings dialog methods differ only in their
     * action and dialog type pair.
     */
    public static Builder keyboardWarningDialogShown() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.DIALOG_SHOWN)
                .setDialogType(DialogType.VOICE_WARNING_KEYBOARD));
    }

    public static Builder keyboardWarningDialogOk() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.DIALOG_OK)
                .setDialogType(DialogType.VOICE_WARNING_KEYBOARD));
    }

    public static Builder keyboardWarningDialogCancel() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.DIALOG_CANCEL)
                .setDialogType(DialogType.VOICE_WARNING_KEYBOARD));
    }

    public static Builder keyboardWarningDialogDismissed() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.DIALOG_DISMISSED)
                .setDialogType(DialogType.VOICE_WARNING_KEYBOARD));
    }

    public static Builder settingsWarningDialogShown() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.DIALOG_SHOWN)
                .setDialogType(DialogType.VOICE_WARNING_SETTINGS));
    }

    public static Builder settingsWarningDialogOk() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.DIALOG_OK)
                .setDialogType(DialogType.VOICE_WARNING_SETTINGS));
    }

    public static Builder settingsWarningDialogCancel() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.DIALOG_CANCEL)
                .setDialogType(DialogType.VOICE_WARNING_SETTINGS));
    }

    public static Builder settingsWarningDialogDismissed() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.DIALOG_DISMISSED)
                .setDialogType(DialogType.VOICE_WARNING_SETTINGS));
    }

    /**
     * Hint events carry only an action and a timestamp, the same shape that logAction produces.
     */
    public static Builder swipeHintDisplayed() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.SWIPE_HINT_DISPLAYED));
    }

    public static Builder punctuationHintDisplayed() {
        return logProtoBuf(newBuilder()
                .setAction(ActionType.PUNCTUATION_HINT_DISPLAYED));
    }

    /**
     * Only the action and inputLength are always set. For the optional fields, -1 for an int and
     * null for a string mean absent and leave the field unset.
     */
    public static Builder textModified(int inputLength, int textModificationActionType,
            int nBestChooseReplacedPhraseLength, int index, String nBestChooseBeforeValue,
            String nBestChooseAfterValue) {
        Builder b = newBuilder();
        b.setAction(ActionType.TEXT_MODIFIED);
        b.setInputLength(inputLength);

        // For example, passing -1, -1, null and null with type 2 produces a deletion event that
        // holds only the action, input length, modification type and timestamp.
        if (nBestChooseReplacedPhraseLength != -1) {
            b.setNBestChooseReplacedPhraseLength(nBestChooseReplacedPhraseLength);
        }
        if (index != -1) {
            b.setIndex(index);
        }
        if (nBestChooseBeforeValue != null) {
            b.setNBestChooseBeforeValue(nBestChooseBeforeValue);

        }
        if (nBestChooseAfterValue != null) {
            b.setNBestChooseAfterValue(nBestChooseAfterValue);
        }

        // 1: choose suggestion, 2: deletion, 3: insertion, 4: punctuation insertion
        switch (textModificationActionType) {
            case 1:
                b.setTextModificationActionType(TextModificationActionType.CHOOSE_SUGGESTION);
                break;
            case 2:
                b.setTextModificationActionType(TextModificationActionType.TYPING_DELETION);
                break;
            case 3:
                b.setTextModificationActionType(TextModificationActionType.TYPING_INSERTION);
                break;
            case 4:
                b.setTextModificationActionType(
                        TextModificationActionType.TYPING_INSERTION_PUNCTUATION);
                break;
        }
        // The timestamp is added only after all fields are set. Unlike start, a modification code
        // outside 1 to 4, such as 5, matches no case and reaches here with
        // textModificationActionType left unset.
        return logProtoBuf(b);
    }
}
