/*
 * Reports to the application's logger how the user first changed one slot's text: by deletion, by
 * voice or by typing, each tagged with the voice action and slot field. Whichever of logDelete,
 * logVoiceInput or an unsuspended onTextChanged runs first while enabled logs once and disables
 * the tracker, so later calls return early. logSuggestionSelection logs whenever the tracker is
 * enabled and leaves it enabled.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.actions.VoiceAction;
import com.google.android.voicesearch.logging.VoiceSearchLogger;

/**
 * Tracks entered text.
 */
public class RecognizedTextTracker implements TextWatcher {

    /**
     * Only onTextChanged checks this, so edits made while suspended are neither logged nor disable
     * the tracker.
     */
    private boolean mSuspend;
    private boolean mDisable;

    private final VoiceSearchLogger mLogger;
    private final SlotView mSlotView;
    private final VoiceAction mVoiceAction;
    private final String mLogIdentifier;

    /**
     * Starts disabled, so every log method returns before touching the null logger, slot view or
     * action.
     */
    public RecognizedTextTracker() {
        mSlotView = null;
        mVoiceAction = null;
        mLogIdentifier = null;
        mDisable = true;
        mLogger = null;
    }

    public RecognizedTextTracker(Context context, VoiceAction action, String slotField,
            SlotView view) {
        mSlotView = view;
        mVoiceAction = action;
        mLogIdentifier = slotField;

        mDisable = false;

        mLogger = VoiceSearchApplication.getContainer(context).getVoiceSearchLogger();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void disable() {
        mDisable = true;
    }

    public void logDelete() {
        if (mDisable) {
            return;
        }
        disable();
        mLogger.textModifiedByDeletion(mVoiceAction, mLogIdentifier);
    }

    public void logSuggestionSelection() {
        if (mDisable) {
            return;
        }
        mLogger.textModifiedBySuggestions(mVoiceAction, mLogIdentifier, mSlotView.getEditableText()
                .toString());
    }

    public void logVoiceInput() {
        if (mDisable) {
            return;
        }
        disable();
        mLogger.textModifiedByVoice(mVoiceAction, mLogIdentifier);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mSuspend || mDisable) {
            return;
        }
        disable();
        // Fewer characters inserted than removed counts as deletion: erasing one character gives
        // before 1, count 0, and replacing "ab" with "x" gives before 2, count 1. Equal counts are
        // treated as typing, and the inserted range start to start + count is logged.
        if (count < before) {
            mLogger.textModifiedByDeletion(mVoiceAction, mLogIdentifier);
        } else {
            CharSequence inserted = s.subSequence(start, start + count);
            mLogger.textModifiedByTyping(mVoiceAction, mLogIdentifier, inserted.toString());
        }
    }

    public void setSuspend(boolean suspend) {
        mSuspend = suspend;
    }
}
