/*
 * Records voice-search user events by turning calls on VoiceSearchLogger into IdleScreenSearchInfo
 * protocol-buffer messages and passing their bytes to LoggingService through startService.
 * VoiceSearchLogger is a facade that forwards each event to a Logger. The constructor installs
 * ServiceLogger, which sends events to the service, while DebugLogger writes the same events to
 * logcat. The facade keeps one piece of state, the recognition state set by setRecognitionState.
 * cancel and retry read that state to pick which event to log, then put it back to DEFAULT. Static
 * helpers return unbuilt message builders so callers can add fields before logging.
 */
package com.google.android.voicesearch.logging;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.google.android.voicesearch.actions.VoiceAction;
import com.google.protos.MobileappsExtensions;

public class VoiceSearchLogger {
    /**
     * Intent extra key under which logProtoBuf stores the serialized message bytes.
     */
    public static final String EXTRA_PROTOBUF_BYTES = "extra_protobuf_bytes";
    /**
     * Sent under "app_name" with every intent, both for logged events and for flush.
     */
    public static final String VOICE_SEARCH_APP_NAME = "voice_search_native_app";
    /**
     * Value put under "extra_event" for ordinary events; flush sends LoggingService.FLUSH_EVENTS
     * in that slot instead.
     */
    public static final int EVENT_LOG_PROTOBUF = 0;
    /**
     * LISTENING, WORKING and ERROR are the recognition states that cancel and retry tell apart;
     * any other value acts like DEFAULT.
     */
    public static final int LISTENING = 1;
    public static final int WORKING = 2;
    public static final int ERROR = 3;
    public static final int DEFAULT = 0;
    private static final String TAG = VoiceSearchLogger.class.getSimpleName();
    private static final boolean USE_DEBUG_LOGGER = false;
    /**
     * Receives every event the facade forwards; final, so the choice of logger is fixed at
     * construction.
     */
    private final Logger mRealLogger;
    /**
     * Last value given to setRecognitionState, or DEFAULT after cancel, retry or reset. It is not
     * range-checked.
     */
    private int mState;
    /**
     * Starts in DEFAULT, so a cancel before any setRecognitionState call logs nothing.
     */
    public VoiceSearchLogger(Context context) {
        mState = DEFAULT;
        mRealLogger = new ServiceLogger(context);
    }

