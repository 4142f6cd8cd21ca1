package droom.sleepIfUCanonh.db;

import java.util.Calendar;

/**
 * One wake-up of the history list: when it was, its date as stored ("yyyy.MM.dd"), how the alarm
 * was turned off and the weather type stored with it.
 */
public class HistoryEntry {
    int turnOffMode;
    Calendar calendar;
    String dateText;
    int weatherType;

    public HistoryEntry(int turnOffMode, Calendar calendar, String wakeDate, int weatherType) {
        this.turnOffMode = turnOffMode;
        this.calendar = calendar;
        this.dateText = wakeDate;
        this.weatherType = weatherType;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getDateText() {
        return dateText;
    }

    public int getTurnOffMode() {
        return turnOffMode;
    }
}
