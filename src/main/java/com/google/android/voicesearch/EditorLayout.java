/*
 * Reports layout passes and an inferred keyboard state to EditorDialog through its Listener. Each
 * onLayout triggers notifyLayoutChanged. Each size change runs updateLayout, which compares the
 * view's height with a minimum taken from resources to decide whether the keyboard is up, and then
 * sets the top margin to match.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;

/**
 * A specialized LinearLayout that supports notifications about the keyboard
 * and layout state needed by EditorDialog.
 */
public class EditorLayout extends LinearLayout {
    private Listener mListener;

    public EditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The layout runs first so the listener sees final positions.
        super.onLayout(changed, left, top, right, bottom);
        if (mListener != null) {
            mListener.notifyLayoutChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void updateLayout() {
        final Resources r = getResources();
        setMinimumHeight((int) r.getDimension(R.dimen.bubble_dialog_height));
        MarginLayoutParams layout = (MarginLayoutParams) getLayoutParams();
        // a height below the minimum means the keyboard is shown
        if (getHeight() < getSuggestedMinimumHeight()) {
            layout.topMargin = 0;
            if (mListener != null) {
                mListener.notifyKeyboardState(true);
            }
        } else {
            layout.topMargin = (int) r.getDimension(R.dimen.help_dialog_marginTop);
            if (mListener != null) {
                mListener.notifyKeyboardState(false);
            }
        }
        setLayoutParams(layout);
        // Posted so the parent lays out again with the new margin after the current pass rather
        // than during it.
        post(new Runnable() {
            public void run() {
                getParent().requestLayout();
            }
        });
    }

    interface Listener {
        void notifyKeyboardState(boolean keyboardShown);
        void notifyLayoutChanged();
    }
}
