/*
 * Each post makes one HTTP exchange. All request messages are written length-delimited into an
 * in-memory body, the body is sent as a fixed-length POST, and the reply is parsed back into
 * response messages until it runs out. The extension registry built in the constructor lets the
 * parser keep SpeechService and VoiceSearch extension fields. The user count is checked under the
 * lock but the exchange runs outside it, so posts from several threads proceed in parallel and a
 * close during a post does not stop it.
 */
package com.google.android.voicesearch.speechservice;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.wireless.voicesearch.VoiceSearch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Posts length-delimited request messages to the speech server over HTTP and reads the
 * length-delimited response messages of the reply. Posting needs at least one registered user:
 * registerHttpUser and close are counted, and a post while none is registered throws
 * IllegalStateException.
 */
public class HttpProtoBufPoster implements ProtoBufHttpPoster {

    /**
     * Failing to connect within 10 s, or to receive data for 30 s during a read, raises an
     * IOException that post reports as ConnectionException.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    private final String mUrl;
    private final ExtensionRegistryLite mRegistry = ExtensionRegistryLite.newInstance();
    private int mUsers;

    public HttpProtoBufPoster(String url) {
        mUrl = url;
        SpeechService.registerAllExtensions(mRegistry);
        VoiceSearch.registerAllExtensions(mRegistry);
    }

    public SpeechService.ResponseMessage post(RecognitionParameters parameters,
            SpeechService.RequestMessage request) throws ConnectionException {
        List<SpeechService.ResponseMessage> responses =
                post(parameters, Collections.singletonList(request));
        // An empty reply gives null instead of an exception; a reply with several messages keeps
        // only the first.
        return responses.isEmpty() ? null : responses.get(0);
    }

    public List<SpeechService.ResponseMessage> post(RecognitionParameters parameters,
            List<SpeechService.RequestMessage> requestMessages) throws ConnectionException {
        synchronized (this) {
            if (mUsers <= 0) {
                throw new IllegalStateException("No HTTP user is registered");
            }
        }
        HttpURLConnection connection = null;
        try {
            // Buffering the whole body first gives its exact length for
            // setFixedLengthStreamingMode, so the connection can stream it without buffering it
            // again.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (SpeechService.RequestMessage request : requestMessages) {
                // Each message is preceded by its varint length, so several requests share one
                // body and can be told apart.
                request.writeDelimitedTo(body);
            }
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(body.size());
            OutputStream out = connection.getOutputStream();
            body.writeTo(out);
            out.close();
            int status = connection.getResponseCode();
            // Any status but 200, including other 2xx codes, fails the post without reading the
            // reply body.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException("HTTP status " + status + " from " + mUrl);
            }
            List<SpeechService.ResponseMessage> responses =
                    new ArrayList<SpeechService.ResponseMessage>();
            InputStream in = connection.getInputStream();
            SpeechService.ResponseMessage response;
            // parseDelimitedFrom returns null at a clean end of stream, which ends the loop; a
            // stream cut off inside a message throws, and the catch below reports it.
            while ((response = SpeechService.ResponseMessage.parseDelimitedFrom(in, mRegistry))
                    != null) {
                responses.add(response);
            }
            in.close();
            return responses;
        } catch (IOException e) {
            throw new ConnectionException("Posting to " + mUrl + " failed", e);
        } finally {
            if (connection != null) {
                // Runs on every path, including a non-200 status, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }

    public synchronized void registerHttpUser() {
        mUsers++;
    }

    /**
     * The count never goes below zero; once it reaches zero, post throws until a user registers
     * again.
     */
    public synchronized void close() {
        if (mUsers > 0) {
            mUsers--;
        }
    }
}
