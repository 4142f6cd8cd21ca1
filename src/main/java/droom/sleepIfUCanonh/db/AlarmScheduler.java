package droom.sleepIfUCanonh.db;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.MainActivity;
import droom.sleepIfUCanonh.internal.AlarmReceiver;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AlarmScheduler는 AlarmManager를 이용하여 Alarm을 실제 반응하게 만드는 클래스.
 * 새 알람 추가 혹은 기존 알람 수정/삭제/활성화 모두 담당한다
 */
public class AlarmScheduler {

    /**
     * One-shot flag: when set, setSystemAlarm shows the next-alarm notification even if
     * notifications are turned off, then clears it back to false.
     */
    public static boolean forceNotify = false;

    public AlarmScheduler()
    {
        super();
    }


    /**
     * DB에 알람을 추가하는 메소드
     * @param context
     * @param alarm alarm 정보
     * @return 다음 알람 시각
     */
    public static long addAlarm(Context context, Alarm alarm)
    {
        // Alarms without repeat days get their absolute time stored now; repeating ones store 0
        // (see toContentValues).
        ContentValues values = toContentValues(alarm);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(Alarm.AlarmColumns.CONTENT_URI, values);	// values 에 담겨있는 alarm을 DB에 저장
        // The provider returns the new row's URI, and its last path segment is the id. It is
        // written back into the caller's Alarm object.
        alarm.alarmId = (int) ContentUris.parseId(uri);										// DB에 저장되는 id 셋팅

        long timeInMillis = getAlarmTime(alarm);										// 다음 알람 시각
        // DB 안에 있는 가장 가까운 다음 알람 정보를 찾아서 알람 울리게 함
        updateNextAlert(context);															// 가장 가까운 다음 알람 찾아서 알람 매니저 등록

        return timeInMillis;																	// 다음 알람 시각 리턴
    }


    /**
     * DB 상의 alarm을 삭제
     * @param context
     * @param alarmId 제거할 알람의 ID
     */
    public static void deleteAlarm(Context context, int alarmId)
    {
        // -1 means the alarm was never saved, so there is no row or snooze to remove.
        if (alarmId == -1) { return; }

        ContentResolver resolver = context.getContentResolver();

        // Remove the snooze alarm 알람에 스누즈가 설정되어있으면 해제
        cancelSnooze(context, alarmId);    // 스누즈 설정 해제

        // DB에서 해당 알람 제거
        Uri uri = ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, alarmId);
        resolver.delete(uri, "", null);

