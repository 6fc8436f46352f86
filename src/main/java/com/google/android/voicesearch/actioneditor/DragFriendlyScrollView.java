/*
 * A ScrollView that takes over a drag only when it looks like a fast, nearly vertical scroll, and
 * leaves sideways or slow drags to its children. ACTION_DOWN records the start point and time.
 * Each ACTION_MOVE then tries to classify the gesture through updateScrollMode until it is
 * decided, and the decision holds until the next ACTION_DOWN.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DragFriendlyScrollView extends ScrollView {

  /**
   * These limits are compared with squared values, so no square root is taken; both angles are
   * measured from the vertical axis.
   */
  private static final float MIN_SCROLL_SPEED = 145 * 145;
  private static final float MIN_MOVE_DISTANCE = 70 * 70;
  private static final float MAX_SCROLL_ANGLE = (float) Math.PI / 9; // 20 degrees
  private static final float MAX_SELECT_ANGLE = (float) Math.PI / 3; // 60 degrees
  private static final String TAG = "DragFriendlyScrollView";

  private enum ScrollMode {
    UNDETECTED, SCROLLING, NON_SCROLLING,
  }

  private float mDragStartX;
  private float mDragStartY;
  private long mEventStartTime;
  private ScrollMode mScrollMode = ScrollMode.UNDETECTED;

  @SuppressWarnings("unused")
  private static final boolean DBG = false;

  public DragFriendlyScrollView(Context context) {
    this(context, null);
  }

  public DragFriendlyScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Classifies only once per gesture, from the offset to the down point and the elapsed seconds. A
   * move of 10 px across and 100 px down gives about 5.7 degrees and a squared distance of 10100,
   * above 4900. Zero vertical movement makes the angle pi/2, and no movement gives NaN, which
   * keeps the mode undetected.
   */
  private void updateScrollMode(MotionEvent event) {
    if (mScrollMode == ScrollMode.UNDETECTED) {
      float deltaX = Math.abs(mDragStartX - event.getX());
      float deltaY = Math.abs(mDragStartY - event.getY());
      float deltaSQ = deltaX * deltaX + deltaY * deltaY;
      float deltaT = (event.getEventTime() - mEventStartTime) / 1000.0f;
      float speedSQ = deltaSQ / deltaT;

      float scrollAngle = (float) Math.atan(deltaX / deltaY);
      float selectAngle = (float) Math.PI / 2 - scrollAngle;

      if (scrollAngle < MAX_SCROLL_ANGLE && deltaSQ > MIN_MOVE_DISTANCE && speedSQ > MIN_SCROLL_SPEED) {
        Log.d(TAG, "touch move  - scrolling");
        mScrollMode = ScrollMode.SCROLLING;
      } else if (selectAngle < MAX_SELECT_ANGLE && deltaSQ > MIN_MOVE_DISTANCE) {
        Log.d(TAG, "touch move  - selecting");
        mScrollMode = ScrollMode.NON_SCROLLING;
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The superclass sees every event so it keeps its own drag state, but its result is returned
    // only once the gesture counts as scrolling.
    boolean result = super.onInterceptTouchEvent(ev);
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      mDragStartX = ev.getX();
      mDragStartY = ev.getY();
      mEventStartTime = ev.getEventTime();
      mScrollMode = ScrollMode.UNDETECTED;
      return false;
    } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      updateScrollMode(ev);
      switch (mScrollMode) {
        case SCROLLING:
          return result; // Intercept the touch so that we can use scroll.
        case UNDETECTED:
          return false; // Let the children deal with this.
        default:
        case NON_SCROLLING:
          return false; // Let the children deal with this.
      }
    }
    // Any other action, such as ACTION_UP, is not intercepted.
    return false;
  }
}
