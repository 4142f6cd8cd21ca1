/*
 * A Runnable that marks SetAlarmActivity's alarm as saved by setting alarmSaved when it runs, on
 * whatever thread or handler it is posted to.
 */
package droom.sleepIfUCanonh.activity;

class SetAlarmRunnable implements Runnable {
    final SetAlarmActivity activity;

    SetAlarmRunnable(SetAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.alarmSaved = true;
    }
}
