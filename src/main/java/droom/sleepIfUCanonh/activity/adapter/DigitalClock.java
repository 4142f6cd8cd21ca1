/*
 * Clock widget that shows a time in h:mm or kk:mm form with an AM/PM label, following the system
 * 12/24-hour setting. In live mode, the default, it listens for time tick, time change and time
 * zone broadcasts while attached and displays the current time. With live off it displays whatever
 * Calendar setTime gave it. A settings observer registered on attach re-reads the hour format and
 * redraws. setLive must be called before the view is attached, since attach and detach both check
 * it to register and unregister the receiver.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {

    Calendar calendar;
    @SuppressWarnings("UnusedDeclaration")
    private final static String M12 = "h:mm";
    /**
     * kk gives hours 01 to 24; h gives 1 to 12 without padding.
     */
    private final static String M24 = "kk:mm";
    private ContentObserver settingsObserver;
    private AmPmHolder amPmHolder;
    private static Typeface clockTypeface = null;

    private TextView timeDisplay;

    /**
     * Guards against registering twice and against unregistering when nothing is registered.
     */
    private boolean attached;

    private String timeFormat;

    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    boolean live = true;
    final Handler handler = new Handler();

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        if (clockTypeface == null) {
            clockTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Clockopia.ttf");
        }

        timeDisplay = (TextView) findViewById(R.id.timeDisplay);

        // Needs the inflated am_pm child and must exist before updateTimeFormat, which uses it.
        amPmHolder = new AmPmHolder(this);

        calendar = Calendar.getInstance();

        updateTimeFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!attached) {
            attached = true;
            if (live) {
                IntentFilter filter = new IntentFilter();

                // TIME_TICK arrives once a minute; the other two catch manual clock and time zone
                // changes.
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

                getContext().registerReceiver(tickReceiver, filter);
            }

            settingsObserver = new SettingsObserver();

            // Watches all of Settings.System, including descendant URIs, which covers the
            // 12/24-hour choice.
            getContext().getContentResolver()
                    .registerContentObserver(Settings.System.CONTENT_URI, true,
                            settingsObserver);

            updateTime();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            attached = false;
            if (live) {
                getContext().unregisterReceiver(tickReceiver);
            }
            getContext().getContentResolver().unregisterContentObserver(
                    settingsObserver);
        }
    }

    private final BroadcastReceiver tickReceiver = new ClockTickReceiver(this);

    void setTime(Calendar calendar) {
        this.calendar = calendar;
        updateTime();
    }

    final void updateTime() {
        if (live) {
            // Live mode overwrites the calendar with the current time, including a calendar passed
            // to setTime.
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        // For 14:05, the 12-hour pattern gives 2:05 with the PM text, and the 24-hour pattern
        // gives 14:05.
        CharSequence newTime = DateFormat.format(timeFormat, calendar);
        timeDisplay.setText(newTime);
        amPmHolder.setAmPm(calendar.get(Calendar.AM_PM) == 0);
    }

    private void updateTimeFormat() {
        boolean b24 = use24HourFormat(getContext());
        timeFormat = b24 ? M24 : M12;

        // Reference comparison holds because timeFormat is only ever assigned one of the two
        // constants.
        amPmHolder.setVisible(timeFormat == M12);

    }

    private class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateTimeFormat();
            updateTime();
        }
    }

    void setLive(boolean live) {
        this.live = live;
    }

    void setTypeface(Typeface tf) {
        timeDisplay.setTypeface(tf);
    }

    static class AmPmHolder {
        private String amText;
        private String pmText;

        private AndroidClockTextView amPmView;

        AmPmHolder(View root) {
            amPmView = (AndroidClockTextView) root.findViewById(R.id.am_pm);
            // The strings come from the default locale at the time the holder is created.
            String[] ampm = new DateFormatSymbols().getAmPmStrings();
            amText = ampm[0];
            pmText = ampm[1];
        }

        void setVisible(boolean visible) {
            amPmView.setVisibility(visible ? VISIBLE : GONE);
        }

        void setAmPm(boolean am) {
            amPmView.setText(am ? amText : pmText);
        }
    }

    boolean use24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

}
