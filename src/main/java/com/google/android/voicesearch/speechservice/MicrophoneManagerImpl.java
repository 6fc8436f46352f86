/*
 * Builds the audio pipeline for one recognition, innermost first: the microphone recorder, an
 * optional copy to a caller's ByteArrayOutputStream, the optional file log, a BufferedInputStream,
 * the endpointer, the stream from Utils.getEncodingInputStream, and an AudioBuffer that reads the
 * result on its own thread. getMicInputStream stores the endpointer in mEndpointer, and openAudio
 * relies on that field to set the sample rate, so an override must set it too. Recording begins as
 * soon as the pipeline is built.
 */
package com.google.android.voicesearch.speechservice;

import android.content.Context;
import android.util.Log;

import com.google.android.voicesearch.endpointer.EndpointerInputStream;
import com.google.android.voicesearch.endpointer.MicrophoneInputStream;
import com.google.android.voicesearch.logging.CopyInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the microphone for a recognition: 16 kHz mono 16-bit PCM from AudioRecord, through the
 * endpointer, in linear PCM packets. Subclasses may take the audio from elsewhere by overriding
 * getMicInputStream.
 */
public class MicrophoneManagerImpl {

    private static final String TAG = "MicrophoneManagerImpl";
    /** When set, logStream copies the audio to <name>.pcm in the app's cache directory. */
    private static final boolean LOG_AUDIO = false;

    /** Connection types given to getMicInputStream. */
    public static final int CONNECTION_TYPE_WIFI = 1;
    public static final int CONNECTION_TYPE_THREE_G = 3;

    protected final Context mContext;
    /**
     * Used both for the recorder and for the endpointer's timing, and read only when a pipeline is
     * built, so a change applies to the next openAudio.
     */
    protected int mSamplingRate = 16000;
    protected int mEncoding = Utils.ENCODING_LINEAR_16;
    protected int mEncodingWifi = Utils.ENCODING_LINEAR_16;
    protected int mEncodingThreeG = Utils.ENCODING_LINEAR_16;
    protected EndpointerInputStream mEndpointer;
    /**
     * Passed to the endpointer: speech of at least 1500 ms ends after a 750 ms pause, while
     * shorter speech needs 1500 ms of silence.
     */
    protected long mSpeechInputMinimumLengthMillis = 1500;
    protected long mSpeechInputCompleteSilenceLengthMillis = 1500;
    protected long mSpeechInputPossiblyCompleteSilenceLengthMillis = 750;

    public MicrophoneManagerImpl(Context context) {
        mContext = context;
    }

    /**
     * Opens the audio of one recognition; the endpointer tells the listener about the speech as
     * the audio is read.
     *
     * @throws IOException if the audio cannot be opened
     */
    public AudioBuffer openAudio(EndpointerInputStream.Listener listener, int connectionType)
            throws IOException {
        // No copy stream and no Opus support, so this path yields plain linear PCM.
        AudioBuffer audio = getMicInputStream(listener, connectionType, false, null);
        // Set before any read, because the AudioBuffer is not yet started and the endpointer sizes
        // its frames at the first read.
        mEndpointer.setSampleRate(mSamplingRate);
        return audio;
    }

    /** @return the sample rate of the audio last opened */
    public int getSamplingRate() {
        return mSamplingRate;
    }

    /** @return the encoding of the audio last opened */
    public int getEncoding() {
        return mEncoding;
    }

    /**
     * @param outputStream if not null, receives a copy of the microphone's PCM audio
     */
    protected AudioBuffer getMicInputStream(EndpointerInputStream.Listener epStreamListener,
            int connectionType, boolean supportsOpusNetworkEncoding,
            ByteArrayOutputStream outputStream) throws IOException {
        // The recorder's buffer is 2 * rate bytes, one second of 16-bit mono. Recording starts
        // here, and audio collects in that buffer until the AudioBuffer reads it.
        InputStream work = new MicrophoneInputStream(mSamplingRate, 2 * mSamplingRate);
        if (outputStream != null) {
            // The copy sits below the BufferedInputStream, so it gets raw microphone PCM,
            // including any bytes the buffer has read ahead of the endpointer.
            work = new CopyInputStream(work, outputStream);
        }
        work = logStream(work, "mic");
        // Linear 16-bit on every path, whatever the connection type.
        mEncoding = Utils.ENCODING_LINEAR_16;
        // 1600 bytes is 50 ms at 16000 Hz and 2 bytes a sample; the endpointer takes its 640-byte
        // frames from this buffer, and the 2 is bytes per sample.
        mEndpointer = new EndpointerInputStream(new BufferedInputStream(work, 1600), 2,
                mSpeechInputMinimumLengthMillis, mSpeechInputCompleteSilenceLengthMillis,
                mSpeechInputPossiblyCompleteSilenceLengthMillis);
        mEndpointer.setListener(epStreamListener);
        work = Utils.getEncodingInputStream(mEndpointer, mEncoding);
        // The AudioBuffer is returned unstarted; the caller must call start before taking audio.
        return new AudioBuffer(Utils.getAudioPacketSize(mEncoding), work,
                supportsOpusNetworkEncoding);
    }

    /**
     * Copies the audio to the audio log named name, when audio logging is on.
     */
    protected InputStream logStream(InputStream inputStream, String name) {
        // LOG_AUDIO is false, so the stream comes back unchanged.
        if (!LOG_AUDIO) {
            return inputStream;
        }
        try {
            // Each use writes <name>.pcm afresh in the cache directory, for example mic.pcm,
            // replacing the previous recording. If the file cannot be opened, only the log is
            // lost, not the audio.
            return new CopyInputStream(inputStream,
                    new FileOutputStream(new File(mContext.getCacheDir(), name + ".pcm")));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Cannot open the audio log " + name, e);
            return inputStream;
        }
    }
}
