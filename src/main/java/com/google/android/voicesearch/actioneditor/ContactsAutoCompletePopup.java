/*
 * Drops down contact suggestions, filtered as the user types, across the full screen width while
 * letting outside touches pass through. A caller calls beginCompleting with an anchor point, feeds
 * text through setCompletionConstraint, may call moveCompleting, and finishes with endCompleting.
 * Filtering runs asynchronously in the adapter, and each result reaches the DataSetObserver, which
 * shows, dismisses or re-lays out the popup.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ContactsAutoCompletePopup extends CorrectionPopup {
  public interface ShowListener {
    void popupWillShow(ContactsAutoCompletePopup popup);
  }

  private ContactsUtils.ContactsAdapter mAdapter;
  private PopupManager mPopupManager;
  private boolean mCompleting;
  private Point mCompletingPoint;
  private ShowListener mListener;
  private DataSetObserver mObserver;

  public ContactsAutoCompletePopup(Context context, PopupManager popupManager, int addressType) {
    super(context);
    mPopupManager = popupManager;
    mAdapter = new ContactsUtils.ContactsAdapter(getContext(), addressType);
    setAdapter(mAdapter);
    // The popup appears only while completing, when results exist and it is not already visible;
    // the ShowListener is told first. Empty results hide a visible popup, and any other change
    // only refreshes the layout.
    mObserver = new DataSetObserver() {
      @Override
      public void onChanged() {
        int count = mAdapter.getCount();
        if (count > 0 && mCompleting && !isVisible()) {
          if (mListener != null) {
            mListener.popupWillShow(ContactsAutoCompletePopup.this);
          }
          mPopupManager.showPopupWithoutSetup(ContactsAutoCompletePopup.this, mCompletingPoint);
        } else if (count == 0 && isVisible()) {
          dismiss();
        } else {
          refreshLayout();
        }
      }
    };
    setFilterDpad(true);
    setTypingCancels(false);
    disableKeyboard();
  }

  /**
   * beginCompleting and endCompleting must alternate: registering the same observer twice makes
   * DataSetObservable throw IllegalStateException.
   */
  public void beginCompleting(Point completingPoint) {
    mCompletingPoint = completingPoint;
    mCompleting = true;
    mAdapter.registerDataSetObserver(mObserver);
  }

  @Override
  protected WindowManager.LayoutParams createLayoutParams(Rect frame) {
    WindowManager windowManager = (WindowManager) getContext().getSystemService(
        Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);

    WindowManager.LayoutParams layoutParams = super.createLayoutParams(frame);
    // Let touches outside the popup reach the windows behind it, and widen
    // the popup to the full screen width.
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    layoutParams.width = metrics.widthPixels;
    return layoutParams;
  }

  @Override
  public void dismiss() {
    // Read before super.dismiss(), so that it reflects whether the popup was showing before
    // dismissal.
    boolean wasShown = isShown();
    super.dismiss();

    // The cursor was queried in runQueryOnBackgroundThread().
    if (wasShown) {
      Cursor cursor = mAdapter.getCursor();
      if (cursor != null) {
        cursor.deactivate();
      }
    }
  }

  public void endCompleting() {
    // Unregistering stops later filter results from reopening the popup after completion ends.
    dismiss();
    mCompleting = false;
    mAdapter.unregisterDataSetObserver(mObserver);
  }

  public void moveCompleting(Point completingPoint) {
    mCompletingPoint = completingPoint;
    move(completingPoint);
  }

  public void setCompletionConstraint(String constraint) {
    // The filter result arrives later through the observer, but an empty constraint hides a
    // visible popup right away.
    mAdapter.getFilter().filter(constraint);

    // An empty constraint hides the popup.
    if (constraint.length() < 1 && isVisible()) {
      dismiss();
    }
  }

  public void setShowListener(ShowListener listener) {
    mListener = listener;
  }
}
