/*
 * Watches the phone state for AlarmKlaxon. When the state becomes ringing or off-hook and differs
 * from klaxon.initialCallState, it reports the alarm as killed and stops the service. For example,
 * an alarm started while idle is stopped by an incoming call. A return to idle never stops it.
 */
package droom.sleepIfUCanonh.internal;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class KlaxonPhoneListener extends PhoneStateListener {
    final AlarmKlaxon klaxon;

    KlaxonPhoneListener(final AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    @Override
    public void onCallStateChanged(int state, String ignored) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            return;
        }
        if (state != klaxon.initialCallState) {
            klaxon.sendAlarmKilled(klaxon.alarm);
            klaxon.stopSelf();
        }
    }
}
