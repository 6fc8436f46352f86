/*
 * Plays short raw sounds through one SoundPool and loads each sound the first time it is
 * requested. playSound maps a resource id to a sample id. If the sample is already in the loaded
 * set it plays at once; otherwise it is marked pending. onLoadComplete, which SoundPool calls
 * after each load, moves the sample into the loaded set and plays it if it is still pending. Both
 * paths share the three collections under the object's lock, and release empties them and drops
 * the pool, after which playSound returns at once.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Plays the app's short sounds (R.raw resources) through one SoundPool. A sound is loaded the
 * first time it is asked for and played as soon as it has loaded; later requests play it at once.
 */
public class SoundManager implements SoundPool.OnLoadCompleteListener {

    /**
     * The most streams the pool plays at the same time.
     */
    private static final int MAX_STREAMS = 2;

    private final Context mContext;
    private SoundPool mSoundPool;

    /** Resource id to SoundPool sample id. */
    private final HashMap<Integer, Integer> mSampleIds = new HashMap<Integer, Integer>();
    /**
     * Sample ids whose load reported success; only these are played straight from playSound.
     */
    private final HashSet<Integer> mLoadedSamples = new HashSet<Integer>();
    /** Samples asked for before they finished loading. */
    private final HashSet<Integer> mPendingSamples = new HashSet<Integer>();

    public SoundManager(Context context) {
        mContext = context;
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        mSoundPool.setOnLoadCompleteListener(this);
    }

    /**
     * Plays the raw sound resource. Does nothing after release.
     */
    public synchronized void playSound(int resId) {
        if (mSoundPool == null) return;
        Integer sampleId = mSampleIds.get(resId);
        if (sampleId == null) {
            // The sample id is stored before its load finishes, so a second request for the same
            // resource waits on the same sample instead of loading it again.
            sampleId = mSoundPool.load(mContext, resId, 1);
            mSampleIds.put(resId, sampleId);
        }
        if (mLoadedSamples.contains(sampleId)) {
            play(sampleId);
        } else {
            // A set, so asking twice before the load ends still plays the sound only once.
            mPendingSamples.add(sampleId);
        }
    }

    @Override
    public synchronized void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A failed load, or one arriving after release, only drops the pending request and plays
        // nothing.
        if (soundPool != mSoundPool || status != 0) {
            mPendingSamples.remove(sampleId);
            return;
        }
        mLoadedSamples.add(sampleId);
        if (mPendingSamples.remove(sampleId)) {
            play(sampleId);
        }
    }

    private void play(int sampleId) {
        // Full volume on both channels, priority 1, no looping (0) and normal rate (1.0).
        mSoundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    /**
     * Frees the sounds; the manager plays nothing afterwards.
     */
    public synchronized void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        mSampleIds.clear();
        mLoadedSamples.clear();
        mPendingSamples.clear();
    }
}
