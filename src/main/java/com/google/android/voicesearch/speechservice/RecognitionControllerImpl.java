/*
 * A synchronized controller keeps at most one current Recognition and checks and replaces it under
 * its lock, while the recognition itself runs on a single daemon worker thread. Recognition.run
 * drives recognize, sendAudio and checkResponse in turn, and ends through finish, which posts the
 * single final callback and then queues the client report on the main thread. The cancel and stop
 * flags are volatile so the worker and main thread see each other's writes. Posted callbacks test
 * the cancel flag when they run, so a cancel made after a post still suppresses that callback.
 * Every failure reaches the listener as a RecognitionError code.
 */
package com.google.android.voicesearch.speechservice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.google.android.voicesearch.Experiments;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.actions.VoiceAction;
import com.google.android.voicesearch.actions.VoiceActionsFactory;
import com.google.android.voicesearch.endpointer.EndpointerInputStream;
import com.google.android.voicesearch.performanceanalysis.PerformanceLogger;
import com.google.android.voicesearch.util.AccountHelper;
import com.google.protos.speech.ClientParametersProto;
import com.google.protos.speech.service.ClientReportProto.ClientReport;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.speech.service.SpeechService.RequestMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one recognition at a time on a background thread: opens the microphone, creates a session
 * on the speech server, sends the recognize request and the audio as it is read, and ends the
 * audio where the endpointer finds the end of speech or the caller stops listening. The listener
 * hears of it on the main thread: onReadyForSpeech, onBeginningOfSpeech, onRmsChanged,
 * onEndOfSpeech, then onResults or onError with a SpeechRecognizer error code. A cancelled
 * recognition reports nothing more. After each recognition a client report is sent.
 */
public class RecognitionControllerImpl implements RecognitionController {

    private static final String TAG = "RecognitionControllerImpl";

    /** Audio is posted once about half a second of it is held, or every half second. */
    private static final int MIN_POST_BYTES = 16000;
    private static final long MAX_POST_WAIT_MILLIS = 500;

    private final Context mContext;
    private final AccountHelper mAccountHelper;
    private final ServerConnectorImpl mServerConnector;
    private final MicrophoneManagerImpl mMicrophoneManager;
    private final ClientReportSender mClientReportSender;
    private final PerformanceLogger mPerformanceLogger;
    /**
     * Every listener callback goes through this main-looper handler, so listeners always run on
     * the main thread whichever thread raised the event.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread only: a recognition started while a cancelled one is still unwinding waits in the
     * queue until that one's run returns.
     */
    private final ExecutorService mExecutor;
    /**
     * The current or most recent recognition; replaced by each accepted start and read under the
     * controller's lock.
     */
    private Recognition mRecognition;

