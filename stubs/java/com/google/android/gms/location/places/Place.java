// Stand-in for Google Play services Places: a picked place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
