/*
 * Tracks whether a soft or hardware keyboard is showing, and tells one listener whether each
 * change is a visibility change or a switch of keyboard type. A soft keyboard change only marks a
 * transition and posts a message. A visibility change is reported only if that transition is still
 * pending when the message runs. A hardware change that arrives first can report a type change
 * instead, which clears the transition so the queued message does nothing.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

public class KeyboardStateTracker implements Handler.Callback {
  private static final int SOFT_KEYBOARD_HIDDEN = 2;
  private static final int SOFT_KEYBOARD_VISIBLE = 1;
  private Handler mHandler;
  private boolean mHardKeyboardVisible;
  private KeyboardModeListener mListener;

  // Soft Keyboard Transition logic necessary to differentiate between a hide and a mode change.
  private boolean mSoftKeyboardVisible;
  private boolean mSoftKeyboardTransition;

  public interface KeyboardModeListener {
    void onKeyboardVisibilityChange(KeyboardStateTracker tracker);
    void onKeyboardTypeChange(KeyboardStateTracker tracker);
  }

  public KeyboardStateTracker(Context context) {
    mSoftKeyboardVisible = false;
    mSoftKeyboardTransition = false;
    mHardKeyboardVisible = false;

    // The handler uses the looper of the constructing thread, so soft keyboard messages are
    // handled there.
    mHandler = new Handler(this);

    Configuration configuration = context.getResources().getConfiguration();
    mHardKeyboardVisible = configuration.hardKeyboardHidden ==
        Configuration.HARDKEYBOARDHIDDEN_NO;
    // At start the soft keyboard counts as visible only when no hardware keyboard is exposed and
    // the device reports no keys.
    mSoftKeyboardVisible = !mHardKeyboardVisible
        && configuration.keyboard == Configuration.KEYBOARD_NOKEYS;
  }

  private void notifyTypeChange() {
    mSoftKeyboardTransition = false;
    if (mListener != null) {
      mListener.onKeyboardTypeChange(this);
    }
  }

  private void notifyVisibilityChange() {
    mSoftKeyboardTransition = false;
    if (mListener != null) {
      mListener.onKeyboardVisibilityChange(this);
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case SOFT_KEYBOARD_HIDDEN:
        // Reports only if no other notification cleared the transition and the state still matches
        // this message.
        if ((mSoftKeyboardTransition) && (!mSoftKeyboardVisible)) {
          notifyVisibilityChange();
        }
        return true;
      case SOFT_KEYBOARD_VISIBLE:
        if ((mSoftKeyboardTransition) && (mSoftKeyboardVisible)) {
          notifyVisibilityChange();
        }
        return true;
      default:
        break;
    }
    return false;
  }

  public boolean isHardKeyboardVisible() {
    return mHardKeyboardVisible;
  }

  public boolean isInKeyboardMode() {
    return isSoftKeyboardVisible() || isHardKeyboardVisible();
  }

  public boolean isSoftKeyboardVisible() {
    return mSoftKeyboardVisible;
  }

  public void setHardKeyboardVisible(boolean visible) {
    if (mHardKeyboardVisible != visible) {
      mHardKeyboardVisible = visible;

      // With no soft transition pending, or one moving the same way as the hardware keyboard, this
      // is a visibility change. A soft change in the opposite direction, such as the soft keyboard
      // hiding as the hardware one appears, is a type change.
      if (!mSoftKeyboardTransition || (mSoftKeyboardVisible == mHardKeyboardVisible)) {
        notifyVisibilityChange();
      } else {
        notifyTypeChange();
      }
    }
  }

  public void setKeyboardModeListener(KeyboardModeListener listener) {
    mListener = listener;
  }

  public void setSoftKeyboardVisible(boolean visible) {
    if (mSoftKeyboardVisible != visible) {
      mSoftKeyboardVisible = visible;
      mSoftKeyboardTransition = true;
      mHandler.sendEmptyMessage((visible) ? SOFT_KEYBOARD_VISIBLE : SOFT_KEYBOARD_HIDDEN);
    }
  }
}
