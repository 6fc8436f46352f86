/*
 * Describes a voice action that shows a map for a spoken query, built on the shared maps action
 * base with the maps component. Apart from its icons, its only own behaviour is turning the query
 * into the intent's data URI.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.voicesearch.R;

public class MapOfAction extends AbstractMapsAction {

    private static final String STRING_RESOURCE_PREFIX = "map_of";

    public static final Parcelable.Creator<MapOfAction> CREATOR =
        new Parcelable.Creator<MapOfAction>() {
            public MapOfAction createFromParcel(Parcel source) {
                return new MapOfAction(source);
            }

            public MapOfAction[] newArray(int size) {
                return new MapOfAction[size];
            }
        };

    public MapOfAction(Context context, String query, boolean autoExecute) {
        super(context,
                4,
                STRING_RESOURCE_PREFIX,
                MAPS_INTENT_COMPONENT,
                query,
                autoExecute);
    }

    /**
     * Reached only through CREATOR; this class has no fields of its own, so the superclass reads
     * everything.
     */
    private MapOfAction(Parcel source) {
        super(source);
    }

    @Override
    public Uri getIntentData(Context context) {
        // The query is URL-encoded before it is appended to the prefix, so spaces and reserved
        // characters can't break the URI.
        return Uri.parse(MAPS_INTENT_DATA_PREFIX + urlEncode(mQuery));
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_map_disambig;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_map_qsb;
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_map;
    }
}
