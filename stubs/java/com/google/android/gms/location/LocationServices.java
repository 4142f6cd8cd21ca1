// Stand-in for Google Play services location: the location API and its fused provider (fed by Android's LocationManager).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
