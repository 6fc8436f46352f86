/*
 * Voice action that dials a spoken number, using action type 10 and ACTION_CALL. It keeps the raw
 * number and a formatted copy made once at construction. The raw number feeds the "tel:" intent
 * data, getQuery and toString. The formatted copy is used for the list title and the result
 * dialog. Both strings are parceled after the superclass state, number first.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.TimeoutDialog;

public class CallNumberAction extends VoiceAction {

    private static final String STRING_RESOURCE_PREFIX = "call_number";

    private static final String DATA_PREFIX = "tel:";

    private static final int SOUND_ID = R.raw.dialing;

    public static final Parcelable.Creator<CallNumberAction> CREATOR =
        new Parcelable.Creator<CallNumberAction>() {
        @Override
        public CallNumberAction createFromParcel(Parcel source) {
            return new CallNumberAction(source);
        }

        @Override
        public CallNumberAction[] newArray(int size) {
            return new CallNumberAction[size];
        }
    };

    private final String mNumber;
    private final String mFormattedNumber;

    public CallNumberAction(Context context, String number, boolean showResultDialog) {
        super(context, 10, Intent.ACTION_CALL,
                STRING_RESOURCE_PREFIX, true, false, showResultDialog);
        mNumber = number;
        // Formatted only here. The Parcel constructor restores the stored formatted string and
        // does not reformat it.
        mFormattedNumber = PhoneNumberUtils.formatNumber(mNumber);
    }

    public CallNumberAction(Parcel in) {
        super(in);
        mNumber = in.readString();
        mFormattedNumber = in.readString();
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_dial;
    }

    @Override
    public Uri getIntentData(Context context) {
        // The raw number is appended unchanged, so "5551234" becomes "tel:5551234".
        return Uri.parse(DATA_PREFIX + mNumber);
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_dial_disambig;
    }

    @Override
    public String getListTitleHtml(Context context) {
        // The title shows the formatted number, while getQuery and the intent use the raw one.
        return "<b>" + getActionString() + "</b> " + mFormattedNumber;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_dial_qsb;
    }

    @Override
    public String getQuery() {
        return mNumber;
    }

    @Override
    public int getSoundId() {
        return SOUND_ID;
    }

    @Override
    public void prepareResultDialog(Context context, TimeoutDialog timeoutDialog) {
        timeoutDialog.update(getActionString(), mFormattedNumber, null, getCountdownIcon(),
                R.string.dial);
    }

    @Override
    public String toString() {
        return mNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as superclass state, number, formatted number: the same order the public Parcel
        // constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeString(mNumber);
        dest.writeString(mFormattedNumber);
    }
}
