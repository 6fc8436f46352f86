/*
 * Serves the platform speech recognition API by passing each RecognitionService request to a
 * RecognitionController, which the application's container builds in onCreate. Each request wraps
 * the client's Callback in a new RecognitionCallback; the controller uses it as a
 * RecognitionListener, and it relays events back to the client. The controller calls from the four
 * request handlers run inside synchronized (this), so requests that reach the service on different
 * threads run one at a time.
 */
package com.google.android.voicesearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognitionService.Callback;
import android.util.Log;

import com.google.android.voicesearch.speechservice.RecognitionController;

/**
 * Implementation of the speech API using the Google Voice Search engine.
 */
public class GoogleRecognitionService extends RecognitionService {
    private static final String TAG = "GoogleRecognitionService";
    private static final boolean DBG = false;

    /**
     * All the RecognitionController calls are synchronized.
     */
    private RecognitionController mRecognitionController;
    private VoiceSearchApplication mVoiceSearchApplication;

    @Override
    protected void onCancel(Callback listener) {
        synchronized (this) {
            // Cancel is followed by pause and stop, the same teardown order as onDestroy but
            // without the final destroy.
            mRecognitionController.onCancel(new RecognitionCallback(listener));
            mRecognitionController.onPause();
            mRecognitionController.onStop();
        }
    }

    @Override
    public void onCreate() {
        // Expects the application object to be a VoiceSearchApplication; one controller is created
        // for each service instance.
        mVoiceSearchApplication = (VoiceSearchApplication) getApplication();
        mRecognitionController =
                mVoiceSearchApplication.getContainer().createRecognitionController();
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            mRecognitionController.onPause();
            mRecognitionController.onStop();
            mRecognitionController.onDestroy();
            // super.onDestroy runs last, after the controller has been paused, stopped and
            // destroyed.
            super.onDestroy();
        }
    }

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        synchronized (this) {
            // Each request gets its own wrapper around the client's callback.
            mRecognitionController.onStartListening(recognizerIntent,
                    new RecognitionCallback(listener));
        }
    }

    @Override
    protected void onStopListening(Callback listener) {
        synchronized (this) {
            mRecognitionController.onStopListening(new RecognitionCallback(listener));
        }
    }

    // This class forwards all calls from a RecognitionListener to
    // the RecognitionService callback.
    private static class RecognitionCallback implements RecognitionListener {
        /**
         * May be null, in which case every forwarding method does nothing.
         */
        private final Callback mCallback;

        public RecognitionCallback(Callback callback) {
            mCallback = callback;
        }

        /**
         * Every forwarding method has the same shape: it skips when there is no callback, makes
         * the binder call, and logs and swallows a RemoteException, so a failed call into the
         * client does not propagate into the controller.
         */
        public void onBeginningOfSpeech() {
            if (mCallback != null) {
                try {
                    mCallback.beginningOfSpeech();
                } catch (RemoteException e) {
                    Log.w(TAG, "beginningOfSpeech callback failed", e);
                }
            }
        }

        public void onBufferReceived(byte[] buffer) {
            if (mCallback != null) {
                try {
                    // The audio bytes are passed through unchanged.
                    mCallback.bufferReceived(buffer);
                } catch (RemoteException e) {
                    Log.w(TAG, "bufferReceived callback failed", e);
                }
            }
        }

        public void onEndOfSpeech() {
            if (mCallback != null) {
                try {
                    mCallback.endOfSpeech();
                } catch (RemoteException e) {
                    Log.w(TAG, "endOfSpeech callback failed", e);
                }
            }
        }

        public void onError(int error) {
            if (mCallback != null) {
                try {
                    mCallback.error(error);
                } catch (RemoteException e) {
                    Log.w(TAG, "error callback failed", e);
                }
            }
        }

        public void onEvent(int eventType, Bundle params) {
            // Events are not forwarded.
        }

        public void onPartialResults(Bundle partialResults) {
            if (mCallback != null) {
                try {
                    mCallback.partialResults(partialResults);
                } catch (RemoteException e) {
                    Log.w(TAG, "partialResults callback failed", e);
                }
            }
        }

        public void onReadyForSpeech(Bundle noiseParams) {
            if (mCallback != null) {
                try {
                    mCallback.readyForSpeech(noiseParams);
                } catch (RemoteException e) {
                    Log.w(TAG, "readyForSpeech callback failed", e);
                }
            }
        }

        public void onResults(Bundle results) {
            if (mCallback != null) {
                try {
                    mCallback.results(results);
                } catch (RemoteException e) {
                    Log.w(TAG, "results callback failed", e);
                }
            }
        }

        public void onRmsChanged(float rmsdB) {
            if (mCallback != null) {
                try {
                    mCallback.rmsChanged(rmsdB);
                } catch (RemoteException e) {
                    Log.w(TAG, "rmsChanged callback failed", e);
                }
            }
        }
    }
}
