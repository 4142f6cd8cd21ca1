/*
 * Cursor-backed list of alarms. newView inflates a row layout for the current theme and freezes
 * its clock. bindView builds an Alarm from the cursor row, colors the row by enabled state and
 * shows the time, repeat days, label and a turn-off-mode icon. It also attaches a click listener
 * that toggles or removes the alarm, and toggleAlarm, called from that listener, writes the new
 * state through AlarmScheduler. The theme color index is state shared between newView and
 * bindView.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.MainActivity;
import droom.sleepIfUCanonh.activity.SetAlarmActivity;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.FileLogger;

import java.util.Calendar;

public class AlarmListAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    FirebaseAnalytics analytics;
    /**
     * Row layouts indexed by the theme color index from AppUtils.getThemeIndex, seven entries.
     */
    Integer[] layoutIds = {R.layout.alarm_time_green, R.layout.alarm_time_blue
            , R.layout.alarm_time_lilac, R.layout.alarm_time_red,
            R.layout.alarm_time_orange, R.layout.alarm_time_purple, R.layout.alarm_time_yellow};
    Context context;

    /**
     * Set in newView and read in bindView, so a recycled row is colored with the index from the
     * most recent newView call.
     */
    int colorIndex;
    int displayIndex;
    /**
     * Receives quick-alarm removal events from AlarmCheckListener; the two-argument constructor
     * leaves it null.
     */
    MainActivity.AlarmActionListener listener;

    public AlarmListAdapter(Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public AlarmListAdapter(Context context, Cursor cursor, MainActivity.AlarmActionListener alarmActionListener) {
        super(context, cursor);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = alarmActionListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        colorIndex = AppUtils.getThemeIndex(context);
        displayIndex = AppUtils.getDisplayIndex(context);
        View view = inflater.inflate(layoutIds[colorIndex], parent, false);
        DigitalClock digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);
        // Stops the clock following the current time so it can show the alarm's time. This has to
        // happen before the view is attached, because attaching registers the tick receiver only
        // when live is true.
        digitalClock.setLive(false);

        return view;
    }

    /**
     * Binds all of the fields when the list of alarms
     * first pops up or if the cursor changes.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        // Built from the cursor's current row, which CursorAdapter positions before each bindView
        // call.
        final Alarm alarm = new Alarm(cursor);
        analytics = FirebaseAnalytics.getInstance(context);
        // Set the next alarm view
        View indicator = view.findViewById(R.id.indicator);
        final CheckBox toggleAlarmCheckbox = (CheckBox) indicator.findViewById(R.id.clock_onoff);

        toggleAlarmCheckbox.setChecked(alarm.enabled);

        LinearLayout llEntireRowLayout = (LinearLayout) view.findViewById(R.id.entireRowLayout);
        AndroidClockTextView timeDisplay = (AndroidClockTextView) view.findViewById(R.id.timeDisplay);
        AndroidClockTextView ampm = (AndroidClockTextView) view.findViewById(R.id.am_pm);
        TextView labelTextview = (TextView) view.findViewById(R.id.label);
        final TextView daysOfWeekTextview = (TextView) view.findViewById(R.id.daysOfWeek);
        ImageView ivTurnOffMode = (ImageView) view.findViewById(R.id.ivTurnOffMethod);

        if (alarm.enabled) {
            llEntireRowLayout.setBackgroundResource(AppUtils.getActiveRowBackground(colorIndex));
            timeDisplay.setTextColor(context.getResources().getColor(R.color.black));
            ampm.setTextColor(context.getResources().getColor(R.color.black));
            labelTextview.setTextColor(context.getResources().getColor(AppUtils.getAccentColor(colorIndex)));
            daysOfWeekTextview.setTextColor(context.getResources().getColor(AppUtils.getAccentColor(colorIndex)));
            ivTurnOffMode.setBackgroundResource(AppUtils.getIconBackground(colorIndex));
        } else {
            llEntireRowLayout.setBackgroundResource(AppUtils.getInactiveRowBackground(colorIndex));
            timeDisplay.setTextColor(context.getResources().getColor(R.color.transparent_black));
            ampm.setTextColor(context.getResources().getColor(R.color.transparent_black));
            labelTextview.setTextColor(context.getResources().getColor(R.color.transparent_gray_79));
            daysOfWeekTextview.setTextColor(context.getResources().getColor(R.color.transparent_gray_79));
            ivTurnOffMode.setBackgroundResource(AppUtils.getInactiveIconBackground(colorIndex));
        }

        // A fresh listener per bind captures this row's alarm and checkbox, so a recycled row does
        // not act on the alarm it showed before.
        indicator.setOnClickListener(new AlarmCheckListener(this, alarm, toggleAlarmCheckbox, context));

        final DigitalClock digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);


        // Set the time in DigitalClock
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c.set(Calendar.MINUTE, alarm.minutes);
        digitalClock.setTime(c);
        TextView daysOfWeek = (TextView) digitalClock.findViewById(R.id.daysOfWeek);

        // An empty or null repeat string hides the days line rather than leaving stale text from a
        // recycled row.
        final String daysOfWeekStr = alarm.daysOfWeek.toDisplayString(context, false);
        if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
            daysOfWeek.setText(daysOfWeekStr);
            daysOfWeek.setVisibility(View.VISIBLE);
        } else {
            daysOfWeek.setVisibility(View.GONE);
        }

        // Set the label
        if (alarm.message != null && alarm.message.length() != 0) {
            labelTextview.setText(alarm.message);
            labelTextview.setVisibility(View.VISIBLE);
        } else {
            labelTextview.setVisibility(View.GONE);
        }

        // Visibility, single-line mode and text size are reset on every bind. Mode 77 changes
        // them, and the row may be recycled for another alarm.
        ivTurnOffMode.setVisibility(View.VISIBLE);
        daysOfWeek.setSingleLine(false);
        daysOfWeek.setTextSize(13);
        // SleepIfUCanOnh: show turnoffmode for the alarm
        if (alarm.turnOffMode == 0)
            ivTurnOffMode.setImageResource(R.drawable.ic_default);
        else if (alarm.turnOffMode == 2)
            ivTurnOffMode.setImageResource(R.drawable.ic_shake);
        else if (alarm.turnOffMode == 1)
            ivTurnOffMode.setImageResource(R.drawable.ic_cam);
        else if (alarm.turnOffMode == 3)
            ivTurnOffMode.setImageResource(R.drawable.ic_math);
        else if (alarm.turnOffMode == 4)
            ivTurnOffMode.setImageResource(R.drawable.ic_barcode);
        else if (alarm.turnOffMode == 77) {
            // Mode 77 rows use the active icon background even when the alarm is disabled,
            // replacing the one chosen above.
            ivTurnOffMode.setBackgroundResource(AppUtils.getActiveIconBackground(colorIndex));
            ivTurnOffMode.setImageResource(R.drawable.ic_timer_going);
            daysOfWeek.setVisibility(View.VISIBLE);
            daysOfWeek.setSingleLine();
            daysOfWeek.setTextSize(12);
            // Remaining time is taken once, at bind, in milliseconds: an alarm 90 seconds away
            // passes 90000. The text changes only when the row is bound again.
            daysOfWeek.setText(AppUtils.formatRemainingTime(this.context, alarm.alarmTime - System.currentTimeMillis()));
        }
    }

    /**
     * Enables or disables the alarm and logs the change.
     */
    final void toggleAlarm(final Context context, boolean enabled, final Alarm alarm) {
        // Enabling first calls SetAlarmActivity.notifyAlarmSet with the alarm's time and days and
        // logs the event; disabling only logs.
        if (enabled) {
            SetAlarmActivity.notifyAlarmSet(context, alarm.hour, alarm.minutes,
                    alarm.daysOfWeek);
            AppUtils.logAlarmEvent(context, alarm, "turn_on_alarm");
            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "Turn on alarm");
        } else {
            AppUtils.logAlarmEvent(context, alarm, "turn_off_alarm");
            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "Turn off alarm");
        }
        // The enabled state is written last, after the notification and logs, in either direction.
        AlarmScheduler.setEnabled(context, alarm.alarmId, enabled);
    }
}
