/*
 * Holds the state of the current alarm in one object shared across the whole process, reached
 * through getInstance. That state is the alarm being handled, its turn-off value, message,
 * ringtone and vibration choices, stream type, saved volume, pause, share and repeat flags, and
 * snooze limits for each alarm. Any component that sets a value changes it for every other caller
 * until it is set again. Vibration uses a Vibrator taken from the Context passed in on first use,
 * which is then cached in the instance.
 */
package droom.sleepIfUCanonh.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import droom.sleepIfUCanonh.db.Alarm;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class AlarmSettings {
    private String turnOffValue;
    private String message;
    private boolean vibrate;
    private Uri ringtoneUri;
    private Vibrator vibrator;

    private boolean paused;
    private boolean shareTapped;

    private int streamType;

    /**
     * Fields not set here start at Java defaults: vibrate false, ringtoneMode 0, turnOffValue and message null.
     */
    private AlarmSettings() {
        this.active = true;
        // Both originalVolume and streamType start at -1.
        this.originalVolume = -1;
        this.paused = false;
        this.repeating = false;
        this.shareTapped = false;
        this.thresholdHigh = .8;
        this.thresholdLow = .4;
        this.startOffset = 0;
        this.endOffset = 0;
        this.streamType = -1;
        // The map starts empty, so getSnoozeLimit returns -1 for every alarm id until
        // setSnoozeLimit stores a value for it.
        this.snoozeLimits = new HashMap<Integer, Integer>();
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Uri getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(Uri ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    private int ringtoneMode;

    public int getRingtoneMode() {
        return ringtoneMode;
    }

    public void setRingtoneMode(int ringtoneMode) {
        this.ringtoneMode = ringtoneMode;
    }

    /**
     * Fetches and caches the system vibrator if none is cached yet, so this can be called before
     * startVibration has ever run.
     */
    public void stopVibration(Context context) {
        if (vibrator == null)
            vibrator =
                    (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    /**
     * A cached vibrator is cancelled first, so calling this again restarts the pattern instead of
     * layering a second one.
     */
    public void startVibration(Context context) {
        if (vibrator == null) {
            vibrator =
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        else {
            vibrator.cancel();
        }

        // The pattern is 500 ms off then 500 ms on, and repeat index 0 loops it from the start
        // with no end, so the vibration runs until stopVibration cancels it.
        vibrator.vibrate(new long[]{500, 500}, 0);
    }

    private Alarm alarm;
    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }
    public Alarm getAlarm() { return this.alarm; }

    public String getTurnOffValue() {
        return this.turnOffValue;
    }
    private boolean active;
    public boolean isActive() { return this.active; }
    public void setActive(boolean active) { this.active = active; }

    public void setTurnOffValue(String turnOffValue) {
        this.turnOffValue = turnOffValue;
    }
    public int getStreamType() {
        return this.streamType;
    }
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * The JVM initializes this nested class only when getInstance first reads instance, so the
     * object is created lazily and only once, even across threads.
     */
    private static class SettingsHolder {
        private static final AlarmSettings instance = new AlarmSettings();
    }

    public static AlarmSettings getInstance() {
        return SettingsHolder.instance;
    }

    private int originalVolume;
    public final int getOriginalVolume() {
        return this.originalVolume;
    }
    public final void setOriginalVolume(int volume) {
        this.originalVolume = volume;
    }
    public final boolean isPaused() { return this.paused; }
    public final void setPaused(boolean val) { this.paused = val; }
    public final void setShareTapped(boolean val) { this.shareTapped = val; }
    private boolean repeating;
    public boolean isRepeating() { return this.repeating; }
    public void setRepeating(boolean repeating) { this.repeating = repeating; }

    private double thresholdHigh, thresholdLow, startOffset, endOffset;

    private HashMap<Integer, Integer> snoozeLimits;

    public final boolean isShareTapped() { return this.shareTapped; }
    /**
     * A stored limit is returned as is and a missing one gives -1. For example, after
     * setSnoozeLimit(3, 5), getSnoozeLimit(3) is 5 and getSnoozeLimit(4) is -1. The null check
     * keeps a missing entry from being unboxed.
     */
    public int getSnoozeLimit(int alarmId) {
         return snoozeLimits.get(alarmId) == null ? -1 : snoozeLimits.get(alarmId);
    }
    public void setSnoozeLimit(int alarmId, int limit) {
        snoozeLimits.put(alarmId, limit);
    }
}
