// Stand-in for Google Play services' advertising id: the id comes from the Play services app, which is absent here, so no id is ever returned.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (code != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(code);
        }
        // Even with a Play services package present, this stand-in has no id service to bind to.
        throw new IOException("advertising id service not reachable");
    }
}
