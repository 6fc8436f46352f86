/*
 * Queues logging events as LiteRequests and sends them in batches through MasfSenderAsyncTask.
 * onStartCommand routes each start intent by its app_name extra to one of three handlers. Each
 * handler turns the extra_event id and its extras into a protobuf payload for the log-event URL
 * and appends it to either the voice IME queue or the voice search queue, which both search
 * handlers share. A flush intent hands a snapshot of one queue to the sender and empties it. The
 * completion listener puts unsent requests back and stops the service once both queues are empty,
 * while voice search events also arm a ten-second auto-flush on a Handler.
 */
package com.google.android.voicesearch.logging;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.masf.LiteRequest;
import com.google.android.voicesearch.masf.MasfSenderAsyncTask;
import com.google.android.voicesearch.util.CookieStore;
import com.google.protos.MobileappsExtensions;

import java.util.ArrayList;

public class LoggingService extends Service {

    private static final String TAG = LoggingService.class.getSimpleName();
    private static final boolean DBG = false;

    private static final boolean DEBUG_LOGGING = false;

    /**
     * Extra keys read only by the text-modified event, id 17, in handleVoiceImeEvent.
     */
    private static final String EXTRA_BEFORE_N_BEST_CHOOSE = "before";
    private static final String EXTRA_AFTER_N_BEST_CHOOSE = "after";
    private static final String EXTRA_TEXT_REPLACED_LENGTH = "rlength";
    /**
     * Every request built here goes to this one URL, so events from all apps differ only in
     * payload and in the client string given to the sender.
     */
    private static final String SERVICE_URL_LOG_EVENT = "g:log:ev";

    /**
     * Doubles as the default when extra_event is missing, so an intent with no event id is taken
     * as a flush request and then still needs flush=true to send anything.
     */
    public static final int FLUSH_EVENTS = -1;

    /**
     * Each new voice search event restarts this delay, so the queue is sent ten seconds after the
     * last event.
     */
    private static final long AUTO_FLUSH_TIMEOUT_MILLIS = 10 * 1000;

    private static final int MSG_AUTO_FLUSH_VOICE_SEARCH = 1;

    /**
     * flush empties these lists in place rather than replacing them, because each CompleteListener
     * holds the list object itself and refills it with unsent requests.
     */
    private ArrayList<LiteRequest> mVoiceSearchRequests = new ArrayList<LiteRequest>();
    private ArrayList<LiteRequest> mVoiceImeRequests = new ArrayList<LiteRequest>();

    /**
     * Built in onCreate; null until then.
     */
    private String mVoiceImeClientString = null;
    private String mVoiceSearchClientString = null;

    /**
     * Set once the first non-empty query edit is logged, so later edits are dropped until a voice
     * search flush intent resets it.
     */
    private boolean mVoiceSearchQueryModified = false;
    /**
     * Timestamp of the latest voice input start, or -1 when none is pending; lets id 21 log at
     * most one text-accepted event per start.
     */
    private long mLastVoiceInputTimestamp = -1;

