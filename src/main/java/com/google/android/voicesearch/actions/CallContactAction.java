/*
 * Voice action that calls a contact's phone number, using action type 1 and ACTION_CALL. The
 * constructor turns the numeric phone type into a localized label through
 * Phone.getTypeLabelResource. Title, dialog and toString then combine name and label, for example
 * "Ann - Mobile". An optional photo Uri replaces the default QSB icon when present. Parceling
 * writes name, label and number, then the photo Uri as a string, where an empty string stands for
 * no photo.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.TimeoutDialog;

public class CallContactAction extends VoiceAction {

    private static final String STRING_RESOURCE_PREFIX = "call_contact";

    private static final String DATA_PREFIX = "tel";

    private static final int SOUND_ID = R.raw.dialing;

    public static final Parcelable.Creator<CallContactAction> CREATOR =
            new Parcelable.Creator<CallContactAction>() {

        @Override
        public CallContactAction createFromParcel(Parcel source) {
            return new CallContactAction(source);
        }

        @Override
        public CallContactAction[] newArray(int size) {
            return new CallContactAction[size];
        }
    };

    private final String mName;
    private final String mNumberTypeLabel;
    private final String mNumber;
    private final Uri mPhotoUri;

    public CallContactAction(Context context, String name, int numberType, String number,
            Uri photoUri, boolean showResultDialog) {
        super(context, 1, Intent.ACTION_CALL,
                STRING_RESOURCE_PREFIX, true, false, showResultDialog);
        mName = name;
        // The label is resolved now, with this context's resources, and stored as text. A parceled
        // copy therefore keeps exactly this wording.
        mNumberTypeLabel = context.getString(Phone.getTypeLabelResource(numberType));
        mNumber = number;
        mPhotoUri = photoUri;
    }

    private CallContactAction(Parcel in) {
        super(in);
        mName = in.readString();
        mNumberTypeLabel = in.readString();
        mNumber = in.readString();
        // An empty or null string means no photo, matching the "" that writeToParcel writes for a
        // null Uri.
        String uriString = in.readString();
        if (TextUtils.isEmpty(uriString)) {
            mPhotoUri = null;
        } else {
            mPhotoUri = Uri.parse(uriString);
        }
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_dial;
    }

    @Override
    public Uri getIntentData(Context context) {
        // fromParts treats the number as the encoded scheme-specific part, so characters such as
        // '#' stay part of the number instead of starting a fragment.
        return Uri.fromParts(DATA_PREFIX, mNumber, null);
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_dial_disambig;
    }

    @Override
    public String getListSubtitleHtml() {
        return mNumber;
    }

    @Override
    public String getListTitleHtml(Context context) {
        return "<b>" + getActionString() + "</b> " + mName + " - " + mNumberTypeLabel;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_dial_qsb;
    }

    @Override
    public Uri getQsbIconUri(Context context) {
        // Prefers the contact's photo; without one, the superclass supplies the QSB icon Uri.
        if (mPhotoUri != null) {
            return mPhotoUri;
        }
        return super.getQsbIconUri(context);
    }

    @Override
    public int getSoundId() {
        return SOUND_ID;
    }

    @Override
    public void prepareResultDialog(Context context, TimeoutDialog timeoutDialog) {
        // The dialog shows "name - label" as its main text and the raw number as the third
        // argument.
        timeoutDialog.update(getActionString(), mName + " - " + mNumberTypeLabel, mNumber,
                getCountdownIcon(), R.string.dial);
    }

    @Override
    public String toString() {
        return mName + " - " + mNumberTypeLabel + ": " + mNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mNumberTypeLabel);
        dest.writeString(mNumber);
        // A null photo Uri is written as "" so the Parcel constructor can restore it as null.
        String uriString = "";
        if (mPhotoUri != null) {
            uriString = mPhotoUri.toString();
        }
        dest.writeString(uriString);
    }

}
