package com.google.android.voicesearch.actioneditor;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class used for popup management.
 */
public class PopupManager implements ArrowPopup.OnOutsideEventListener {
    /**
     * Routes events a popup does not handle to registered fallthrough views, and tracks the one
     * popup this manager shows at a time.
     */
    private View mView;
    private List<View> mOutsideTouchViews = new ArrayList<View>();
    private List<View> mOutsideKeyViews = new ArrayList<View>();
    private ArrowPopup mLastShownPopup;

    public PopupManager(View parent) {
        mView = parent;
    }

    /**
     * Works on a copy so that offsetting it never changes the caller's event, which the loop
     * reuses for the next view. Returns true only when the view consumed the copy.
     */
    private boolean forwardOutsideEvent(MotionEvent event, View view) {
        boolean result = false;

        // Create a new event for the view.
        MotionEvent copy = MotionEvent.obtain(event);

        // Get the position of the view on the screen.
        int[] viewPosition = new int[2];
        // Subtracting the view's screen position moves the coordinates into the view's frame. For
        // example, a view at (100, 200) and an event at (150, 260) give (50, 60).
        view.getLocationOnScreen(viewPosition);

        // Adjust the position of the new motion event.
        copy.offsetLocation(-viewPosition[0], -viewPosition[1]);

        // Only dispatch the event to the view if it falls within the view's bounds.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        if (rect.contains((int) copy.getX(), (int) copy.getY())) {
            result = view.dispatchTouchEvent(copy);
        }

        // The copy is recycled on both paths, whether or not it was dispatched.
        copy.recycle();
        return result;
    }

    /**
     * Add a view to notify in case of an unhandled key event.
     */
    public void addFallthroughKeyView(View view) {
        mOutsideKeyViews.add(view);
    }

    /**
     * Add a view to notify in case of a touch that occurs outside of the popup.
     */
    public void addFallthroughTouchView(View view) {
        mOutsideTouchViews.add(view);
    }

    /**
     * Dismisses the currently shown popup window. If there is none, this has no effect.
     */
    public void dismissCurrentPopup() {
        if (mLastShownPopup != null) {
            mLastShownPopup.dismiss();
            // Clearing the field makes isPopupShowing false and makes a repeated call a no-op.
            mLastShownPopup = null;
        }
    }

    /**
     * @return Whether there is currently a popup showing.
     */
    public boolean isPopupShowing() {
        return mLastShownPopup != null && mLastShownPopup.isShown();
    }

    @Override
    public void onOutsideTouch(ArrowPopup source, MotionEvent event) {
        // Views are tried in the order they were added. The first one that consumes the touch
        // stops the loop, so later views never see it.
        for (View view : mOutsideTouchViews) {
            if (forwardOutsideEvent(event, view)) {
                break;
            }
        }
    }

    @Override
    public void onUnhandledKeyEvent(ArrowPopup source, KeyEvent event) {
        // This follows the same rule as touches: the first view that consumes the key ends
        // delivery.
        for (View view : mOutsideKeyViews) {
            if (view.dispatchKeyEvent(event)) {
                break;
            }
        }
    }

    /**
     * Remove a view from being notified in case of an unhandled key event.
     */
    public void removeFallthroughKeyView(View view) {
        mOutsideKeyViews.remove(view);
    }

    /**
     * Remove a view from being notified in case of a touch that occurs outside of the popup.
     */
    public void removeFallthroughTouchView(View view) {
        mOutsideTouchViews.remove(view);
    }

    /**
     * Setup a popup to be shown, but don't actually show it yet.
     */
    public void setupPopup(ArrowPopup popup) {
        // This manager becomes the popup's outside-event listener, so outside touches and
        // unhandled keys reach the fallthrough views.
        popup.setOnOutsideTouchListener(this);
        // The token is read at setup time, so the parent view should already be attached to a
        // window.
        popup.setWindowToken(mView.getWindowToken());
    }

    /**
     * Shows the given popup at the given location. Any previously shown popup by this manager is
     * dismissed.
     */
    public void showPopup(ArrowPopup popup, Point point) {
        setupPopup(popup);
        showPopupWithoutSetup(popup, point);
    }

    /**
     * Shows the given popup at the given location.
     * <p>
     * The setup for this popup must first be manually called using {@link #setupPopup(ArrowPopup)}.
     */
    public void showPopupWithoutSetup(ArrowPopup popup, Point point) {
        // Showing the same popup again skips the dismissal, so it is repositioned rather than
        // closed.
        if (mLastShownPopup != popup) {
            dismissCurrentPopup();
        }
        mLastShownPopup = popup;
        popup.showAt(point);
    }
}
