/*
 * Reacts to the "android.intent.action.ALARM_CHANGED" broadcast by refreshing this app's alarm
 * state. Before that, if the "from" package names another app and this app still has a next alarm,
 * it shows the status bar icon again.
 */
package droom.sleepIfUCanonh.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

public class AlarmChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logError("AlarmChangeReceiver:" + action);
        if (action.equals("android.intent.action.ALARM_CHANGED")) {
            String pkgName = intent.getStringExtra("from");
            Logger.logError("pkgName : " + pkgName);

            // With no "from" extra the package check is skipped. Both branches end in the same
            // refresh, which runs after the icon step.
            if (pkgName == null) {
            	AppUtils.refreshAlarmState(context);
            } else {
                 // An alarm of another app changed
                 if(!pkgName.contains("droom.sleepIfU") && !pkgName.contains("waterbear.okoshite")) {
                     if (AlarmScheduler.getNextAlarm(context) != null) {
                         AlarmScheduler.setStatusBarIcon(context, true);
                     }
                 }
                AppUtils.refreshAlarmState(context);
            }
        }
    }
}
