/*
 * Keeps MainActivity's empty-list view in step with quick alarms by passing it the alarm count
 * expected after the change.
 */
package droom.sleepIfUCanonh.activity;

import droom.sleepIfUCanonh.utils.Logger;

class QuickAlarmCallbackListener implements MainActivity.AlarmActionListener {
    final MainActivity activity;

    QuickAlarmCallbackListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onQuickAlarmRemoved() {
        Logger.logError("Quick Alarm Removed Callback Received. mCursor count before removing: " + this.activity.alarmCursor.getCount());
        // One is subtracted from the cursor's current count for the removed alarm; for example, a
        // count of 1 gives updateEmptyView(0).
        this.activity.updateEmptyView(this.activity.alarmCursor.getCount() - 1);
    }

    public void onQuickAlarmAdded() {
        Logger.logError("Quick Alarm Added Callback Received. mCursor count before adding: " + this.activity.alarmCursor.getCount());
        // One is added for the new alarm; for example, a count of 0 gives updateEmptyView(1).
        this.activity.updateEmptyView(this.activity.alarmCursor.getCount() + 1);
    }
}
