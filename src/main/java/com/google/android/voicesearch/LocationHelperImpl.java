package com.google.android.voicesearch;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gsf.UseLocationForServices;

/**
 * Reads location only when the Use Location For Services setting allows it, and keeps a network
 * (or GPS) subscription alive so the cached last-known fix stays fresh.
 */
public class LocationHelperImpl implements LocationHelper {

    private static final String TAG = LocationHelperImpl.class.getSimpleName();

    /**
     * 120 * 1000 = 120000 ms, i.e. two minutes, passed with the 500 m distance as the update
     * limits for the subscription.
     */
    private static final long LOCATION_UPDATES_MIN_TIME_INTERVAL_MILLIS =
            120 * 1000;

    private static final float LOCATION_UPDATES_MIN_DISTANCE_METERS = 500;

    // No-op listener because we just want to keep the location subscription active
    private static final LocationListener NOOP_LOCATION_LISTENER = new LocationListener() {
        // Updates are ignored here; callers read getLastKnownLocation, which the active
        // subscription keeps current.
        public void onLocationChanged(Location location) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    private final Context mContext;

    public LocationHelperImpl(Context context) {
        mContext = context;
    }

    /*
     * We may or may not want to send location data, depending on the
     * Use Location For Services setting.
     */
    public boolean shouldSendLocation() {
      // Only the value 1 allows location; any other value, including the undecided 2 checked
      // below, makes getLocation return null.
      return (UseLocationForServices.getUseLocationForServices(mContext) == 1);
    }

    /**
     * Checks to see if we know for sure one way or the other, whether we should
     * include location data.
     *
     * @return false if we dont know yet whether we can send location data.
     *         (This is given back as a negative in case new preference values
     *         are added.)
     */
    public boolean isLocationInitialized() {
        // Only 2 counts as undecided, so any other value is treated as a settled answer.
        return (UseLocationForServices.getUseLocationForServices(mContext) != 2);
    }

    /**
     * Tests to see if the phone has the Google Settings provider that knows the
     * Use Location For Services setting.
     */
    public static boolean hasGoogleSettingsProvider(Context context) {
        // resolveContentProvider returns null when no provider is registered under that authority.
        if (context.getPackageManager()
                .resolveContentProvider("com.google.settings", 0) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the current location reported by the network location provider or
     * null if locating information is unavailable. You should call
     * {@link #startLocationService()} before calling this method.
     */
    public String getGeoPosition() {
        Location location = getLocation();
        if (location == null) return null;
        StringBuilder builder = new StringBuilder();
        // Latitude then longitude, separated by ';' with no space, e.g. "37.42;-122.08 epu=30.0"
        // when accuracy is known.
        builder.append(location.getLatitude())
                .append(';')
                .append(location.getLongitude());
        if (location.hasAccuracy()) {
            // acronym for Estimated Position Uncertainty
            builder.append(" epu=").append(location.getAccuracy());
        }
        return builder.toString();
    }

    /**
     * Get the last location determined by the network location provider or
     * null if no location is available. You should call
     * {@link #startLocationService()} if you want the last location to be up to
     * date as it will only be updated while the location service is started.
     */
    public Location getLocation() {
        Location location = null;
        // With the setting off, null is returned even if a fix exists.
        if (shouldSendLocation()) {
            LocationManager locationManager = getLocationManager();
            // Only the network provider's cached fix is read; this never waits for a new fix and
            // may be null.
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Start subscribing to the location service for the current location. If
     * the network location provider does not provide location updates GPS will
     * be used instead.
     */
    public void startLocationService() {
        LocationManager locationManager = getLocationManager();
        // requestLocationUpdates throws IllegalArgumentException for a provider the device lacks,
        // which triggers the GPS fallback.
        try {
            requestLocationUpdates(locationManager,
                    LocationManager.NETWORK_PROVIDER);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "no network location provider, switching to gps");
            try {
                requestLocationUpdates(locationManager,
                        LocationManager.GPS_PROVIDER);
            } catch (IllegalArgumentException e1) {
                Log.w(TAG,
                        "no network or gps location provider, can't get a location");
            }
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private void requestLocationUpdates(LocationManager locationManager,
            String provider) {
        // Every subscription uses the one static listener so that stopLocationService can remove
        // it without knowing which provider was chosen.
        locationManager.requestLocationUpdates(provider,
                LOCATION_UPDATES_MIN_TIME_INTERVAL_MILLIS,
                LOCATION_UPDATES_MIN_DISTANCE_METERS, NOOP_LOCATION_LISTENER);
    }

    /**
     * Stop subscribing to the location service.
     */
    public void stopLocationService() {
        LocationManager locationManager = getLocationManager();
        // Removes the subscription for whichever provider startLocationService registered, since
        // both share this listener.
        locationManager.removeUpdates(NOOP_LOCATION_LISTENER);
    }
}
