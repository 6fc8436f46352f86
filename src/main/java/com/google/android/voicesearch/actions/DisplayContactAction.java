/*
 * Voice action that opens a contact's entry, using action type 11 and ACTION_VIEW. The stored
 * contact Uri is the intent data itself. The list title and query are the contact name, the list
 * subtitle is null, and a photo Uri, when present, replaces the QSB icon.
 * shouldWatchForQuickReturns returns true. Parceling writes the two Uris as Parcelables and then
 * the name.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.TimeoutDialog;

public class DisplayContactAction extends VoiceAction {

    private static final String STRING_RESOURCE_PREFIX = "display_contact";

    public static final Parcelable.Creator<DisplayContactAction> CREATOR =
            new Parcelable.Creator<DisplayContactAction>() {
        @Override
        public DisplayContactAction createFromParcel(Parcel source) {
            return new DisplayContactAction(source);
        }

        @Override
        public DisplayContactAction[] newArray(int size) {
            return new DisplayContactAction[size];
        }
    };

    private final Uri mContactUri;
    private final String mName;
    private final Uri mPhotoUri;

    public DisplayContactAction(Context context, Uri contactUri, Uri photoUri, String name,
            boolean showResultDialog) {
        super(context, 11, Intent.ACTION_VIEW,
                STRING_RESOURCE_PREFIX, false, false, showResultDialog);
        mContactUri = contactUri;
        mPhotoUri = photoUri;
        mName = name;
    }

    private DisplayContactAction(Parcel in) {
        super(in);
        // A null loader makes readParcelable use the default class loader, which can load the
        // framework Uri class. A photo Uri written as null comes back as null.
        mContactUri = in.readParcelable(null);
        mPhotoUri = in.readParcelable(null);
        mName = in.readString();
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_contact;
    }

    @Override
    public Uri getIntentData(Context context) {
        return mContactUri;
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_contact_disambig;
    }

    @Override
    public Spanned getListSubtitle() {
        // Returning null means the list entry has no subtitle line, only the name from
        // getListTitleHtml.
        return null;
    }

    @Override
    public String getListTitleHtml(Context context) {
        return mName;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_contact_qsb;
    }

    @Override
    public Uri getQsbIconUri(Context context) {
        // Uses the contact's photo when there is one; otherwise the superclass supplies the QSB
        // icon Uri.
        if (mPhotoUri != null) {
            return mPhotoUri;
        }
        return super.getQsbIconUri(context);
    }

    @Override
    public String getQuery() {
        return mName;
    }

    @Override
    public void prepareResultDialog(Context context, TimeoutDialog timeoutDialog) {
        // The dialog shows the contact name under the action string, with no secondary text, and
        // uses the "go" button label.
        timeoutDialog.update(getActionString(), mName, null, getCountdownIcon(), R.string.go);
    }

    @Override
    public boolean shouldWatchForQuickReturns() {
        return true;
    }

    @Override
    public String toString() {
        return mContactUri.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: contact URI, photo URI, then name.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mContactUri, 0);
        dest.writeParcelable(mPhotoUri, 0);
        dest.writeString(mName);
    }

}
