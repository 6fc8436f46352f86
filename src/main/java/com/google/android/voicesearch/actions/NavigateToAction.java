/*
 * Describes a voice action that starts navigation to a spoken destination by targeting a specific
 * navigation activity through the shared maps base. The data URI reuses the directions prefix and
 * adds a navigation flag. A setting read through the gservices helper can turn the action off
 * whatever the device supports.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.VoiceSearchApplication;

public class NavigateToAction extends AbstractMapsAction {

    private static final String STRING_RESOURCE_PREFIX = "navigate_to";

    private static final String NAVIGATION_INTENT_COMPONENT =
        "com.google.android.apps.maps/com.google.android.maps.driveabout.app.NavigationActivity";

    private static final String NAVIGATE_INTENT_DATA_SUFFIX = "&nav=1";

    public static final Parcelable.Creator<NavigateToAction> CREATOR =
        new Parcelable.Creator<NavigateToAction>() {
            public NavigateToAction createFromParcel(Parcel source) {
                return new NavigateToAction(source);
            }

            public NavigateToAction[] newArray(int size) {
                return new NavigateToAction[size];
            }
        };

    public NavigateToAction(Context context, String query, boolean autoExecute) {
        super(context,
                2,
                STRING_RESOURCE_PREFIX,
                NAVIGATION_INTENT_COMPONENT,
                query,
                autoExecute);
    }

    private NavigateToAction(Parcel source) {
        super(source);
    }

    @Override
    public Uri getIntentData(Context context) {
        // The suffix is appended after encoding, so its "&" and "=" stay literal while the query's
        // own reserved characters are escaped.
        return Uri.parse(DIRECTIONS_INTENT_DATA_PREFIX + urlEncode(mQuery) + NAVIGATE_INTENT_DATA_SUFFIX);
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_navigate_disambig;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_navigate_qsb;
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_navigate;
    }

    @Override
    public boolean isSupportedOnDevice(Context context) {
        // Any value other than exactly 1 turns the action off before the superclass check runs.
        if (VoiceSearchApplication.getContainer(context).getGservicesHelper()
                .getNavigationEnabled() != 1) {
            return false;
        }

        return super.isSupportedOnDevice(context);
    }

}
