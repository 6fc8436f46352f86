/*
 * Slot value for a time of day stored as hour and minute, which is never empty and formats itself
 * with the device's time format. Neither field is range-checked here.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Calendar;

public class TimeValue extends SlotValue implements Parcelable {

    public static final Parcelable.Creator<TimeValue> CREATOR =
            new Parcelable.Creator<TimeValue>() {

        @Override
        public TimeValue createFromParcel(Parcel in) {
            return new TimeValue(in);
        }

        @Override
        public TimeValue[] newArray(int size) {
            return new TimeValue[size];
        }

    };

    private final int mHourOfDay;
    private final int mMinute;

    public TimeValue(int hourOfDay, int minute) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
    }

    public TimeValue(Parcel in) {
        mHourOfDay = in.readInt();
        mMinute = in.readInt();
    }

    /**
     * Clones a {@link TimeValue}.
     */
    public TimeValue(TimeValue other) {
        this(other.mHourOfDay, other.mMinute);
    }

    /**
     * Starts from the current date and time, replaces hour and minute, then formats with the
     * user's 12- or 24-hour preference, so (14, 5) prints as 2:05 PM or 14:05; parts the format
     * leaves out, such as the date, do not show.
     */
    public String asString(Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
        calendar.set(Calendar.MINUTE, mMinute);
        return dateFormat.format(calendar.getTime());
    }

    public int getHourOfDay() {
        return mHourOfDay;
    }

    public int getMinute() {
        return mMinute;
    }

    @Override
    public boolean isEmpty() {
        // Always false: every instance holds an hour and a minute.
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHourOfDay);
        dest.writeInt(mMinute);
    }

}
