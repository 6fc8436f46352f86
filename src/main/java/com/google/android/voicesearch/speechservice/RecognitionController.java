/*
 * Declares the calls that drive recognition. The three listening calls take the listener that
 * should hear the outcome, while the three lifecycle calls take none and only end whatever is
 * running.
 */
package com.google.android.voicesearch.speechservice;

import android.content.Intent;
import android.speech.RecognitionListener;

/**
 * Runs one recognition at a time and reports it to a RecognitionListener. onResults carries the
 * hypotheses under SpeechRecognizer.RESULTS_RECOGNITION and CONFIDENCE_SCORES, and the
 * VoiceActions built from the response under EXTRA_VOICE_ACTIONS.
 */
public interface RecognitionController {

    /** ArrayList of VoiceAction in the results bundle. */
    String EXTRA_VOICE_ACTIONS = "com.google.android.voicesearch.extra.VOICE_ACTIONS";

    void onStartListening(Intent recognizerIntent, RecognitionListener listener);

    void onStopListening(RecognitionListener listener);

    void onCancel(RecognitionListener listener);

    void onPause();

    void onStop();

    void onDestroy();
}
