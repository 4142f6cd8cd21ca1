// Stand-in for Google Play services: availability is whether the Play services app (com.google.android.gms) is installed, which it is not here.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
