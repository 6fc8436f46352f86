package com.google.android.voicesearch.actions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Recognised text plus alternative phrases. getText returns the first phrase, so the array must
 * not be empty.
 */
public class CorrectionTextValue extends TextValue implements Parcelable {

    private String[] mPhrases;

    public CorrectionTextValue(CorrectionTextValue value) {
        // Shares the phrase array with value instead of copying it.
        this(value.mPhrases);
    }

    public CorrectionTextValue(Parcel in) {
        super(in);
        // The length is written first, so this array can be sized before readStringArray fills it.
        mPhrases = new String[in.readInt()];
        in.readStringArray(mPhrases);

    }

    public CorrectionTextValue(String phrase) {
        mPhrases = new String[1];
        mPhrases[0] = phrase;
    }

    public CorrectionTextValue(String[] phrases) {
        mPhrases = phrases;
    }

    /**
     * Text before the selection must occur in a phrase; the fragment after it runs up to the first
     * word that follows the selection. Example: with "call bob smith now", "bob smith" selected,
     * and phrases "call bob smith now" and "call rob smith now", the result is ["rob smith"].
     */
    public List<String> getAlternates(CharSequence text, int selStart, int selEnd,
            boolean startOfSentence) {
        final String before = text.subSequence(0, selStart).toString().toLowerCase();
        final String after = text.subSequence(selEnd, text.length()).toString().toLowerCase();

        // Try to match the selection to the original text
        // 1. All text before the selection must match, no immediate variations allowed
        // 2. For substring, use same rules to match beginning
        // 3. For the end of the substring, assume it will match the closest word after the
        // selection ends (and that word might be the beginning of another word)

        int secondWord = after.indexOf(" ", 1); // start at 1 to avoid getting space before
        String afterWord = secondWord >= 0 ? after.substring(0, secondWord) : after;
        List<String> result = new ArrayList<String>();

        for (String phrase : mPhrases) {
            String lowerPhrase = phrase.toLowerCase();
            int start = lowerPhrase.indexOf(before);
            if (start >= 0) {
                start = start + before.length();
                int end;
                if (afterWord.trim().length() == 0) {
                    end = lowerPhrase.length();
                } else {
                    // Searching from start + 1 keeps every alternate at least one character long.
                    end = lowerPhrase.indexOf(afterWord, start + 1);
                }
                if (end >= 0) {
                    String alternate = phrase.substring(start, end);
                    if (startOfSentence && alternate.length() > 0) {
                        alternate = alternate.substring(0, 1).toUpperCase() + alternate.substring(1);
                    }
                    if (!result.contains(alternate)) {
                        result.add(alternate);
                    }
                }
            }
        }

        // Drops the selected text itself, compared case-sensitively against the fragments as
        // built.
        result.remove(text.subSequence(selStart, selEnd).toString());
        return result;
    }

    @Override
    public String getText() {
        return mPhrases[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mPhrases.length);
        dest.writeStringArray(mPhrases);
    }

    public static final Parcelable.Creator<CorrectionTextValue> CREATOR =
            new Parcelable.Creator<CorrectionTextValue>() {
        @Override
        public CorrectionTextValue createFromParcel(Parcel source) {
            return new CorrectionTextValue(source);
        }

        @Override
        public CorrectionTextValue[] newArray(int size) {
            return new CorrectionTextValue[size];
        }
    };

}