    /**
     * Unlike the intent path, this timer flushes without checking for a flush extra.
     */
    private final Handler mAutoFlushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_FLUSH_VOICE_SEARCH) {
                flush(mVoiceSearchRequests,
                        mVoiceSearchClientString,
                        new CompleteListener(mVoiceSearchRequests));
            }
        }
    };

    /**
     * Serializes the built protobuf as the payload of a plain request to the log-event URL; the
     * VoiceImeEventInfo overload below does the same.
     */
    private static LiteRequest createRequest(MobileappsExtensions.IdleScreenSearchInfo.Builder builder) {
        return LiteRequest.createPlainRequest(SERVICE_URL_LOG_EVENT).setPayload(
                builder.build().toByteArray());
    }

    private static LiteRequest createRequest(MobileappsExtensions.VoiceImeEventInfo.Builder builder) {
        return LiteRequest.createPlainRequest(SERVICE_URL_LOG_EVENT).setPayload(
                builder.build().toByteArray());
    }

    /**
     * The snapshot is taken before clearing, so events queued while the task runs land in the
     * emptied list and wait for a later batch. An empty queue still starts a task, with a
     * zero-length array.
     */
    private void flush(ArrayList<LiteRequest> requests,
            String clientString,
            MasfSenderAsyncTask.OnCompletionListener listener) {
        // The cast requires the application object to be a VoiceSearchApplication, otherwise it
        // throws ClassCastException.
        CookieStore cookieStore = ((VoiceSearchApplication) getApplication())
                .getContainer().getCookieStore();
        // Make a copy of requests list, so that we don't modify the list
        // while the sender is still processing it.
        ArrayList<LiteRequest> requestsCopy = new ArrayList<LiteRequest>(requests);
        requests.clear();
        // When done, onSendCompleted will be called for the listener.
        new MasfSenderAsyncTask(clientString, cookieStore, listener)
                .execute(requestsCopy.toArray(new LiteRequest[requestsCopy.size()]));
    }

    /**
     * Called when service needs to flush all collected events.
     *
     * @param requests the request queue to be flushed
     * @param clientString the MASF client string
     * @param listener the listener to receive callback on MASF request completion.
     * @param intent the intent which requested the service to execute.
     */
    private void flush(ArrayList<LiteRequest> requests,
            String clientString,
            MasfSenderAsyncTask.OnCompletionListener listener,
            Intent intent) {
        // Because a missing extra_event also maps to FLUSH_EVENTS, this check keeps an intent that
        // names no event from sending anything.
        if (!intent.getBooleanExtra("flush", false)) {
            Log.w(TAG, "received logging broadcast with no event specified for:" + clientString);
            return;
        }

        flush(requests, clientString, listener);
    }

    /**
     * Handles voice_search_native_app events, whose payloads arrive already serialized and are
     * queued unchanged on the voice search queue. It does not arm the auto-flush, so these
     * requests wait for an explicit flush or for a timer armed by a voice search event.
     */
    private void handleLocalVoiceSearchEvent(Intent intent, int startId) {
        int eventId = intent.getIntExtra("extra_event", FLUSH_EVENTS);
        switch (eventId) {
            case FLUSH_EVENTS:
                flush(mVoiceSearchRequests,
                        mVoiceSearchClientString,
                        new CompleteListener(mVoiceSearchRequests),
                        intent);
                break;
            case VoiceSearchLogger.EVENT_LOG_PROTOBUF:
                byte[] protobufBytes = intent.getByteArrayExtra(
                        VoiceSearchLogger.EXTRA_PROTOBUF_BYTES);
                LiteRequest request = LiteRequest.createPlainRequest(SERVICE_URL_LOG_EVENT)
                        .setPayload(protobufBytes);
                mVoiceSearchRequests.add(request);
                break;
            default:
                Log.e(TAG, "Unexpected event received:" + eventId);
                break;
        }
    }

    /**
     * Maps voice IME event ids 0 through 21 to builder calls and queues each result. Events that
     * need a parameter are dropped with a warning when that parameter is absent, and unknown ids
     * fall into an empty default and are ignored.
     */
    private void handleVoiceImeEvent(Intent intent, int startId) {
        int eventId = intent.getIntExtra("extra_event", FLUSH_EVENTS);
        switch (eventId) {
            case FLUSH_EVENTS:
                flush(mVoiceImeRequests,
                        mVoiceImeClientString,
                        new CompleteListener(mVoiceImeRequests),
                        intent);
                break;
            case 0:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.keyboardWarningDialogShown()));
                break;
            case 1:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.keyboardWarningDialogDismissed()));
                break;
            case 2:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.keyboardWarningDialogOk()));
                break;
            case 3:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.keyboardWarningDialogCancel()));
                break;
            case 4:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.settingsWarningDialogShown()));
                break;
            case 5:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.settingsWarningDialogDismissed()));
                break;
            case 6:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.settingsWarningDialogOk()));
                break;
            case 7:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.settingsWarningDialogCancel()));
                break;
            case 8:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.swipeHintDisplayed()));
                break;
            case 9:
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.punctuationHintDisplayed()));
                break;
            case 10:
                mVoiceImeRequests.add(createRequest(VoiceImeLogEventBuilder.cancelDuringListening()));
                break;
            case 11:
                mVoiceImeRequests.add(createRequest(VoiceImeLogEventBuilder.cancelDuringWorking()));
                break;
            case 12:
                mVoiceImeRequests.add(createRequest(VoiceImeLogEventBuilder.cancelDuringError()));
                break;
            case 13:
                // -1 marks a missing extra, so an actual error code of -1 is also discarded.
                int errorCode = intent.getIntExtra("code", -1);
                if (errorCode == -1) {
                    Log.w(TAG, "requested to log ERROR event with no error code");
                    break;
                }
                mVoiceImeRequests.add(createRequest(VoiceImeLogEventBuilder.error(errorCode)));
                break;
            case 14:
                String inputLocale = intent.getStringExtra("locale");
                int inputMode = intent.getIntExtra(VoiceImeLogEventBuilder.EXTRA_START_METHOD, -1);
                // With no explicit method, the swipe flag picks the mode: swipe when set, button
                // otherwise.
                if (inputMode == -1) {
                    boolean swipe = intent.getBooleanExtra(
                            "swipe", false);
                    inputMode = swipe
                            ? VoiceImeLogEventBuilder.START_METHOD_SWIPE
                            : VoiceImeLogEventBuilder.START_METHOD_BUTTON;
                }
                // A missing timestamp stores -1, which keeps id 21 from logging until another
                // start provides one.
                mLastVoiceInputTimestamp =
                        intent.getLongExtra("timestamp", -1L);
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.start(inputLocale, inputMode)));
                break;
            case 18:
                mVoiceImeRequests.add(createRequest(VoiceImeLogEventBuilder.inputEnded()));
                break;
            case 15:
                int voiceInputLength = intent.getIntExtra(
                        "length", -1);
                if (voiceInputLength == -1) {
                    Log.w(TAG, "requested to log VOICE_INPUT_DELIVERED event with no length");
                    break;
                }
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.voiceInputDelivered(
                                voiceInputLength)));
                break;
            case 16:
                int nBestChooseIndex = intent.getIntExtra(
                        "index", -1);
                if (nBestChooseIndex == -1) {
                    Log.w(TAG, "requested to log n-best choose with no error code");
                    break;
                }
                mVoiceImeRequests.add(
                        createRequest(VoiceImeLogEventBuilder.nBestChoose(nBestChooseIndex)));
                break;
            case 17:
                // Only the modification type is required. The offset, replaced length and position
                // are passed on as -1 when absent, and the before and after strings as null.
                int cursorOffset = intent.getIntExtra("length", -1);
                int modificationType =  intent.getIntExtra(
                        "type", -1);
                if (modificationType == -1) {
                    Log.w(TAG, "requested to log TEXT_MODIFIED event with no modification type");
                    break;
                }
                int textReplacedLength = intent.getIntExtra(
                        EXTRA_TEXT_REPLACED_LENGTH, -1);
                int nBestChoosePosition = intent.getIntExtra(
                        "index", -1);
                String nBestChooseBefore = intent.getStringExtra(
                        EXTRA_BEFORE_N_BEST_CHOOSE);
                String nBestChooseAfter = intent.getStringExtra(
                        EXTRA_AFTER_N_BEST_CHOOSE);

                mVoiceImeRequests.add(createRequest(VoiceImeLogEventBuilder.textModified(
                        cursorOffset,
                        modificationType,
                        textReplacedLength,
                        nBestChoosePosition,
                        nBestChooseBefore,
                        nBestChooseAfter)));
                break;
            case 19:
                mVoiceImeRequests.add(createRequest(VoiceImeLogEventBuilder.voiceInputSettingEnabled()));
                break;
            case 20:
                mVoiceImeRequests.add(createRequest(VoiceImeLogEventBuilder.voiceInputSettingDisabled()));
                break;
            case 21:
                long acceptTimestamp = intent.getLongExtra("timestamp", -1L);
                String resultsAfterDecoding = intent.getStringExtra("");
                // For example, a start at 1000 followed by an accept at 1500 logs once and resets
                // to -1, so a second accept at 1600 is skipped.
                if (mLastVoiceInputTimestamp > -1 && acceptTimestamp > mLastVoiceInputTimestamp) {
                    mVoiceImeRequests.add(
                            createRequest(VoiceImeLogEventBuilder.imeTextAccepted(resultsAfterDecoding)));
                    // Reset timestamp to prevent sending duplicate log events.
                    mLastVoiceInputTimestamp = -1;
                }
                break;
            default:
        }
    }

    /**
     * Every event, flush included, first cancels the pending auto-flush, and every non-flush event
     * then schedules a new one. The queue is therefore sent ten seconds after the last event
     * unless a flush intent comes first.
     */
    private void handleVoiceSearchEvent(Intent intent, int startId) {
        int eventId = intent.getIntExtra("extra_event", FLUSH_EVENTS);
        mAutoFlushHandler.removeMessages(MSG_AUTO_FLUSH_VOICE_SEARCH);
        if (eventId != FLUSH_EVENTS) {
            mAutoFlushHandler.sendEmptyMessageDelayed(
                    MSG_AUTO_FLUSH_VOICE_SEARCH,
                    AUTO_FLUSH_TIMEOUT_MILLIS);
        }
        switch (eventId) {
            case FLUSH_EVENTS:
                // The reset happens before the flush extra is checked, so a flush intent without
                // flush=true still reopens the session for a new correction event.
                mVoiceSearchQueryModified = false;
                flush(mVoiceSearchRequests,
                        mVoiceSearchClientString,
                        new CompleteListener(mVoiceSearchRequests),
                        intent);
                break;
            case 0:
                mVoiceSearchRequests.add(LiteRequest.createPlainRequest(SERVICE_URL_LOG_EVENT)
                        .setPayload(VoiceSearchLogger.getRetry().build().toByteArray()));
                break;
            case 1:
                mVoiceSearchRequests.add(createRequest(VoiceSearchLogger.getNBestReveal()));
                break;
            case 2:
                int nBestChooseIndex = intent.getIntExtra(
                        "index", -1);
                if (nBestChooseIndex == -1) {
                    Log.w(TAG, "requested to log N_BEST_CHOOSE event with no index");
                    break;
                }
                mVoiceSearchRequests.add(
                        createRequest(VoiceSearchLogger.getNBestChoose(nBestChooseIndex)));
                break;
            case 3:
                // An empty or missing value logs query-cleared every time, while a non-empty value
                // logs one correction per session and is otherwise dropped. For example, edits
                // "a", "ab", "" log a correction, nothing, then cleared, and the clear does not
                // reset the flag.
                String query = intent.getStringExtra("value");
                MobileappsExtensions.IdleScreenSearchInfo.Builder builder = null;
                if (query == null || query.length() == 0) {
                    builder = VoiceSearchLogger.getQueryCleared();
                } else if (!mVoiceSearchQueryModified) {
                    builder = VoiceSearchLogger.getQueryCorrection();
                    mVoiceSearchQueryModified = true;
                }
                if (builder != null) {
                    mVoiceSearchRequests.add(createRequest(builder));
                }
                break;
            case 4:
                mVoiceSearchRequests.add(createRequest(VoiceSearchLogger.getResultClicked()));
                break;
            default:
                Log.d(TAG, "Unknown event received: " + eventId);
        }
    }

    /**
     * It is called only from CompleteListener, so the service keeps running until a send completes
     * with both queues empty. The auto-flush timer is cancelled first so it does not fire after
     * stopSelf.
     */
    private void stopServiceIfNeeded() {
        int requestCount = mVoiceImeRequests.size() + mVoiceSearchRequests.size();
        if (requestCount == 0) {
            mAutoFlushHandler.removeMessages(MSG_AUTO_FLUSH_VOICE_SEARCH);
            stopSelf();
        }
    }

    /**
     * Start-only service; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Client strings are fixed for the lifetime of this service instance, so a changed app
        // version or locale appears only after the service is recreated.
        mVoiceImeClientString = Utils.getMasfClientString(getApplicationContext(),
                "voiceime");
        mVoiceSearchClientString = Utils.getMasfClientString(getApplicationContext(),
                "googlemobile");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without app_name are handled as voice search events.
        String appName = intent.getStringExtra("app_name");
        if (appName == null) {
            appName = "googlemobile";
        }

        if ("voiceime".equals(appName)) {
            handleVoiceImeEvent(intent, startId);
        } else if ("googlemobile".equals(appName)) {
            handleVoiceSearchEvent(intent, startId);
        } else if ("voice_search_native_app".equals(appName)) {
            handleLocalVoiceSearchEvent(intent, startId);
        } else {
            Log.w(TAG, "unknown app name provided for logging event");
        }

        // If the process is killed, the in-memory queues are lost and the system does not recreate
        // the service unless new start intents arrive.
        return START_NOT_STICKY;
    }

    /**
     * Holds the live queue that was flushed, not the snapshot, so unsent requests go back to the
     * list they came from.
     */
    private class CompleteListener implements MasfSenderAsyncTask.OnCompletionListener {
        ArrayList<LiteRequest> mRequests;

        public CompleteListener(ArrayList<LiteRequest> requests) {
            mRequests = requests;
        }

        @Override
        public void onSendCompleted(ArrayList<LiteRequest> unsentRequests) {
            // A null unsent list counts as everything sent. Re-queued requests are appended after
            // any events that arrived during the send.
            if (unsentRequests != null && mRequests != null) {
                mRequests.addAll(unsentRequests);
            }

            // Runs after every completed send, whether or not any request failed.
            stopServiceIfNeeded();
        }
    }

}
