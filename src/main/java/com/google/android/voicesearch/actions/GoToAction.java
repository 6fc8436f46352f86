/*
 * Describes a voice action that opens a URL with an ACTION_VIEW intent and holds three strings: a
 * name, a display URL and the target URL. The name and display URL fill the list title, subtitle
 * and countdown dialog, while only the target URL becomes the intent's data. All three strings
 * travel through a Parcel in a fixed order after the superclass state.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.TimeoutDialog;

public class GoToAction extends VoiceAction {
    private static final String STRING_RESOURCE_PREFIX = "go_to";

    /**
     * Rebuilds instances by delegating to the Parcel constructor, so the read order there must
     * match writeToParcel.
     */
    public static final Parcelable.Creator<GoToAction> CREATOR = new Parcelable.Creator<GoToAction>() {
        public GoToAction createFromParcel(Parcel source) {
            return new GoToAction(source);
        }

        public GoToAction[] newArray(int size) {
            return new GoToAction[size];
        }
    };

    private final String mName;
    private final String mDisplayUrl;
    private final String mUrl;

    public GoToAction(Context context, String name, String displayUrl, String url,
            boolean autoExecute) {
        super(context, 17, Intent.ACTION_VIEW,
                STRING_RESOURCE_PREFIX, true, false, autoExecute);

        mName = name;
        mDisplayUrl = displayUrl;
        mUrl = url;
    }

    /**
     * Reads superclass state first, then the three strings in exactly the order writeToParcel
     * wrote them; swapping any two would silently mix up the name and the URLs.
     */
    public GoToAction(Parcel source) {
        super(source);

        mName = source.readString();
        mDisplayUrl = source.readString();
        mUrl = source.readString();
    }

    @Override
    public String getListTitleHtml(Context context) {
        return "<b>" + getActionString() + "</b>" + " " + mName;
    }

    @Override
    public String getListSubtitleHtml() {
        return mDisplayUrl;
    }

    @Override
    public Uri getIntentData(Context context) {
        // Only the target URL becomes intent data; mDisplayUrl is shown to the user but never
        // parsed.
        return Uri.parse(mUrl);
    }

    @Override
    public void prepareResultDialog(Context context, TimeoutDialog timeoutDialog) {
        timeoutDialog.update(getActionString(), mName, mDisplayUrl, getCountdownIcon(),
                R.string.go);
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_website_disambig;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_website_qsb;
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_website;
    }

    @Override
    public boolean shouldPersistDisambig() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mDisplayUrl);
        dest.writeString(mUrl);
    }
}
