// Stand-in for Google Play services location: the fused location callback.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
