// Stand-in for Google Play services' fused location provider: fixes come from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * High accuracy asks the GPS provider, any other priority the network provider. Updates stop
     * after the request's number of updates, or once the client is disconnected.
     */
    public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
            final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // The passive provider only relays fixes that other requests obtain, so this fallback can
        // deliver nothing, unlike the fused provider.
        if (!manager.getAllProviders().contains(provider)) {
            provider = LocationManager.PASSIVE_PROVIDER;
        }
        // Updates always arrive on the main looper; Play services uses the calling thread's
        // looper.
        manager.requestLocationUpdates(provider, request.getInterval(), 0f, new android.location.LocationListener() {
            private int count;

            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    manager.removeUpdates(this);
                    return;
                }
                count++;
                if (count >= request.getNumUpdates()) {
                    manager.removeUpdates(this);
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
