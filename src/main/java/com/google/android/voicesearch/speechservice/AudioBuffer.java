/*
 * Decouples reading from sending. start launches a thread that runs readAll, which fills
 * fixed-size packets from the stream and appends each to mBuffered; the consumer calls take, which
 * waits on this object's monitor and drains whatever has collected. mBuffered, mEnded and mError
 * are shared by the two threads and touched only under the lock. notifyAll after each packet and
 * at the end wakes a waiting take. The reader thread closes the input stream itself when it
 * finishes.
 */
package com.google.android.voicesearch.speechservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an audio stream in packets on its own thread, so the audio keeps being read while the
 * sender waits for the server, and holds what was read until the sender takes it.
 */
public class AudioBuffer {

    private static final String TAG = "AudioBuffer";

    private final int mPacketSize;
    private final InputStream mIn;
    private final ByteArrayOutputStream mBuffered = new ByteArrayOutputStream();
    private boolean mEnded;
    private volatile boolean mStopRequested;
    private IOException mError;

    /**
     * @param supportsOpus whether the server takes Opus audio; linear PCM packets are joined
     *        either way, so it changes nothing for the encodings made here
     */
    public AudioBuffer(int packetSize, InputStream in, boolean supportsOpus) {
        mPacketSize = packetSize;
        mIn = in;
    }

    /** Starts reading the stream. */
    public void start() {
        // A daemon thread, so a stalled audio read does not keep the process alive. If start is
        // never called, take returns only at its deadline.
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readAll();
            }
        }, TAG);
        reader.setDaemon(true);
        reader.start();
    }

    private void readAll() {
        byte[] packet = new byte[mPacketSize];
        try {
            // Checked only between packets, so stop takes effect after a full packet and does not
            // break off a read that is blocked.
            while (!mStopRequested) {
                int len = 0;
                int n = 0;
                // Fills the whole packet unless the stream ends: with 640-byte packets and reads
                // of 300 bytes, three reads give 300 + 300 + 40. Only the last packet can be
                // short, and it can be empty.
                while (len < packet.length && (n = mIn.read(packet, len, packet.length - len)) >= 0) {
                    len += n;
                }
                synchronized (this) {
                    // Written before breaking at end of stream, so a final short packet is not
                    // lost.
                    mBuffered.write(packet, 0, len);
                    notifyAll();
                }
                if (n < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Reading audio failed", e);
            synchronized (this) {
                mError = e;
            }
        } finally {
            try {
                mIn.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing audio failed", e);
            }
            // Set on every exit path, so a waiting take wakes up, and isEnded can become true once
            // the rest is taken.
            synchronized (this) {
                mEnded = true;
                notifyAll();
            }
        }
    }

    /** Ends the audio after the packet being read. */
    public void stop() {
        mStopRequested = true;
    }

    /**
     * Waits until at least minBytes are held, the audio has ended, or maxWaitMillis have passed,
     * and takes the audio held.
     */
    public synchronized byte[] take(int minBytes, long maxWaitMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + maxWaitMillis;
        long wait;
        // The wait > 0 test matters, because wait(0) would block with no timeout. With
        // maxWaitMillis of 0 or less, take returns what is held at once, possibly an empty array.
        while (!mEnded && mBuffered.size() < minBytes
                && (wait = deadline - System.currentTimeMillis()) > 0) {
            wait(wait);
        }
        byte[] audio = mBuffered.toByteArray();
        mBuffered.reset();
        return audio;
    }

    /** @return whether the audio has ended and all of it was taken */
    public synchronized boolean isEnded() {
        // Audio still held keeps this false even after the reader has finished.
        return mEnded && mBuffered.size() == 0;
    }

    /** @return the failure that ended the audio, or null */
    public synchronized IOException getError() {
        return mError;
    }
}
