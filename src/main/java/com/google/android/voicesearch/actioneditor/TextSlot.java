/*
 * Edits a slot whose text is a title followed by a free-text value, and marks recognized phrases
 * so their words can be corrected. Each inputted CorrectionTextValue becomes a span over the text
 * it inserted. refreshHighlights then scans each such span word by word and puts a HighlightSpan
 * on every word that has alternates. Highlights are rebuilt after input, on leaving keyboard mode
 * and on value changes in correction mode, and are cleared when soft-keyboard editing begins.
 * Sentence-start checks drive both the capitalization of inserted text and the alternates
 * requested.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.actions.CorrectionTextValue;
import com.google.android.voicesearch.actions.SlotSpec;
import com.google.android.voicesearch.actions.SlotValue;
import com.google.android.voicesearch.actions.TextValue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSlot extends SlotView {
    private static final String TAG = "TextSlot";

    /**
     * Group 2 is each run of non-whitespace that starts the string or follows whitespace; for " ab
     * c" it matches "ab" at 1..3 and "c" at 4..5.
     */
    private static final Pattern TOKENIZE_PATTERN = Pattern.compile("(^|\\s+)(\\S+)");

    private CorrectionSlotBehavior mSelectionBehavior;

    /**
     * Matcher offsets are relative to the phrase, so they are shifted by phraseStart for both the
     * sentence check and the span; a phrase at 10 with a word at 4..7 gets a highlight over
     * 14..17.
     */
    private void addHighlightsForSpan(CorrectionTextValue value) {
        Editable editable = getEditableText();
        int phraseStart = editable.getSpanStart(value);
        int phraseEnd = editable.getSpanEnd(value);

        String phraseText = editable.subSequence(phraseStart, phraseEnd).toString();
        Matcher matcher = TOKENIZE_PATTERN.matcher(phraseText);
        while (matcher.find()) {
            final int WORD_GROUP = 2;

            String word = matcher.group(WORD_GROUP);
            int wordStart = matcher.start(WORD_GROUP);
            int wordEnd = matcher.end(WORD_GROUP);

            List<?> alternates =
                    value.getAlternates(phraseText, wordStart, wordEnd,
                            isIndexAtStartOfSentence(phraseStart + wordStart));
            if (alternates.size() > 0) {
                editable.setSpan(new HighlightSpan(getContext()),
                        wordStart + phraseStart, wordEnd + phraseStart,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public TextSlot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates with attachToRoot false, so the returned view is not yet in parent and the caller
     * adds it; init then runs with the given expand flag.
     */
    public static TextSlot createTextSlot(Context context, ViewGroup parent, PopupManager manager,
            KeyboardStateTracker keyboardTracker, SlotContainer slotContainer, SlotSpec slotSpec,
            SlotValue initialValue, boolean expand) {
        LayoutInflater li =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextSlot textSlot = (TextSlot) li.inflate(R.layout.text_slot, parent, false);
        textSlot.init(manager, keyboardTracker, slotContainer, slotSpec, initialValue, expand);

        return textSlot;
    }

    private CorrectionTextValue[] getPhraseSpans() {
        Editable text = getEditableText();
        return text.getSpans(0, length(), CorrectionTextValue.class);
    }

    /**
     * Clearing first keeps repeated refreshes from stacking duplicate highlights on the same word.
     */
    private void refreshHighlights() {
        removeAllHighlights();

        CorrectionTextValue[] spans = getPhraseSpans();
        for (CorrectionTextValue span : spans) {
            addHighlightsForSpan(span);
        }
    }

    private void removeAllHighlights() {
        Editable editable = getEditableText();
        HighlightSpan[] spans = editable.getSpans(0, length(), HighlightSpan.class);
        for (HighlightSpan span : spans) {
            editable.removeSpan(span);
        }
    }

    /**
     * Uppercases only the first character with the default locale, so "hello world" becomes "Hello
     * world"; an empty string is returned as is.
     */
    public String capitalizeString(String string) {
        if (string.length() < 1) {
            return string;
        }
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Removes the range and then, if a space now sits on each side of the cut, drops one of them:
     * deleting 2..3 from "a b c" leaves "a  c", which becomes "a c".
     */
    public void deleteBetween(int inputStart, int inputEnd) {
        Editable text = getEditableText();

        text.replace(inputStart, inputEnd, "");

        // Collapse two spaces left adjacent by the deletion into a single one.
        if (inputStart < length()) {
            // The length check keeps charAt(inputStart) in range when the deletion reached the end
            // of the text.
            boolean spaceAfter = text.charAt(inputStart) == ' ';
            boolean spaceBefore = text.charAt(inputStart - 1) == ' ';
            if (spaceAfter && spaceBefore) {
                text.replace(inputStart, inputStart + 1, "");
            }
        }
    }


    /**
     * A visible hard keyboard keeps correction mode on, so highlights are removed only for
     * soft-keyboard editing.
     */
    @Override
    protected void enterKeyboardMode() {
        super.enterKeyboardMode();
        if (!isInCorrectionMode()) {
            removeAllHighlights();
        }
    }

    @Override
    protected void exitKeyboardMode() {
        super.exitKeyboardMode();
        refreshHighlights();
    }

    /**
     * Returns a plain TextValue of the current text, so phrase spans and their alternates are not
     * carried in it.
     */
    @Override
    public TextValue getSlotValue() {
        return new TextValue(getStringValue());
    }

    public void init(PopupManager manager, KeyboardStateTracker keyboardTracker,
            SlotContainer slotContainer, SlotSpec slotSpec, SlotValue initialValue, boolean expand) {
        init(manager, keyboardTracker, slotContainer, slotSpec, initialValue);

        if (expand) {
            // Copies the inflated params so only the weight changes; this relies on inflate having
            // set params from the parent. text_slot gives every text slot weight 1; expand comes
            // only with one-line compose slots (VoiceActionEditor), whose weight 0 leaves the extra
            // space to the compose slot.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getLayoutParams());
            params.weight = 0;
            setLayoutParams(params);
        }

        mSelectionBehavior = new CorrectionSlotBehavior(this);
        addSlotBehavior(mSelectionBehavior);
    }

    /**
     * Accepts only CorrectionTextValue and returns false for null or any other type. inputString
     * gets a two-element array whose entries are then read as the start and end of the inserted
     * text, and the value itself is spanned over that range so later refreshes find it.
     */
    @Override
    public boolean inputSlotValue(SlotValue value) {
        if (value == null) {
            Log.w(TAG, "Tried to input null value");
            return false;
        }

        if (!(value instanceof CorrectionTextValue)) {
            Log.w(TAG, "Inputed SlotValue of unexpected type: " + value.getClass());
            return false;
        }

        CorrectionTextValue correctionValue = (CorrectionTextValue) value;

        String insertText = correctionValue.getText();

        if (isSelectionAtStartOfSentence()) {
            insertText = capitalizeString(insertText);
        }

        int[] touchedRange = new int[2];
        inputString(insertText, touchedRange);
        Editable text = getEditableText();
        text.setSpan(correctionValue, touchedRange[0], touchedRange[1],
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        refreshHighlights();

        return true;
    }

    /**
     * False only while editing with the soft keyboard; outside keyboard mode, or in it with a hard
     * keyboard visible, counts as correction mode.
     */
    public boolean isInCorrectionMode() {
        if (isInKeyboardMode() && !isHardKeyboardVisible()) {
            return false;
        }
        return true;
    }

    /**
     * Indices inside the title never start a sentence; others are shifted by the title length into
     * the value text for TextUtils.getCapsMode, so with a 4-character title index 4 is checked as
     * offset 0.
     */
    public boolean isIndexAtStartOfSentence(int index) {

        if (index < getTitle().length()) {
            return false;
        }

        else if (TextUtils.getCapsMode(getStringValue(), index - getTitle().length(),
                TextUtils.CAP_MODE_SENTENCES) != 0) {
            return true;
        }

        return false;
    }

    public boolean isSelectionAtStartOfSentence() {
        return isIndexAtStartOfSentence(getSelectionStart());
    }

    /**
     * With no selection, the words at the cursor are selected first so the correction has a range;
     * nothing happens while the behavior is disabled.
     */
    public void onClick(View view) {
        if (mSelectionBehavior.isEnabled()) {
            if (!hasSelection()) {
                mSelectionBehavior.selectWordsAtCursor();
            }
            mSelectionBehavior.startCorrection();
        }
    }

    @Override
    protected void onValueChanged() {
        if (isInCorrectionMode()) {
            refreshHighlights();
        }
        getPopupManager().dismissCurrentPopup();
    }

    /**
     * Clears everything after the title, then reinserts through inputSlotValue; a null value
     * leaves only the title, and a value of another type is logged there and leaves the text
     * cleared.
     */
    @Override
    public void setSlotValue(SlotValue value) {
        getEditableText().replace(getTitle().length(), length(), "");
        if (value != null) {
            inputSlotValue(value);
        }
    }
}
