/*
 * Models one alarm and moves it between three forms: a database row read through a cursor in the
 * fixed COLUMNS order, a Parcel for passing between components, and public fields that callers
 * edit directly. The nested AlarmColumns holds the content URI, column names and matching index
 * constants that the cursor constructor relies on. DaysOfWeek packs the repeat days into a
 * seven-bit mask, Monday at bit 0 through Sunday at bit 6, and turns it into display text or a day
 * count to the next alarm. Equality and hashing use only the row id.
 */
package droom.sleepIfUCanonh.db;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import droom.sleepIfUCanonh.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public final class Alarm implements Parcelable {

    /**
     * Column names and positions for the alarms table; the index constants are positions within
     * COLUMNS, so adding or reordering a column means updating both together and the reads in
     * Alarm(Cursor).
     */
    public static class AlarmColumns implements BaseColumns {

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://droom.sleepIfUCanonh/alarm");

        /**
         * A projection containing all the columns in the alarm database table.
         */
        static final String[] COLUMNS = {
                _ID, AlarmColumns.HOUR, AlarmColumns.MINUTES, AlarmColumns.DAYS_OF_WEEK, AlarmColumns.ALARM_TIME, AlarmColumns.ENABLED, AlarmColumns.VIBRATE, AlarmColumns.MESSAGE,
                AlarmColumns.ALERT, AlarmColumns.TURN_OFF_MODE, AlarmColumns.PHOTO_PATH, AlarmColumns.TEST_FLAG, AlarmColumns.RINGTONE_MODE, AlarmColumns.LATITUDE, AlarmColumns.LONGITUDE, AlarmColumns.PADDING
        };

        /**
         * These save calls to cursor.getColumnIndexOrThrow()
         * THEY MUST BE KEPT IN SYNC WITH ABOVE QUERY COLUMNS
         */
        public static final int ALARM_ID_INDEX = 0;
        public static final int ALARM_HOUR_INDEX = 1;
        public static final int ALARM_MINUTES_INDEX = 2;
        public static final int ALARM_DAYS_OF_WEEK_INDEX = 3;
        public static final int ALARM_TIME_INDEX = 4;
        public static final int ALARM_ENABLED_INDEX = 5;
        public static final int ALARM_VIBRATE_INDEX = 6;
        public static final int ALARM_MESSAGE_INDEX = 7;
        public static final int ALARM_ALERT_INDEX = 8;
        public static final int TURN_OFF_MODE_INDEX = 9;
        public static final int PHOTO_PATH_INDEX = 10;
        public static final int TEST_FLAG_INDEX = 11;
        public static final int RINGTONE_MODE_INDEX = 12;
        public static final int LATITUDE_INDEX = 13;
        public static final int LONGITUDE_INDEX = 14;
        public static final int PADDING_INDEX = 15;

        /**
         * Hours in 24-hour notation
         * <P>Type: INTEGER</P>
         */
        public static final String HOUR = "hour";

        /**
         * Minutes in 60-minute notation
         * <P>Type: INTEGER</P>
         */
        public static final String MINUTES = "minutes";

        /**
         * Days of week coded as integer
         * <P>Type: INTEGER</P>
         */
        public static final String DAYS_OF_WEEK = "daysofweek";

        /**
         * Alarm time
         * <P>Type: INTEGER</P>
         */
        public static final String ALARM_TIME = "alarmtime";

        /**
         * True if alarm is active
         * <P>Type: BOOLEAN</P>
         */
        public static final String ENABLED = "enabled";

        /**
         * True if alarm should vibrate
         * <P>Type: BOOLEAN</P>
         */
        public static final String VIBRATE = "vibrate";

        /**
         * Message to show when alarm triggers
         * <P>Type: STRING</P>
         */
        public static final String MESSAGE = "message";

        /**
         * Audio alert to play when alarm triggers
         * <P>Type: STRING</P>
         */
        public static final String ALERT = "alert";

        /**
         * Turn off mode
         * <P>Type: INTEGER</P>
         */
        public static final String TURN_OFF_MODE = "turnoffmode";

        /**
         * Photo path string
         * <P>Type: STRING</P>
         */
        public static final String PHOTO_PATH = "photopath";

        /**
         * Test flag
         * <P>Type: INTEGER</P>
         */
        public static final String TEST_FLAG = "testflag";

        /**
         * Read into ringtoneMode as an int; the table is created with a lowercase ringtonemode
         * column, which SQLite matches case-insensitively.
         */
        public static final String RINGTONE_MODE = "ringtoneMode";

        public static final String LATITUDE = "latitude";

        public static final String LONGITUDE = "longitude";

        /**
         * Text column read and written as-is; nothing in this class interprets its value.
         */
        public static final String PADDING = "padding";

    }

    /**
     * Rebuilds alarms through Alarm(Parcel); the Parcelable contract requires a public static
     * field with this name.
     */
    public static final Parcelable.Creator<Alarm> CREATOR
            = new AlarmCreator();

    // Public fields
    public int alarmId;
    public boolean enabled;
    public int hour;
    public int minutes;
    /**
     * Repeat days as a bit mask; stored in the daysofweek column as a plain integer via getBits.
     */
    public DaysOfWeek daysOfWeek;
    public long alarmTime;
    public boolean vibrate;
    public String message;
    /**
     * Ringtone to play; stays null when silent is true, otherwise falls back to the default alarm
     * ringtone when the stored text is empty or unparsable.
     */
    public Uri alert;
    public int turnOffMode;
    public String photoPath;
    public int testFlag;
    public int ringtoneMode;
    /**
     * Set when the stored alert text is exactly "silent"; it has no column of its own, so it is
     * derived on read and carried across parcels explicitly.
     */
    public boolean silent;
    public double latitude;
    public double longitude;
    public String padding;

    /**
     * Columns are read by fixed index, so the cursor must use the COLUMNS order.
     */
    public Alarm(Cursor c) {
        alarmId = c.getInt(AlarmColumns.ALARM_ID_INDEX);
        // SQLite has no boolean type, so flags are stored as integers; any value other than 1
        // reads as false.
        enabled = c.getInt(AlarmColumns.ALARM_ENABLED_INDEX) == 1;
        hour = c.getInt(AlarmColumns.ALARM_HOUR_INDEX);
        minutes = c.getInt(AlarmColumns.ALARM_MINUTES_INDEX);
        daysOfWeek = new DaysOfWeek(c.getInt(AlarmColumns.ALARM_DAYS_OF_WEEK_INDEX));
        alarmTime = c.getLong(AlarmColumns.ALARM_TIME_INDEX);
        vibrate = c.getInt(AlarmColumns.ALARM_VIBRATE_INDEX) == 1;
        message = c.getString(AlarmColumns.ALARM_MESSAGE_INDEX);
        // Kept as text until the silent check below decides whether it becomes a Uri.
        String alertString = c.getString(AlarmColumns.ALARM_ALERT_INDEX);
        turnOffMode = c.getInt(AlarmColumns.TURN_OFF_MODE_INDEX);
        photoPath = c.getString(AlarmColumns.PHOTO_PATH_INDEX);
        testFlag = c.getInt(AlarmColumns.TEST_FLAG_INDEX);
        ringtoneMode = c.getInt(AlarmColumns.RINGTONE_MODE_INDEX);
        latitude = c.getDouble(AlarmColumns.LATITUDE_INDEX);
        longitude = c.getDouble(AlarmColumns.LONGITUDE_INDEX);
        padding = c.getString(AlarmColumns.PADDING_INDEX);

        // The literal "silent" marks an alarm with no sound; alert is left null in that case.
        if ("silent".equals(alertString)) {
            silent = true;
        } else {
            // Empty text is skipped so the fallback below supplies the default ringtone; the seed
            // rows in the database helper store '' here.
            if (alertString != null && alertString.length() != 0) {
                alert = Uri.parse(alertString);
            }

            // If the database alert is null or it failed to parse, use the
            // default alert.
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_ALARM);
            }
        }
    }

    /**
     * Builds an unsaved alarm: id -1 marks it as not yet in the table, time is the current hour
     * and minute, no repeat days, vibration on, default alarm ringtone; enabled, alarmTime,
     * message and location keep their zero or null defaults.
     */
    public Alarm() {
        alarmId = -1;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        vibrate = true;
        daysOfWeek = new DaysOfWeek(0);
        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        turnOffMode = 0;
        testFlag = 0;
        ringtoneMode = 0;
    }

    /**
     * Falls back to the localized default label when the message is null or empty.
     */
    public String getLabel(Context context) {
        return (message != null && message.length() != 0) ? message :
                context.getString(R.string.default_label);
    }

    /**
     * Hash and equality follow alarmId only, so two unsaved alarms (both -1) compare equal
     * whatever their other fields hold.
     */
    @Override
    public int hashCode() {
        return alarmId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Alarm) {
            Alarm a = (Alarm) o;
            return this.alarmId == a.alarmId;
        }

        return false;
    }

    /**
     * Bit i of daysBits stands for weekdayOrder[i]: bit 0 is Monday up to bit 6 Sunday, so 0x7f
     * means every day and 0 means no repeat.
     */
    public static final class DaysOfWeek {

        private int daysBits = 0x00;

        /**
         * Maps bit position to Calendar day constants, which also index the DateFormatSymbols
         * weekday arrays.
         */
        private static int[] weekdayOrder = {
                Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
                Calendar.SUNDAY
        };

        public DaysOfWeek(int days) {
            daysBits = days;
        }

        /**
         * Gives the never text (or an empty string when showNever is false) for 0, the every-day
         * text for 0x7f, otherwise the set days in Monday-first order joined by day_concat.
         */
        public String toDisplayString(Context context, boolean showNever) {

            final StringBuilder ret = new StringBuilder();
            String result;

            if (daysBits == 0) {
                result = showNever ? context.getText(R.string.never).toString() : "";
            } else if (daysBits == 0x7f) {
                result = context.getText(R.string.every_day).toString();
            } else {
                // Counts set bits so the joiner goes only between names and so short names are
                // chosen when more than one day is shown.
                int dayCount = 0;
                int days = daysBits;
                while (days > 0) {
                    if ((days & 1) == 1) dayCount++;
                    days >>= 1;
                }

                DateFormatSymbols symbols = new DateFormatSymbols();
                // Example: 0x05 sets bits 0 and 2, a count of two, so short names are used and the
                // text is Monday's short name, day_concat, then Wednesday's short name, in the
                // default locale.
                String[] dayList = (dayCount > 1) ?
                        symbols.getShortWeekdays() : symbols.getWeekdays();

                for (int i = 0; i < 7; i++) {
                    if ((daysBits & (1 << i)) != 0) {
                        ret.append(dayList[weekdayOrder[i]]);
                        dayCount -= 1;
                        if (dayCount > 0) ret.append(context.getText(R.string.day_concat));
                    }
                }
                result = ret.toString();
            }

            return result;
        }

        /**
         * day is a bit position 0–6 counted from Monday, not a Calendar constant.
         */
        private boolean isSet(int day) {
            return ((daysBits & (1 << day)) > 0);
        }

        /**
         * day is a bit position as in isSet; only that one bit is set or cleared.
         */
        public void set(int day, boolean set) {
            if (set) {
                daysBits |= (1 << day);
            } else {
                daysBits &= ~(1 << day);
            }
        }

        /**
         * Copies the other mask's value; later changes to either object do not affect the other.
         */
        public void set(DaysOfWeek dow) {
            daysBits = dow.daysBits;
        }

        public int getBits() {
            return daysBits;
        }

        /**
         * Index 0 is Monday, following the bit order.
         */
        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        public boolean isRepeating() {
            return daysBits != 0;
        }

        /**
         * returns number of days from today until next alarm
         *
         * @param c must be set to today
         */
        public int getDaysUntilNextAlarm(java.util.Calendar c) {
            // No repeat days gives -1 rather than a count.
            if (daysBits == 0) {
                return -1;
            }

            // Shifts Calendar's Sunday=1..Saturday=7 to the Monday-based bit order: Monday (2)
            // gives 0, Sunday (1) gives 6.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;

            int day = 0;
            int dayCount = 0;
            // Walks forward from today, wrapping at 7; if today's bit is set the result is 0.
            // Example: today Friday (bit 4) with only Monday set checks bits 4, 5, 6, then 0, and
            // returns 3.
            for (; dayCount < 7; dayCount++) {
                day = (today + dayCount) % 7;
                if (isSet(day)) {
                    break;
                }
            }
            return dayCount;
        }
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the reads in Alarm(Parcel) exactly; unlike the database row,
     * silent is written as its own value.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(alarmId);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getBits());
        p.writeLong(alarmTime);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(message);
        p.writeParcelable(alert, flags);
        p.writeInt(silent ? 1 : 0);
        p.writeInt(turnOffMode);
        p.writeString(photoPath);
        p.writeInt(testFlag);
        p.writeInt(ringtoneMode);
        p.writeDouble(latitude);
        p.writeDouble(longitude);
        p.writeString(padding);
    }

    /**
     * Reads in the same order writeToParcel writes; a new field must be inserted at the same
     * position in both.
     */
    public Alarm(Parcel p) {
        alarmId = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        alarmTime = p.readLong();
        vibrate = p.readInt() == 1;
        message = p.readString();
        alert = p.readParcelable(null);
        silent = p.readInt() == 1;
        turnOffMode = p.readInt();
        photoPath = p.readString();
        testFlag = p.readInt();
        ringtoneMode = p.readInt();
        latitude = p.readDouble();
        longitude = p.readDouble();
        padding = p.readString();
    }

}
