/*
 * As a Runnable, turns one coordinate pair into a place name and starts the matching weather
 * request on the given DismissActivity. When the geocoder returns an address, its locality and
 * country code are stored through AppUtils, the activity's localityName is set, and weather is
 * requested by locality with the coordinates passed along. When there is no address or the lookup
 * throws IOException, weather is requested by coordinates instead and localityName falls back to
 * the last saved locality. The task writes activity fields directly, so localityName holds the new
 * value only after run has reached one of these branches.
 */
package droom.sleepIfUCanonh.activity;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class AddressLookupTask implements Runnable {
    final DismissActivity activity;
    /**
     * Fixed at construction; run uses the same pair for geocoding and for either weather request.
     */
    final double latitude;
    final double longitude;

    AddressLookupTask(DismissActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        Logger.logError("get Address asynctask started");
        // The geocoder is built with the device's default locale, so the locality name it returns
        // follows that locale.
        Geocoder geocoder = new Geocoder(activity.appContext, Locale.getDefault());
        try {
            // Only one result is requested; its locality and country code are saved for later
            // lookups. The geocoder answers null when it finds nothing or has no service.
            List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (listAddresses != null && listAddresses.size() > 0) {
                Address address = listAddresses.get(0);
                activity.localityName = address.getLocality();
                Logger.logError("lat:" + latitude + ", lon:" + longitude + ", geoCodeLocality:" + activity.localityName);
                AppUtils.saveCountryCode(activity.appContext, address.getCountryCode());
                AppUtils.saveLocality(activity.appContext, activity.localityName);

                activity.requestWeatherByLocality(activity.localityName, latitude, longitude);
            } else {
                Logger.logError("there is no address");
                // In this branch the weather request goes out before localityName is restored from
                // storage, the reverse of the success branch's order.
                activity.requestWeatherByCoords(latitude, longitude);
                activity.localityName = AppUtils.getSavedLocality(activity.appContext);
            }

        } catch (IOException e) {
            Logger.logError(e.toString());
            activity.requestWeatherByCoords(latitude, longitude);
            activity.localityName = AppUtils.getSavedLocality(activity.appContext);
        }
    }
}
