/*
 * Draws a short animated trail of four green segments moving across the middle of the view, from
 * faint to opaque. onSizeChanged fixes the start, end and step from the width; start() seeds the
 * position history and schedules redraws. Each onDraw paints the trail, moves the head, stores it
 * in a ring buffer and posts the next redraw, until stop() or hiding the view stops the loop.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DividerSpinner extends ImageView {
    private static final int[] COLORS = new int[] { 0x4000FF00, 0x8000FF00, 0xB000FF00, 0xFF00FF00 };

    private int mEndX;
    private int mInc;
    private int mIncX;
    private Paint mPaint = new Paint();
    private int mPointX;
    private int mPointY;
    private int mStartX;
    private boolean mStarted;

    /**
     * Ring buffer of the last head positions; mXHistoryPosition points at the oldest, which is
     * overwritten next.
     */
    private int[] mXHistory = new int[COLORS.length];
    private int mXHistoryPosition;

    public DividerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(2.0f);
        // Each segment is 10 density-independent pixels long.
        mInc = (int) (10.0f * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Returning here posts no further invalidate, which is how stop() ends the animation.
        if (!mStarted || getVisibility() != VISIBLE) {
            return;
        }

        int minX = width;
        int maxX = 0;
        for (int i = 0; i < COLORS.length; i++) {
            mPaint.setColor(COLORS[i]);
            // Starting from the oldest slot pairs the oldest position with the faintest colour and
            // the newest with the opaque one.
            int x = mXHistory[(i + mXHistoryPosition) % 4];
            int toX = x + mInc;
            minX = Math.min(x, minX);
            maxX = Math.max(toX, maxX);
            canvas.drawLine(x, mPointY, toX, mPointY, mPaint);
        }

        mPointX += mIncX;
        if (mPointX >= mEndX) {
            mPointX = mStartX;
        }
        mXHistory[mXHistoryPosition++] = mPointX;
        if (mXHistoryPosition == mXHistory.length) {
            mXHistoryPosition = 0;
        }

        // Only the band the segments cover, with the next newest one, is redrawn.
        postInvalidateDelayed(60, Math.min(minX, mPointX), 0, Math.max(maxX, mPointX + mInc),
                getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For a width of 500: step 10, start 30, end 470, so the head wraps back to 30 when it
        // reaches 470.
        mIncX = w / 50;
        mStartX = 3 * mIncX;
        mEndX = w - mStartX;
        mPointY = h / 2;
    }

    public void start() {
        // Every history slot is set to the start, so the first frames draw overlapping segments at
        // one point.
        mStarted = true;
        mPointX = mStartX;
        for (int i = 0; i < mXHistory.length; i++) {
            mXHistory[i] = mPointX;
        }
        mXHistoryPosition = 0;
        postInvalidateDelayed(60);
    }

    public void stop() {
        mStarted = false;
    }
}
