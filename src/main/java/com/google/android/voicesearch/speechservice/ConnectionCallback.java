/*
 * Callbacks a connection reports through: liveness, closure, exceptions, and each parsed speech
 * service response.
 */
package com.google.android.voicesearch.speechservice;

import com.google.protos.speech.service.SpeechService;

public interface ConnectionCallback {
    void onConnectionAlive();

    void onConnectionClosed();

    void onException(Exception exception);

    void onResponseAvailable(SpeechService.ResponseMessage responseMessage);
}
