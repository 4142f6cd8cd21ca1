/*
 * Receives location updates from Google Play services location and saves each non-null fix through
 * AppUtils. It asks DismissActivity to look up the locality only when a network is available and
 * GPS is enabled. Null locations are ignored.
 */
package droom.sleepIfUCanonh.activity;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class FusedLocationListener implements LocationListener {
    final DismissActivity activity;

    FusedLocationListener(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.logError("fusedLocationListener, Location Request");
        if (location != null) {
            Logger.logError("Location :" + location.getLatitude() + "," + location.getLongitude());
            // Saved before the network and GPS check, so the latest fix is kept even when no
            // locality lookup follows.
            AppUtils.saveLocation(activity.appContext, location.getLatitude(), location.getLongitude());
            if (AppUtils.isNetworkAvailable(activity.appContext) && AppUtils.isGpsEnabled(activity.appContext))
                activity.lookupLocality(location.getLatitude(), location.getLongitude());
        }
    }
}
