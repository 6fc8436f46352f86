/*
 * Sits between a PCM source and its reader: each read hands out bytes of the current frame, and a
 * new frame is pulled from the wrapped stream and judged only once the previous one is used up, so
 * listener callbacks fire inside the read that fetches that frame. judgeFrame turns a frame into a
 * level, reports it through onRmsChanged, then steps a state machine (calibrating, waiting for
 * onset, in speech) held in fields that persist across calls. When it decides the input is
 * complete it sets mComplete, and the frame just judged is still handed out before reads return
 * -1. setSampleRate belongs before the first read, because the frame size is fixed then.
 */
package com.google.android.voicesearch.endpointer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes 16-bit little-endian mono PCM through and decides from its energy where speech begins
 * and ends. The audio is cut into frames of FRAME_MILLIS; a frame is voiced when its RMS level is
 * above the threshold (MIN_SPEECH_DB, or the noise floor measured before speech plus
 * NOISE_MARGIN_DB if that is higher). Speech begins after ONSET_FRAMES voiced frames in a row.
 * After that the input is complete when a pause (the time since the last voiced frame) reaches the
 * complete-silence length, or the shorter possibly-complete-silence length once the speech before
 * the pause has lasted the minimum length. When the input is complete, or no speech began within
 * NO_SPEECH_TIMEOUT_MILLIS, read returns -1. Times are audio time, taken from the sample count.
 */
public class EndpointerInputStream extends InputStream {

    /** Receives the endpointer's decisions, on the thread that reads the stream. */
    public interface Listener {
        void onBeginningOfSpeech();

        /** Called once the input is complete, or when the audio ends after speech began. */
        void onEndOfSpeech();

        /**
         * @param rmsdB the level of the last frame, from -2 (silence) to 10 (loud speech), as
         *        RecognitionListener.onRmsChanged gives it.
         */
        void onRmsChanged(float rmsdB);
    }

    public static final int FRAME_MILLIS = 20;
    public static final int ONSET_FRAMES = 3;
    public static final long NO_SPEECH_TIMEOUT_MILLIS = 5000;
    /** The first frames measure the noise floor; speech cannot begin in them. */
    public static final int CALIBRATION_FRAMES = 5;
    public static final float MIN_SPEECH_DB = 45f;
    public static final float NOISE_MARGIN_DB = 12f;

    private final InputStream mIn;
    private final int mBytesPerSample;
    private final long mMinimumLengthMillis;
    private final long mCompleteSilenceMillis;
    private final long mPossiblyCompleteSilenceMillis;
    private int mSampleRate = 16000;
    private Listener mListener;

    private byte[] mFrame;
    /**
     * mFramePos to mFrameLen is the part of mFrame not yet handed out; the two are equal before
     * the first read and whenever a frame is used up, which is what makes read fetch the next
     * frame.
     */
    private int mFramePos;
    private int mFrameLen;
    /**
     * Samples judged so far, from which every time is derived; for example, 3200 samples at 16000
     * Hz is 200 ms.
     */
    private long mSamples;
    private int mFrames;
    /**
     * Starting at Float.MAX_VALUE makes the first calibration frame's level the floor.
     */
    private float mNoiseDb = Float.MAX_VALUE;
    /**
     * Voiced frames in a row while waiting for speech; any unvoiced frame resets it.
     */
    private int mVoicedRun;
    private boolean mInSpeech;
    /**
     * Audio times in ms: the first frame of the onset run, and the end of the latest voiced frame.
     * Their difference is how long the speech lasted.
     */
    private long mSpeechStartMillis;
    private long mLastVoicedMillis;
    /** Set when the frame being handed out is the last one. */
    private boolean mComplete;

    /**
     * @param bytesPerSample 2, for 16-bit samples
     */
    public EndpointerInputStream(InputStream in, int bytesPerSample, long minimumLengthMillis,
            long completeSilenceMillis, long possiblyCompleteSilenceMillis) {
        mIn = in;
        mBytesPerSample = bytesPerSample;
        mMinimumLengthMillis = minimumLengthMillis;
        mCompleteSilenceMillis = completeSilenceMillis;
        mPossiblyCompleteSilenceMillis = possiblyCompleteSilenceMillis;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** The rate the durations are measured in; 16000 unless set before the first read. */
    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // Masking keeps a byte of 0xff from reading as -1, which means end of stream.
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // mComplete is checked before readFrame, so once the final frame is used up nothing more
        // is read from the source.
        if (mFramePos == mFrameLen) {
            if (mComplete || !readFrame()) {
                return -1;
            }
        }
        // A read never spans two frames, so it may return fewer bytes than asked even when more
        // audio follows.
        int n = Math.min(len, mFrameLen - mFramePos);
        System.arraycopy(mFrame, mFramePos, b, off, n);
        mFramePos += n;
        return n;
    }

