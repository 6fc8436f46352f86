/*
 * Describes a voice action that asks a media app to play something matching a spoken query, using
 * the MEDIA_PLAY_FROM_SEARCH intent action. The query is never put in a data URI; it travels as
 * the SearchManager.QUERY extra, and shortcuts get the same extras. When the action can't be
 * handled, the dialog text and market link come from resources, and a first-use message exists
 * only if a market link does. The query is the only state added to the superclass's Parcel data.
 */
package com.google.android.voicesearch.actions;

import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.StringUtils;
import com.google.android.voicesearch.TimeoutDialog;

import java.util.ArrayList;

public class ListenToAction extends VoiceAction {

    private static final String STRING_RESOURCE_PREFIX = "listen_to";

    public static final String ACTION_MEDIA_PLAY_FROM_SEARCH =
        "android.media.action.MEDIA_PLAY_FROM_SEARCH";

    public static final Parcelable.Creator<ListenToAction> CREATOR =
        new Parcelable.Creator<ListenToAction>() {
            public ListenToAction createFromParcel(Parcel source) {
                return new ListenToAction(source);
            }

            public ListenToAction[] newArray(int size) {
                return new ListenToAction[size];
            }
        };

    private String mQuery;

    public ListenToAction(Context context, String query, boolean autoExecute) {
        super(context,
                18,
                ACTION_MEDIA_PLAY_FROM_SEARCH,
                STRING_RESOURCE_PREFIX,
                true,
                false,
                autoExecute);

        mQuery = query;
    }

    public ListenToAction(Parcel source) {
        super(source);

        mQuery = source.readString();
    }

    @Override
    public Uri getIntentData(Context context) {
        // No data URI: receivers find the query in the extras built by getIntentExtras.
        return null;
    }

    @Override
    public Bundle getIntentExtras(Context context, ArrayList<VoiceAction> actions) {
        // A new Bundle is built on every call, so callers may change it without affecting later
        // calls; the actions list is not used.
        Bundle intentExtras = new Bundle();
        intentExtras.putString(SearchManager.QUERY, mQuery);

        return intentExtras;
    }

    @Override
    public Bundle getShortcutExtras(Context context, ArrayList<VoiceAction> actions) {
        return getIntentExtras(context, actions);
    }

    @Override
    public String getUnsupportedActionDialogMarketUrl(Context context) {
        return StringUtils.getStringResourceOrGservicesOverride(context,
                 R.string.unsupported_action_market_url_listen_to);
    }

    @Override
    public String getUnsupportedActionDialogMessage(Context context) {
        return context.getString(R.string.unsupported_action_dialog_message_listen_to);
    }

    @Override
    public String getFirstTimeUseDialogMessage(Context context) {
        // TextUtils.isEmpty treats null and "" alike, so with no market URL to point the user to,
        // no first-use message is returned.
        if (TextUtils.isEmpty(getUnsupportedActionDialogMarketUrl(context))) {
            return null;
        } else {
            return context.getString(R.string.first_time_use_dialog_message_listen_to);
        }
    }

    @Override
    public String getListTitleHtml(Context context) {
        return "<b>" + getActionString() + "</b>" + " " + mQuery;
    }

    @Override
    public void prepareResultDialog(Context context, TimeoutDialog timeoutDialog) {
        // Null third argument: unlike GoToAction, there is no secondary line to show beneath the
        // query.
        timeoutDialog.update(getActionString(), mQuery, null, getCountdownIcon(), R.string.go);
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_listen_disambig;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_listen_qsb;
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_listen;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mQuery);
    }
}
