/*
 * Produces output on demand. read drains mOutBuf and calls fill when it is empty. fill computes
 * output samples from a sliding window of input in mInBuf, and calls readInput to slide the window
 * and read more whenever a sample's neighbours are missing. Output sample k sits at input position
 * k * fromRate / toRate, and mInBase and mOutIndex tie the two sides together.
 */
package com.google.android.voicesearch.endpointer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Converts 16-bit little-endian mono PCM from one sample rate to another by linear interpolation
 * between neighbouring input samples.
 */
public class ResampleInputStream extends InputStream {

    private final InputStream mIn;
    private final int mFromRate;
    private final int mToRate;

    private byte[] mInBuf = new byte[4096];
    /** Valid bytes in mInBuf; an odd last byte is half a sample waiting for the rest. */
    private int mInLen;
    /** Index of the input sample at mInBuf[0]. */
    private long mInBase;
    private boolean mEof;
    /** Index of the next output sample. */
    private long mOutIndex;

    private final byte[] mOutBuf = new byte[2048];
    private int mOutPos;
    private int mOutLen;

    public ResampleInputStream(InputStream in, int fromRate, int toRate) {
        mIn = in;
        mFromRate = fromRate;
        mToRate = toRate;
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
        if (mOutPos == mOutLen && !fill()) {
            return -1;
        }
        int n = Math.min(len, mOutLen - mOutPos);
        System.arraycopy(mOutBuf, mOutPos, b, off, n);
        mOutPos += n;
        return n;
    }

    private int sample(long index) {
        // Callers keep index inside the window, from mInBase up to the last complete sample; bytes
        // are little-endian and sign-extended through short.
        int i = (int) (index - mInBase) * 2;
        return (short) ((mInBuf[i] & 0xff) | (mInBuf[i + 1] << 8));
    }

    /** Makes output samples into mOutBuf; false when the input is used up. */
    private boolean fill() throws IOException {
        mOutPos = 0;
        mOutLen = 0;
        while (mOutLen < mOutBuf.length) {
            // From 8000 to 16000 Hz, output sample 3 gives num 24000, so i = 1 with remainder
            // 8000, halfway between input samples 1 and 2.
            long num = mOutIndex * mFromRate;
            long i = num / mToRate;
            long available = mInBase + mInLen / 2;
            // Interpolation needs samples i and i + 1; once the input has ended, the last sample
            // may stand alone and is repeated.
            if (i + 1 < available || (mEof && i < available)) {
                int s0 = sample(i);
                int s1 = i + 1 < available ? sample(i + 1) : s0;
                // For example, s0 = 100, s1 = 300 and remainder 8000 of 16000 give 100 + 200 *
                // 8000 / 16000 = 200. The result always lies between two 16-bit values, so it fits
                // in two bytes.
                int s = s0 + (int) ((s1 - s0) * (num % mToRate) / mToRate);
                // Low byte first, matching the little-endian input.
                mOutBuf[mOutLen++] = (byte) s;
                mOutBuf[mOutLen++] = (byte) (s >> 8);
                mOutIndex++;
            } else if (mOutLen > 0 || mEof) {
                break;
            } else {
                readInput(i);
            }
        }
        return mOutLen > 0;
    }

    /** Drops the input samples before firstNeeded and reads more. */
    private void readInput(long firstNeeded) throws IOException {
        // Keeps sample firstNeeded and everything after it, or drops all buffered samples if it
        // lies beyond them. The drop is a whole number of samples, so an odd trailing byte stays
        // in place to be completed by the next read.
        int drop = (int) Math.min(firstNeeded - mInBase, mInLen / 2) * 2;
        System.arraycopy(mInBuf, drop, mInBuf, 0, mInLen - drop);
        mInLen -= drop;
        mInBase += drop / 2;
        // -1 sets mEof, after which fill uses up the samples left in the window and then reports
        // the end.
        int n = mIn.read(mInBuf, mInLen, mInBuf.length - mInLen);
        if (n < 0) {
            mEof = true;
        } else {
            mInLen += n;
        }
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }
}