    public RecognitionControllerImpl(Context context, AccountHelper accountHelper,
            ServerConnectorImpl serverConnector, MicrophoneManagerImpl microphoneManager) {
        mContext = context;
        mAccountHelper = accountHelper;
        mServerConnector = serverConnector;
        mMicrophoneManager = microphoneManager;
        // Reports go out through the same poster the recognition requests use.
        mClientReportSender =
                new ClientReportSender(context, accountHelper, serverConnector.getPoster());
        mPerformanceLogger =
                ((VoiceSearchApplication) context.getApplicationContext()).getPerformanceLogger();
        // Daemon threads never keep the process alive on their own.
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public synchronized void onStartListening(Intent recognizerIntent,
            RecognitionListener listener) {
        // A cancelled or delivered recognition counts as idle even if its worker is still
        // finishing.
        if (mRecognition != null && mRecognition.isActive()) {
            postError(listener, SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
            return;
        }
        if (recognizerIntent == null) {
            postError(listener, SpeechRecognizer.ERROR_CLIENT);
            return;
        }
        // Reset before the new recognition exists, so its events start in a fresh log.
        mPerformanceLogger.reset();
        mRecognition = new Recognition(recognizerIntent, listener);
        try {
            // After onDestroy shuts the executor down, execute throws and the listener gets
            // ERROR_CLIENT instead.
            mExecutor.execute(mRecognition);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Controller was destroyed", e);
            postError(listener, SpeechRecognizer.ERROR_CLIENT);
        }
    }

    /** Ends the audio; the recognition of what was heard goes on. */
    public synchronized void onStopListening(RecognitionListener listener) {
        // Stopping with nothing running, or after a cancel or the final callback, is reported to
        // the given listener as a client error.
        if (mRecognition == null || !mRecognition.isActive()) {
            postError(listener, SpeechRecognizer.ERROR_CLIENT);
            return;
        }
        mRecognition.stopListening();
    }

    /**
     * Cancel reports nothing to any listener, which is why the lifecycle calls below can pass
     * null.
     */
    public synchronized void onCancel(RecognitionListener listener) {
        if (mRecognition != null) {
            mRecognition.cancel();
        }
    }

    /** Cancels the recognition, releasing the microphone. */
    public void onPause() {
        onCancel(null);
    }

    public void onStop() {
        onCancel(null);
    }

    /**
     * Cancels first so the running recognition stops reading audio; shutdown then lets it unwind
     * but refuses any new start.
     */
    public void onDestroy() {
        onCancel(null);
        mExecutor.shutdown();
    }

    /**
     * Posted even when already on the main thread, so errors arrive in order with other callbacks.
     * Unlike Recognition.post, this does not check for cancellation.
     */
    private void postError(final RecognitionListener listener, final int error) {
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * Wi-Fi and Ethernet map to the Wi-Fi type; anything else, including no active network or no
     * ConnectivityManager, maps to 3G.
     */
    private int getConnectionType() {
        ConnectivityManager manager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean wifi = info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET);
        return wifi ? MicrophoneManagerImpl.CONNECTION_TYPE_WIFI
                : MicrophoneManagerImpl.CONNECTION_TYPE_THREE_G;
    }

    /** Thrown inside a recognition to end it with a SpeechRecognizer error code. */
    private static class RecognitionError extends Exception {
        final int mCode;

        RecognitionError(int code, String message, Throwable cause) {
            super(message, cause);
            mCode = code;
        }
    }

    /**
     * One recognition's state, shared between the worker running run, the endpointer listener
     * callbacks and the main thread calling stop, cancel and the posted callbacks.
     */
    private class Recognition implements Runnable, EndpointerInputStream.Listener {
        private final RecognitionListener mListener;
        private final RecognitionParameters mParams;
        /**
         * These flags are written on one thread and read on another without a lock, hence
         * volatile.
         */
        private volatile boolean mCancelled;
        private volatile boolean mUserStopped;
        private volatile boolean mSpeechBegan;
        /** Set on the main thread when the last callback was given. */
        private volatile boolean mDelivered;
        /**
         * Null until the microphone opens; stopListening copies it to a local so the null check
         * and the stop act on the same buffer.
         */
        private volatile AudioBuffer mAudio;
        /**
         * Lets onEndOfSpeech fire once although both the endpointer and sendAudio may call it.
         */
        private boolean mEndOfSpeechReported;
        private long mStartMillis;
        private long mEndOfSpeechMillis;
        /**
         * Stays -1 until the recognize request is sent; finish leaves it out of the report while
         * negative.
         */
        private long mAckLatencyMillis = -1;

        Recognition(Intent intent, RecognitionListener listener) {
            mListener = listener;
            mParams = new RecognitionParameters(mContext, mAccountHelper);
            mParams.setIntent(intent);
        }

        boolean isActive() {
            return !mCancelled && !mDelivered;
        }

        /**
         * The flag is set before the buffer is touched; if mAudio is still null, recognize sees
         * the flag after start and stops the audio there.
         */
        void stopListening() {
            mUserStopped = true;
            AudioBuffer audio = mAudio;
            if (audio != null) {
                audio.stop();
            }
        }

        /**
         * The flag is set before stopping, so sendAudio, woken by the ended audio, sees the cancel
         * and returns quietly instead of finishing.
         */
        void cancel() {
            mCancelled = true;
            stopListening();
        }

        public void run() {
            // A recognition cancelled while queued behind another never opens the microphone.
            if (mCancelled) {
                return;
            }
            mStartMillis = SystemClock.elapsedRealtime();
            // Paired with close in the finally block, which runs on every path including cancel.
            mServerConnector.getPoster().registerHttpUser();
            try {
                SpeechService.RecognizeResponse response = recognize();
                // Null means cancelled: sendAudio already sent cancel and destroy, and finish is
                // skipped, so no callback and no client report go out.
                if (response != null) {
                    // The callback is posted before the destroy request is sent, so sending it
                    // does not hold back the results.
                    finish(0, response);
                    sendQuietly(ProtoBufUtils.makeDestroySessionRequest());
                }
            } catch (RecognitionError e) {
                Log.w(TAG, "Recognition failed: " + e.getMessage(), e.getCause());
                // Stops the microphone so a failed recognition releases it.
                if (mAudio != null) {
                    mAudio.stop();
                }
                finish(e.mCode, null);
                // Cancel and destroy are sent only when the connector holds a session id; a
                // failure before any session has nothing to end.
                if (mServerConnector.getSessionId() != null) {
                    sendQuietly(ProtoBufUtils.makeCancelRequest(),
                            ProtoBufUtils.makeDestroySessionRequest());
                }
            } catch (RuntimeException e) {
                // Any other runtime failure reaches the listener as ERROR_CLIENT.
                Log.e(TAG, "Recognition failed", e);
                if (mAudio != null) {
                    mAudio.stop();
                }
                finish(SpeechRecognizer.ERROR_CLIENT, null);
            } finally {
                mServerConnector.getPoster().close();
            }
        }

        /** @return the server's response, or null when cancelled */
        private SpeechService.RecognizeResponse recognize() throws RecognitionError {
            try {
                // The connection type is handed to the microphone manager; an IOException here
                // means no audio source and ends as ERROR_AUDIO.
                mAudio = mMicrophoneManager.openAudio(this, getConnectionType());
            } catch (IOException e) {
                throw new RecognitionError(SpeechRecognizer.ERROR_AUDIO, "No microphone", e);
            }
            // Copied after opening, so the session request below announces the format the
            // microphone actually records.
            mParams.setAudioEncoding(mMicrophoneManager.getEncoding());
            mParams.setAudioSampleRate(mMicrophoneManager.getSamplingRate());
            post(new Runnable() {
                public void run() {
                    mListener.onReadyForSpeech(new Bundle());
                }
            });
            mAudio.start();
            // A stop that arrived before start, whether or not mAudio was set yet, is applied now
            // so that start cannot undo it.
            if (mUserStopped) {
                mAudio.stop();
            }
            // Recording has already begun, so speech spoken during the session and token round
            // trips waits in the buffer for sendAudio.
            try {
                SpeechService.CreateSessionResponse session =
                        mServerConnector.createSession(mParams);
                mPerformanceLogger.addInstantEvent(PerformanceLogger.HTTP_SESSION_CREATED, true);
                // Parameters from the server update the stored experiment settings and hash, which
                // later sessions send back through getExperimentHash.
                if (session.hasClientParameters()) {
                    ClientParametersProto.ClientParameters clientParameters =
                            session.getClientParameters();
                    Experiments.setExperimentParameters(mContext, clientParameters);
                    if (clientParameters.hasExperimentConfigHash()) {
                        Experiments.updateExperimentHash(mContext,
                                clientParameters.getExperimentConfigHash());
                    }
                }
                mPerformanceLogger.addInstantEvent(PerformanceLogger.RECOGNIZE_REQUEST_STARTED,
                        true);
                mPerformanceLogger.addInstantEvent(
                        PerformanceLogger.STARTED_AUTH_TOKEN_RETRIEVAL, true);
                // Blocks on the account manager; this is why it runs here on the worker rather
                // than at start.
                mParams.loadPersonalization();
                mPerformanceLogger.addInstantEvent(
                        PerformanceLogger.FINISHED_AUTH_TOKEN_RETRIEVAL, true);
                SpeechService.InputData inputData = ProtoBufUtils.makeInputData(mParams);
                mPerformanceLogger.addInstantEvent(PerformanceLogger.APPLICATION_DATA_ADDED,
                        true);
                RequestMessage recognizeRequest =
                        ProtoBufUtils.makeRecognizeRequest(mParams, inputData);
                mPerformanceLogger.addInstantEvent(PerformanceLogger.RECOGNIZE_REQUEST_FINISHED,
                        true);
                // The ack latency is how long send blocks on the recognize request; finish puts it
                // in the report.
                long sent = SystemClock.elapsedRealtime();
                mServerConnector.send(mParams, recognizeRequest);
                mAckLatencyMillis = SystemClock.elapsedRealtime() - sent;
                return sendAudio();
            } catch (ConnectionException e) {
                throw new RecognitionError(SpeechRecognizer.ERROR_NETWORK, "Server unreachable",
                        e);
            } catch (ServerConnectorImpl.ServerException e) {
                throw new RecognitionError(SpeechRecognizer.ERROR_SERVER, e.getMessage(), e);
            }
        }

        /** Streams the audio until it ends and returns the response to its end. */
        private SpeechService.RecognizeResponse sendAudio() throws ConnectionException,
                ServerConnectorImpl.ServerException, RecognitionError {
            // Each pass takes up to MIN_POST_BYTES, waiting at most MAX_POST_WAIT_MILLIS, so
            // cancel and the end of audio are checked at least that often.
            while (true) {
                byte[] audio;
                try {
                    audio = mAudio.take(MIN_POST_BYTES, MAX_POST_WAIT_MILLIS);
                } catch (InterruptedException e) {
                    throw new RecognitionError(SpeechRecognizer.ERROR_CLIENT, "Interrupted", e);
                }
                // Cancel is checked before any just-taken audio is sent; the session is ended and
                // null returned with no response.
                if (mCancelled) {
                    sendQuietly(ProtoBufUtils.makeCancelRequest(),
                            ProtoBufUtils.makeDestroySessionRequest());
                    return null;
                }
                // Until the audio ends, each non-empty chunk goes out without the end flag, and
                // empty takes just loop.
                if (!mAudio.isEnded()) {
                    if (audio.length > 0) {
                        mServerConnector.send(mParams, ProtoBufUtils.makeMediaData(audio, false));
                    }
                    continue;
                }
                // Once the audio has ended, an audio failure takes precedence over every other
                // outcome.
                if (mAudio.getError() != null) {
                    throw new RecognitionError(SpeechRecognizer.ERROR_AUDIO, "Audio failed",
                            mAudio.getError());
                }
                // Audio that ended without the endpointer hearing speech is a timeout, unless the
                // user stopped it, in which case what was heard is still recognized.
                if (!mSpeechBegan && !mUserStopped) {
                    throw new RecognitionError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
                            "No speech", null);
                }
                // Covers the user-stopped path; the guard in onEndOfSpeech keeps this to one
                // callback if the endpointer already reported it.
                onEndOfSpeech();
                // The last chunk, possibly empty, carries the end flag, and the reply to it must
                // contain a RecognizeResponse.
                SpeechService.RecognizeResponse response = ServerConnectorImpl.find(
                        mServerConnector.send(mParams, ProtoBufUtils.makeMediaData(audio, true)),
                        SpeechService.RecognizeResponse.recognizeResponse);
                if (response == null) {
                    throw new ServerConnectorImpl.ServerException("No RecognizeResponse");
                }
                return checkResponse(response);
            }
        }

        /** @return the response with at most the wanted number of hypotheses */
        private SpeechService.RecognizeResponse checkResponse(
                SpeechService.RecognizeResponse response) throws RecognitionError {
            // Checks run in order: application error, then NO_SPEECH, then no hypotheses, then
            // trimming. For example, 5 hypotheses with EXTRA_MAX_RESULTS 3 keep the first three;
            // without that extra the cap is Integer.MAX_VALUE and nothing is trimmed.
            SpeechService.RecognitionResult result = response.getRecognitionResult();
            if (response.getApplicationErrorCode() != 0) {
                throw new RecognitionError(SpeechRecognizer.ERROR_SERVER,
                        "Application error " + response.getApplicationErrorCode(), null);
            }
            if (result.getStatus() == SpeechService.RecognitionResult.Status.NO_SPEECH) {
                throw new RecognitionError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
                        "Server heard no speech", null);
            }
            if (result.getHypothesisCount() == 0) {
                throw new RecognitionError(SpeechRecognizer.ERROR_NO_MATCH, "No match", null);
            }
            if (result.getHypothesisCount() <= mParams.getMaxResults()) {
                return response;
            }
            return SpeechService.RecognizeResponse.newBuilder(response)
                    .setRecognitionResult(SpeechService.RecognitionResult.newBuilder(result)
                            .clearHypothesis()
                            .addAllHypothesis(result.getHypothesisList()
                                    .subList(0, mParams.getMaxResults())))
                    .build();
        }

        /**
         * Used for end-of-session messages whose failure must not change an outcome already
         * decided, so errors are only logged.
         */
        private void sendQuietly(RequestMessage... requests) {
            try {
                mServerConnector.send(mParams, requests);
            } catch (ConnectionException e) {
                Log.w(TAG, "Ending the session failed", e);
            } catch (ServerConnectorImpl.ServerException e) {
                Log.w(TAG, "Ending the session failed: " + e.getMessage());
            }
        }

        /** Gives the last callback, then sends the client report. */
        private void finish(final int error, final SpeechService.RecognizeResponse response) {
            // Latencies are measured on the worker when finish is called, not when the posted
            // callback later runs.
            long now = SystemClock.elapsedRealtime();
            ClientReport.Builder report = ClientReport.newBuilder()
                    .setTotalLatencyMs(now - mStartMillis)
                    .setClientPerceivedRequestStatus(error);
            // Server and no-match outcomes are not client errors. For example, ERROR_NETWORK is
            // recorded as both status and client-side error, while ERROR_SERVER is recorded only
            // as status.
            if (error != 0 && error != SpeechRecognizer.ERROR_SERVER
                    && error != SpeechRecognizer.ERROR_NO_MATCH) {
                report.setClientSideError(error);
            }
            if (mAckLatencyMillis >= 0) {
                report.setRequestAckLatencyMs(mAckLatencyMillis);
            }
            // Zero means end of speech was never reported, so the user-perceived latency is left
            // out.
            if (mEndOfSpeechMillis > 0) {
                report.setUserPerceivedLatencyMs(now - mEndOfSpeechMillis);
            }
            final RequestMessage reportRequest = ProtoBufUtils.makeClientReportRequest(mParams,
                    mServerConnector.getSessionId(), report.build());
            // A cancel that lands after finish but before this runs still drops both the callback
            // and the report.
            mMainHandler.post(new Runnable() {
                public void run() {
                    if (mCancelled) {
                        return;
                    }
                    // Set before calling out, so a new start made from inside the callback finds
                    // the controller idle.
                    mDelivered = true;
                    if (error == 0) {
                        mListener.onResults(makeResults(response));
                    } else {
                        mListener.onError(error);
                    }
                    mPerformanceLogger.stopRecording();
                    if (PerformanceLogger.LOGGING_ENABLED) {
                        mPerformanceLogger.persistData();
                    }
                    mClientReportSender.addReport(reportRequest);
                    mClientReportSender.sendReports(mParams);
                }
            });
        }

        /**
         * Texts and confidences are parallel arrays, so index i of both is hypothesis i. The
         * unsupported list is handed to createVoiceActions and then stored under
         * EXTRA_UNSUPPORTED_VOICE_ACTIONS.
         */
        private Bundle makeResults(SpeechService.RecognizeResponse response) {
            List<SpeechService.RecognitionHypothesis> hypotheses =
                    response.getRecognitionResult().getHypothesisList();
            ArrayList<String> texts = new ArrayList<String>();
            float[] confidences = new float[hypotheses.size()];
            for (int i = 0; i < hypotheses.size(); i++) {
                texts.add(hypotheses.get(i).getSentence());
                confidences[i] = hypotheses.get(i).getConfidence();
            }
            ArrayList<VoiceAction> unsupported = new ArrayList<VoiceAction>();
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
            results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, confidences);
            results.putParcelableArrayList(EXTRA_VOICE_ACTIONS,
                    VoiceActionsFactory.createVoiceActions(mContext, response, unsupported));
            results.putParcelableArrayList(VoiceActionsFactory.EXTRA_UNSUPPORTED_VOICE_ACTIONS,
                    unsupported);
            return results;
        }

