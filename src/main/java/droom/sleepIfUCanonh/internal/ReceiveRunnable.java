/*
 * Carries an AlarmReceiver broadcast to a background thread: run hands the saved context and
 * intent to handleIntent, then finishes the broadcast's pending result so the system treats it as
 * done.
 */
package droom.sleepIfUCanonh.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles an AlarmReceiver broadcast off the main thread, then finishes its pending result.
 */
class ReceiveRunnable implements Runnable {
    final AlarmReceiver receiver;
    final Context context;
    final Intent intent;
    final BroadcastReceiver.PendingResult pendingResult;

    ReceiveRunnable(final AlarmReceiver receiver, final Context context, final Intent intent,
                    final BroadcastReceiver.PendingResult result) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
        this.pendingResult = result;
    }

    @Override
    public void run() {
        receiver.handleIntent(context, intent);
        // This is reached only after handleIntent returns, so the broadcast stays pending for the
        // whole time the work runs.
        pendingResult.finish();
    }
}
