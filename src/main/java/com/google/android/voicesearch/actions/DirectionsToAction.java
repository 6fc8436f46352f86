/*
 * Map action that asks for directions to the spoken destination, using action type 3 and the Maps
 * component. The intent data is the "daddr=" URL prefix followed by the URL-encoded query. It adds
 * no fields, so AbstractMapsAction handles all parceling.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.voicesearch.R;

public class DirectionsToAction extends AbstractMapsAction {

    private static final String STRING_RESOURCE_PREFIX = "directions_to";

    public static final Parcelable.Creator<DirectionsToAction> CREATOR =
            new Parcelable.Creator<DirectionsToAction>() {
        @Override
        public DirectionsToAction createFromParcel(Parcel source) {
            return new DirectionsToAction(source);
        }

        @Override
        public DirectionsToAction[] newArray(int size) {
            return new DirectionsToAction[size];
        }
    };

    public DirectionsToAction(Context context, String query, boolean showResultDialog) {
        super(context, 3, STRING_RESOURCE_PREFIX,
                MAPS_INTENT_COMPONENT, query, showResultDialog);
    }

    /**
     * Reached only through CREATOR; all state is read by AbstractMapsAction.
     */
    private DirectionsToAction(Parcel in) {
        super(in);
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_directions;
    }

    @Override
    public Uri getIntentData(Context context) {
        // The query "main street" becomes the directions prefix followed by "main+street".
        return Uri.parse(DIRECTIONS_INTENT_DATA_PREFIX + urlEncode(mQuery));
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_directions_disambig;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_directions_qsb;
    }

}
