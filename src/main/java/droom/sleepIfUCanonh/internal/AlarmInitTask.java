/*
 * Runs AlarmInitReceiver.restartAlarm for the stored action and context on whatever thread
 * executes it, then finishes the broadcast's pending result so the system knows the receiver's
 * asynchronous work is over.
 */
package droom.sleepIfUCanonh.internal;

import android.content.BroadcastReceiver;
import android.content.Context;

class AlarmInitTask implements Runnable {
    final AlarmInitReceiver receiver;
    final String action;
    final Context context;
    final BroadcastReceiver.PendingResult pendingResult;

    AlarmInitTask(final AlarmInitReceiver receiver, final String action, final Context context,
                  final BroadcastReceiver.PendingResult result) {
        this.receiver = receiver;
        this.action = action;
        this.context = context;
        this.pendingResult = result;
    }

    @Override
    public void run() {
        receiver.restartAlarm(action, context);
        // finish() is reached only after restartAlarm returns normally.
        pendingResult.finish();
    }
}
