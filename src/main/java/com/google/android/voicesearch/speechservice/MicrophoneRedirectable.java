/*
 * Builds the audio input chain for recognition, either from the microphone or from a looping
 * playback file, as an override of the parent's getMicInputStream. Each stage wraps the previous
 * stream: source, optional copy to a record file, resampling to 8000 Hz, mic-only logging,
 * endpointing, then encoding. The method also writes the inherited fields mSamplingRate, mEncoding
 * and mEndpointer as it goes.
 */
package com.google.android.voicesearch.speechservice;

import android.content.Context;
import android.util.Log;

import com.google.android.voicesearch.endpointer.EndpointerInputStream;
import com.google.android.voicesearch.endpointer.FileLoopInputStream;
import com.google.android.voicesearch.endpointer.MicrophoneInputStream;
import com.google.android.voicesearch.endpointer.ResampleInputStream;
import com.google.android.voicesearch.logging.CopyInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MicrophoneRedirectable extends MicrophoneManagerImpl {

    private static final String TAG = "MicrophoneRedirectable";

    private String mRecordFilename;

    // if non-null, play from this file, do not use microphone
    private String mPlaybackFilename;

    /**
     * Either filename may be null: a null playback name means the live microphone is used, and a
     * null record name means no copy is written.
     */
    public MicrophoneRedirectable(Context context, String recordFilename, String playbackFilename) {
        super(context);

        mPlaybackFilename = null;
        mRecordFilename = null;

        mPlaybackFilename = playbackFilename;
        mRecordFilename = recordFilename;
    }

    /*
     * Copy audio to a file.
     */
    private InputStream recordStream(InputStream inputStream, String fileNameRecord) {
        InputStream work = inputStream;
        Log.i(TAG, "Recording to file " + fileNameRecord);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fileNameRecord);
            work = new CopyInputStream(work, fos);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error opening audio record file.", e);
        }
        // If the record file cannot be opened, the error is only logged and the unwrapped stream
        // is returned, so recognition still runs without recording.
        return work;
    }

    @Override
    protected AudioBuffer getMicInputStream(EndpointerInputStream.Listener epStreamListener,
            int connectionType, boolean supportsOpusNetworkEncoding, ByteArrayOutputStream outputStream)
            throws IOException {
        // Either stream from microphone or from file, depending on config
        InputStream work;
        if (mPlaybackFilename != null) {
            Log.i(TAG, "Playing back from file " + mPlaybackFilename);
            // Loop playback of the file.
            work = new FileLoopInputStream(mPlaybackFilename, mSamplingRate, 2 * mSamplingRate);
        } else {
            work = new MicrophoneInputStream(mSamplingRate, 2 * mSamplingRate);
        }

        // Copy whatever input we're sending to the server on the mic channel to
        // a file as well, if enabled.
        if (mRecordFilename != null) {
            // The copy is taken before resampling, so the record file holds audio at the source
            // rate.
            work = recordStream(work, mRecordFilename);
        }

        // force the resampling to work for 8k audio
        if (mSamplingRate != 8000) {
            work = new ResampleInputStream(work, mSamplingRate, 8000);
            // The inherited rate is overwritten, so a later call on the same instance opens its
            // source at 8000 and skips resampling; a 16000 source is converted only on the first
            // call.
            mSamplingRate = 8000;
        }

        // Default encoding; wifi and 3G connections use their configured encodings.
        mEncoding = 4;
        // Connection types other than wifi and 3G keep the default of 4.
        if (connectionType == CONNECTION_TYPE_WIFI) {
            mEncoding = mEncodingWifi;
        } else if (connectionType == CONNECTION_TYPE_THREE_G) {
            mEncoding = mEncodingThreeG;
        }

        if (mPlaybackFilename == null) {
            work = logStream(work, "mic");
        }

        mEndpointer = new EndpointerInputStream(new BufferedInputStream(work, 1600),
                2, mSpeechInputMinimumLengthMillis, mSpeechInputCompleteSilenceLengthMillis,
                mSpeechInputPossiblyCompleteSilenceLengthMillis);

        // The listener is attached before the stream is returned, so endpointer events from the
        // first read reach it.
        mEndpointer.setListener(epStreamListener);
        work = mEndpointer;

        // Encoding wraps the endpointer, so endpointing sees raw samples, and the packet size
        // comes from the same mEncoding value.
        work = Utils.getEncodingInputStream(work, mEncoding);
        return new AudioBuffer(Utils.getAudioPacketSize(mEncoding), work, supportsOpusNetworkEncoding);
    }

}
