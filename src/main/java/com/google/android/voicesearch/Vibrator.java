/*
 * Wraps the system vibrator service to give one short buzz on request, following the view's haptic
 * setting.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.view.View;

/**
 * Gives a short buzz of the device's vibrator, e.g. when a recognition in the editor ends.
 */
public class Vibrator {
    /** Length of one buzz in milliseconds. */
    private static final long VIBRATE_MILLIS = 50;

    private final android.os.Vibrator mVibrator;

    public Vibrator(Context context) {
        // May be null when the device offers no such service; vibrate checks for that before every
        // buzz.
        mVibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Buzzes once, unless the view has haptic feedback turned off or the device has no vibrator.
     */
    public void vibrate(View view) {
        if (mVibrator != null && mVibrator.hasVibrator() && view.isHapticFeedbackEnabled()) {
            mVibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
