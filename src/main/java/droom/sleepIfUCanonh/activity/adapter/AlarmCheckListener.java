package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.Constants;

/**
 * Handles taps on a row's indicator. It toggles the checkbox itself and passes the new checked
 * state to toggleAlarm.
 */
class AlarmCheckListener implements View.OnClickListener {

    final AlarmListAdapter adapter;
    final Alarm alarm;
    final CheckBox checkBox;
    final Context context;

    AlarmCheckListener(AlarmListAdapter adapter, Alarm alarmobj, CheckBox cb, Context c) {
        this.adapter = adapter;
        alarm = alarmobj;
        checkBox = cb;
        context = c;
    }

    @Override
    public void onClick(View v) {
        // Mode 77 alarms are deleted on tap, and the toggle logic below is skipped for them.
        // Both list screens hand the adapter a listener through the three-argument constructor.
        if (alarm.turnOffMode == 77) {
            AlarmScheduler.deleteAlarm(adapter.context, alarm.alarmId);
            adapter.notifyDataSetChanged();
            adapter.listener.onQuickAlarmRemoved();
            return;
        }
        if (checkBox.isChecked()) {
            // While the flag is set, turning off is only allowed if the scheduler permits it
            if (Constants.enabledCopy) {
                if (AlarmScheduler.isDeletable(context, alarm)) {
                    checkBox.toggle();
                    adapter.toggleAlarm(context, checkBox.isChecked(), alarm);
                }
            } else {
                checkBox.toggle();
                adapter.toggleAlarm(context, checkBox.isChecked(), alarm);
            }
        } else {
            checkBox.toggle();
            adapter.toggleAlarm(context, checkBox.isChecked(), alarm);
        }

    }
}
