// Stand-in for Play services' FusedLocationProviderApi: hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> bridges = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Newest fix from any enabled provider, taken without checking that the client is connected,
     * which Play services requires.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = LocationServices.locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(
                LocationServices.providerEnabled(LocationServices.locationManager(client)));
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener bridge = listener::onLocationChanged;
        bridges.put(listener, bridge);
        LocationManager manager = LocationServices.locationManager(client);
        // The request is ignored: each non-passive provider reports every fix with no minimum
        // interval, where Play services honours its priority and intervals.
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, 0, 0f, bridge, Looper.getMainLooper());
            }
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener bridge = bridges.remove(listener);
        if (bridge != null) {
            LocationServices.locationManager(client).removeUpdates(bridge);
        }
    }
}
