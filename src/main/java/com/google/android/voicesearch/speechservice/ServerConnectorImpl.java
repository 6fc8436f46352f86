/*
 * Keeps one speech-server session per recognition. createSession clears the session id and the
 * request counter, sends a create-session request through send, and stores the session id from the
 * matching response's header. send stamps each request with the next request id and, once known,
 * the session id, then logs it. It posts all the requests together through the poster and logs the
 * responses, throwing at the first one whose status is ERROR. The session id and the counter are
 * mutable state shared by every call, so createSession must come before the requests that belong
 * to its session.
 */
package com.google.android.voicesearch.speechservice;

import android.content.Context;

import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.performanceanalysis.PerformanceLogger;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.speech.service.SpeechService.RequestMessage;
import com.google.protos.speech.service.SpeechService.ResponseMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The speech server's session of one recognition at a time: opens it, sends the session's
 * requests with their session and request ids, and fails on a server error status. Every message
 * goes into the performance log's full report.
 */
public class ServerConnectorImpl {

    public static final String SERVER_URL = "http://www.google.com/m/voice-search";

    /** A response message with the ERROR status. */
    public static class ServerException extends Exception {
        public ServerException(String message) {
            super(message);
        }
    }

    /**
     * Built once per connector and shared by every session it opens; getPoster hands out this same
     * instance.
     */
    private final ProtoBufHttpPoster mPoster;
    private final PerformanceLogger mPerformanceLogger;
    /**
     * Null until a create-session response arrives, and reset to null at the start of each
     * createSession, so requests sent in between carry no session id.
     */
    private String mSessionId;
    /**
     * Counts the requests of the current session; send increments it before use, so the first
     * request after createSession gets id 1.
     */
    private int mRequestId;

    public ServerConnectorImpl(Context context) {
        mPoster = new HttpProtoBufPoster(SERVER_URL);
        // Throws ClassCastException unless the application context is a VoiceSearchApplication.
        mPerformanceLogger =
                ((VoiceSearchApplication) context.getApplicationContext()).getPerformanceLogger();
    }

    public ProtoBufHttpPoster getPoster() {
        return mPoster;
    }

    /** @return the session id the server gave, or null before a session was created */
    public String getSessionId() {
        return mSessionId;
    }

    /** Opens a new session. */
    public SpeechService.CreateSessionResponse createSession(RecognitionParameters params)
            throws ConnectionException, ServerException {
        // Clearing both first keeps the create-session request itself free of the previous
        // session's id and numbers it 1.
        mSessionId = null;
        mRequestId = 0;
        List<ResponseMessage> responses =
                send(params, ProtoBufUtils.makeCreateSessionRequest(params, false));
        // The session id comes from the header of the response that carries the create-session
        // extension, which need not be the first response.
        for (ResponseMessage response : responses) {
            if (response.hasExtension(
                    SpeechService.CreateSessionResponse.createSessionResponse)) {
                mSessionId = response.getHeader().getSessionId();
                return response.getExtension(
                        SpeechService.CreateSessionResponse.createSessionResponse);
            }
        }
        // Also reached when no response had ERROR status but none was a create-session response;
        // mSessionId then stays null.
        throw new ServerException("No CreateSessionResponse");
    }

    /** Sends requests of the current session in one post and returns the responses. */
    public List<ResponseMessage> send(RecognitionParameters params, RequestMessage... requests)
            throws ConnectionException, ServerException {
        List<RequestMessage> messages = new ArrayList<RequestMessage>();
        for (RequestMessage request : requests) {
            // Ids keep counting across send calls: after createSession used id 1, a send of two
            // requests numbers them 2 and 3.
            SpeechService.RequestHeader.Builder header =
                    SpeechService.RequestHeader.newBuilder().setRequestId(++mRequestId);
            if (mSessionId != null) {
                header.setSessionId(mSessionId);
            }
            // The caller's request is copied into a new message that carries this header; the
            // messages passed in are left as they were.
            RequestMessage message = RequestMessage.newBuilder(request).setHeader(header).build();
            mPerformanceLogger.addInstantEvent(PerformanceLogger.requestMessageToString(message),
                    false);
            messages.add(message);
        }
        List<ResponseMessage> responses = mPoster.post(params, messages);
        for (ResponseMessage response : responses) {
            mPerformanceLogger.addInstantEvent(
                    PerformanceLogger.responseMessageToString(response), false);
            // Only the first ERROR response is reported; responses after it are neither logged nor
            // returned.
            if (response.getStatus() == ResponseMessage.Status.ERROR) {
                throw new ServerException(response.getErrorDetail());
            }
        }
        return responses;
    }

    /** @return the first response of the given kind, or null */
    public static <T> T find(List<ResponseMessage> responses,
            GeneratedMessageLite.GeneratedExtension<ResponseMessage, T> kind) {
        // Scans in list order, so when several responses are of the same kind the earliest one
        // wins.
        for (ResponseMessage response : responses) {
            if (response.hasExtension(kind)) {
                return response.getExtension(kind);
            }
        }
        return null;
    }
}
