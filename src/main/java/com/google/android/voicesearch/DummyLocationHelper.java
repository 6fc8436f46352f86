/*
 * Implements LocationHelper with no location: getters return null, location is never sent, it
 * reports itself initialized immediately, and start and stop do nothing.
 */
package com.google.android.voicesearch;

import android.location.Location;

public class DummyLocationHelper implements LocationHelper {
    @Override
    public String getGeoPosition() {
        return null;
    }

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public boolean isLocationInitialized() {
        return true;
    }

    @Override
    public boolean shouldSendLocation() {
        return false;
    }

    @Override
    public void startLocationService() {
    }

    @Override
    public void stopLocationService() {
    }
}