    /** Reads and judges the next frame; false at the end of the input. */
    private boolean readFrame() throws IOException {
        if (mFrame == null) {
            // Sized once, at the first read, from the rate set by then: at 16000 Hz and 2 bytes a
            // sample this is 16000 * 20 / 1000 * 2 = 640 bytes.
            mFrame = new byte[mSampleRate * FRAME_MILLIS / 1000 * mBytesPerSample];
        }
        int len = 0;
        // Fills the whole frame unless the source ends, so every judged frame is full length
        // except possibly the last.
        while (len < mFrame.length) {
            int n = mIn.read(mFrame, len, mFrame.length - len);
            if (n < 0) {
                break;
            }
            len += n;
        }
        mFramePos = 0;
        mFrameLen = len;
        // Fewer bytes than one sample means the source has ended; a shorter last frame holding at
        // least one sample is still judged and handed out.
        if (len < mBytesPerSample) {
            // Speech still going on when the audio runs out ends here, and clearing mInSpeech
            // keeps onEndOfSpeech from firing a second time.
            if (mInSpeech && mListener != null) {
                mListener.onEndOfSpeech();
            }
            mInSpeech = false;
            return false;
        }
        judgeFrame(len);
        return true;
    }

    private void judgeFrame(int len) {
        double sum = 0;
        // count is at least 1 because readFrame judges only frames of at least one sample. An
        // all-zero frame gives log10(0), minus infinity, which Math.max below turns into 0 dB.
        int count = len / mBytesPerSample;
        for (int i = 0; i + 1 < len; i += mBytesPerSample) {
            // Little-endian: the low byte is masked to 0..255 and the high byte is sign-extended,
            // and the cast to short keeps the signed 16-bit value; for example, bytes 0x00 0x80
            // give -32768.
            int sample = (short) ((mFrame[i] & 0xff) | (mFrame[i + 1] << 8));
            sum += (double) sample * sample;
        }
        // Ten times log10 of the mean square is the frame's RMS level in dB; for example, a steady
        // amplitude of 1000 gives 60 dB.
        float db = (float) Math.max(0, 10 * Math.log10(sum / count));
        long startMillis = mSamples * 1000 / mSampleRate;
        mSamples += count;
        long endMillis = mSamples * 1000 / mSampleRate;
        mFrames++;
        if (mListener != null) {
            // Maps 40 dB to 0 and every 4 dB to one step: 60 dB gives 5, 0 dB gives -10, which is
            // clamped to -2, and 88 dB or more gives 10.
            mListener.onRmsChanged(Math.max(-2f, Math.min(10f, (db - 40f) / 4f)));
        }

        // With 20 ms frames the first 100 ms only set the floor, and no voicing decision is made
        // for them.
        if (mFrames <= CALIBRATION_FRAMES) {
            // The quietest of the first frames is the noise floor.
            mNoiseDb = Math.min(mNoiseDb, db);
            return;
        }
        // With a noise floor of 30 dB the threshold is max(45, 42) = 45; with a floor of 40 dB it
        // is 52.
        boolean voiced = db > Math.max(MIN_SPEECH_DB, mNoiseDb + NOISE_MARGIN_DB);
        if (!mInSpeech) {
            if (voiced) {
                mVoicedRun++;
                if (mVoicedRun >= ONSET_FRAMES) {
                    mInSpeech = true;
                    // Backdates the start to the first frame of the run: if the run ends at 160
                    // ms, speech began at 160 - 3 * 20 = 100 ms.
                    mSpeechStartMillis = endMillis - mVoicedRun * (long) FRAME_MILLIS;
                    mLastVoicedMillis = endMillis;
                    if (mListener != null) {
                        mListener.onBeginningOfSpeech();
                    }
                }
            } else {
                // A floor of 30 dB and a 40 dB unvoiced frame raise the floor to 30 + 0.05 * 10 =
                // 30.5 dB.
                mVoicedRun = 0;
                // The floor falls at once and rises slowly with the room's noise.
                mNoiseDb = db < mNoiseDb ? db : mNoiseDb + 0.05f * (db - mNoiseDb);
                // Checked only on unvoiced frames before speech, so the timeout cannot cut off a
                // run that is about to reach onset.
                if (endMillis >= NO_SPEECH_TIMEOUT_MILLIS) {
                    mComplete = true;
                }
            }
            return;
        }
        // Once in speech, a voiced frame only moves the point the pause is measured from; the end
        // tests run on unvoiced frames alone.
        if (voiced) {
            mLastVoicedMillis = endMillis;
            return;
        }
        // Take a minimum length of 1500, complete silence of 1500 and possibly-complete silence of
        // 750. Speech from 100 ms whose last voiced frame ends at 1700 ms has lasted 1600 ms, so
        // it ends when the pause first reaches 750; pauses grow by 20, so that is the frame ending
        // at 2460 ms. Had the last voiced frame ended at 1000 ms, only a 1500 ms pause would end
        // it.
        long pause = endMillis - mLastVoicedMillis;
        long spoken = mLastVoicedMillis - mSpeechStartMillis;
        if (pause >= mCompleteSilenceMillis
                || (pause >= mPossiblyCompleteSilenceMillis && spoken >= mMinimumLengthMillis)) {
            // The current frame is still returned, and the read after it gets -1.
            mComplete = true;
            mInSpeech = false;
            if (mListener != null) {
                mListener.onEndOfSpeech();
            }
        }
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }
}