    /**
     * cursor is stored as the droplist cursor, i.e. which entry of the N-best list was chosen. The
     * builder is returned unbuilt so callers can add more fields.
     */
    public static MobileappsExtensions.IdleScreenSearchInfo.Builder getNBestChoose(int cursor) {
        return MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_N_BEST_CHOOSE)
                .setDroplistCursor(cursor);
    }

    /**
     * This and the following helpers each set only the action type and return the builder for the
     * caller to finish.
     */
    public static MobileappsExtensions.IdleScreenSearchInfo.Builder getNBestReveal() {
        return MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_N_BEST_REVEAL);
    }

    public static MobileappsExtensions.IdleScreenSearchInfo.Builder getQueryCleared() {
        return MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_CLEAR_QUERY);
    }

    public static MobileappsExtensions.IdleScreenSearchInfo.Builder getQueryCorrection() {
        return MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_QUERY_CORRECTION);
    }

    public static MobileappsExtensions.IdleScreenSearchInfo.Builder getResultClicked() {
        return MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_SELECT_WEBVIEW_RESULT);
    }

    /**
     * ServiceLogger.retry also logs this builder, so changing it changes what a plain retry
     * records.
     */
    public static MobileappsExtensions.IdleScreenSearchInfo.Builder getRetry() {
        return MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_RETRY);
    }

    /**
     * actionAccepted, actionPresented and actionRejected pass action straight through.
     * ServiceLogger calls getActionLoggingString on it, so action must not be null.
     */
    public void actionAccepted(VoiceAction action) {
        mRealLogger.actionAccepted(action);
    }

    public void actionPresented(VoiceAction action) {
        mRealLogger.actionPresented(action);
    }

    public void actionRejected(VoiceAction action) {
        mRealLogger.actionRejected(action);
    }

    /**
     * Logs a cancel event that depends on the current state: LISTENING gives listeningCancel,
     * WORKING gives workingCancel, ERROR gives errorCancel. DEFAULT or any other value logs
     * nothing.
     */
    public void cancel() {
        switch (mState) {
            case LISTENING:
                mRealLogger.listeningCancel();
                break;
            case WORKING:
                mRealLogger.workingCancel();
                break;
            case ERROR:
                mRealLogger.errorCancel();
                break;
        }
        // Resetting here makes a second cancel in a row log nothing, so one cancellation is not
        // counted twice.
        mState = DEFAULT;
    }

    /**
     * ServiceLogger maps 1 to EMAIL and 0 to PHONE. Any other value logs the event with no address
     * type set.
     */
    public void contactMissingAddress(int type) {
        mRealLogger.contactMissingAddress(type);
    }

    public void disambigAccepted(VoiceAction action) {
        mRealLogger.disambigAccepted(action);
    }

    public void disambigPresented() {
        mRealLogger.disambigPresented();
    }

    /**
     * Asks LoggingService to flush its queued events. No message bytes are sent.
     */
    public void flush() {
        mRealLogger.flush();
    }

    /**
     * ServiceLogger logs two separate events when visible is true: the help-button event and then
     * the bubble-visible event.
     */
    public void helpButtonUsed(boolean visible) {
        mRealLogger.helpButtonUsed(visible);
    }

    public void personalizationAuthTokenFailure() {
        mRealLogger.personalizationAuthTokenFailure();
    }

    public void personalizationDashboardLink() {
        mRealLogger.personalizationDashboardLink();
    }

    public void personalizationMoreLink() {
        mRealLogger.personalizationMoreLink();
    }

    public void personalizationPopup(boolean accepted) {
        mRealLogger.personalizationPopup(accepted);
    }

    public void personalizationSetting(boolean enabled) {
        mRealLogger.personalizationSetting(enabled);
    }

    /**
     * Clears the state without logging anything, unlike cancel and retry.
     */
    public void reset() {
        mState = DEFAULT;
    }

    /**
     * A retry from ERROR is logged as errorRetry; from any other state it is a plain retry. Either
     * way the state returns to DEFAULT.
     */
    public void retry() {
        if (mState == ERROR) {
            mRealLogger.errorRetry();
        } else {
            mRealLogger.retry();
        }
        mState = DEFAULT;
    }

    /**
     * Callers must keep this in step with the recognizer, or cancel and retry will log the wrong
     * event.
     */
    public void setRecognitionState(int state) {
        mState = state;
    }

    // Logs how the search was started as a one-letter code derived from the intent action.
    public void start(Intent intent) {
        // A null intent is treated the same as an intent with no action and logs "u".
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        if (action == null) {
            mRealLogger.start("u");
        } else if (Intent.ACTION_MAIN.equals(action)) {
            mRealLogger.start("m");
        } else if (RecognizerIntent.ACTION_WEB_SEARCH.equals(action)) {
            mRealLogger.start("s");
        } else if (Intent.ACTION_SEARCH_LONG_PRESS.equals(action)) {
            mRealLogger.start("l");
        } else if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(action)
                || "android.speech.action.ANALYZE_SPEECH".equals(action)) {
            // The standard recognize-speech action and the analyze-speech action string share the
            // code "i".
            mRealLogger.start("i");
        } else {
            // Unknown actions also log "u", so in the log they cannot be told apart from a missing
            // action.
            mRealLogger.start("u");
        }
    }

    /**
     * Only the modification type is recorded; no text or length is sent.
     */
    public void textModifiedByDeletion(VoiceAction action, String slot) {
        mRealLogger.textModified(action, slot, null,
                MobileappsExtensions.TextModification.newBuilder()
                        .setModification(MobileappsExtensions.TextModification.TextModificationType.TYPING_DELETION)
                        .build());
    }

    /**
     * Unlike the other textModified variants, the chosen suggestion text itself is logged.
     */
    public void textModifiedBySuggestions(VoiceAction action, String slot, String text) {
        mRealLogger.textModified(action, slot, text,
                MobileappsExtensions.TextModification.newBuilder()
                        .setModification(MobileappsExtensions.TextModification.TextModificationType.CHOOSE_SUGGESTION)
                        .build());
    }

    /**
     * text must not be null, because length() is called on it. Only the length and kind of input
     * are logged, never the typed characters. For example, "ab" gives TYPING_INSERTION with length
     * 2, "7" gives TYPING_INSERTION with length 1, "," gives TYPING_INSERTION_PUNCTUATION with
     * length 1, and "" logs a warning and returns.
     */
    public void textModifiedByTyping(VoiceAction action, String slot, String text) {
        MobileappsExtensions.TextModification modification;
        if (text.length() == 0) {
            Log.w(TAG, "Trying to log a typing length == 0");
            return;
        } else if (text.length() > 1) {
            modification = MobileappsExtensions.TextModification.newBuilder()
                    .setModification(MobileappsExtensions.TextModification.TextModificationType.TYPING_INSERTION)
                    .setInputLength(text.length())
                    .build();
        } else {
            // Punctuation is detected only for single-character input. A multi-character string
            // such as "?!" is still counted as a plain insertion.
            if (Character.isLetter(text.charAt(0)) || Character.isDigit(text.charAt(0))) {
                modification = MobileappsExtensions.TextModification.newBuilder()
                        .setModification(MobileappsExtensions.TextModification.TextModificationType.TYPING_INSERTION)
                        .setInputLength(text.length())
                        .build();
            } else {
                modification = MobileappsExtensions.TextModification.newBuilder()
                        .setModification(MobileappsExtensions.TextModification.TextModificationType.TYPING_INSERTION_PUNCTUATION)
                        .setInputLength(text.length())
                        .build();
            }
        }

        // null text leaves the text field unset in ServiceLogger, so the typed content stays out
        // of the log.
        mRealLogger.textModified(action, slot, null, modification);
    }

    /**
     * Voice re-entry of a slot is logged with no text or length.
     */
    public void textModifiedByVoice(VoiceAction action, String slot) {
        mRealLogger.textModified(action, slot, null,
                MobileappsExtensions.TextModification.newBuilder()
                        .setModification(MobileappsExtensions.TextModification.TextModificationType.VOICE_INSERTION)
                        .build());
    }

    public void videoLaunched() {
        mRealLogger.videoLaunched();
    }

    /**
     * Writes each event to logcat with its arguments, and sends nothing to LoggingService.
     */
    private static class DebugLogger
            implements Logger {
        public void actionAccepted(VoiceAction action) {
            Log.d(TAG, "actionAccepted(" + action + ")");
        }

        public void actionPresented(VoiceAction action) {
            Log.d(TAG, "actionPresented(" + action + ")");
        }

        public void actionRejected(VoiceAction action) {
            Log.d(TAG, "actionRejected(" + action + ")");
        }

        public void contactMissingAddress(int type) {
            Log.d(TAG, "contactMissingAddress(" + type + ")");
        }

        public void disambigAccepted(VoiceAction action) {
            Log.d(TAG, "disambigAccepted(" + action + ")");
        }

        public void disambigPresented() {
            Log.d(TAG, "disambigPresented");
        }

        public void errorCancel() {
            Log.d(TAG, "errorCancel()");
        }

        public void errorRetry() {
            Log.d(TAG, "errorRetry()");
        }

        public void flush() {
            Log.d(TAG, "flush()");
        }

        public void helpButtonUsed(boolean hintVisible) {
            Log.d(TAG, "helpButtonUsed(), hint bubble visible:" + hintVisible);
        }

        public void listeningCancel() {
            Log.d(TAG, "listeningCancel()");
        }

        public void personalizationAuthTokenFailure() {
            Log.d(TAG, "personalizationAuthTokenFailure");
        }

        public void personalizationDashboardLink() {
            Log.d(TAG, "personalizationDashboardLink");
        }

        public void personalizationMoreLink() {
            Log.d(TAG, "personalizationMoreLink");
        }

        public void personalizationPopup(boolean accepted) {
            Log.d(TAG, "personalizationPopup(" + accepted + ")");
        }

        public void personalizationSetting(boolean enabled) {
            Log.d(TAG, "personalizationSetting(" + enabled + ")");
        }

        public void retry() {
            Log.d(TAG, "retry()");
        }

        public void start(String type) {
            Log.d(TAG, "start(" + type + ")");
        }

        public void textModified(VoiceAction action, String slot, String text,
                MobileappsExtensions.TextModification modification) {
            // The modification is printed before text, which is the reverse of the parameter
            // order.
            Log.d(TAG, "textModified(" + action + "," + slot + "," + modification + "," + text + ")");
        }

        public void videoLaunched() {
            Log.d(TAG, "videoLaunched()");
        }

        public void workingCancel() {
            Log.d(TAG, "workingCancel()");
        }
    }

    /**
     * Builds one IdleScreenSearchInfo message for each event and delivers it through its own
     * startService call.
     */
    private static class ServiceLogger
            implements Logger {
        private Context mContext;

        public ServiceLogger(Context context) {
            mContext = context;
        }

        /**
         * Shortcut for events whose message carries only an action type.
         */
        private void logAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType actionType) {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder().setAction(actionType));
        }

        /**
         * Builds and serializes the message, then sends it to LoggingService as an intent extra.
         * Each call starts the service with a separate intent, so events are sent one at a time.
         */
        private void logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.Builder builder) {
            Intent intent = new Intent(mContext, LoggingService.class)
                    .putExtra("app_name", VOICE_SEARCH_APP_NAME)
                    .putExtra(EXTRA_PROTOBUF_BYTES, builder.build().toByteArray())
                    .putExtra("extra_event", EVENT_LOG_PROTOBUF);
            mContext.startService(intent);
        }

        /**
         * The action is recorded by its logging string, not by object.
         */
        public void actionAccepted(VoiceAction action) {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_ACTION_ACCEPTED)
                    .setVoiceSearchAction(action.getActionLoggingString()));
        }

        public void actionPresented(VoiceAction action) {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_ACTION_PRESENTED)
                    .setVoiceSearchAction(action.getActionLoggingString()));
        }

        public void actionRejected(VoiceAction action) {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_ACTION_REJECTED)
                    .setVoiceSearchAction(action.getActionLoggingString()));
        }

        /**
         * Example: type 1 sets EMAIL and type 0 sets PHONE. Type 2 falls through both checks and
         * logs only the action.
         */
        public void contactMissingAddress(int type) {
            MobileappsExtensions.IdleScreenSearchInfo.Builder contactMissingLogEntry = MobileappsExtensions.IdleScreenSearchInfo.newBuilder();
            contactMissingLogEntry.setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_CONTACT_MISSING_ADDRESS);
            if (type == 1) {
                contactMissingLogEntry.setVoiceSearchContactAddressType(MobileappsExtensions.IdleScreenSearchInfo.VoiceSearchContactAddressType.EMAIL);
            } else {
                if (type == 0) {
                    contactMissingLogEntry
                            .setVoiceSearchContactAddressType(MobileappsExtensions.IdleScreenSearchInfo.VoiceSearchContactAddressType.PHONE);
                }
            }
            logProtoBuf(contactMissingLogEntry);
        }

        public void disambigAccepted(VoiceAction action) {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_RECOGNITION_DISAMBIG_ACCEPTED)
                    .setVoiceSearchAction(action.getActionLoggingString()));
        }

        public void disambigPresented() {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_RECOGNITION_DISAMBIG_PRESENTED));
        }

        public void errorCancel() {
            logAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_ERROR_CANCEL);
        }

        public void errorRetry() {
            logAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_ERROR_RETRY);
        }

        /**
         * Uses the flush event code and a "flush" flag in place of a message payload.
         */
        public void flush() {
            Intent intent = new Intent(mContext, LoggingService.class)
                    .putExtra("app_name", VOICE_SEARCH_APP_NAME)
                    .putExtra("extra_event", LoggingService.FLUSH_EVENTS)
                    .putExtra("flush", true);
            mContext.startService(intent);
        }

        /**
         * The bubble event is logged only after the button event, so the two always arrive in that
         * order.
         */
        public void helpButtonUsed(boolean bubbleVisible) {
            logAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_HELP_BUTTON);
            if (bubbleVisible) {
                logAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_HELP_BUBBLE_VISIBLE);
            }
        }

        public void listeningCancel() {
            logAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_CANCEL_DURING_LISTENING);
        }

        public void personalizationAuthTokenFailure() {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.SPEECH_PERSONALIZATION_AUTH_ISSUE));
        }

        public void personalizationDashboardLink() {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.SPEECH_PERSONALIZATION_DASHBOARD));
        }

        public void personalizationMoreLink() {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.SPEECH_PERSONALIZATION_MORE_INFO_LINK));
        }

        /**
         * The choice is encoded in the action type itself, not in a separate field.
         */
        public void personalizationPopup(boolean accepted) {
            if (accepted) {
                logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                        .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.SPEECH_PERSONALIZATION_POP_UP_ACCEPTED));
            } else {
                logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                        .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.SPEECH_PERSONALIZATION_POP_UP_REJECTED));
            }
        }

        public void personalizationSetting(boolean enabled) {
            if (enabled) {
                logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                        .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.SPEECH_PERSONALIZATION_SETTING_ENABLED));
            } else {
                logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                        .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.SPEECH_PERSONALIZATION_SETTING_DISABLED));
            }
        }

        /**
         * Shares its message with the public getRetry helper.
         */
        public void retry() {
            logProtoBuf(VoiceSearchLogger.getRetry());
        }

        /**
         * The one-letter start code from VoiceSearchLogger.start goes in the message's text field.
         */
        public void start(String type) {
            logProtoBuf(MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_START_BUTTON)
                    .setText(type));
        }

        /**
         * action must not be null, since its logging string is read. slot and modification are set
         * unconditionally.
         */
        public void textModified(VoiceAction action, String slot, String text,
                MobileappsExtensions.TextModification modification) {
            MobileappsExtensions.IdleScreenSearchInfo.Builder builder = MobileappsExtensions.IdleScreenSearchInfo.newBuilder()
                    .setAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_TEXT_MODIFIED)
                    .setVoiceSearchAction(action.getActionLoggingString())
                    .setVoiceSearchActionSlot(slot)
                    .setTextModification(modification);
            // Only the suggestion path passes text. The other callers pass null, which leaves the
            // field unset.
            if (text != null) {
                builder.setText(text);
            }
            logProtoBuf(builder);
        }

        public void videoLaunched() {
            logAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.LAUNCH_VIDEO);
        }

        public void workingCancel() {
            logAction(MobileappsExtensions.IdleScreenSearchInfo.ActionType.VOICE_SEARCH_CANCEL_DURING_WORKING);
        }
    }

    /**
     * One method per loggable event. VoiceSearchLogger uses only this interface, so either
     * implementation can serve as mRealLogger.
     */
    private static interface Logger {
        public abstract void actionAccepted(VoiceAction voiceAction);

        public abstract void actionPresented(VoiceAction voiceAction);

        public abstract void actionRejected(VoiceAction voiceAction);

        public abstract void contactMissingAddress(int addressType);

        public abstract void disambigAccepted(VoiceAction voiceAction);

        public abstract void disambigPresented();

        public abstract void errorCancel();

        public abstract void errorRetry();

        public abstract void flush();

        public abstract void helpButtonUsed(boolean helpAppeared);

        public abstract void listeningCancel();

        public abstract void personalizationAuthTokenFailure();

        public abstract void personalizationDashboardLink();

        public abstract void personalizationMoreLink();

        public abstract void personalizationPopup(boolean enabled);

        public abstract void personalizationSetting(boolean enabled);

        public abstract void retry();

        public abstract void start(String startType);

        public abstract void textModified(VoiceAction action, String slot, String text,
                MobileappsExtensions.TextModification modification);

        public abstract void videoLaunched();

        public abstract void workingCancel();
    }
}
