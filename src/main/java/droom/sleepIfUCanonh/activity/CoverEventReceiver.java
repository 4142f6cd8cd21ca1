/*
 * Reacts to the accessory cover broadcast while the cover-screen activity runs. State 1 closes the
 * activity when its coverMode is 0. State 0 relaunches a fresh MainActivityQCircle with cover
 * extra 0 and closes this one.
 */
package droom.sleepIfUCanonh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import droom.sleepIfUCanonh.utils.Logger;

class CoverEventReceiver extends BroadcastReceiver {
    final MainActivityQCircle activity;

    CoverEventReceiver(MainActivityQCircle activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null && "com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(action)) {
            Logger.logError("ACTION_ACCESSORY_COVER_EVENT");

            // A missing state extra reads as 0, so it takes the relaunch path; other state values
            // are ignored.
            int quickCoverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);

            Logger.logError("mQuickCoverState:" + quickCoverState);

            if (quickCoverState == 1 && activity.coverMode == 0) {
                activity.finish();
            } else if (quickCoverState == 0) {
                Intent restartIntent = new Intent(activity.appContext, MainActivityQCircle.class);
                restartIntent.putExtra("cover", 0);
                activity.startActivity(restartIntent);
                activity.finish();
            }
        }
    }
}
