/*
 * Receives time broadcasts for a DigitalClock and, on every broadcast, posts a ClockUpdateRunnable
 * to the clock's handler so updateTime runs there.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Receiver used for updating display of clock
 */
class ClockTickReceiver extends BroadcastReceiver {
    final DigitalClock clock;

    ClockTickReceiver(DigitalClock clock) {
        this.clock = clock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a live clock swaps in a fresh Calendar when the time zone changes, so it picks up
        // the new zone.
        if(clock.live) {
        if(intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED"))
            clock.calendar = Calendar.getInstance();
        }
        clock.handler.post(new ClockUpdateRunnable(this));
    }
}
