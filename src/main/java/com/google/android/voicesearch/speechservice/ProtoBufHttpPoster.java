/*
 * Contract for sending speech request protobufs over HTTP and getting response messages back,
 * either one at a time or as a batch.
 */
package com.google.android.voicesearch.speechservice;

import com.google.protos.speech.service.SpeechService;

import java.util.List;

public interface ProtoBufHttpPoster {

    SpeechService.ResponseMessage post(RecognitionParameters parameters, SpeechService.RequestMessage request)
            throws ConnectionException;

    List<SpeechService.ResponseMessage> post(RecognitionParameters parameters,
            List<SpeechService.RequestMessage> requestMessages) throws ConnectionException;

    void registerHttpUser();

    void close();
}