        // alarm manager 업데이트
        updateNextAlert(context);
    }

    public static Cursor queryAlarms(ContentResolver contentResolver)
    {
        // ASC applies to minutes only. Hour uses SQL's default ascending order, and rows with the
        // larger padding value come first.
        return contentResolver.query(
                Alarm.AlarmColumns.CONTENT_URI, Alarm.AlarmColumns.COLUMNS,
                null, null, "padding DESC,hour, minutes ASC");
    }

    /**
     * DB에서 활성화된 Alarm만 조회하는 메소드
     *
     * @param contentResolver DB를 조회할 contentResolver
     * @return 활성화 된 알람 커서
     */
    private static Cursor queryEnabledAlarms(ContentResolver contentResolver)
    {
        return contentResolver.query(Alarm.AlarmColumns.CONTENT_URI, Alarm.AlarmColumns.COLUMNS,
                "enabled=1", null, null);
    }

    private static ContentValues toContentValues(Alarm alarm)
    {
        ContentValues values = new ContentValues(15);		// Alarm의 데이터 컬럼 개수
        long time = 0;
        // Repeating alarms store alarmtime 0. getNextAlarm and disableExpiredAlarms treat 0 as
        // "compute from hour, minutes and days when used".
        if (!alarm.daysOfWeek.isRepeating())			// 반복 설정 없음
        {
            time = getAlarmTime(alarm);
        }

        // alarm 요소를 ContentValues 타입의 values 로 변환
        values.put("enabled", alarm.enabled ? 1 : 0);								// int형, 활성화 여부
        values.put("hour", alarm.hour);												// int형, 알람시
        values.put("minutes", alarm.minutes);										// int형, 알람분
        values.put("alarmtime", time);											// long형, 알람시간 (반복 알람은 0)
        values.put("daysofweek", alarm.daysOfWeek.getBits());					// int형, 이 알람이 울리는 요일들의 정보
        values.put("vibrate", alarm.vibrate);										// boolean형, 바이브레이트 설정 여부
        values.put("message", alarm.message);										// string형, 알람 메시지
        // A null ringtone is stored as the literal "silent".
        values.put("alert", alarm.alert == null ? "silent" : alarm.alert.toString());// string형, 알람 벨소리 ("silent" -> mute)
        values.put("turnoffmode", alarm.turnOffMode);								// int형, turn off 모드
        values.put("photopath", alarm.photoPath);									// string형, turn off 모드 설정값
        values.put("testflag", alarm.testFlag);
        values.put("ringtoneMode", alarm.ringtoneMode);                           // int형, ringtoneMode
        values.put("latitude", alarm.latitude);
        values.put("longitude", alarm.longitude);
        // additional space for set-up later on
        values.put("padding", alarm.padding);
        return values;
    }


    /**
     * Reads the JSON-array form of a string list used when string sets are not available. A
     * missing key gives an empty list. A malformed value throws in the JSONArray constructor
     * before anything is added, so it also gives an empty list.
     */
    public static ArrayList<String> readStringList(SharedPreferences prefs, String name){
        String rawString = prefs.getString(name, null);
        ArrayList<String> strings = new ArrayList<String>();

        if(rawString != null){
            try {
                JSONArray jsonArray = new JSONArray(rawString);
                for(int i=0;i<jsonArray.length();i++){
                    strings.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strings;
    }




    /**
     * An empty list is written as null, which removes the key. This keeps "missing" and "empty"
     * the same for readStringList.
     */
    public static void writeStringList(SharedPreferences.Editor edit, String name, ArrayList<String> stringSet){
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<stringSet.size();i++){
            jsonArray.put(stringSet.get(i));
        }
        if(!stringSet.isEmpty()){
            edit.putString(name, jsonArray.toString());
        }else{
            edit.putString(name,null);
        }
    }

    /**
     * 특정 alarm 정보를 가져오기 위한 메소드로 알람 정보를 담고 있는 object를 반환한다
     *
     * @param resolver 이 값이 null이면 안 됨
     * @param alarmId 반환할 알람의 id
     * @return Alarm 타입 객체, 없으면 null
     */
    public static Alarm getAlarm(ContentResolver resolver, int alarmId)
    {
        Cursor cursor = resolver.query(
                ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, alarmId),
                Alarm.AlarmColumns.COLUMNS,
                null, null, null);

        Alarm alarm = null;

        // A missing row gives null, not an exception. Callers must check.
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                alarm = new Alarm(cursor);
            }
            cursor.close();
        }
        return alarm;
    }

    /**
     * 기존 알람을 수정하는 메소드
     *
     * @param context
     * @param alarm 수정된 alarm 객체
     * @return 다음 알람 시각
     */
    public static long updateAlarm(final Context context, Alarm alarm) {
        ContentValues values = toContentValues(alarm);
        ContentResolver resolver = context.getContentResolver();

        resolver.update(ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, alarm.alarmId), values, null, null);

        long timeInMillis = getAlarmTime(alarm);

        // A pending snooze time would replace the edited time in loadSnoozeTime. It is dropped so
        // the new hour and minutes take effect.
        if (alarm.enabled)  // 활성화된 경우에만
        {
            cancelSnooze(context, alarm.alarmId);
        }
        updateNextAlert(context);

        return timeInMillis;
    }

    /**
     * 알람을 활성화 또는 비활성화하는 메소드
     *
     * @param context
     * @param alarmId 이 id로 알람을 찾고
     * @param enabled 값으로 활성/비활성화
     */
    public static void setEnabled(Context context, int alarmId, boolean enabled)
    {

        setEnabledById(context, alarmId,
                enabled);                                 // 아이디 값으로 enabled

        updateNextAlert(context);       // 가장 가까운 alarm을 찾아서 알람 매니저에 설정해야 한다
    }

    /**
     *
     * @param context
     * @param alarmId 이 alarmId를 가진 알람
     * @param enabled 을 enabled으로 바꾼다
     */
    private static void setEnabledById(Context context, int alarmId, boolean enabled)
    {
        ContentResolver resolver = context.getContentResolver();
        // getAlarm may return null for an unknown id. updateEnabled then does nothing.
        Alarm alarm = getAlarm(resolver, alarmId);                      // 찾아주는 알람
        updateEnabled(context, alarm, enabled); // 그 알람의 enabled 수정
    }

    private static void updateEnabled(Context context,                      // enabled로 현재 알람 수정
                                      Alarm alarm, boolean enabled) {
        if (null != alarm) {
            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues(2);
            values.put("enabled", enabled ? 1 : 0);    // 알람의 enabled 값을 파라미터로 들어온 enabled로

            // Enabling refreshes alarmtime for one-shot alarms. Otherwise an old past time would
            // make getNextAlarm disable the alarm again right away.
            if (enabled) {  // disable --> enable 관련 작업 추가
                long time = 0;
                if (!alarm.daysOfWeek.isRepeating()) {  // 반복알람 아니면 time값 계산해주고
                    time = getAlarmTime(alarm);
                }
                values.put("alarmtime", time);
            } else {    // enable --> disable 관련 작업 추가
                // Disabling also removes the snooze, so a snoozed copy cannot fire for a disabled
                // alarm.
                cancelSnooze(context, alarm.alarmId);
            }

            resolver.update(
                    ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, alarm.alarmId),
                    values,
                    null,
                    null
            );
        }
    }

    /**
     * 가장 가까운 활성화 alarm 반환
     * @param context
     * @return 가장 가까운 알람, 없으면 null
     */
    public static Alarm getNextAlarm(Context context)
    {
        // Has side effects: every enabled or snoozed alarm whose time is already past is disabled
        // in the database while searching.
        long cur = System.currentTimeMillis();									// 현재 시간
        long earliest = Long.MAX_VALUE;

        Alarm firstAlarm = null;

        SharedPreferences prefs = context.getSharedPreferences("AlarmClock", 0);
        // Parse all alarms from the DB and from snoozes
        Set<Alarm> alarmSet = new HashSet<Alarm>();

        // Snooze ids live under "snooze_ids" in one of two formats, a string set or a JSON array
        // string. AppUtils.canUseStringSet() picks which. Writers and readers must use the same
        // check.
        if(AppUtils.canUseStringSet()){
            Set<String> snoozeSet = prefs.getStringSet("snooze_ids", new HashSet<String>());
            for (String id : snoozeSet) {
                int alarmId = Integer.parseInt(id);
                alarmSet.add(AlarmScheduler.getAlarm(context.getContentResolver(), alarmId));  // 스누즈된 알람 얻기
            }
        }else{
            ArrayList<String> snoozeSet = readStringList(prefs, "snooze_ids");
            for (String id : snoozeSet) {
                int alarmId = Integer.parseInt(id);
                alarmSet.add(AlarmScheduler.getAlarm(context.getContentResolver(), alarmId));  // 스누즈된 알람 얻기
            }
        }

        // Adding the snoozed Alarms could disrupt the query later on. So do this initially.
        Cursor cursor = queryEnabledAlarms(context.getContentResolver());  // DB에서 활성화된 알람 얻기
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Alarm alarm = new Alarm(cursor);                        // 해당 알람의 정보가 담긴 alarm 객체 생성
                        alarmSet.add(alarm);
                    } while (cursor.moveToNext());
                }
            } finally
            {
                cursor.close();
            }
        }

        for (Alarm a : alarmSet)
        {

            // 0 marks a repeating alarm, so its next occurrence is computed from now.
            if (a.alarmTime == 0) {
                a.alarmTime = getAlarmTime(a);
            }
            // A snoozed alarm's stored snooze time replaces the computed time. If the time key is
            // missing, -1 is loaded, which is below cur, so the alarm is disabled below.
            AlarmScheduler.loadSnoozeTime(prefs, a);

            if (a.alarmTime < cur) {
                updateEnabled(context, a, false);
                continue;
            } else if (a.alarmTime < earliest)
            {
                earliest = a.alarmTime;
                firstAlarm = a;
            }
        }
        return firstAlarm;
    }

    /**
     * 만료된 알람을 disable 시킨다
     * @param context
     */
    public static void disableExpiredAlarms(Context context){
        Cursor c = queryEnabledAlarms(context.getContentResolver());
        final long now = System.currentTimeMillis();

        try{
            // A continue inside do-while still evaluates moveToNext(), so skipping a row does not
            // stop the loop.
            if(c.moveToFirst()){
                do {
                    Alarm alarm = new Alarm(c);
                    // Repeating alarms (alarmtime 0) never expire here.
                    if(alarm.alarmTime == 0){
                        continue;
                    }
                    if(alarm.alarmTime < now){
                        AlarmScheduler.updateEnabled(context, alarm, false);
                    }
                }while(c.moveToNext());
            }
        }finally{
            c.close();
        }
    }

    /**
     * 알람 설정
     *
     * Set the state of the AlarmManager to be the next alarm contained
     * in the database.
     * @param context
     */
    public static void updateNextAlert(Context context) {
        final Alarm next = AlarmScheduler.getNextAlarm(context);	// 가장 가까운 활성화 alarm

        if (null != next)
        {
            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), next.alarmId,
                    "setNextAlert: Next alarm time:" + next.hour + ":" + next.minutes +
                            ", TurnOff:" + next.turnOffMode + ", param:" + next.photoPath + ", alert: "
                            + next.alert + ", repeat: " + next.daysOfWeek.toDisplayString(context, true)
                            + ", enabled: " + next.enabled + ", vibrate: " + next.vibrate + ", label: "
                            + next.message + " , alarm.time: " + next.alarmTime);

            // Uses next.alarmTime, which for a snoozed alarm is the snooze time, not the regular
            // schedule.
            setSystemAlarm(context, next, next.alarmTime);	// 시스템 알람을 등록하는 메소드
        } else
        {
            AppUtils.saveNextAlarmTime(context, 0L);
            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue,
                    "setNextAlert: No alarm scheduled");

            // With nothing scheduled, the stored next time becomes 0, the system alarm is
            // cancelled and the status icon and notification are cleared.
            AlarmScheduler.disableAlert(context);
        }
    }

    /**
     *
     * @param context
     * @param alarm
     * @param atTimeInMillis next alarm의 예정시간
     */
    @SuppressLint("NewApi")
    private static void setSystemAlarm(final Context context, Alarm alarm, final long atTimeInMillis)		// 다음 알람예정시간
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent와 intent 설정
        Intent intent = new Intent(context, AlarmReceiver.class);   // receiver는 AlarmReceiver
        intent.setAction("droom.sleepIfUCanonh.ALARM_ALERT");
        // The whole Alarm is flattened to bytes so the receiver can rebuild it without a database
        // read. The receiver must unmarshall with the same field layout that writeToParcel uses.
        final Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        intent.putExtra("intent.extra.alarm_raw.droom.sleepIfUCanonh", out.marshall());
        out.recycle();

        int numSnoozeLimit = AlarmSettings.getInstance().getSnoozeLimit(
                alarm.alarmId);

        Logger.logError("Alarm.id:" + alarm.alarmId +
                "snoozeLimNum:" + numSnoozeLimit);

        // -1 from AlarmSettings means no limit is mapped for this id, and then the extra is left
        // out.
        if (numSnoozeLimit != -1) {
            intent.putExtra("snoozeLimit", numSnoozeLimit);
        }
        if (Constants.sdkVersion > 12)
        {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);	// 중지된 앱도 수신하도록
        }
        if (Constants.sdkVersion > 15)
        {
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND); // foreground 설정
        }
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending alarm for the app. Each
        // call replaces the previous one's extras. disableAlert relies on the same action,
        // component and request code to cancel it.
        PendingIntent sender = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // 다음 알람 알림 표시
        if(AppUtils.isNotificationEnabled(context) || forceNotify){
            forceNotify = false;

            showNotification(context, atTimeInMillis, alarm);
        }


        // The three branches are tried from the most exact delivery to plain set(). In every case
        // the trigger is wall-clock time in ms.
        if(AppUtils.canUseAlarmClock()) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(atTimeInMillis, null), sender);
        }else if(AppUtils.canSetExactAlarm()){
            am.setExact(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        }else{
            am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        }

        Logger.logError("*** setAlert id " + alarm.alarmId + "*** alarm time : "
                + new SimpleDateFormat("MM/dd/yyyy hh:mm:ss.SSS")
                .format(new Date(atTimeInMillis)));

        // 다음 알람 시간 ( atTimeInMillis값)을 SharedPref에 저장

        AppUtils.saveNextAlarmTime(context, atTimeInMillis);

        // Update the status bar icon.
        setStatusBarIcon(context, true);

        // Recomputes the human-readable "E h:mm" text for the system NEXT_ALARM_FORMATTED setting.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(atTimeInMillis);

        setNextAlarmSetting(context, formatDayAndTime(context, c));		// 다음 알람시간을 시스템 설정에 기록

    }

    @SuppressWarnings("ConstantConditions")
    public static void showNotification(Context context, long atTimeInMillis, Alarm alarm){
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(atTimeInMillis);


        PendingIntent contentIntent;
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra("notification_tutorial", true);

        contentIntent = PendingIntent.getActivity(
                context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // 3211 is the single next-alarm notification id, shared by showNotification,
        // refreshNotification and cancelNotification. A new notify replaces the old one.
        manager.notify(3211, AppUtils.onChannel(context, new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources()
                .getString(R.string.next_alarm_description, formatDayAndTime(context, c)))
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher_sleep))
                .setTicker(context.getResources()
                        .getString(R.string.next_alarm_description, formatDayAndTime(context, c)))
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .build(), "alarm"));
    }

    @SuppressWarnings("ConstantConditions")
    public static void refreshNotification(Context context){
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Alarm alarm = AlarmScheduler.getNextAlarm(context);
        if(alarm == null){
            Logger.logError("there is no alarm");
            manager.cancel(3211);
            return;
        }
        // Shows the regular schedule time computed afresh from hour, minutes and days, not
        // alarm.alarmTime.
        long atTimeInMillis = AlarmScheduler.getAlarmTime(alarm);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(atTimeInMillis);

        PendingIntent contentIntent;
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra("notification_tutorial", true);

        contentIntent = PendingIntent.getActivity(
                context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        manager.notify(3211, AppUtils.onChannel(context, new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources()
                .getString(R.string.next_alarm_description, formatDayAndTime(context, c)))
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher_sleep))
                .setTicker(context.getResources()
                        .getString(R.string.next_alarm_description, formatDayAndTime(context, c)))
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .build(), "alarm"));
    }

    public static void cancelNotification(Context context){
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(3211);
    }


    /**
     * Disables non-snoozed alarms
     */
    static void disableAlert(Context context) {
        // The intent must match setSystemAlarm's (same component, action, request code 0) for
        // cancel to find it. Extras are not part of the match.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("droom.sleepIfUCanonh.ALARM_ALERT");

        PendingIntent sender = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        am.cancel(sender);

        setStatusBarIcon(context, false);

        // An empty string clears the system's next-alarm text.
        setNextAlarmSetting(context, "");


        Logger.logError("@@@@@@@@@disableAlert");
        // When notifications are off, the ongoing notification is left as it is.
        if(AppUtils.isNotificationEnabled(context)){
            cancelNotification(context);
        }
    }

    /**
     * 스누즈 설정, alarmId가 -1이면 모든 스누즈 해제
     *
     * @param context
     * @param alarmId
     * @param time
     */
    public static void snooze(Context context, int alarmId, long time) {

        SharedPreferences prefs = context.getSharedPreferences("AlarmClock", 0);
        // -1 is a wildcard that clears every snooze instead of adding one.
        if (alarmId == -1) {
            clearSnoozes(context, prefs);
        } else{
            if(AppUtils.canUseStringSet()) {

                Set<String> snoozeSet = new HashSet<String>(prefs.getStringSet("snooze_ids", new HashSet<String>()));
                snoozeSet.add(Integer.toString(alarmId));

                SharedPreferences.Editor edit = prefs.edit();
                edit.putStringSet("snooze_ids", snoozeSet);   // snooze_ids 키 값으로 alarm.id 넣어
                // The time is stored under "snooze_time" plus the id, for example id 5 becomes
                // "snooze_time5".
                edit.putLong(AlarmScheduler.snoozeKey(alarmId), time);
                edit.apply();
            }else {
                ArrayList<String> snoozeSet = AlarmScheduler.readStringList(prefs, "snooze_ids");
                snoozeSet.add(Integer.toString(alarmId));


                SharedPreferences.Editor edit = prefs.edit();
                AlarmScheduler.writeStringList(edit, "snooze_ids", snoozeSet);


                edit.putLong(AlarmScheduler.snoozeKey(alarmId), time);
                if(Constants.sdkVersion < 9){
                    edit.commit();
                }else {
                    edit.apply();
                }
            }
        }

        // Set the next alert after updating the snooze.
        updateNextAlert(context);                                                                    // 스누즈 알람 다시 설정
    }

    /**
     * The same key format is used by loadSnoozeTime, removeSnooze and clearSnoozes. Changing it
     * orphans stored times.
     */
    private static String snoozeKey(int alarmId){
        return snoozeTimeKey(Integer.toString(alarmId));
    }

    private static String snoozeTimeKey(String alarmId) {
        return "snooze_time" + alarmId;
    }

    /**
     * 스누즈 설정 취소하는 메소드
     *
     * @param context
     * @param alarmId 이 id를 가진 알람의 스누즈를 취소한다
     */
    public static void cancelSnooze(Context context, int alarmId) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmClock", 0);
        if (isSnoozed(prefs, alarmId)) {                                                        // 스누즈 target이면
            removeSnooze(context, prefs, alarmId);                                              // 내부 메소드 사용하여 스누즈 해제하고
        }
    }

    /**
     * 알람의 스누즈 설정을 해제함
     *
     * @param context
     * @param prefs
     * @param alarmId 설정 해제할 알람의 id
     */
    private static void removeSnooze(Context context, SharedPreferences prefs,
                                     int alarmId) {

        String alarmStr = Integer.toString(alarmId);
        if(AppUtils.canUseStringSet()){

            Set<String> snoozeSet = new HashSet<String>(prefs.getStringSet("snooze_ids", new HashSet<String>()));
            if(snoozeSet.contains(alarmStr)) {
                NotificationManager nm =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Snooze notifications use the alarm id as their notification id.
                nm.cancel(alarmId);                                                                  // set에 현재 알람의 alarmId가 있으면
            }

            SharedPreferences.Editor edit = prefs.edit();
            snoozeSet.remove(alarmStr);      // 셋에서 제거
            edit.putStringSet("snooze_ids", snoozeSet);
            // Both the id and its time key are removed, so isSnoozed and loadSnoozeTime stay
            // consistent.
            edit.remove(snoozeTimeKey(alarmStr));
            edit.apply();

        } else {

            ArrayList<String> snoozeSet = AlarmScheduler.readStringList(prefs, "snooze_ids");

            if (snoozeSet.contains(alarmStr)) {                                                    // set에 현재 알람의 alarmId가 있으면
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(alarmId);
            }

            SharedPreferences.Editor edit = prefs.edit();
            snoozeSet.remove(alarmStr);      // 셋에서 제거
            AlarmScheduler.writeStringList(edit, "snooze_ids", snoozeSet);
            edit.remove(snoozeTimeKey(alarmStr));
            if (Constants.sdkVersion < 9) {
                edit.commit();
            } else {
                edit.apply();
            }
        }

    }

    /**
     * 모든 스누즈 설정을 해제하는 메소드로 removeSnooze와 유사
     *
     * @param context
     * @param prefs
     */
    private static void clearSnoozes(Context context, SharedPreferences prefs) {

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Logger.logError("clear All snooze pre");
        if(AppUtils.canUseStringSet()){
            // 모든 알람을 spref에서 구하고
            Set<String> snoozeSet = prefs.getStringSet("snooze_ids", new HashSet<String>());

            SharedPreferences.Editor edit = prefs.edit();
            for (String snoozeAlarmId : snoozeSet) {                                                 // 각 각의 알람들에
                // A non-numeric entry would throw NumberFormatException here and stop the clear.
                nm.cancel(Integer.parseInt(snoozeAlarmId));                                          // 알림 cancel
                edit.remove(AlarmScheduler.snoozeTimeKey(snoozeAlarmId));                            // 스누즈 시간 제거
            }
            // The list key is removed after the per-id time keys, in the same editor batch.
            edit.remove("snooze_ids");
            edit.apply();
        } else {

            ArrayList<String> snoozeSet = AlarmScheduler.readStringList(prefs, "snooze_ids");

            SharedPreferences.Editor edit = prefs.edit();
            for (String snoozeAlarmId : snoozeSet) {                                                 // 각 각의 알람들에
                nm.cancel(Integer.parseInt(snoozeAlarmId));                                          // 알림 cancel
                edit.remove(AlarmScheduler.snoozeTimeKey(snoozeAlarmId));                            // 스누즈 시간 제거
            }
            edit.remove("snooze_ids");
            if (Constants.sdkVersion < 9) {
                edit.commit();
            } else {
                edit.apply();
            }
        }
    }

    // 스누즈 상태인지 확인
    private static boolean isSnoozed(SharedPreferences prefs, int alarmId){
        if(AppUtils.canUseStringSet()) {
            Set<String> snoozeSet = prefs.getStringSet("snooze_ids", new HashSet<String>());
            return snoozeSet != null && snoozeSet.contains(Integer.toString(alarmId));
        } else {
            // Same parsing as readStringList. Malformed JSON counts as "not snoozed".
            String rawString = prefs.getString("snooze_ids", null);

            ArrayList<String> snoozeSet = new ArrayList<String>();
            if (rawString != null) {
                try {
                    JSONArray jsonArray = new JSONArray(rawString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        snoozeSet.add(jsonArray.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return snoozeSet != null && snoozeSet.contains(Integer.toString(alarmId));
        }
    }


    /**
     *
     * @param prefs 말 그대로 sharedPref값
     * @param alarm 현재 알람
     * @return 스누즈 상태 (false, true)
     */
    private static boolean loadSnoozeTime(SharedPreferences prefs,
                                          Alarm alarm) {     // 스누즈 알람만 달라지는거는 스누즈 타임 뿐

        // Returns true only when the alarm's time was replaced.
        if (!isSnoozed(prefs, alarm.alarmId)) return false;
        alarm.alarmTime = prefs.getLong(                                                 // 해당 알람을 찾아서 setter
                AlarmScheduler.snoozeKey(alarm.alarmId), -1);
        return true;
    }


    public static void setStatusBarIcon(Context context, boolean alarmSet) {
        Logger.logError("setStatusBarIcon : " + alarmSet);
        // Broadcast for the status-bar alarm icon. alarmSet tells receivers whether any alarm is
        // pending.
        Intent i = new Intent("android.intent.action.ALARM_CHANGED");
        i.putExtra("alarmSet", alarmSet);
        i.putExtra("from", "droom.sleepIfUCanonh");
        context.sendBroadcast(i);
    }


    /**
     * alarm 시간 계산하는 메소드
     * @param alarm alarm 한개 객체
     * @return 이 alarm의 시간을 long타입으로 반환
     */
    public static long getAlarmTime(Alarm alarm) {
        return getNextOccurrence(alarm.hour,
                alarm.minutes,
                alarm.daysOfWeek).getTimeInMillis();
    }


    /**
     * 반복 설정(daysOfWeek) 고려해서 가장 가까운 알람 시간을 계산해서
     * @param hour 시간
     * @param minutes 분
     * @param daysOfWeek 요일별 반복설정
     * @return 그 결과를 Calendar 객체로 반환
     */
    public static Calendar getNextOccurrence(int hour, int minutes,
                                             Alarm.DaysOfWeek daysOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());			// 캘린더를 현재시간으로..
        final int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int nowMinute = calendar.get(Calendar.MINUTE);

        // 오늘 시각이 이미 지났으면 내일로
        if (hour < nowHour || hour == nowHour && minutes <= nowMinute)
        {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 반복 요일에 맞게 날짜 조정
        int addDays = daysOfWeek.getDaysUntilNextAlarm(calendar);
        if (addDays > 0)
        {
            calendar.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return calendar;
    }


    /*
      * Get All necessary Time Data according to Time-format setting.
      */
    public static String formatAlarmTime(Context context,int hour,int minutes,
                                         Alarm.DaysOfWeek daysOfWeek)
    {
        Calendar c = getNextOccurrence(hour,minutes,daysOfWeek);
        // The day is not shown, even when the next occurrence is on another day.
        return formatTime(context, c);										// only hours and minute formatting
    }

    public static String formatTime(Context context, Calendar c)
    {
        String format24 = "kk:mm";
        String format12 = "h:mm aa";
        String format = is24HourFormat(context) ? format24 : format12;
        return (c == null) ? ""
                : (String) DateFormat.format(format, c);
    }

    public static String formatDayAndTime(final Context context, Calendar c)    // E kk:mm
    {
        String format24 = "E kk:mm";
        String format12 = "E h:mm aa";
        String format = is24HourFormat(context) ? format24 : format12;
        return (c == null) ? ""
                : (String) DateFormat.format(format, c);
    }


    // 다음 알람 시간을 시스템 설정에 기록
    static void setNextAlarmSetting(Context context, String value){
        // When WRITE_SETTINGS must be granted at runtime and is not, the setting is silently left
        // unchanged. On other versions, a failure is only logged.
        if (AppUtils.needsWriteSettingsPermission()) {
            if(Settings.System.canWrite(context)){
                Settings.System.putString(context.getContentResolver(),
                        Settings.System.NEXT_ALARM_FORMATTED, value);
            }
        }else{
            try{
                Settings.System.putString(context.getContentResolver(),
                        Settings.System.NEXT_ALARM_FORMATTED, value);
            }catch (Exception e){
                Logger.logError("system notification set error");
            }
        }
    }


    static boolean is24HourFormat(final Context context)
    {
        return DateFormat.is24HourFormat(context);
    }


    // turnOffMode가 77이면 항상 삭제 가능, 그 외에는 알람 시각까지 남은 시간이 "deactivate" 설정(분)보다 짧으면 삭제 불가
    public static boolean isDeletable(Context context, Alarm alarm)
    {
        // With the enabledCopy switch off, every alarm can be deleted.
        if (!Constants.enabledCopy)
            return true;

        if (alarm == null)
        {
            Logger.logError("@@@@@@@AlarmDeleteable true alarm null");
            return true;
        }

        if (alarm.turnOffMode == 77)
            return true;

        // The "deactivate" preference is minutes before the alarm during which deletion is
        // refused. The default "-999" is not positive, so it never blocks.
        final int dtime = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("deactivate", "-999"));
        // Whole minutes left, rounded down. The message shows one more, so 19.5 minutes left shows
        // as 20.
        final int time_diff = (int) ((getAlarmTime(alarm) - System.currentTimeMillis())/60000);
        String temp_deactivate = PreferenceManager.getDefaultSharedPreferences(context).getString("deactivate", "-999");
        String display_time_diff = Integer.toString(time_diff+1);
        if(dtime > 0) {
            // Example: deactivate "30" with the alarm 20 minutes away gives 20 < 30, so deletion
            // is refused and the toast is shown.
            if (getAlarmTime(alarm) - System.currentTimeMillis() < dtime*60*1000) {
                final Toast toast = Toast.makeText(context,
                        context.getString(R.string.deactive_fail, temp_deactivate, display_time_diff), Toast.LENGTH_LONG);
                ToastUtils.replaceToast(toast);
                toast.show();
                return false;
            }
        }

        return true;
    }
}
