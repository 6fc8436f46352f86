/*
 * Tees a stream: each read returns what the wrapped stream gave and writes those same bytes to the
 * output before returning, so the copy holds exactly what the reader has consumed so far.
 */
package com.google.android.voicesearch.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes an input stream through and writes every byte read from it to an output stream. Closing
 * it closes both.
 */
public class CopyInputStream extends InputStream {

    private final InputStream mIn;
    private final OutputStream mOut;

    public CopyInputStream(InputStream in, OutputStream out) {
        mIn = in;
        mOut = out;
    }

    @Override
    public int read() throws IOException {
        int b = mIn.read();
        if (b >= 0) {
            mOut.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = mIn.read(b, off, len);
        // Only bytes actually read are copied; end of stream and empty reads write nothing.
        if (n > 0) {
            mOut.write(b, off, n);
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        // The finally closes the output even when closing the input throws.
        try {
            mIn.close();
        } finally {
            mOut.close();
        }
    }
}
