// Stand-in for Google Play services Places autocomplete: the intent opens PlaceAutocompleteActivity (a small in-app picker) and the result extras carry the place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /**
     * Package-private here; Play services exposes MODE_OVERLAY and MODE_FULLSCREEN publicly.
     */
    static final int MODE_OVERLAY = 2;
    static final String EXTRA_MODE = "place_autocomplete_mode";
    static final String EXTRA_TYPE_FILTER = "place_autocomplete_type_filter";
    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_LATITUDE = "place_latitude";
    static final String EXTRA_LONGITUDE = "place_longitude";
    static final String EXTRA_STATUS_CODE = "status_code";
    static final String EXTRA_STATUS_MESSAGE = "status_message";

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws the declared exceptions; Play services throws them when its app is
            // missing or needs an update.
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode);
            if (filter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
            }
            return intent;
        }
    }

    /** The place of a RESULT_OK result, or null if the intent carries none. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_NAME)) {
            return null;
        }
        final String name = data.getStringExtra(EXTRA_NAME);
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0),
                data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    /** The status of a RESULT_ERROR result, or null if the intent carries none. */
    public static Status getStatus(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) {
            return null;
        }
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, 0), data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
