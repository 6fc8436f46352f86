/*
 * Base for parcelable slot values, each of which must report whether it is empty.
 */
package com.google.android.voicesearch.actions;

import android.os.Parcelable;

public abstract class SlotValue implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract boolean isEmpty();

}
