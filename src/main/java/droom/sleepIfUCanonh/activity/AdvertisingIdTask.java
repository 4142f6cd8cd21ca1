/*
 * Fetches the device's Google advertising ID, saves it in the "First" preferences under
 * google_aid, and logs whether an ID was found. Play-services errors are reported to Crashlytics
 * and leave the ID null, so nothing is saved in that case. As a side effect the task replaces the
 * activity's firstPrefs field.
 */
package droom.sleepIfUCanonh.activity;

import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import droom.sleepIfUCanonh.utils.Logger;

class AdvertisingIdTask implements Runnable {
    final MainActivity activity;

    AdvertisingIdTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // getAdvertisingIdInfo blocks and rejects main-thread calls, so run() must execute off the
        // main thread.
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity
                    .getApplicationContext());
        } catch (IOException | GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        String aid = null;
        try {
            if (adInfo != null) {
                aid = adInfo.getId();
            }
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        if (aid != null) {
            Logger.logError("Google GID: " + aid);
            activity.firstPrefs = activity.getSharedPreferences("First", 0);
            SharedPreferences.Editor editor = activity.firstPrefs.edit();
            editor.putString("google_aid", aid);
            // commit writes the value before returning, unlike apply.
            editor.commit();
        } else {
            Logger.logError("Google GID is null");
        }
    }
}
