/*
 * Immutable parcelable record of a contact: name, address, type label and numeric type.
 * toAddressString renders "Name <address>", falling back to whichever part is not blank. Parceling
 * writes the three strings and then the int, in field order, and the private constructor reads
 * them back the same way.
 */
package com.google.android.voicesearch.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class Contact implements Parcelable {
    private final String mName, mAddress, mTypeString;
    private final int mType;

    public Contact(String name, String address, String typeString, int type) {
        mName = name;
        mAddress = address;
        mTypeString = typeString;
        mType = type;
    }

    private Contact(Parcel in) {
        mName = in.readString();
        mAddress = in.readString();
        mTypeString = in.readString();
        mType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public String getTypeString() {
        return mTypeString;
    }

    /**
     * An address that is only whitespace counts as absent.
     */
    public boolean hasAddress() {
        return mAddress != null && (mAddress.trim().length() > 0);
    }

    /**
     * Name "Ann" with address "a1" gives "Ann <a1>". A blank name gives "a1" and a blank address
     * gives "Ann". When both are null, the name check fires first and String.format renders the
     * null address as "null".
     */
    public String toAddressString() {
        if (mName == null || mName.trim().length() == 0) {
            return String.format("%s", mAddress);
        }
        if (mAddress == null || mAddress.trim().length() == 0) {
            return String.format("%s", mName);
        }
        return String.format("%s <%s>", mName, mAddress);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mTypeString);
        dest.writeInt(mType);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

}
