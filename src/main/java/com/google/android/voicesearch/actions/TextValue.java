/*
 * Slot value holding one piece of text, which may be null; the value counts as empty when the text
 * is null or only whitespace.
 */
package com.google.android.voicesearch.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class TextValue extends SlotValue implements Parcelable {

    public static final Creator<TextValue> CREATOR = new Creator<TextValue>() {

        @Override
        public TextValue createFromParcel(Parcel in) {
            return new TextValue(in);
        }

        @Override
        public TextValue[] newArray(int size) {
            return new TextValue[size];
        }
    };

    private String mText;

    /**
     * Leaves the text null and offers no setter, so isEmpty reports true and toString returns null
     * for this instance.
     */
    public TextValue() {

    }

    public TextValue(Parcel in) {
        mText = in.readString();
    }

    /**
     * Clones the text value.
     */
    public TextValue(TextValue other) {
        this(other.mText);
    }

    public TextValue(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public boolean isEmpty() {
        String s = getText();
        if (s == null) return true;
        // Trimmed before the length check, so "   " counts as empty while " a " does not.
        if (s.trim().length() == 0) return true;
        return false;
    }

    @Override
    public String toString() {
        return mText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

}
