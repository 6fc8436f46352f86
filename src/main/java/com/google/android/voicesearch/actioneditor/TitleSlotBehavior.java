/*
 * Handles touches on a slot's title text: a tap there selects the whole text and opens a
 * CorrectionPopup with its list disabled, offering delete, keyboard editing and the microphone.
 * The popup is shown only if the text carries a SlotTitleSpan.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.voicesearch.R;

public class TitleSlotBehavior extends BaseSlotBehavior<SlotView> {

    private static final String TAG = "TitleSlotBehavior";

    /**
     * A subclass of its own so that getSpans can find the title span by its type.
     */
    static class SlotTitleSpan extends TextAppearanceSpan {
        public SlotTitleSpan(Context context) {
            super(context, R.style.slot_title_main);
        }
    }

    /**
     * How many characters at the end of the title do not trigger the popup. This allows
     * the cursor to be placed right after the title without the popup appearing.
     */
    private static final int TITLE_TOUCH_SLOP_CHARS = 2;

    public TitleSlotBehavior(SlotView slot) {
        super(slot);
    }

    private SlotTitleSpan getSlotTitleSpan() {
        Editable editable = mSlot.getEditableText();
        SlotTitleSpan[] spans = editable.getSpans(0, mSlot.length(), SlotTitleSpan.class);
        if (spans.length != 0) {
            // Title span found.
            return spans[0];
        }

        // No title span found.
        return null;
    }


    /**
     * A negative selection end means there is no selection, so the popup is placed at the end of
     * the text.
     */
    private Point getTitlePopupPoint() {
        int selectionStart = mSlot.getSelectionStart();
        int selectionEnd = mSlot.getSelectionEnd();

        if (selectionStart < 0 || selectionEnd < 0) {
            // No selection. Just put the popup at the end of the
            // slot text.
            selectionStart = selectionEnd = mSlot.length();
        }

        return ArrowPopup.getTextSelectionPopupPoint(mSlot, selectionStart, selectionEnd);
    }

    /**
     * Down and move on the title are consumed too, but only up acts. With a 5-character title,
     * offsets 0 to 2 are handled while 3 and 4 return false; a title of 2 characters or fewer is
     * never handled.
     */
    @Override
    public boolean onTouch(MotionEvent event, int offset) {

        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP &&
            action != MotionEvent.ACTION_DOWN &&
            action != MotionEvent.ACTION_MOVE) {
            return false;
        }

        if (offset >= 0 && offset < mSlot.getTitle().length() - TITLE_TOUCH_SLOP_CHARS) {

            if (action == MotionEvent.ACTION_UP) {
                mSlot.requestFocus();
                mSlot.setSelection(0, mSlot.length());
                showTitlePopup();
            }

            return true;
        }

        return false;
    }

    public void showTitlePopup() {
        if (getSlotTitleSpan() == null) {
            Log.w(TAG, "No slot title span found.");
            return;
        }

        Point popupPoint = getTitlePopupPoint();

        CorrectionPopup popup = new CorrectionPopup(mSlot.getContext());

        // Delete stays enabled unless the slot is both empty and not deletable.
        if (mSlot.isEmpty() && !mSlot.canDelete()) {
            popup.disableDelete();
        }

        if (mSlot.isInKeyboardMode()) {
            popup.disableKeyboard();
        }

        popup.setListener(new CorrectionPopup.Listener() {

            @Override
            public void onCancel(CorrectionPopup popup) {
            }

            @Override
            public void onDeleteClick(CorrectionPopup popup) {
                mSlot.deleteSlot();
            }

            @Override
            public void onEditClick(CorrectionPopup popup) {
                mSlot.beginEditing();
            }

            @Override
            public void onItemSelected(CorrectionPopup popup, int position) {
            }

            @Override
            public void onMicClick(CorrectionPopup popup) {
                mSlot.endEditing();
                mSlot.getSlotContainer().toggleRecognizing(mSlot);
            }
        });

        // With the list off, the empty onItemSelected above is not reached through the list.
        popup.disableList();
        mSlot.getPopupManager().showPopup(popup, popupPoint);
    }
}
