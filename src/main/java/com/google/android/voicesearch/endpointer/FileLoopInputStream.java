/*
 * Replays a PCM file endlessly in place of a live source. Each read takes at most bufferSize bytes
 * from the file and reopens the file at its end. It then sleeps until the wall clock catches up
 * with the audio delivered so far, so the consumer sees real-time pacing.
 */
package com.google.android.voicesearch.endpointer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a raw 16-bit mono PCM file in a loop, as a microphone would: at most bufferSize bytes a
 * read, and no faster than the sample rate.
 */
public class FileLoopInputStream extends InputStream {

    private final String mFilename;
    private final int mBytesPerSecond;
    private final int mBufferSize;
    private InputStream mIn;
    private long mStartMillis;
    private long mDelivered;

    public FileLoopInputStream(String filename, int sampleRate, int bufferSize)
            throws IOException {
        mFilename = filename;
        // Two bytes a sample, so 32000 bytes a second at 16000 Hz.
        mBytesPerSecond = sampleRate * 2;
        mBufferSize = bufferSize;
        mIn = new FileInputStream(filename);
        // A file with fewer than two bytes holds no whole sample and is rejected before any read.
        if (mIn.available() < 2) {
            mIn.close();
            throw new IOException("No audio in " + filename);
        }
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // The pacing clock starts at the first read, not at construction.
        if (mDelivered == 0) {
            mStartMillis = System.currentTimeMillis();
        }
        int n = mIn.read(b, off, Math.min(len, mBufferSize));
        if (n < 0) {
            // Start over at the beginning of the file.
            mIn.close();
            mIn = new FileInputStream(mFilename);
            // If the reopened file yields nothing, the stream ends instead of looping.
            n = mIn.read(b, off, Math.min(len, mBufferSize));
            if (n < 0) {
                return -1;
            }
        }
        mDelivered += n;
        // The target time for the bytes delivered so far: at 32000 bytes a second, the read that
        // brings the total to 3200 bytes returns no earlier than 100 ms after the first read
        // began.
        long wait = mStartMillis + mDelivered * 1000 / mBytesPerSecond - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into an IOException,
                // the only checked exception read may throw.
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted");
            }
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }
}
