/*
 * Dialog for setting a quick alarm a chosen number of minutes from now. onCreate builds the themed
 * view and hands every button to one shared TimerClickListener. That listener edits the
 * package-visible fields minutes and shakeMode, and calls back into refreshTimerText,
 * wouldExceedDay and scheduleTimerAlarm. On OK it schedules the alarm through AlarmScheduler and
 * notifies the AlarmActionListener callback.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Dialog;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.AppUtils;

import java.util.Calendar;

public class TimerDialog extends Dialog {
	int themeIndex;
	/**
	 * Pending timer length in minutes. It starts at 0 and is kept within 0 to 1439 by the
	 * wouldExceedDay checks in the click listener.
	 */
	int minutes;
	Context context;
	ImageButton soundButton;
	TextView timerText;
	/**
	 * When true, the scheduled alarm gets no ringtone.
	 */
	boolean shakeMode = false;
	MainActivity.AlarmActionListener callback;
	/**
	 * Created during field initialization, before the constructor body runs; this one instance
	 * serves all nine buttons.
	 */
	View.OnClickListener clickListener = new TimerClickListener(this);


	public TimerDialog(Context context, int themeIndex, MainActivity.AlarmActionListener callback) {
		super(context);
		this.context = context;
		this.themeIndex = themeIndex;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_timer);

		LinearLayout topBar = (LinearLayout) findViewById(R.id.llTitle);
		Button btnOk = (Button) findViewById(R.id.btnOk);

		Button btn1Minute = (Button) findViewById(R.id.btn1Minute);
		Button btn5Minute = (Button) findViewById(R.id.btn5Minute);
		Button btn10Minute = (Button) findViewById(R.id.btn10Minute);
		Button btn15Minute = (Button) findViewById(R.id.btn15Minute);
		Button btn30Minute = (Button) findViewById(R.id.btn30Minute);
		Button btn60Minute = (Button) findViewById(R.id.btn60Minute);

		// Each label prefixes its amount to the localized minutes suffix, and it should match the
		// amount the listener adds for that button.
		btn1Minute.setText("1" + getContext().getResources().getString(R.string.minutes_label));
		btn5Minute.setText("5" + getContext().getResources().getString(R.string.minutes_label));
		btn10Minute.setText("10" + getContext().getResources().getString(R.string.minutes_label));
		btn15Minute.setText("15" + getContext().getResources().getString(R.string.minutes_label));
		btn30Minute.setText("30" + getContext().getResources().getString(R.string.minutes_label));
		btn60Minute.setText("60" + getContext().getResources().getString(R.string.minutes_label));


		soundButton = (ImageButton) findViewById(R.id.ibSound);

		ImageButton resetButton = (ImageButton) findViewById(R.id.ibReset);

		timerText = (TextView) findViewById(R.id.tvTime);

		topBar.setBackgroundColor(context.getResources().getColor(AppUtils.getThemeColorRes(themeIndex)));
		btnOk.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));

		btn1Minute.setBackgroundResource(AppUtils.getSubButtonBackground(themeIndex));
		btn5Minute.setBackgroundResource(AppUtils.getSubButtonBackground(themeIndex));
		btn10Minute.setBackgroundResource(AppUtils.getSubButtonBackground(themeIndex));
		btn15Minute.setBackgroundResource(AppUtils.getSubButtonBackground(themeIndex));
		btn30Minute.setBackgroundResource(AppUtils.getSubButtonBackground(themeIndex));
		btn60Minute.setBackgroundResource(AppUtils.getSubButtonBackground(themeIndex));

		soundButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
		resetButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));

		btnOk.setOnClickListener(clickListener);

		btn1Minute.setOnClickListener(clickListener);
		btn5Minute.setOnClickListener(clickListener);
		btn10Minute.setOnClickListener(clickListener);
		btn15Minute.setOnClickListener(clickListener);
		btn30Minute.setOnClickListener(clickListener);
		btn60Minute.setOnClickListener(clickListener);

		soundButton.setOnClickListener(clickListener);
		resetButton.setOnClickListener(clickListener);


	}

	final void refreshTimerText(){
		// Formats as +HH:MM. For example, 125 minutes gives hours 2 and mins 5 and shows "+02:05";
		// the cap keeps hours at most 23.
		int hours = minutes / 60;
		int mins = minutes % 60;
		StringBuilder sb = new StringBuilder();
		sb.append("+");
		sb.append(String.format("%02d", hours));
		sb.append(":");
		sb.append(String.format("%02d", mins));
		timerText.setText(sb.toString());
	}

	final boolean wouldExceedDay(int added) {
		// 23 * 60 + 59 = 1439 is the largest total allowed. For example, 1435 + 5 = 1440 is
		// rejected.
		return minutes + added > 23 * 60 + 59;
	}

	final long scheduleTimerAlarm(int minutesLater) {

		// Only the current hour and minute are used, so seconds are dropped and the alarm falls on
		// a clock minute.
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(System.currentTimeMillis());
		int hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY);
		int curMin = currentTime.get(Calendar.MINUTE);

		int addH = minutesLater / 60;
		int addM = minutesLater % 60;

		// Carries into the hour when the minutes wrap. At 22:50 with 75 minutes, addH is 1 and
		// addM is 15, and 50 + 15 = 65 carries. That gives minute 5 and hour (2 + 22) % 24 = 0,
		// i.e. 00:05.
		if (addM + curMin >= 60) {
			addH += 1;
		}

		int finalMinute = (curMin + addM) % 60;
		// The hour wraps modulo 24, so the Alarm holds only a time of day, not a date.
		int finalHour = (addH + hourOfDay) % 24;

		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = finalHour;
		alarm.minutes = finalMinute;
		alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
		alarm.vibrate = true;
		alarm.message = "";
		// Defaults to the device's current ringtone; it is cleared below in shake mode.
		alarm.alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		alarm.turnOffMode = 77;
		alarm.padding = "timer";

		if(shakeMode == true){
			alarm.alert = null;
		}
		// Returns the time AlarmScheduler.addAlarm reports, which the click listener shows in the
		// confirmation toast.
		return AlarmScheduler.addAlarm(context, alarm);
	}
}
