/*
 * Drives EndpointerInputStream over synthetic 16-bit PCM built with add, counting its begin- and
 * end-of-speech callbacks. run reads the stream in 1000-byte chunks until it reports end of
 * stream, turning the bytes read so far into milliseconds. The begin callback copies that running
 * time into mBeginMillis, which places speech onset in audio time. Tests compare those times with
 * the thresholds passed to the constructor, allowing 40 ms of slack.
 */
package com.google.android.voicesearch.endpointer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The endpointer's rules on synthetic 16 kHz PCM: a 440 Hz tone is speech, zeros are silence. */
public class EndpointerInputStreamTest {
    /**
     * Thresholds in milliseconds, passed to the constructor in this order after the sample-size
     * argument.
     */
    private static final int RATE = 16000;
    private static final long MIN_LENGTH = 1000;
    private static final long COMPLETE_SILENCE = 1000;
    private static final long POSSIBLY_COMPLETE_SILENCE = 300;

    private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
    private int mBegins;
    private int mEnds;
    /**
     * Stays -1 unless the begin callback runs.
     */
    private long mBeginMillis = -1;
    private long mReadMillis;

    private EndpointerInputStreamTest add(long millis, int amplitude) {
        // The sample count is millis * RATE / 1000, so 600 ms gives 9600 samples of the 440 Hz
        // sine.
        for (int i = 0; i < millis * RATE / 1000; i++) {
            int s = (int) (amplitude * Math.sin(2 * Math.PI * 440 * i / RATE));
            // Each sample is written low byte then high byte, since write keeps only the low 8
            // bits of its argument.
            mAudio.write(s);
            mAudio.write(s >> 8);
        }
        return this;
    }

    /** Reads until the endpointer ends the stream; returns the audio time read, in ms. */
    private long run() throws IOException {
        EndpointerInputStream in = new EndpointerInputStream(
                new ByteArrayInputStream(mAudio.toByteArray()), 2, MIN_LENGTH, COMPLETE_SILENCE,
                POSSIBLY_COMPLETE_SILENCE);
        in.setListener(new EndpointerInputStream.Listener() {
            public void onBeginningOfSpeech() {
                mBegins++;
                mBeginMillis = mReadMillis;
            }

            public void onEndOfSpeech() {
                mEnds++;
            }

            public void onRmsChanged(float rmsdB) {
                // Every signal used here must keep the reported level within -2 to 10 dB.
                assertTrue(rmsdB >= -2 && rmsdB <= 10);
            }
        });
        byte[] buffer = new byte[1000];
        long bytes = 0;
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) >= 0) {
            bytes += n;
            // Two bytes per sample at 16000 samples per second, so 32000 bytes read equal 1000 ms.
            mReadMillis = bytes * 1000 / (2 * RATE);
        }
        return mReadMillis;
    }

    @Test
    public void longSpeechEndsAfterPossiblyCompletePauseAndBridgesShortPauses() throws Exception {
        // 1.2 s of speech with a 200 ms gap in it, then silence.
        add(400, 0).add(600, 8000).add(200, 0).add(600, 8000).add(3000, 0);
        long end = run();
        assertEquals(1, mBegins);
        assertEquals(1, mEnds);
        // Speech starts at 400 ms and the begin callback is expected three frames later.
        assertEquals(400 + 3 * EndpointerInputStream.FRAME_MILLIS, mBeginMillis, 40);
        // The speech ends at 400 + 600 + 200 + 600 = 1800 ms. The 200 ms gap is shorter than the
        // 300 ms pause and is bridged. The 1200 ms of speech reaches MIN_LENGTH, so the stream
        // ends at 1800 + 300 = 2100 ms.
        assertEquals(1800 + POSSIBLY_COMPLETE_SILENCE, end, 40);
    }

    @Test
    public void speechShorterThanMinimumLengthNeedsCompleteSilence() throws Exception {
        add(400, 0).add(500, 8000).add(400, 0).add(3000, 0);
        long end = run();
        assertEquals(1, mBegins);
        assertEquals(1, mEnds);
        // Only 500 ms of speech is below MIN_LENGTH, so the 300 ms pause is not enough and the end
        // comes at 900 + 1000 = 1900 ms.
        assertEquals(900 + COMPLETE_SILENCE, end, 40);
    }

    @Test
    public void quietNoiseIsNoSpeechAndTimesOut() throws Exception {
        add(8000, 60);
        long end = run();
        assertEquals(0, mBegins);
        assertEquals(0, mEnds);
        assertEquals(EndpointerInputStream.NO_SPEECH_TIMEOUT_MILLIS, end, 40);
    }

    @Test
    public void audioEndingDuringSpeechEndsIt() throws Exception {
        add(400, 0).add(600, 8000);
        // Audio runs out at 1000 ms while speech is still going, and end of speech is still
        // reported once.
        assertEquals(1000, run());
        assertEquals(1, mBegins);
        assertEquals(1, mEnds);
    }
}
