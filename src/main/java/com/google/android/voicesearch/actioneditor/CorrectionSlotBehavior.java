/*
 * Adds word-based selection and alternate correction to a TextSlot. Touch events go through
 * refreshSelection, which widens the selection to whole space-separated words in correction mode
 * and otherwise leaves only a caret. startCorrection ranks the CorrectionTextValue spans that
 * overlap the selection, then asks the best one for alternates for the selected part. It shows
 * them in a CorrectionPopup whose callbacks delete text, replace it, start editing or toggle
 * recognition on the slot.
 */
package com.google.android.voicesearch.actioneditor;

import android.graphics.Point;
import android.text.Editable;
import android.view.MotionEvent;

import com.google.android.voicesearch.actions.CorrectionTextValue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Capability for enabling correction on Slot.
 */
public class CorrectionSlotBehavior extends BaseSlotBehavior<TextSlot> {
  /**
   * Offsets of the current touch drag: the start is set on ACTION_DOWN and kept as the anchor, and
   * the end follows ACTION_MOVE. Both become -1 when a gesture is dropped.
   */
  private int mSelectionEnd;
  private int mSelectionStart;

  public CorrectionSlotBehavior(TextSlot slot) {
    super(slot);
  }

  /**
   * Get an array of CorrectionTextValue spans that intersect with the selection.
   * 
   * @param selectionStart the start of the selection in slot coordinates
   * @param selectionEnd the end of the selection in slot coordinates
   * @return the array with the first element being the best correction span to use
   */
  private CorrectionTextValue[] getBestCorrectionSpans(final int selectionStart,
      final int selectionEnd) {
    final Editable buffer = mSlot.getEditableText();
    // Spans are looked up over the slot's current selection; the parameters are used only for
    // scoring.
    CorrectionTextValue[] spans = buffer.getSpans(mSlot.getSelectionStart(),
        mSlot.getSelectionEnd() - 1, CorrectionTextValue.class);
    // The sort is descending: spans[0] has the largest intersection score, and ties go to the
    // shorter span.
    Arrays.sort(spans, new Comparator<CorrectionTextValue>() {
      @Override
      public int compare(CorrectionTextValue lhs, CorrectionTextValue rhs) {
        int lhscore = intersectionScore(lhs);
        int rhscore = intersectionScore(rhs);
        if (lhscore != rhscore) {
          return rhscore - lhscore;
        }

        return spanLength(lhs) - spanLength(rhs);
      }

      /**
       * @return the size of the intersection between the selection and the span
       */
      public int intersectionScore(CorrectionTextValue span) {
        int spanStart = buffer.getSpanStart(span);
        int spanEnd = buffer.getSpanEnd(span);

        return intersectSelections(
            selectionStart, selectionEnd, spanStart, spanEnd);
      }

      /**
       * @return the length of the span in characters
       */
      public int spanLength(CorrectionTextValue span) {
        return buffer.getSpanEnd(span) - buffer.getSpanStart(span);
      }
    });
    return spans;
  }

  /**
   * Screen point for the popup, computed by ArrowPopup from the slot's current selection range.
   */
  private Point getSelectionPoint() {
    int selectionStart = mSlot.getSelectionStart();
    int selectionEnd = mSlot.getSelectionEnd();
    return ArrowPopup.getTextSelectionPopupPoint(mSlot, selectionStart, selectionEnd);
  }

  /**
   * Length of the overlap between the selection and a span, taken from the later start to the
   * earlier end. For selection 3..8 and span 5..12 the result is 8 - 5 = 3. A span 0..20 that
   * covers the whole selection gives 8 - 3 = 5.
   */
  private int intersectSelections(
      int selectionStart, int selectionEnd, int spanStart, int spanEnd) {
    if (spanStart <= selectionStart) {
      if (spanEnd >= selectionEnd) {
        return selectionEnd - selectionStart;
      }

      return spanEnd - selectionStart;
    } else {
      if (spanEnd >= selectionEnd) {
        return selectionEnd - spanStart;
      }

      return spanEnd - spanStart;
    }
  }

  /**
   * Snaps a range to whole words. It orders the two offsets, moves the start back to just after
   * the previous space, and moves the end forward to the next space or the end of the text. In
   * "call bob now", a tap at offset 6 finds spaces at 4 and 8 and selects 5..8, which is "bob".
   */
  private void refreshSelection(int selectionStart, int selectionEnd) {
    if (!mSlot.isInCorrectionMode()) {
      // Only allow selections while in correction mode.
      mSlot.setSelection(selectionEnd);
      return;
    }

    String text = mSlot.getText().toString();
    // An offset at the end of the text, or a negative offset, leaves a caret at the end instead of
    // a word selection.
    if (selectionStart == mSlot.length() || (selectionStart < 0) || (selectionEnd < 0)) {
      mSlot.setSelection(mSlot.length());
      return;
    }

    int actualStart;
    int actualEnd;
    // Dragging backwards gives an end before the start, so the two are swapped before searching
    // for spaces.
    if (selectionEnd < selectionStart) {
      actualStart = selectionEnd;
      actualEnd = selectionStart;
    } else {
      actualStart = selectionStart;
      actualEnd = selectionEnd;
    }

    // A plain tap on a space selects no word and only places the caret.
    if (text.charAt(actualStart) == ' ' && actualEnd <= (actualStart + 1)) {
      mSlot.setSelection(actualEnd);
      return;
    }

    // lastIndexOf returns -1 when there is no earlier space, so adding one and clamping puts the
    // start at 0 for the first word.
    int startIndex = text.lastIndexOf(" ", actualStart - 1);
    startIndex = Math.max(0, startIndex + 1);

    int endIndex = text.indexOf(" ", actualEnd);
    if (endIndex < 0) {
      endIndex = mSlot.length();
    }
    mSlot.setSelection(startIndex, endIndex);
  }

