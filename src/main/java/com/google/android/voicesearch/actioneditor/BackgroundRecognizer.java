/*
 * Runs speech recognitions through a RecognitionController and forwards their callbacks to a
 * Listener on the main thread. Each recognition gets its own Session as the controller's
 * RecognitionListener, and mSession marks which Session is still current. startListening replaces
 * mSession, so anything an older Session posts later finds a different session and is dropped.
 * onError and onResults are the final callbacks: they clear mSession before reporting. After that,
 * stopListening and onDestroy leave the finished recognition alone. onDestroy also pauses and then
 * stops the controller, whether or not a recognition is running.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.google.android.voicesearch.actions.VoiceAction;
import com.google.android.voicesearch.speechservice.RecognitionController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the editor's recognitions on the app's RecognitionController, one at a time, and reports
 * them to its Listener on the main thread. Only the latest recognition is reported; starting a
 * new one cancels the one before.
 */
public class BackgroundRecognizer {

    public interface Listener {
        void onReadyForSpeech(BackgroundRecognizer recognizer);

        void onRmsChanged(BackgroundRecognizer recognizer, float rmsdB);

        void onEndOfSpeech(BackgroundRecognizer recognizer);

        /**
         * @param errorCode One of the SpeechRecognizer ERROR_* codes.
         */
        void onError(BackgroundRecognizer recognizer, int errorCode);

        /**
         * @param actions The voice actions understood from the speech, best first.
         * @param extra The recognized texts, best first.
         */
        void onFinishRecognizing(BackgroundRecognizer recognizer, List<VoiceAction> actions,
                List<String> extra);
    }

    private final Listener mListener;
    private final RecognitionController mController;
    /**
     * Bound to the main looper, so every Session callback reads and writes mSession on the one
     * thread that startListening and onDestroy are expected to use.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The recognition being reported, or null when none is. Only used on the main thread. */
    private Session mSession;

    public BackgroundRecognizer(Listener listener, RecognitionController controller) {
        mListener = listener;
        mController = controller;
    }

    /**
     * @return a speech recognition intent, to which callers add their extras.
     */
    public static Intent createStandardIntent() {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    }

    /**
     * Starts a recognition for the given recognition intent, cancelling the one before.
     */
    public void startListening(Intent intent) {
        // The old Session is cancelled and then replaced. Even if the controller still calls the
        // old Session afterwards, its posts are dropped because mSession no longer points at it.
        if (mSession != null) {
            mController.onCancel(mSession);
        }
        // mSession is assigned before the controller starts, so every callback posted for this
        // recognition matches the current session.
        mSession = new Session();
        mController.onStartListening(intent, mSession);
    }

    /**
     * Ends the audio of the current recognition. Its results are still reported.
     */
    public void stopListening() {
        // mSession is null after a final callback, so a stop after results or an error is not
        // passed to the controller.
        if (mSession != null) {
            mController.onStopListening(mSession);
        }
    }

    /**
     * Cancels the current recognition and reports nothing more. The controller stays usable.
     */
    public void onDestroy() {
        if (mSession != null) {
            mController.onCancel(mSession);
            mSession = null;
        }
        // The controller is paused and stopped even when no recognition is current.
        mController.onPause();
        mController.onStop();
    }

    /**
     * The listener of one recognition. Its callbacks may come on any thread; each is posted to
     * the main thread and dropped there unless this is still the current recognition.
     */
    private class Session implements RecognitionListener {

        /**
         * `last` marks a final callback. mSession is cleared before the callback runs, so a
         * Listener can call startListening from inside onError or onFinishRecognizing without its
         * new session being wiped afterwards.
         */
        private void post(final Runnable callback, final boolean last) {
            mHandler.post(new Runnable() {
                public void run() {
                    // The check runs when the Runnable executes, not when it is posted. Callbacks
                    // already queued before a newer startListening or onDestroy are therefore
                    // dropped too.
                    if (mSession == Session.this) {
                        if (last) {
                            mSession = null;
                        }
                        callback.run();
                    }
                }
            });
        }

        public void onReadyForSpeech(Bundle params) {
            post(new Runnable() {
                public void run() {
                    mListener.onReadyForSpeech(BackgroundRecognizer.this);
                }
            }, false);
        }

        /**
         * Beginning of speech, audio buffers, partial results and events are not reported to the
         * Listener.
         */
        public void onBeginningOfSpeech() {
        }

        public void onRmsChanged(final float rmsdB) {
            post(new Runnable() {
                public void run() {
                    mListener.onRmsChanged(BackgroundRecognizer.this, rmsdB);
                }
            }, false);
        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
            post(new Runnable() {
                public void run() {
                    mListener.onEndOfSpeech(BackgroundRecognizer.this);
                }
            }, false);
        }

        public void onError(final int error) {
            post(new Runnable() {
                public void run() {
                    mListener.onError(BackgroundRecognizer.this, error);
                }
            }, true);
        }

        public void onResults(Bundle results) {
            // The loader must be set before reading the parcelable list, because the Bundle cannot
            // otherwise unmarshal VoiceAction objects.
            results.setClassLoader(VoiceAction.class.getClassLoader());
            ArrayList<VoiceAction> found =
                    results.getParcelableArrayList(RecognitionController.EXTRA_VOICE_ACTIONS);
            ArrayList<String> texts =
                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Missing lists become empty lists, so onFinishRecognizing never receives null. Both
            // lists are read on the calling thread before the post.
            final List<VoiceAction> actions =
                    found != null ? found : new ArrayList<VoiceAction>();
            final List<String> extra = texts != null ? texts : new ArrayList<String>();
            post(new Runnable() {
                public void run() {
                    mListener.onFinishRecognizing(BackgroundRecognizer.this, actions, extra);
                }
            }, true);
        }

        public void onPartialResults(Bundle partialResults) {
        }

        public void onEvent(int eventType, Bundle params) {
        }
    }
}
