/*
 * Wraps one AudioRecord for its whole life. The constructor sizes, creates and starts it, and at
 * any failed step releases what it made before throwing IOException. read copies audio from it,
 * and close stops and releases it. After close the field is null, which later reads check.
 */
package com.google.android.voicesearch.endpointer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;

/**
 * The microphone's audio as 16-bit little-endian mono PCM. Recording starts when the stream is
 * made and stops when it is closed; a failed read of the recorder ends the stream.
 */
public class MicrophoneInputStream extends InputStream {

    private AudioRecord mAudioRecord;

    /**
     * @param bufferSize the recorder's buffer in bytes; at least the platform's minimum is used
     * @throws IOException if the microphone cannot be opened
     */
    public MicrophoneInputStream(int sampleRate, int bufferSize) throws IOException {
        // getMinBufferSize returns a negative error code for a rate or format the device cannot
        // record, so such a rate is rejected before a recorder is made.
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minSize < 0) {
            throw new IOException("Unsupported sample rate " + sampleRate);
        }
        try {
            // A requested size below the platform minimum is raised to it; MicrophoneManagerImpl
            // asks for 2 * rate bytes, one second of 16-bit mono.
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(bufferSize, minSize));
        } catch (IllegalArgumentException e) {
            throw new IOException("Cannot create AudioRecord", e);
        }
        // A recorder that could not get the hardware may be constructed without an exception but
        // left uninitialized, so its state is checked.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            close();
            throw new IOException("AudioRecord is not initialized");
        }
        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            close();
            throw new IOException("Cannot start recording", e);
        }
        // startRecording may return without the recorder actually recording, so the state is
        // checked again.
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            close();
            throw new IOException("AudioRecord is not recording");
        }
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (mAudioRecord == null) {
            throw new IOException("Microphone is closed");
        }
        if (len == 0) {
            return 0;
        }
        // The byte-array form of AudioRecord.read blocks while it waits for audio, and returns a
        // negative error code on failure.
        int n = mAudioRecord.read(b, off, len);
        // Errors and an exhausted source end the audio.
        return n > 0 ? n : -1;
    }

    @Override
    public synchronized void close() {
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
}
