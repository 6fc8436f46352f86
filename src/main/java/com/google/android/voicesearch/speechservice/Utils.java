/*
 * Maps the client's audio encoding number to the stream and packet size to send; only
 * ENCODING_LINEAR_16 is accepted, and any other number fails.
 */
package com.google.android.voicesearch.speechservice;

import java.io.IOException;
import java.io.InputStream;

/**
 * Audio encodings sent to the speech server. Only linear PCM exists here: 16-bit little-endian
 * mono samples, sent as they are.
 */
public class Utils {

    /** The AudioParameters encoding number of linear 16-bit PCM. */
    public static final int ENCODING_LINEAR_16 = 0;

    /** 100 ms of linear PCM at 16 kHz. */
    private static final int LINEAR_PACKET_SIZE = 3200;

    /**
     * @return the audio of the PCM stream in the given encoding
     * @throws IOException for an encoding this client cannot make
     */
    public static InputStream getEncodingInputStream(InputStream pcm, int encoding)
            throws IOException {
        if (encoding != ENCODING_LINEAR_16) {
            throw new IOException("Unsupported audio encoding " + encoding);
        }
        // Linear PCM needs no conversion, so the caller gets back the very stream it passed in.
        return pcm;
    }

    /** @return the number of bytes the audio is sent in at a time */
    public static int getAudioPacketSize(int encoding) {
        // Unlike getEncodingInputStream, an unknown encoding here fails with the unchecked
        // IllegalArgumentException.
        if (encoding != ENCODING_LINEAR_16) {
            throw new IllegalArgumentException("Unsupported audio encoding " + encoding);
        }
        // 3200 bytes = 16000 samples per second × 2 bytes per sample × 0.1 s.
        return LINEAR_PACKET_SIZE;
    }
}
