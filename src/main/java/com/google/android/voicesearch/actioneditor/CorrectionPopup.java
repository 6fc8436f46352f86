/*
 * Builds a popup that lists recognition alternates above a row of delete, edit and mic buttons.
 * createAlternatesPopup trims the alternates and puts them in the list, or hides the list when
 * none remain. Callers may then hide buttons, and the content is resized to the number of buttons
 * still visible. List clicks and button clicks go to the one Listener set with setListener, and
 * cancel() reports onCancel.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.google.android.voicesearch.R;

/**
 * A popup for displaying a text correction alternates.
 */
public class CorrectionPopup extends ArrowPopup {
  /**
   * Cap that trimAlternates uses when the caller passes a negative maximum.
   */
  private static final int MAX_ALTERNATES = 3;

  private ImageButton mDeleteButton;

  private ImageButton mEditButton;

  private LinearLayout mButtons;

  /**
   * Receiver of all click and cancel callbacks; it stays null until setListener, and clicks made
   * before then are not reported.
   */
  private Listener mListener;

  private ColumnListView mList;

  private ImageButton mMicButton;

  /**
   * Receives notifications on user interaction with this popup.
   */
  interface Listener {

    /**
     * Notifies that the popup has been cancelled for whatever reason and does not require any
     * particular modification of the underlying edit box.
     */
    void onCancel(CorrectionPopup popup);

    void onDeleteClick(CorrectionPopup popup);

    void onEditClick(CorrectionPopup popup);

    /**
     * Notifies that the list item {@code position} was clicked.
     */
    void onItemSelected(CorrectionPopup popup, int position);

    void onMicClick(CorrectionPopup popup);
  }

  public CorrectionPopup(Context context) {
    this(context, null);
  }

