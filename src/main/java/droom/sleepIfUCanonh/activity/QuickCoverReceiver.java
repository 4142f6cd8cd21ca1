/*
 * Switches DismissActivity between its normal alert layout and a circle layout, driven by the
 * cover-event broadcast and its state extra. State 0 shows the normal layout. Any other state
 * shows the circle layout and sets up its snooze and dismiss buttons from the activity's snooze
 * limit, its snooze setting and the alarm's turn-off mode. Both circle buttons route clicks to the
 * activity's shared clickListener.
 */
package droom.sleepIfUCanonh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class QuickCoverReceiver extends BroadcastReceiver {
    final DismissActivity activity;

    QuickCoverReceiver(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            Logger.logError("QCirle");
            if ("com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(action)) {
                Logger.logError("ACTION_ACCESSORY_COVER_EVENT");
                // A missing extra reads as 0, the same value that brings back the normal layout.
                int coverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                Logger.logError("mQuickCoverState:" + coverState);

                Button snoozeButtonQ = (Button) activity.findViewById(R.id.snoozeQ);
                Button dismissButtonQ = (Button) activity.findViewById(R.id.dismissQ);
                if (coverState == 0) {
                    activity.alertLayout.setVisibility(View.VISIBLE);
                    activity.circleAlertLayout.setVisibility(View.GONE);
                } else {
                    // Cover closed: show the circle layout
                    activity.alertLayout.setVisibility(View.GONE);
                    activity.circleAlertLayout.setVisibility(View.VISIBLE);

                    // Snooze visibility is decided in steps. A limit of 0 hides the button.
                    // Otherwise it is shown, then hidden again when the turn-off mode is non-zero
                    // and snoozeSetting isn't 2, or when the mode is 0 and snoozeSetting is 0.
                    // Example: mode 0 with setting 1 keeps it, and mode 5 with setting 1 hides it.
                    if (activity.snoozeLimit == 0) {
                        snoozeButtonQ.setVisibility(View.GONE);
                    } else {
                        snoozeButtonQ.setVisibility(View.VISIBLE);
                        snoozeButtonQ.setOnClickListener(activity.clickListener);
                        snoozeButtonQ.setBackgroundResource(AppUtils.getSecondaryButtonBackground(activity.themeIndex));
                        if (activity.alarm.turnOffMode != 0) {
                            if (activity.snoozeSetting != 2)
                                snoozeButtonQ.setVisibility(View.GONE);
                        } else {
                            if (activity.snoozeSetting == 0)
                                snoozeButtonQ.setVisibility(View.GONE);
                        }
                    }

                    dismissButtonQ.setOnClickListener(activity.clickListener);

                    // Runs after the snooze steps, so turn-off mode 77 hides snooze whatever they
                    // chose. Every other non-zero mode keeps dismiss visible but relabels it and
                    // makes it unclickable.
                    if (activity.alarm.turnOffMode == 77) {
                        snoozeButtonQ.setVisibility(View.GONE);
                    } else if (activity.alarm.turnOffMode != 0) {
                        dismissButtonQ.setText(R.string.open_the_cover);
                        dismissButtonQ.setClickable(false);
                    }
                }
            }
        }
    }
}
