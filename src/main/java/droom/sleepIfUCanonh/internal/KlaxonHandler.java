/*
 * Handles messages for AlarmKlaxon: when msg.what is 1000, the Alarm in msg.obj is reported as
 * killed and the klaxon service stops itself. Every other message code is ignored.
 */
package droom.sleepIfUCanonh.internal;

import android.os.Handler;
import android.os.Message;

import droom.sleepIfUCanonh.db.Alarm;

class KlaxonHandler extends Handler {
    final AlarmKlaxon klaxon;

    KlaxonHandler(final AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Kill message: report the alarm and stop the service
            case 1000:
                klaxon.sendAlarmKilled((Alarm) msg.obj);
                klaxon.stopSelf();
                break;
        }
    }
}