  /**
   * Gets the correction alternates from the highest precedence spanned correction.
   * 
   * @return the correction alternates
   */
  public String[] getAlternates() {
    int selectionStart = mSlot.getSelectionStart();
    int selectionEnd = mSlot.getSelectionEnd();
    final Editable buffer = mSlot.getEditableText();
    CorrectionTextValue[] spans = getBestCorrectionSpans(selectionStart, selectionEnd);
    // With no overlapping correction span the result is empty, which gives the popup no list.
    if (spans.length == 0) {
      return new String[]{};
    }
    CorrectionTextValue span = spans[0];

    int spanStart = buffer.getSpanStart(span);
    int spanEnd = buffer.getSpanEnd(span);

    // The selection is clipped to the best span and passed as offsets into that span's text, so
    // span 5..12 with selection 7..10 is asked about 2..5.
    int start = Math.max(spanStart, selectionStart);
    int end = Math.min(spanEnd, selectionEnd);

    List<String> alternates = span.getAlternates(buffer.subSequence(spanStart, spanEnd).toString(),
        start - spanStart, end - spanStart, mSlot.isSelectionAtStartOfSentence());
    return alternates.toArray(new String[alternates.size()]);
  }

  @Override
  public boolean onTouch(MotionEvent event, int offset) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_DOWN) {
      // A press sets the drag anchor at the touched offset and snaps the selection to the word
      // there.
      mSlot.requestFocus();
      mSelectionStart = offset;
      mSelectionEnd = offset;
      refreshSelection(mSelectionStart, mSelectionEnd);
    } else if (action == MotionEvent.ACTION_MOVE) {
      mSelectionEnd = offset;
      // The end before refreshing is kept so that a change in the selection can be detected.
      int previousEnd = mSlot.getSelectionEnd();
      refreshSelection(mSelectionStart, mSelectionEnd);
      if (previousEnd != mSlot.getSelectionEnd()) {
        // The selection changed, so cancel any pending long press.
        mSlot.cancelLongPress();
        return false;
      }
    } else if (action == MotionEvent.ACTION_UP) {
      // Lifting away from the end while the selection sits at the end in correction mode drops the
      // stored drag offsets.
      if ((offset != mSlot.length()) &&
         (mSlot.getSelectionStart() == mSlot.length()) &&
         (mSlot.isInCorrectionMode())) {
        mSelectionStart = -1;
        mSelectionEnd = -1;
        return false;
      }
    } else if (action == MotionEvent.ACTION_CANCEL) {
      mSlot.setSelected(false);
      // A cancelled gesture puts the caret back at the anchor, unless the anchor is -1 or at or
      // past the end of the text.
      if ((mSelectionStart < 0) || (mSelectionStart >= mSlot.length())) {
        return false;
      }

      mSlot.setSelection(mSelectionStart);
    } else {
      mSelectionStart = -1;
      mSelectionEnd = -1;
      return false;
    }

    // Every path returns false, so the event is never reported as consumed here.
    return false;
  }

  public void selectWordsAtCursor() {
    refreshSelection(mSlot.getSelectionStart(), mSlot.getSelectionEnd());
  }

  /**
   * Shows alternates with the multi-line layout and the default cap of three. The start and end
   * captured here are what delete and replace act on later, even if the selection has moved by
   * then.
   */
  public void showCorrectionPopup(Point where, final String[] alternates) {
    CorrectionPopup popup = CorrectionPopup.createAlternatesPopup(
        mSlot.getContext(), alternates, true, -1);

    final int start = mSlot.getSelectionStart();
    final int end = mSlot.getSelectionEnd();
    if (start == end) {
      popup.disableDelete();
    }

    if (mSlot.isInKeyboardMode()) {
      popup.disableKeyboard();
    }

    popup.setListener(new CorrectionPopup.Listener() {
      @Override
      public void onCancel(CorrectionPopup popup) {}

      @Override
      public void onDeleteClick(CorrectionPopup popup) {
        mSlot.getRecognizedTextTracker().logDelete();
        mSlot.deleteBetween(start, end);
      }

      @Override
      public void onEditClick(CorrectionPopup popup) {
        mSlot.beginEditing();
      }

      @Override
      public void onItemSelected(CorrectionPopup popup, int position) {
        // The replace runs while the tracker is suspended, and the suggestion selection is logged
        // only after it resumes.
        mSlot.getRecognizedTextTracker().setSuspend(true);
        Editable editable = mSlot.getEditableText();
        CharSequence alternatePhrase = alternates[position];
        editable.replace(start, end, alternatePhrase);
        mSlot.getRecognizedTextTracker().setSuspend(false);
        mSlot.getRecognizedTextTracker().logSuggestionSelection();
      }

      @Override
      public void onMicClick(CorrectionPopup popup) {
        mSlot.getRecognizedTextTracker().logVoiceInput();
        mSlot.getSlotContainer().toggleRecognizing(mSlot);
      }
    });
    mSlot.getPopupManager().showPopup(popup, where);
  }

  /**
   * An empty alternates result still shows the popup, with the list hidden and only buttons left.
   */
  public void startCorrection() {
    String[] alternates = getAlternates();
    showCorrectionPopup(getSelectionPoint(), alternates);
  }
}
