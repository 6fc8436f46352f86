package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Region;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.actions.SlotSpec;
import com.google.android.voicesearch.actions.SlotValue;
import com.google.android.voicesearch.actions.VoiceAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Base view for slot. */
public abstract class SlotView extends EditText implements View.OnClickListener, View.OnTouchListener {
  private static final String TAG = "Slot";

  private SlotSpec mSpec;

  protected boolean mCheckIsTextEditor;

  private List<ValueListener> mListeners;

  private List<SlotBehavior> mBehaviors;

  private boolean mCanDelete;

  private boolean mWillShowPopup;

  private boolean mShowKeyboard;

  protected RecognizedTextTracker mRecognizedTextTracker;

  private SlotContainer mSlotContainer;

  private String mTitle = null;
  
  private PopupManager mPopupManager;

  private KeyboardStateTracker mKeyboardStateTracker;

  private TitleSlotBehavior mTitleSlotBehavior;

  private TextAppearanceSpan mInvalidSlotTitleSpan;

  private TitleSlotBehavior.SlotTitleSpan mTitleSpan;

  public SlotView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mListeners = new ArrayList<ValueListener>();
    mBehaviors = new ArrayList<SlotBehavior>();
    mCanDelete = false;
    mWillShowPopup = false;
    mShowKeyboard = false;
    mRecognizedTextTracker = new RecognizedTextTracker();
    mCheckIsTextEditor = false;
  }

  @Override
  public boolean onCheckIsTextEditor() {
    return mCheckIsTextEditor;
  }

  /**
   * Maps a touch point to a text offset. Returns -1 above the text or more than one line below it.
   * A touch within one line height below the last line maps to the end of the text.
   */
  private int getOffset(int xpos, int ypos) {
    xpos -= getTotalPaddingLeft();
    ypos -= getTotalPaddingTop();

    xpos += getScrollX();
    ypos += getScrollY();
    Layout layout = getLayout();
    if (ypos < 0) {
      return -1;
    } else if (ypos > layout.getHeight()) {
      if (ypos < layout.getHeight() + getLineHeight()) {
        return length();
      } else {
        return -1;
      }
    }

    int line = layout.getLineForVertical(ypos);
    return layout.getOffsetForHorizontal(line, xpos);
  }

  private void initTitle() {
    mTitle = String.format(getContext().getString(R.string.slot_title_format),
                           mSpec.getTitle());
    mTitleSlotBehavior = new TitleSlotBehavior(this);
    addSlotBehavior(mTitleSlotBehavior);
    setText(mTitle);
    mTitleSpan = new TitleSlotBehavior.SlotTitleSpan(getContext());
    mInvalidSlotTitleSpan =
        new TextAppearanceSpan(getContext(), R.style.slot_title_invalid);
    getEditableText().setSpan(mTitleSpan, 0, length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  private void initWatcher() {
    addTextChangedListener(new TextWatcher() {
      // Snapshot of the whole text taken before each edit. beforeTextChanged always runs before
      // afterTextChanged, so it is set by the time it is read.
      SpannableStringBuilder save = null;

      @Override
      public void afterTextChanged(Editable s) {
        // Restores only if the title span started at 0 before the edit and no longer covers
        // exactly [0, mTitle.length()) after it. setText re-enters this watcher with the restored
        // text.
        if (save.getSpanStart(mTitleSpan) == 0 &&
            (getEditableText().getSpanStart(mTitleSpan) != 0 ||
             getEditableText().getSpanEnd(mTitleSpan) != mTitle.length())) {
          // title span was damaged by the edit, restore the previous text
          setText(save);
        }
        if (mListeners != null) {
          for (ValueListener l : mListeners) {
            l.onValueChange(SlotView.this);
          }
        }
        getEditableText().removeSpan(mInvalidSlotTitleSpan);
        onValueChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
        save = new SpannableStringBuilder(getEditableText());
      }

      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }
    });

  }

  /**
   * Returns 0 for any position outside the text. 0 is neither a letter nor a digit, so no
   * separating space is added at either edge of the text or for an empty value.
   */
  private char safeCharAt(CharSequence text, int pos) {
    if (pos < 0 || pos >= text.length()) {
      return 0;
    }

    return text.charAt(pos);
  }

  private boolean tryShowKeyboard() {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    return imm.showSoftInput(this, 0);
  }

  protected void addSlotBehavior(SlotBehavior behavior) {
    mBehaviors.add(behavior);
  }
  
  public void addValueListener(ValueListener listener) {
    mListeners.add(listener);
  }

  /**
   * Call this method to indicate selected and begin editing, could call
   * multiple times.
   */
  public void beginEditing() {
    setSelected(true);
    // Without a selection the cursor goes to the end of the text.
    if (getSelectionStart() < 0) {
      setSelection(length());
    }
    showKeyboard(this);
  }

  public boolean canDelete() {
    return mCanDelete;
  }

  /**
   * delete this slot.
   */
  public void deleteSlot() {
    // The value is cleared before the container removes the slot, so watchers see the slot empty.
    getEditableText().replace(mTitle.length(), length(), "");
    mSlotContainer.deleteSlot(this);
  }

  public void endEditing() {
    hideKeyboard();
  }

  /**
   * Called when keyboard is going into editing mode. The default implementation is to dismiss
   * current popup.
   */
  protected void enterKeyboardMode() {
    mPopupManager.dismissCurrentPopup();
  }

  /**
   * Called when keyboard is going into non-editing mode. The default implementation is to dismiss
   * current popup.
   */
  protected void exitKeyboardMode() {
    mPopupManager.dismissCurrentPopup();
  }
  
  public PopupManager getPopupManager() {
    return mPopupManager;
  }
  
  public RecognizedTextTracker getRecognizedTextTracker() {
    return mRecognizedTextTracker;
  }

  public SlotContainer getSlotContainer() {
    return mSlotContainer;
  }

  public SlotSpec getSlotSpec() {
    return mSpec;
  }
  
  public abstract SlotValue getSlotValue();
  
  protected <T> List<T> getSpans(MotionEvent e, Class<T> spanClass) {
    Layout layout = getLayout();
    Editable text = getEditableText();

    // Returns the spans of spanClass whose laid-out area contains the touch point. Layout paths
    // are in text coordinates, hence the padding subtracted from the event position.
    T[] spans = text.getSpans(0, length(), spanClass);

    List<T> result = new ArrayList<T>();
    Path path = new Path();
    // Each span's region is clipped to the view bounds.
    Region masked = new Region(0, 0, getWidth(), getHeight());
    Region region = new Region();
    for (T s : spans) {
      int start = text.getSpanStart(s);
      int end = text.getSpanEnd(s);
      layout.getSelectionPath(start, end, path);
      region.setPath(path, masked);
      if (region.contains((int) e.getX() - getCompoundPaddingLeft(),
                     (int) e.getY() - getCompoundPaddingTop())) {
        result.add(s);
      }
    }
    return result;
  }

  protected String getStringValue() {
    return getEditableText().subSequence(mTitle.length(),
                                         length()).toString();
  }

  public String getTitle() {
    return mTitle;
  }

  public void hideKeyboard() {
    ((InputMethodManager) getContext().getSystemService(
        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
        getWindowToken(), 0);
  }
  
  public void init(PopupManager popupManager, KeyboardStateTracker tracker,SlotContainer slotContainer,
      SlotSpec slotSpec, SlotValue slotValue) {
    // A non-null spec marks the slot as initialised, so a second call is ignored.
    if (mSpec != null) {
      Log.w(TAG, "Slots cannot be inited more than once.");
      return;
    }
    
    mPopupManager = popupManager;
    mKeyboardStateTracker = tracker;
    mSlotContainer = slotContainer;
    mSpec = slotSpec;
    
    // The title must exist before the filter, because the length limit counts the title. With a
    // 4-char title and max length 10, the filter allows 14 chars.
    initTitle();
    int maxlength = slotSpec.getMaxLength();
    if (maxlength > 0) {
      setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(maxlength + mTitle.length())
      });
    }
    // The initial value is set before the watcher is added, so value listeners are not notified of
    // it.
    setSlotValue(slotValue);
    
    initWatcher();
    setOnClickListener(this);
    setOnTouchListener(this);
  }

  public void initRecognizedTracker(Context context, VoiceAction action,
      String sourceFieldName) {
    mRecognizedTextTracker = new RecognizedTextTracker(context, action,
        sourceFieldName, this);
    // The tracker watches text changes only when the slot already holds a value; an empty slot
    // gets a disabled tracker.
    if (isEmpty()) {
      mRecognizedTextTracker.disable();
    } else {
      addTextChangedListener(getRecognizedTextTracker());
    }
  }

  /**
   * Called when trying to insert a value to already visible slot.
   * @param value input slot value to modify.
   * @return true if the value has been consumed.
   */
  public abstract boolean inputSlotValue(SlotValue value);

  /**
   * Call this method to insert string value to this slot, replacing the
   * current selection and adding separating spaces where needed.
   * If range is not null, range[0] receives the start and range[1] the end
   * of the inserted text, the end clipped to the maximum slot length.
   */
  protected void inputString(CharSequence value, int[] range) {
    Editable text = getEditableText();

    if (getSelectionStart() < 0) {
      setSelection(length());
    }

    int selectionStart = getSelectionStart();
    int selectionEnd = getSelectionEnd();

    char before = safeCharAt(text, selectionStart - 1);
    char after = safeCharAt(text, selectionEnd);

    char startc = safeCharAt(value, 0);
    char endc = safeCharAt(value, value.length() - 1);

    // No leading space directly after the title, even when the title ends in a letter or digit.
    boolean first = selectionStart == mTitle.length();
    
    SpannableStringBuilder builder = new SpannableStringBuilder();

    // A space is added only between two letters/digits. For text "To: foo" with the cursor at the
    // end, inserting "bar" gives "To: foo bar".
    if (!first && Character.isLetterOrDigit(before) &&
        Character.isLetterOrDigit(startc)) {
      builder.append(" ");
    }
    builder.append(value);

    if (Character.isLetterOrDigit(endc) &&
        Character.isLetterOrDigit(after)) {
      builder.append(" ");
    }
    
    int newLength = getStringValue().length() + builder.length() -
        (selectionEnd - selectionStart);
    // Only warns; the text is still inserted, and the length filter cuts whatever exceeds the
    // limit.
    if ((mSpec.getMaxLength() > 0) && (newLength > mSpec.getMaxLength())) {
      Toast.makeText(getContext(), R.string.message_too_long, Toast.LENGTH_SHORT).show();
    }

    text.replace(selectionStart, selectionEnd, "");

    // The selection is deleted first, so selectionStart is still where the insert lands. With a
    // 4-char title, max length 10, cursor at 12 and 5 chars to insert, range becomes [12, 14].
    if (range != null) {
      range[0] = selectionStart;

      int end = selectionStart + builder.length();
      if (mSpec.getMaxLength() > 0) {
        end = Math.min(mTitle.length() + mSpec.getMaxLength(), end);
      }
      range[1] = end;
    }

    text.insert(selectionStart, builder);
  }

  /**
   * Call this method to tell if the slot is empty.
   * @return true if empty
   */
  public boolean isEmpty() {
    return getStringValue().length() == 0;
  }

  public boolean isHardKeyboardVisible() {
    return mKeyboardStateTracker.isHardKeyboardVisible();
  }

  public boolean isInKeyboardMode() {
    return mKeyboardStateTracker.isInKeyboardMode();
  }

  public boolean isSoftKeyboardVisible() {
    return mKeyboardStateTracker.isSoftKeyboardVisible();
  }
  
  /**
   * By default, subclasses supports voice input. This method can be override by subclasses.
   */
  public boolean isSupportingVoiceInput() {
    return true;
  }

  /**
   * Called when this slot is activated. By default, the title popup is
   * shown on the next draw.
   */
  public void onActivation() {
    mWillShowPopup = true;
  }

  @Override
  protected void onCreateContextMenu(ContextMenu menu) {
    super.onCreateContextMenu(menu);
    // An empty slot shows no menu items that need text.
    if (isEmpty()) {
      for (int id : MENU_ITEM_WITH_TEXT) {
        menu.removeItem(id);
      }
    }
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // onCheckIsTextEditor reports true only for the duration of this call, so EditText still
    // builds an input connection while the view otherwise reports that it is not a text editor.
    mCheckIsTextEditor = true;
    InputConnection connection = super.onCreateInputConnection(outAttrs);
    mCheckIsTextEditor = false;
    return connection;
  }

  public void onKeyboardChanged(boolean isKeyboard) {
    // The tracker stays suspended while enterKeyboardMode or exitKeyboardMode runs, and is resumed
    // afterwards.
    getRecognizedTextTracker().setSuspend(true);
    if (isKeyboard) {
      enterKeyboardMode();
    } else {
      exitKeyboardMode();
    }
    getRecognizedTextTracker().setSuspend(false);
  }

  protected void onParentScrolled() {
  }

  @Override
  public boolean onPreDraw() {
    // The popup requested by onActivation is shown once, on the first draw after activation.
    if (mWillShowPopup) {
      mWillShowPopup = false;
      mTitleSlotBehavior.showTitlePopup();
    }
    return super.onPreDraw();
  }

  @Override
  protected void onScrollChanged(int horiz, int vert,
      int oldHoriz, int oldVert) {
    super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
    requestLayout();
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    // The title occupies [0, mTitle.length()), so a selection may never start inside it. With a
    // 4-char title, (2, 6) becomes (4, 6) and (1, 2) becomes a cursor at 4.
    if (mTitle != null) {
      if (selStart < mTitle.length()) {
        setSelection(mTitle.length(), selEnd);
      }
      if (selEnd < mTitle.length()) {
        setSelection(mTitle.length());
      }
    }
  }

  private static final HashSet<Integer> MENU_ITEM_WITH_TEXT =
      new HashSet<Integer>(java.util.Arrays.asList(
          android.R.id.selectAll,
          android.R.id.stopSelectingText,
          android.R.id.copy,
          android.R.id.cut,
          android.R.id.copyUrl,
          android.R.id.addToDictionary,
          android.R.id.startSelectingText));

  public boolean onTextContextMenuItem(int id) {
    // An empty slot refuses text items such as copy, cut and select all.
    if (isEmpty() && MENU_ITEM_WITH_TEXT.contains(id)) {
      return false;
    }
    // With no selection, copy and cut use the whole value without the title. Cut then clears the
    // value and keeps the title.
    if ((getSelectionStart() == getSelectionEnd()) &&
        (id == android.R.id.copy || id == android.R.id.cut)) {
      // with no selection, copy and cut act on the whole slot value
      ClipboardManager clipboard =
          (ClipboardManager) getContext().getSystemService(
              Context.CLIPBOARD_SERVICE);
      clipboard.setText(getStringValue());
      if (id == android.R.id.cut) {
        resetStringValue();
      }
      return true;
    }
    return super.onTextContextMenuItem(id);
  }

  public boolean onTouch(View v, MotionEvent event) {
    int offset = getOffset((int) event.getX(), (int) event.getY());

    // Behaviors run in the order they were added. The first enabled one that consumes the event
    // stops the rest. The offset may be -1.
    for (SlotBehavior b : mBehaviors) {
      if (b.isEnabled() && b.onTouch(event, offset)) {
        return true;
      }
    }

    return false;
  }

  /*
   * Sets the pressed state on touch up and keeps the current selection.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    // On touch up outside soft-keyboard mode, or with a hard keyboard shown, the selection is
    // saved and restored so the tap does not move the cursor.
    if (action == MotionEvent.ACTION_UP && (!isInKeyboardMode() || isHardKeyboardVisible())) {
      setPressed(true);
      int selectionStart = getSelectionStart();
      int selectionEnd = getSelectionEnd();
      boolean touched = super.onTouchEvent(event);
      // ugly hack to prevent cursor changing after hardkeyboard touchevent.
      setSelection(selectionStart, selectionEnd);
      return touched;
    }
    return super.onTouchEvent(event);
  }

  protected void onValueChanged() {
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);

    // Retries a keyboard request that failed in showKeyboard, once, when the window gains focus.
    if (hasWindowFocus && mShowKeyboard) {
      mShowKeyboard = false;
      tryShowKeyboard();
    }
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    // The keyboard is hidden whenever the window stops being visible.
    if (visibility != View.VISIBLE) {
      endEditing();
    }
    super.onWindowVisibilityChanged(visibility);
  }

  protected void resetStringValue() {
    getEditableText().delete(mTitle.length(), length());
  }

  public void setCanDelete(boolean canDelete) {
    mCanDelete = canDelete;
  }

  /**
   * Set a slot value to a slot. It assumes current slot is empty.
   * @param slotValue slot value to be set.
   */
  public abstract void setSlotValue(SlotValue slotValue);

  protected void setStringValue(String value) {
    getEditableText().replace(mTitle.length(), length(), value);
  }

  public void showInvalid() {
    getEditableText().setSpan(mInvalidSlotTitleSpan, 0, mTitle.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  public void showKeyboard(View target) {
    // If the keyboard cannot be shown yet, it is requested again on the next window focus gain.
    if (!tryShowKeyboard()) {
      mShowKeyboard = true;
      target.requestFocus();
    }
  }

  public interface SlotBehavior {
    /**
     * Check if current behavior is enabled on a touch event. If not enabled, the
     * behavior will be skipped. If a call to onTouch() returns
     * true, the rest SlotBehaviors' onTouch() wouldn't be called.
     * @return return true if the current behavior is enabled.
     */
    boolean isEnabled();

    /**
     * Called when slot view receives a touch event. If this method returns
     * true, the rest SlotBehaviors' onTouch() wouldn't be called.
     * @return return true if the current action has consumed the touch event.
     */
    boolean onTouch(MotionEvent event, int offset);
  }

  public interface ValueListener {
    public void onValueChange(SlotView target);
  }
}