  public CorrectionPopup(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Inflates the layout into this view itself, so the findViewById lookups below resolve against
    // it.
    inflater.inflate(R.layout.correction_popup, this, true);

    mList = (ColumnListView) findViewById(R.id.correction_list);
    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position is reported before the popup is dismissed, and the dismiss happens even
        // when no listener is set.
        if (mListener != null) {
          mListener.onItemSelected(CorrectionPopup.this, position);
        }
        dismiss();
      }
    });

    mButtons = (LinearLayout) findViewById(R.id.correction_buttons);

    mEditButton = (ImageButton) findViewById(R.id.correction_edit_button);
    mEditButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Unlike a list click, each button dismisses the popup only when a listener received the
        // click.
        if (mListener != null) {
          mListener.onEditClick(CorrectionPopup.this);
          dismiss();
        }
      }
    });

    mDeleteButton = (ImageButton) findViewById(R.id.correction_delete_button);
    mDeleteButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onDeleteClick(CorrectionPopup.this);
          dismiss();
        }
      }
    });

    mMicButton = (ImageButton) findViewById(R.id.correction_mic_button);
    mMicButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onMicClick(CorrectionPopup.this);
          dismiss();
        }
      }
    });

    // With a hardware keyboard exposed, the edit button is hidden from the start and the width is
    // recomputed for the remaining buttons.
    if (isHardKeyboardAvailable()) {
      disableKeyboard();
    }

    setFilterDpad(true);
    setTypingCancels(true);
  }

  /**
   * Keeps at most maxAlternates entries, or MAX_ALTERNATES when maxAlternates is negative, so five
   * alternates with -1 give the first three. alternatesHandled picks the multi-line item layout
   * over the single-line one. When nothing is left after trimming, setAdapter(null) hides the list
   * and only the buttons remain.
   */
  public static CorrectionPopup createAlternatesPopup(
      Context context, CharSequence[] alternates, boolean alternatesHandled, int maxAlternates) {
    CorrectionPopup popup = new CorrectionPopup(context);

    CharSequence[] trimmedAlternates = trimAlternates(alternates, maxAlternates);
    if (trimmedAlternates.length == 0) {
      popup.setAdapter(null);
      return popup;
    }

    ArrayAdapter<CharSequence> inputsAdapter;
    if (alternatesHandled) {
      inputsAdapter = new ArrayAdapter<CharSequence>(
          context, R.layout.correction_list_multiline_item, R.id.correction_item,
          trimmedAlternates);
    } else {
      inputsAdapter = new ArrayAdapter<CharSequence>(context, R.layout.correction_list_singleline_item,
          R.id.correction_item, trimmedAlternates);
    }

    popup.setAdapter(inputsAdapter);

    return popup;
  }

  /**
   * @return whether a hard keyboard is exposed.
   */
  private boolean isHardKeyboardAvailable() {
    // HARDKEYBOARDHIDDEN_NO means a hardware keyboard is exposed right now; any other state counts
    // as not available.
    Configuration configuration = getContext().getResources().getConfiguration();
    return configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
  }

  /**
   * Copies the first min(length, values.length) entries into a new array. For 2 values and length
   * 3 the result has 2 entries, and for length 0 it is empty.
   */
  private static CharSequence[] trimAlternates(CharSequence[] values, int length) {
    if (length < 0) {
      length = MAX_ALTERNATES;
    }
    int trimmedLength = Math.min(length, values.length);
    CharSequence[] trimmedAlternates = new CharSequence[trimmedLength];
    System.arraycopy(values, 0, trimmedAlternates, 0, trimmedLength);
    return trimmedAlternates;
  }

  @Override
  public void cancel() {
    // The base cancel runs first, then the listener learns that the popup closed without a choice.
    super.cancel();
    if (mListener != null) {
      mListener.onCancel(this);
    }
  }

  /**
   * Disables the delete button.
   */
  public void disableDelete() {
    mDeleteButton.setVisibility(View.GONE);
    // Hiding a button changes the visible count, so the minimum width has to be recomputed.
    updateMinimumWidth();
  }

  /**
   * Disables the edit button.
   */
  public void disableKeyboard() {
    mEditButton.setVisibility(View.GONE);
    updateMinimumWidth();
  }

  /**
   * Hides the list and removes the button row background, and gives the edit and mic buttons the
   * left- and right-curved backgrounds.
   */
  public void disableList() {
    mButtons.setBackgroundDrawable(null);
    mList.setVisibility(View.GONE);
    mEditButton.setBackgroundResource(R.drawable.btn_popup_left_curved);
    mMicButton.setBackgroundResource(R.drawable.btn_popup_right_curved);
  }

  public ListAdapter getAdapter() {
    return mList.getAdapter();
  }

  public void setAdapter(ListAdapter adapter) {
    // A null adapter hides the list instead of being set; createAlternatesPopup relies on this
    // when no alternates remain.
    if (adapter == null) {
      disableList();
    } else {
      mList.setAdapter(adapter);
    }
  }

  public void setListener(Listener listener) {
    mListener = listener;
  }

  /**
   * Counts the visible delete, edit and mic buttons and sets the content's minimum width from the
   * matching dimension. Zero and one button both use the one-button width.
   */
  public void updateMinimumWidth() {
    int buttonCount = 0;
    if (mDeleteButton.getVisibility() == View.VISIBLE) {
      ++buttonCount;
    }

    if (mEditButton.getVisibility() == View.VISIBLE) {
      ++buttonCount;
    }

    if (mMicButton.getVisibility() == View.VISIBLE) {
      ++buttonCount;
    }

    LinearLayout content = (LinearLayout) findViewById(R.id.correction_content);

    if (buttonCount <= 1) {
      content.setMinimumWidth(getContext().getResources()
          .getDimensionPixelSize(R.dimen.correction_popup_width_1buttons));
    } else if (buttonCount == 2) {
      content.setMinimumWidth(getContext().getResources()
          .getDimensionPixelSize(R.dimen.correction_popup_width_2buttons));
    } else {
      content.setMinimumWidth(getContext().getResources()
          .getDimensionPixelSize(R.dimen.correction_popup_width_3buttons));
    }
  }
}
