/*
 * Immutable description of one slot: an identifier, a title, a type from the TYPE_ constants, an
 * index, a default flag and a maximum length. It is created through one of three constructors or
 * rebuilt from a Parcel, and its getters only return the stored values.
 */
package com.google.android.voicesearch.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class SlotSpec implements Parcelable {
    public static final int TYPE_CONTACT_EMAIL = 0;
    public static final int TYPE_CONTACT_PHONE = 1;
    public static final int TYPE_ONE_LINE_COMPOSE = 2;
    public static final int TYPE_COMPOSE = 3;
    public static final int TYPE_TIME = 4;

    public static final Parcelable.Creator<SlotSpec> CREATOR = new Parcelable.Creator<SlotSpec>() {
        @Override
        public SlotSpec createFromParcel(Parcel in) {
            return new SlotSpec(in);
        }

        @Override
        public SlotSpec[] newArray(int size) {
            return new SlotSpec[size];
        }
    };

    private final String mIdentifier;
    private final String mTitle;
    private final int mType;
    private final int mIndex;
    private final boolean mIsDefault;
    private final int mMaxLength;

    /**
     * Reads fields in exactly the order writeToParcel writes them; the default flag travels as an
     * int, where any nonzero value means true.
     */
    public SlotSpec(Parcel in) {
        mIdentifier = in.readString();
        mTitle = in.readString();
        mType = in.readInt();
        mIndex = in.readInt();
        mIsDefault = in.readInt() != 0;
        mMaxLength = in.readInt();
    }

    public SlotSpec(String identifier, String title, int type, int index) {
        // The shorter constructors delegate with isDefault false where it is not given and
        // maxLength -1, so getMaxLength returns -1 for specs built without a length.
        this(identifier, title, type, index, false, -1);
    }

    public SlotSpec(String identifier, String title, int type, int index, boolean isDefault) {
        this(identifier, title, type, index, isDefault, -1);
    }

    public SlotSpec(String identifier, String title, int type, int index, boolean isDefault,
            int maxLength) {
        mIdentifier = identifier;
        mTitle = title;
        mType = type;
        mIndex = index;
        mIsDefault = isDefault;
        mMaxLength = maxLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mIdentifier);
        out.writeString(mTitle);
        out.writeInt(mType);
        out.writeInt(mIndex);
        // Written as 1 or 0 so the Parcel constructor's nonzero test restores the same value.
        out.writeInt(mIsDefault ? 1 : 0);
        out.writeInt(mMaxLength);
    }
}
