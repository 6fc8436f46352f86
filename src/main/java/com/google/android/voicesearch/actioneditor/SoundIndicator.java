/*
 * Draws a horizontal microphone meter. A translucent track fills the padded area, and a coloured
 * bar is centred in it whose width is the shown level times the track width. setRmsdB maps a dB
 * reading linearly onto 0..1 and keeps the higher of that value and the decayed previous level.
 * Readings are ignored unless start() has been called since the last stop(). Both start and stop
 * reset the level to zero and redraw.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A level meter for the microphone: a bar that grows from the middle outwards with the sound
 * level and falls back slowly when the level drops. It shows levels only between start() and
 * stop().
 */
public class SoundIndicator extends View {
    /** Levels at or below this show an empty bar. */
    private static final float MIN_RMS_DB = -2.0f;

    /** Levels at or above this show a full bar. */
    private static final float MAX_RMS_DB = 10.0f;

    /** Share of the shown level that is kept when a lower level arrives. */
    private static final float FALL_OFF = 0.8f;

    private static final int TRACK_COLOR = Color.argb(0x55, 0, 0, 0);
    private static final int LEVEL_COLOR = Color.rgb(0x33, 0xb5, 0xe5);

    private final Paint mTrackPaint = new Paint();
    private final Paint mLevelPaint = new Paint();

    /**
     * Set only by start and cleared by stop. While false, setRmsdB leaves the bar empty.
     */
    private boolean mStarted;

    /** Shown level, from 0 (silence) to 1 (loud). */
    private float mLevel;

    public SoundIndicator(Context context) {
        this(context, null);
    }

    public SoundIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(TRACK_COLOR);
        mLevelPaint.setColor(LEVEL_COLOR);
    }

    /**
     * Starts showing levels from an empty bar.
     */
    public void start() {
        mStarted = true;
        mLevel = 0;
        invalidate();
    }

    /**
     * Stops showing levels and empties the bar.
     */
    public void stop() {
        mStarted = false;
        mLevel = 0;
        invalidate();
    }

    /**
     * @param rmsdB The sound level in dB, as RecognitionListener.onRmsChanged gives it.
     */
    public void setRmsdB(float rmsdB) {
        if (!mStarted) {
            return;
        }
        // Examples: -2 dB gives 0, 4 dB gives 0.5 and 10 dB gives 1. 13 dB gives 1.25, which the
        // next line clamps to 1.
        float level = (rmsdB - MIN_RMS_DB) / (MAX_RMS_DB - MIN_RMS_DB);
        level = Math.max(0, Math.min(1, level));
        // A rise shows at once; a drop only lowers the bar step by step.
        mLevel = Math.max(level, mLevel * FALL_OFF);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no room, including before layout when the size
        // is still zero.
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, mTrackPaint);
        // Half the bar goes on each side of the middle. Level 0.5 on a 200 px track gives 50 px
        // each side, a 100 px bar.
        float half = (right - left) * mLevel / 2;
        float middle = (left + right) / 2.0f;
        canvas.drawRect(middle - half, top, middle + half, bottom, mLevelPaint);
    }
}
