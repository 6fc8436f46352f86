/*
 * The location operations voice search uses: reading the position as an object or as a string for
 * searches, checking the user's choice, and starting or stopping updates.
 */
package com.google.android.voicesearch;

import android.location.Location;

/**
 * Gives the device's location to searches, when the user allows it.
 */
public interface LocationHelper {

    /**
     * The location as "latitude;longitude", followed by " epu=accuracy" when the accuracy is
     * known, or null when none is available or allowed.
     */
    String getGeoPosition();

    /**
     * The last known location, or null when none is available or allowed.
     */
    Location getLocation();

    /**
     * False while the user has not yet decided whether location may be sent.
     */
    boolean isLocationInitialized();

    /**
     * Whether the location is to be sent with searches.
     */
    boolean shouldSendLocation();

    /**
     * Keeps a location subscription active so that the last known location stays current.
     */
    void startLocationService();

    /**
     * Ends the subscription that startLocationService keeps active.
     */
    void stopLocationService();
}