        /** Runs the callback on the main thread unless the recognition was cancelled. */
        private void post(final Runnable callback) {
            mMainHandler.post(new Runnable() {
                public void run() {
                    if (!mCancelled) {
                        callback.run();
                    }
                }
            });
        }

        /**
         * The flag is recorded for sendAudio's timeout check even if the posted callback is later
         * dropped.
         */
        public void onBeginningOfSpeech() {
            mSpeechBegan = true;
            post(new Runnable() {
                public void run() {
                    mListener.onBeginningOfSpeech();
                }
            });
        }

        /**
         * Synchronized because both the endpointer and the worker can call it; the first caller
         * stamps the time that finish uses for user-perceived latency.
         */
        public synchronized void onEndOfSpeech() {
            if (mEndOfSpeechReported) {
                return;
            }
            mEndOfSpeechReported = true;
            mEndOfSpeechMillis = SystemClock.elapsedRealtime();
            mPerformanceLogger.addInstantEvent(PerformanceLogger.USER_STOPPED_SPEAKING, true);
            post(new Runnable() {
                public void run() {
                    mListener.onEndOfSpeech();
                }
            });
        }

        /**
         * Each level change is posted separately and dropped if the recognition is cancelled
         * before it runs.
         */
        public void onRmsChanged(final float rmsdB) {
            post(new Runnable() {
                public void run() {
                    mListener.onRmsChanged(rmsdB);
                }
            });
        }
    }
}
