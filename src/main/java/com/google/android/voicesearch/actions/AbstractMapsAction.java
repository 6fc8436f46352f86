/*
 * Base class for actions that open a map view. It stores the spoken query and a "package/class"
 * component string, and passes ACTION_VIEW and fixed flags to VoiceAction. It supplies the list
 * title, result dialog and unsupported-action texts shared by map actions. Subclasses only choose
 * the action type and icons, and build their intent data from mQuery, typically a URL prefix plus
 * urlEncode(mQuery). Parceling writes superclass state first, then the query, then the component
 * string, and the Parcel constructor reads them back in that same order.
 */
package com.google.android.voicesearch.actions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.StringUtils;
import com.google.android.voicesearch.TimeoutDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class AbstractMapsAction extends VoiceAction {

    // Google Maps
    public static final String MAPS_INTENT_COMPONENT =
            "com.google.android.apps.maps/com.google.android.maps.MapsActivity";

    public static final String MAPS_INTENT_DATA_PREFIX = "http://maps.google.com/?q=";

    public static final String DIRECTIONS_INTENT_DATA_PREFIX = "http://maps.google.com/?daddr=";

    protected final String mQuery;

    private final String mIntentComponent;

    /**
     * The component is kept as a flattened string so it can be parceled with writeString and
     * turned into a ComponentName only when getIntentComponent is called.
     */
    protected AbstractMapsAction(Context context, int actionType, String stringResourceName,
            String mapsIntentComponent, String query, boolean showResultDialog) {
        super(context, actionType, Intent.ACTION_VIEW, stringResourceName,
                true, false, showResultDialog);
        mQuery = query;
        mIntentComponent = mapsIntentComponent;
    }

    /**
     * Reads must follow writeToParcel exactly: superclass state, then query, then component.
     * Reordering either side would put the component string into mQuery.
     */
    AbstractMapsAction(Parcel in) {
        super(in);
        mQuery = in.readString();
        mIntentComponent = in.readString();
    }

    /**
     * Form-encodes text for a URL query, so "pizza near me" becomes "pizza+near+me". UTF-8 is a
     * required charset on Java platforms, so the empty-string fallback exists only to satisfy the
     * checked exception.
     */
    protected static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public ComponentName getIntentComponent() {
        // Splits the string at its slash, so MAPS_INTENT_COMPONENT yields package
        // com.google.android.apps.maps and class com.google.android.maps.MapsActivity.
        // unflattenFromString returns null for a string with no slash.
        return ComponentName.unflattenFromString(mIntentComponent);
    }

    @Override
    public String getListTitleHtml(Context context) {
        // The action string is bolded and the query follows it as plain text, giving a title like
        // "<b>Action</b> query".
        return "<b>" + getActionString() + "</b> " + mQuery;
    }

    @Override
    public String getQuery() {
        return mQuery;
    }

    @Override
    public String getUnsupportedActionDialogMarketUrl(Context context) {
        return StringUtils.getStringResourceOrGservicesOverride(context,
                R.string.unsupported_action_market_url_maps_actions);
    }

    @Override
    public String getUnsupportedActionDialogMessage(Context context) {
        return context.getString(R.string.unsupported_action_dialog_message_maps_actions);
    }

    @Override
    public void prepareResultDialog(Context context, TimeoutDialog timeoutDialog) {
        timeoutDialog.update(getActionString(), mQuery, null, getCountdownIcon(), R.string.go);
    }

    @Override
    public String toString() {
        return mQuery;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mQuery);
        dest.writeString(mIntentComponent);
    }

}
