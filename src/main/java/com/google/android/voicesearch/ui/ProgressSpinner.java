/*
 * Shows an animated spinner drawable as the view's background and starts it after a short delay
 * when the view becomes visible or gets a positive width. It stops the animation when the view is
 * hidden or its width drops to zero. Start and stop both go through one Handler, and a color
 * filter set on the view is also applied to the animation.
 */
package com.google.android.voicesearch.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.voicesearch.R;

/**
 * An image view with an animated spinner background which runs while the
 * view is visible and has a non-zero width.
 *
 */
public class ProgressSpinner extends ImageView {

  /**
   * Delay in milliseconds before a scheduled start runs.
   */
  private static final int ANIMATION_START_DELAY = 100;

  private AnimationDrawable mBackground;

  private Handler mHandler = new Handler();

  private ColorFilter mColorFilter;

  public ProgressSpinner(Context context) {
    super(context);
    init();
  }

  public ProgressSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ProgressSpinner(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);
    init();
  }

  private void init() {
    Resources res = getContext().getResources();
    mBackground = (AnimationDrawable) res.getDrawable(R.drawable.spinner);
    setBackgroundDrawable(mBackground);
    // A filter stored by setColorFilter before mBackground existed is applied here.
    if (mColorFilter != null) {
      mBackground.setColorFilter(mColorFilter);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w > 0) {
      mHandler.postDelayed(mStartAnimation, ANIMATION_START_DELAY);
    } else {
      // Cancel any pending delayed start first, so it cannot restart the animation after the stop
      // runs.
      mHandler.removeCallbacks(mStartAnimation);
      mHandler.post(mStopAnimation);
    }
  }
  
  @Override
  public void setColorFilter(ColorFilter cf) {
    super.setColorFilter(cf);
    mColorFilter = cf;
    // mBackground is still null if this runs before init, so the filter is only stored and init
    // applies it later.
    if (mBackground != null) {
      mBackground.setColorFilter(mColorFilter);
    }
  }
  
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      mHandler.postDelayed(mStartAnimation, ANIMATION_START_DELAY);
    } else {
      mHandler.removeCallbacks(mStartAnimation);
      mHandler.post(mStopAnimation);
    }
  }

  private final Runnable mStartAnimation = new Runnable() {
    public void run() {
      mBackground.start();
    }
  };

  private final Runnable mStopAnimation = new Runnable() {
    public void run() {
      mBackground.stop();
    }
  };
}
