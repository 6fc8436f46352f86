/*
 * Voice action that places a call to a business. It is built with action type 12 and ACTION_CALL,
 * and keeps the name, an optional address, the raw number and a formatted number computed once in
 * the constructor. The raw number goes into the "tel:" intent data and toString. The formatted
 * number appears in the list subtitle and in the result dialog's business info. The four strings
 * are parceled after the superclass state, in an order the private Parcel constructor mirrors.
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

public class CallBusinessAction extends VoiceAction {

    private static final String STRING_RESOURCE_PREFIX = "call_business";

    private static final String DATA_PREFIX = "tel:";

    private static final int SOUND_ID = R.raw.dialing;

    public static final Parcelable.Creator<CallBusinessAction> CREATOR =
            new Parcelable.Creator<CallBusinessAction>() {
        @Override
        public CallBusinessAction createFromParcel(Parcel source) {
            return new CallBusinessAction(source);
        }

        @Override
        public CallBusinessAction[] newArray(int size) {
            return new CallBusinessAction[size];
        }
    };

    private final String mAddress;
    private final String mFormattedNumber;
    private final String mName;
    private final String mNumber;

    public CallBusinessAction(Context context, String name, String address, String number,
            boolean showResultDialog) {
        super(context, 12, Intent.ACTION_CALL,
                STRING_RESOURCE_PREFIX, true, false, showResultDialog);
        mName = name;
        mAddress = address;
        mNumber = number;
        // The formatted copy is made here only. An instance rebuilt from a Parcel reads the stored
        // formatted string instead of formatting again.
        mFormattedNumber = PhoneNumberUtils.formatNumber(mNumber);
    }

    private CallBusinessAction(Parcel in) {
        super(in);
        mName = in.readString();
        mAddress = in.readString();
        mNumber = in.readString();
        mFormattedNumber = in.readString();
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_dial;
    }

    @Override
    public Uri getIntentData(Context context) {
        // Uses the raw, unformatted digits, so a number "5551234" gives the Uri "tel:5551234".
        return Uri.parse(DATA_PREFIX + mNumber);
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_dial_disambig;
    }

    @Override
    public String getListSubtitleHtml() {
        // With no address the subtitle is just the formatted number. Otherwise it is the address,
        // a newline, then the formatted number.
        if (mAddress == null) {
            return mFormattedNumber;
        }
        return mAddress + "\n" + mFormattedNumber;
    }

    @Override
    public String getListTitleHtml(Context context) {
        return "<b>" + getActionString() + "</b> " + mName;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_dial_qsb;
    }

    @Override
    public int getSoundId() {
        return SOUND_ID;
    }

    @Override
    public void prepareResultDialog(Context context, TimeoutDialog timeoutDialog) {
        timeoutDialog.update(getActionString(), mName, null, getCountdownIcon(), R.string.dial);
        // Passes the address (possibly null) and formatted number to the dialog after the main
        // update call.
        timeoutDialog.setBusinessInfo(mAddress, mFormattedNumber);
    }

    @Override
    public String toString() {
        return mNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mNumber);
        dest.writeString(mFormattedNumber);
    }

}
