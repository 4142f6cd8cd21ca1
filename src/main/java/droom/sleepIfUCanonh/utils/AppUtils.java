package droom.sleepIfUCanonh.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.ConfirmDialog;
import droom.sleepIfUCanonh.activity.PremiumUpgradeDialog;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.internal.ActivityStack;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: stored state, theme resources, device checks, analytics.
 *
 * Preference files: "AlarmClock" (alarm, volume and screen state), "First" (install and launch
 * state), "Promotion" (premium state, restored by BackupDialog), "rate" (rating prompt),
 * "weatherInfo" (location and weather cache) and the default preferences of the settings screen.
 * Theme indexes run 0..6: green, blue, lilac, red, orange, purple, yellow.
 */
public class AppUtils {

    private static final String PREFS_ALARM = "AlarmClock";
    private static final String PREFS_FIRST = "First";
    private static final String PREFS_PROMOTION = "Promotion";
    private static final String PREFS_RATE = "rate";
    private static final String PREFS_WEATHER = "weatherInfo";

    /** "Promotion"/"status": no premium. */
    private static final int PREMIUM_NONE = -1;
    /** "Promotion"/"status": premium granted (push confirmation or promo code). */
    private static final int PREMIUM_ACTIVE = 0;
    /** getPremiumState: the premium period is over and the expiry dialog is due. */
    private static final int PREMIUM_EXPIRED = 1;
    /** getPremiumState and "Promotion"/"adClickType": a sponsored app was clicked, reward pending. */
    private static final int PREMIUM_PENDING_REWARD = 2;
    /**
     * Length of a granted premium period (60 days, as the free offer says), counted from
     * "Promotion"/"premiumStartDate".
     */
    private static final long PREMIUM_PERIOD_MS = 60L * 24 * 60 * 60 * 1000;

    /** getPowerOffMode: power-off prevention is on, which needs the WRITE_SETTINGS grant. */
    private static final int POWER_OFF_MODE_WRITE_SETTINGS = 438;

    /** Coordinate stored before any location is known; MainActivity compares against it. */
    private static final double NO_COORDINATE = -987;
    /** Cached weather older than this is requested again. */
    private static final long WEATHER_REFRESH_MS = 30L * 60 * 1000;
    private static final int WEATHER_KEY_COUNT = 3;

    /** Raw resource id of the first of the eight built-in alert sounds (fixed ids). */
    private static final int FIRST_RINGTONE_ID = 2131165185;
    private static final int RINGTONE_COUNT = 8;

    /** Barcode entry: "<code><type marker>" + LABEL_SEPARATOR + "<label>". */
    private static final String LABEL_SEPARATOR = "QQQ92fasd1dQQQ";
    private static final String[] CODE_MARKERS = {"QR-CODE581274", "BARCODE581274"};
    private static final String BARCODE_LIST_KEY = "barcodeList";

    /** Theme accent colours, by theme index. */
    private static final int[] THEME_COLORS = {R.color.green, R.color.blue, R.color.lilac, R.color.red,
            R.color.orange, R.color.purple, R.color.yellow};
    /** Darker theme shades: side menu and ringing-screen backgrounds. */
    private static final int[] THEME_DARK_COLORS = {R.color.green_dark, R.color.blue_dark, R.color.lilac_dark,
            R.color.red_dark, R.color.orange_dark, R.color.purple_dark, R.color.yellow_dark};
    /** Filled theme buttons. */
    private static final int[] BUTTONS = {R.drawable.ui_button_green, R.drawable.ui_button_blue,
            R.drawable.ui_button_lilac, R.drawable.ui_button_red, R.drawable.ui_button_orange,
            R.drawable.ui_button_purple, R.drawable.ui_button_yellow};
    /** Round theme icons. */
    private static final int[] CIRCLES = {R.drawable.selector_ui_circle_dark_green,
            R.drawable.selector_ui_circle_dark_blue, R.drawable.selector_ui_circle_dark_lilac,
            R.drawable.selector_ui_circle_dark_red, R.drawable.selector_ui_circle_dark_orange,
            R.drawable.selector_ui_circle_dark_purple, R.drawable.selector_ui_circle_dark_yellow};
    /** Theme-bordered rows, panels and secondary buttons. */
    private static final int[] BORDERS = {R.drawable.ui_border_green, R.drawable.ui_border_blue,
            R.drawable.ui_border_lilac, R.drawable.ui_border_red, R.drawable.ui_border_orange,
            R.drawable.ui_border_purple, R.drawable.ui_border_yellow};
    /** List selectors. */
    private static final int[] LIST_SELECTORS = {R.drawable.lst_green, R.drawable.lst_blue, R.drawable.lst_lilac,
            R.drawable.lst_red, R.drawable.lst_orange, R.drawable.lst_purple, R.drawable.lst_yellow};
    /** Screen headers with ids header, tv_title, backButton and settingButton. */
    private static final int[] HEADERS = {R.layout.header_green, R.layout.header_blue, R.layout.header_lilac,
            R.layout.header_red, R.layout.header_orange, R.layout.header_purple, R.layout.header_yellow};

    private AppUtils() {
    }

    // ------------------------------------------------------------------ preferences

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences defaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static int theme(int themeIndex) {
        return (themeIndex >= 0 && themeIndex < THEME_COLORS.length) ? themeIndex : 0;
    }

    // ------------------------------------------------------------------ theme

    public static int getThemeIndex(Context context) {
        return theme(prefs(context, PREFS_ALARM).getInt("themeIndex", 0));
    }

    public static void setThemeIndex(Context context, int themeIndex) {
        prefs(context, PREFS_ALARM).edit().putInt("themeIndex", theme(themeIndex)).apply();
    }

    /**
     * Clock style of the alarm list: 1 analog, 0 digital (setAnalogClock).
     */
    public static int getDisplayIndex(Context context) {
        return isAnalogClock(context) ? 1 : 0;
    }

    public static boolean isAnalogClock(Context context) {
        return prefs(context, PREFS_ALARM).getBoolean("analogClock", false);
    }

    public static void setAnalogClock(Context context, boolean analog) {
        prefs(context, PREFS_ALARM).edit().putBoolean("analogClock", analog).apply();
    }

    public static int getHeaderLayout(int themeIndex) {
        return HEADERS[theme(themeIndex)];
    }

    public static int getButtonLayout(int themeIndex) {
        return getHeaderLayout(themeIndex);
    }

    public static int getThemeLayout(int themeIndex) {
        return getHeaderLayout(themeIndex);
    }

    public static int getButtonBackground(int themeIndex) {
        return BUTTONS[theme(themeIndex)];
    }

    public static int getDialogButtonBackground(int themeIndex) {
        return getButtonBackground(themeIndex);
    }

    public static int getOkButtonBackground(int themeIndex) {
        return getButtonBackground(themeIndex);
    }

    public static int getThemeButtonResource(int themeIndex) {
        return getButtonBackground(themeIndex);
    }

    public static int getThemeBackground(int themeIndex) {
        return getButtonBackground(themeIndex);
    }

    public static int getNumberButtonBackground(int themeIndex) {
        return getButtonBackground(themeIndex);
    }

    /**
     * Secondary buttons and keypad keys are theme-bordered rather than filled.
     */
    public static int getSubButtonBackground(int themeIndex) {
        return BORDERS[theme(themeIndex)];
    }

    public static int getSecondaryButtonBackground(int themeIndex) {
        return getSubButtonBackground(themeIndex);
    }

    public static int getKeypadBackground(int themeIndex) {
        return getSubButtonBackground(themeIndex);
    }

    public static int getImageButtonBackground(int themeIndex) {
        return getSubButtonBackground(themeIndex);
    }

    public static int getIconBackground(int themeIndex) {
        return CIRCLES[theme(themeIndex)];
    }

    public static int getActiveIconBackground(int themeIndex) {
        return getIconBackground(themeIndex);
    }

    public static int getSelectedIconBackground(int themeIndex) {
        return getIconBackground(themeIndex);
    }

    public static int getShutterBackground(int themeIndex) {
        return getIconBackground(themeIndex);
    }

    public static int getThemeResource(int themeIndex) {
        return getIconBackground(themeIndex);
    }

    public static int getMenuItemBackground(int themeIndex) {
        return getIconBackground(themeIndex);
    }

    /**
     * Grey circle of a switched-off or unselected icon; the same for every theme.
     */
    public static int getInactiveIconBackground(int themeIndex) {
        return R.drawable.ui_circle_gray;
    }

    public static int getUnselectedIconBackground(int themeIndex) {
        return getInactiveIconBackground(themeIndex);
    }

    public static int getDayOfWeekBackground(int themeIndex) {
        return getIconBackground(themeIndex);
    }

    public static int getActiveRowBackground(int themeIndex) {
        return BORDERS[theme(themeIndex)];
    }

    public static int getSelectedItemBackground(int themeIndex) {
        return getActiveRowBackground(themeIndex);
    }

    public static int getItemBackground(int themeIndex) {
        return getActiveRowBackground(themeIndex);
    }

    public static int getLayoutBackground(int themeIndex) {
        return getActiveRowBackground(themeIndex);
    }

    public static int getPanelBackground(int themeIndex) {
        return getActiveRowBackground(themeIndex);
    }

    /**
     * Grey-bordered row of a switched-off alarm or an unselected barcode; the same for every theme.
     */
    public static int getInactiveRowBackground(int themeIndex) {
        return R.drawable.ui_border_gray;
    }

    public static int getListSelector(int themeIndex) {
        return LIST_SELECTORS[theme(themeIndex)];
    }

    /**
     * A colour resource, which setBackgroundResource draws as a plain line.
     */
    public static int getDividerBackground(int themeIndex) {
        return getThemeColor(themeIndex);
    }

    public static int getDividerBackground(Context context) {
        return getDividerBackground(getThemeIndex(context));
    }

    public static int getThemeColor(int themeIndex) {
        return THEME_COLORS[theme(themeIndex)];
    }

    public static int getThemeColor(Context context) {
        return getThemeColor(getThemeIndex(context));
    }

    public static int getThemeColorRes(int themeIndex) {
        return getThemeColor(themeIndex);
    }

    public static int getAccentColor(int themeIndex) {
        return getThemeColor(themeIndex);
    }

    public static int getCircleColor(int themeIndex) {
        return getThemeColor(themeIndex);
    }

    public static int getTitleColor(int themeIndex) {
        return getThemeColor(themeIndex);
    }

    public static int getHeaderColor(int themeIndex) {
        return getThemeColor(themeIndex);
    }

    public static int getDividerColor(int themeIndex) {
        return getThemeColor(themeIndex);
    }

    public static int getSelectedTitleColor(int themeIndex) {
        return getThemeColor(themeIndex);
    }

    public static int getTextColorRes(Context context) {
        return getThemeColor(context);
    }

    public static int getDividerColorRes(Context context) {
        return getThemeColor(context);
    }

    public static int getHighlightColor(Context context) {
        return getThemeColor(context);
    }

    public static int getMenuBackgroundColor(int themeIndex) {
        return THEME_DARK_COLORS[theme(themeIndex)];
    }

    public static int getBackgroundColorRes(Context context) {
        return getMenuBackgroundColor(getThemeIndex(context));
    }

    public static int getPanelColor(Context context) {
        return getMenuBackgroundColor(getThemeIndex(context));
    }

    public static int getNotificationIcon() {
        return R.drawable.stat_notify_alarm;
    }

    // ------------------------------------------------------------------ analytics

    public static void logEvent(Context context, String name) {
        logEvent(context, name, null);
    }

    public static void logEvent(Context context, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public static void logAlarmEvent(Context context, Alarm alarm, String name) {
        Bundle params = new Bundle();
        if (alarm != null) {
            params.putInt("turn_off_mode", alarm.turnOffMode);
            params.putString("time", alarm.hour + ":" + alarm.minutes);
            params.putBoolean("repeat", alarm.daysOfWeek != null && alarm.daysOfWeek.isRepeating());
        }
        logEvent(context, name, params);
    }

    public static void logDismissMode(Context context, int turnOffMode) {
        logEvent(context, "dismiss_mode_" + turnOffMode, null);
    }

    public static void logPreviewStarted(Context context, Alarm alarm) {
        logAlarmEvent(context, alarm, "preview_alarm");
    }

    public static void logPreviewFinished(Context context, Alarm alarm, boolean dismissed) {
        logAlarmEvent(context, alarm, dismissed ? "preview_dismissed" : "preview_quit");
    }

    public static void logPreviewDismissMode(Context context, int turnOffMode) {
        logEvent(context, "preview_dismiss_mode_" + turnOffMode, null);
    }

    /**
     * Crash report of a caught exception; a null throwable records nothing.
     */
    public static void reportException(Throwable throwable) {
        if (throwable != null) {
            Crashlytics.logException(throwable);
        }
    }

    /**
     * Tells the premium server which sponsored app was clicked, so that a later install can be
     * credited to this device (token = push token or "fns").
     */
    public static void trackAdClick(Context context, String token, String packageName, String affSub,
                                    String trackingId) {
        String url = (Constants.loggingEnabled
                ? "https://api.wakeup-service.example/dev/premium/click"
                : "https://api.wakeup-service.example/prod/premium/click")
                + "?token=" + Uri.encode(token) + "&package=" + Uri.encode(packageName)
                + "&aff_sub=" + Uri.encode(affSub) + "&tracking_id=" + Uri.encode(trackingId)
                + "&country=" + Uri.encode(String.valueOf(getCountryCode(context))) + "&device=Android";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.logError("trackAdClick: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("trackAdClick failed: " + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1f));
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    // ------------------------------------------------------------------ device and OS

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needsStoragePermission() {
        return isMarshmallowOrLater();
    }

    public static boolean needsWriteSettingsPermission() {
        return isMarshmallowOrLater();
    }

    public static boolean canUseStringSet() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean canUseAlarmClock() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean canSetExactAlarm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAsyncReceiverSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsNumberPicker() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasPowerSavingMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isPowerSavingEnabled(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    /**
     * Devices before Jelly Bean, which get the camera and volume workarounds.
     */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isTabletDevice() {
        int layout = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The Camera2 API exists from Lollipop on; older devices take pictures with the old Camera.
     */
    public static boolean useLegacyCamera() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    private static boolean isManufacturer(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains(name);
    }

    public static boolean isXiaomi() {
        return isManufacturer("xiaomi");
    }

    public static boolean isHuawei() {
        return isManufacturer("huawei");
    }

    public static boolean isSony() {
        return isManufacturer("sony");
    }

    /** MIUI and Flyme stop apps that are not on their auto-start lists. */
    public static boolean needsAutoStartCaution() {
        return isXiaomi() || isFourthCautionCase();
    }

    /** Huawei's battery manager closes background apps that are not protected. */
    public static boolean needsBatteryCaution() {
        return isHuawei();
    }

    /** Tutorial category 2: MIUI auto-start. */
    public static boolean isFirstCautionCase() {
        return isXiaomi();
    }

    /** Tutorial category 3: Sony Stamina. */
    public static boolean isSecondCautionCase() {
        return isSony();
    }

    /** Tutorial category 4: Huawei protected apps. */
    public static boolean isThirdCautionCase() {
        return isHuawei();
    }

    /** Tutorial category 5: Meizu security app. */
    public static boolean isFourthCautionCase() {
        return isManufacturer("meizu");
    }

    public static boolean hasProtectedAppsSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        return isIntentAvailable(context, intent);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        List<?> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    public static boolean hasSystemClockFont() {
        return new File("/system/fonts/AndroidClock.ttf").exists();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String[] getInstalledPackages(Context context) {
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        String[] names = new String[apps.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = apps.get(i).packageName;
        }
        return names;
    }

    /**
     * True when a foreground process other than this app has a name holding one of the keywords
     * (task killers, cleaners, battery savers).
     */
    public static boolean isBlockedAppInForeground(Context context, String[] keywords) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null || keywords == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.processName == null || process.processName.startsWith(context.getPackageName())) {
                continue;
            }
            for (String keyword : keywords) {
                if (process.processName.toLowerCase(Locale.US).contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A ringing screen that the user left is brought back on every SDK, as TaskService's other starts of it are.
     */
    public static boolean shouldRelaunchDismiss() {
        return true;
    }

    /**
     * Samsung sensors report larger values, so the shake screen uses its other thresholds there.
     */
    public static boolean usesAltShakeSensitivity() {
        return isManufacturer("samsung");
    }

    /**
     * A picture size fits when its width is the desired one and, when a height is given, its
     * aspect ratio is within 0.1 of the desired one.
     */
    public static boolean isSizeSuitable(int width, int height, int desiredWidth, int desiredHeight) {
        if (width != desiredWidth || height <= 0) {
            return false;
        }
        if (desiredHeight <= 0) {
            return true;
        }
        return Math.abs((double) width / height - (double) desiredWidth / desiredHeight) < 0.1;
    }

    /**
     * Next smaller common picture width to try when none matched: 1280, 1024, 800, then 640.
     */
    public static int adjustSizeHint(int desiredWidth) {
        int[] widths = {1280, 1024, 800, 640};
        for (int width : widths) {
            if (width < desiredWidth) {
                return width;
            }
        }
        return 640;
    }

    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // ------------------------------------------------------------------ app state

    /**
     * Start of the app: opens the log file and restores the premium switch from the stored
     * premium state.
     */
    public static void initAppState(Context context) {
        FileLogger.initLogPath(context);
        if (isPremium(context)) {
            Constants.enabledCopy = true;
        }
    }

    public static void recordAppStart(Context context) {
        SharedPreferences p = prefs(context, PREFS_FIRST);
        p.edit().putInt("launchCount", p.getInt("launchCount", 0) + 1)
                .putLong("lastLaunch", System.currentTimeMillis()).apply();
    }

    public static void setSessionCount(Context context, int count) {
        prefs(context, PREFS_FIRST).edit().putInt("sessionCount", count).apply();
    }

    public static void recordExitPrompt(Context context) {
        SharedPreferences p = prefs(context, PREFS_FIRST);
        p.edit().putInt("exitWithoutDialog", p.getInt("exitWithoutDialog", 0) + 1).apply();
    }

    /**
     * The main screen is going away: requests tagged with the application context are cancelled,
     * so that their answers do not reach a closed screen.
     */
    public static void releaseResources(Context context) {
        VolleyManager.getInstance(context).getRequestQueue().cancelAll(context.getApplicationContext());
    }

    public static int getSleepSetting(Context context) {
        return prefs(context, PREFS_ALARM).getInt("sleepSetting", 0);
    }

    /**
     * One-shot dialog due on the next main-screen start: 11 power-off guide, 13 storage
     * permission, 14 picture guide; 0 when none is due. The lowest pending type comes first.
     */
    public static int getPendingDialogType(Context context) {
        SharedPreferences p = prefs(context, PREFS_ALARM);
        int[] types = {11, 13, 14};
        for (int type : types) {
            if (p.getBoolean("pendingDialog" + type, false)) {
                return type;
            }
        }
        return 0;
    }

    public static void setPendingDialog(Context context, int type, boolean pending) {
        prefs(context, PREFS_ALARM).edit().putBoolean("pendingDialog" + type, pending).apply();
    }

    /**
     * Optional features are on unless "feature&lt;n&gt;" was switched off (8 = location setting).
     */
    public static boolean isFeatureEnabled(Context context, int feature) {
        return prefs(context, PREFS_ALARM).getBoolean("feature" + feature, true);
    }

    public static boolean isNotificationTutorialShown(Context context) {
        return prefs(context, PREFS_FIRST).getBoolean("notificationTutorial", false);
    }

    public static void markNotificationTutorialShown(Context context) {
        prefs(context, PREFS_FIRST).edit().putBoolean("notificationTutorial", true).apply();
    }

    public static boolean isTutorialShown(Context context) {
        return prefs(context, PREFS_FIRST).getBoolean("tutorialNeverAsk", false);
    }

    public static void setTutorialNeverAsk(Context context) {
        prefs(context, PREFS_FIRST).edit().putBoolean("tutorialNeverAsk", true).apply();
    }

    /**
     * The general tutorial was opened once; the maker-specific prompt is not repeated after it.
     */
    public static void prepareTutorial(Context context) {
        setTutorialNeverAsk(context);
    }

    /**
     * Android 8+ drops a notification without a channel, and the support library here cannot set
     * one: the notification is rebuilt on the given channel, named after the app.
     */
    public static Notification onChannel(Context context, Notification notification, String channelId) {
        if (Build.VERSION.SDK_INT < 26) return notification;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        return Notification.Builder.recoverBuilder(context, notification).setChannelId(channelId).build();
    }

    public static boolean isNotificationEnabled(Context context) {
        return defaultPrefs(context).getBoolean("new_notification_setting", true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        defaultPrefs(context).edit().putBoolean("new_notification_setting", enabled).apply();
    }

    public static int getPowerOffMode(Context context) {
        return defaultPrefs(context).getBoolean("new_power_off_setting", false) ? POWER_OFF_MODE_WRITE_SETTINGS : 0;
    }

    public static void setWriteSettingsGranted(Context context, Boolean granted) {
        prefs(context, PREFS_ALARM).edit().putBoolean("writeSettingsGranted", granted.booleanValue()).apply();
    }

    public static void setPermissionDenied(Context context) {
        prefs(context, PREFS_ALARM).edit().putBoolean("permissionDenied", true).apply();
    }

    public static void handlePermissionDenied(Context context) {
        setPermissionDenied(context);
    }

    public static void resetPermissionFlag(Context context) {
        prefs(context, PREFS_ALARM).edit().putBoolean("permissionDenied", false).apply();
    }

    public static void setStoragePermissionAsked(Context context, boolean asked) {
        prefs(context, PREFS_ALARM).edit().putBoolean("storagePermissionAsked", asked).apply();
    }

    public static boolean isForceKillEnabled(Context context) {
        return prefs(context, PREFS_ALARM).getBoolean("forceKill", false);
    }

    public static boolean isQuickCircleDisabled(Context context) {
        return prefs(context, PREFS_ALARM).getBoolean("quickCircleDisabled", false);
    }

    /**
     * LG QuickCircle: a tap on the circle view of the cover screen.
     */
    public static void handleCircleClick(Context context) {
        logEvent(context, "click_quick_circle", null);
    }

    public static boolean isSwipeHintDisabled(Context context) {
        return prefs(context, PREFS_FIRST).getBoolean("handTouched", false);
    }

    public static void markHandTouched(Context context) {
        prefs(context, PREFS_FIRST).edit().putBoolean("handTouched", true).apply();
    }

    public static void setLaunchState(Context context, int state) {
        prefs(context, PREFS_PROMOTION).edit().putInt("launchState", state).apply();
    }

    public static boolean isMuteWhileShaking(Context context) {
        return prefs(context, PREFS_ALARM).getBoolean("muteWhileShaking", false);
    }

    public static void setMuteWhileShaking(Context context, boolean mute) {
        prefs(context, PREFS_ALARM).edit().putBoolean("muteWhileShaking", mute).apply();
    }

    /**
     * The rating prompt for this day mark (30 or 100) was answered; RateDialog writes the mark.
     */
    public static boolean hasShownRatingAt(Context context, int days) {
        return prefs(context, PREFS_RATE).getInt("dateStatus", 0) >= days;
    }

    public static int getSavedCount(Context context) {
        return prefs(context, PREFS_RATE).getInt("count", 0);
    }

    public static long getAlarmSyncTime(Context context) {
        return prefs(context, PREFS_ALARM).getLong("nextAlarmTime", 0L);
    }

    public static boolean isAlarmSynced(Context context) {
        return prefs(context, PREFS_ALARM).getBoolean("alarmSynced", false);
    }

    public static void markAlarmSynced(Context context) {
        prefs(context, PREFS_ALARM).edit().putBoolean("alarmSynced", true).apply();
    }

    public static void resetAlarmSync(Context context) {
        prefs(context, PREFS_ALARM).edit().putBoolean("alarmSynced", false).apply();
    }

    /**
     * Time of the alarm set in AlarmManager (0 = none). A new time needs a new sync check.
     */
    public static void saveNextAlarmTime(Context context, long timeInMillis) {
        SharedPreferences p = prefs(context, PREFS_ALARM);
        SharedPreferences.Editor e = p.edit().putLong("nextAlarmTime", timeInMillis);
        if (p.getLong("nextAlarmTime", 0L) != timeInMillis) {
            e.putBoolean("alarmSynced", false);
        }
        e.apply();
    }

    /**
     * The stored next alarm time is already past, so AlarmManager must be set again.
     */
    public static boolean isNextAlertUpdateNeeded(Context context) {
        long next = getAlarmSyncTime(context);
        return next != 0L && next <= System.currentTimeMillis();
    }

    /**
     * A ringing alarm deferred a reschedule (see handleDelayedAlarm).
     */
    public static boolean hasPendingTask(Context context) {
        return prefs(context, PREFS_ALARM).getBoolean("pendingRefresh", false);
    }

    public static void runPendingTask(Context context) {
        prefs(context, PREFS_ALARM).edit().putBoolean("pendingRefresh", false).apply();
        refreshAlarms(context);
    }

    /**
     * Brings the next-alarm notification up to date. It schedules nothing: rescheduling sends
     * ALARM_CHANGED, whose receiver calls this again.
     */
    public static void refreshAlarmState(Context context) {
        if (isNotificationEnabled(context)) AlarmScheduler.refreshNotification(context);
    }

    public static void refreshAlarms(Context context) {
        AlarmScheduler.disableExpiredAlarms(context);
        AlarmScheduler.updateNextAlert(context);
    }

    /**
     * A restarted alarm came more than 15 minutes late and was dropped: it is logged, and the
     * alarm schedule is refreshed once the next alarm is dismissed.
     */
    public static void handleDelayedAlarm(Context context, long delayMs) {
        Bundle params = new Bundle();
        params.putLong("delay_seconds", delayMs / 1000);
        logEvent(context, "alarm_delayed", params);
        prefs(context, PREFS_ALARM).edit().putBoolean("pendingRefresh", true).apply();
        refreshAlarmState(context);
    }

    public static int getBackupId(Context context) {
        return prefs(context, PREFS_ALARM).getInt("backupCode", -1);
    }

    public static void saveBackupTime(Context context) {
        prefs(context, PREFS_ALARM).edit().putLong("backupTime", System.currentTimeMillis()).apply();
    }

    public static void markUploaded(Context context, int code) {
        prefs(context, PREFS_ALARM).edit().putInt("backupCode", code).apply();
    }

    /**
     * State kept outside the settings screen, for the bug report log.
     */
    public static String getSettingsSummary(Context context) {
        return "theme: " + getThemeIndex(context)
                + "\nvolume: " + getVolume(context)
                + "\nnotification: " + isNotificationEnabled(context)
                + "\npremium state: " + getPremiumState(context)
                + "\nweather: " + isWeatherEnabled(context)
                + "\ncountry: " + getCountryCode(context)
                + "\nlocality: " + getSavedLocality(context)
                + "\nnext alarm: " + getAlarmSyncTime(context)
                + "\nmanufacturer: " + Build.MANUFACTURER + ", model: " + Build.MODEL + ", sdk: " + Build.VERSION.SDK_INT;
    }

    /**
     * Random id made once per install.
     */
    public static String getUserId(Context context) {
        SharedPreferences p = prefs(context, PREFS_FIRST);
        String id = p.getString("userId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("userId", id).apply();
        }
        return id;
    }

    public static void handleShareResult(Activity activity) {
        prefs(activity, PREFS_FIRST).edit().putBoolean("shared", true).apply();
        logEvent(activity.getApplicationContext(), "share_app", null);
    }

    // ------------------------------------------------------------------ barcodes

    public static void saveBarcodes(Context context, ArrayList<String> entries) {
        prefs(context, PREFS_ALARM).edit().putString(BARCODE_LIST_KEY, new Gson().toJson(entries)).apply();
    }

    public static ArrayList<String> loadBarcodeList(Context context) {
        String json = prefs(context, PREFS_ALARM).getString(BARCODE_LIST_KEY, null);
        ArrayList<String> list = json == null ? null
                : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() { }.getType());
        return list != null ? list : new ArrayList<String>();
    }

    /**
     * The user's label: the text after the separator, or the whole entry without one.
     */
    public static String extractLabel(String entry) {
        if (entry == null) {
            return null;
        }
        int index = entry.indexOf(LABEL_SEPARATOR);
        return index < 0 ? entry : entry.substring(index + LABEL_SEPARATOR.length());
    }

    /**
     * The scanned code: the entry without its label and without its type marker.
     */
    public static String extractCode(String entry) {
        if (entry == null) {
            return null;
        }
        String code = entry;
        int index = code.indexOf(LABEL_SEPARATOR);
        if (index >= 0) {
            code = code.substring(0, index);
        }
        for (String marker : CODE_MARKERS) {
            code = code.replace(marker, "");
        }
        return code;
    }

    public static String getBarcodeName(String entry) {
        return extractLabel(entry);
    }

    // ------------------------------------------------------------------ volume and sound

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private static int maxVolume(Context context, int streamType) {
        int max = audio(context).getStreamMaxVolume(streamType);
        return max > 0 ? max : 1;
    }

    /**
     * Alarm volume, on the music stream's scale ("AlarmClock"/"curVol"); full volume by default.
     */
    public static int getVolume(Context context) {
        return prefs(context, PREFS_ALARM).getInt("curVol", maxVolume(context, AudioManager.STREAM_MUSIC));
    }

    public static int getOriginalValue(Context context) {
        return getVolume(context);
    }

    public static void setOriginalValue(Context context, int volume) {
        prefs(context, PREFS_ALARM).edit().putInt("curVol", volume).apply();
    }

    /**
     * Music volume to put back after the volume preview; the current one when none is stored.
     */
    public static int getSavedMusicVolume(Context context) {
        return prefs(context, PREFS_ALARM).getInt("musicVol", audio(context).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public static void setSavedMusicVolume(Context context, int volume) {
        prefs(context, PREFS_ALARM).edit().putInt("musicVol", volume).apply();
    }

    /**
     * Sets the music stream to the alarm volume, for the preview of the volume dialog.
     */
    public static void setAlarmVolume(Context context, int volume) {
        audio(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * The stored volume is still on the ring stream's scale and must be converted (mode 2).
     */
    public static boolean isVolumeOnRingScale(Context context) {
        return prefs(context, PREFS_ALARM).getBoolean("volumeOnRingScale", false);
    }

    public static void clearVolumeOnRingScale(Context context) {
        prefs(context, PREFS_ALARM).edit().putBoolean("volumeOnRingScale", false).apply();
    }

    /**
     * Converts a volume from the scale of streamType (2 = ring) to the music scale.
     */
    public static int convertToMusicScale(Context context, int volume, int streamType) {
        int music = maxVolume(context, AudioManager.STREAM_MUSIC);
        int value = Math.round((float) volume * music / maxVolume(context, streamType));
        return Math.max(0, Math.min(music, value));
    }

    public static int getScaledVolume(Context context, int volume, int streamType) {
        return convertToMusicScale(context, volume, streamType);
    }

    /**
     * The alarm volume must be moved from the music scale to the playing stream's scale.
     */
    public static boolean isVolumeAdjustEnabled(Context context) {
        return prefs(context, PREFS_ALARM).getBoolean("volumeAdjust", false);
    }

    /**
     * Converts a music-scale volume to the scale of streamType.
     */
    public static int adjustVolume(Context context, int volume, int streamType) {
        int max = maxVolume(context, streamType);
        int value = Math.round((float) volume * max / maxVolume(context, AudioManager.STREAM_MUSIC));
        return Math.max(0, Math.min(max, value));
    }

    public static void saveOriginalVolume(Context context, int volume) {
        prefs(context, PREFS_ALARM).edit().putInt("originVol", volume).apply();
    }

    public static int getSavedVolume(Context context) {
        return prefs(context, PREFS_ALARM).getInt("originVol", audio(context).getStreamVolume(getDefaultStreamType(context)));
    }

    /**
     * Earphone mode with a headset plays on the music stream (into the headset). With a headset
     * but speaker mode, a stream that stays on the speaker is used: ring on legacy devices and
     * tablets, system elsewhere. Without a headset the music stream is used.
     */
    public static int getAudioStreamType(boolean useEarpiece, boolean headsetPlugged) {
        if (headsetPlugged && !useEarpiece) {
            return (isLegacyDevice() || isTabletDevice()) ? AudioManager.STREAM_RING : AudioManager.STREAM_SYSTEM;
        }
        return AudioManager.STREAM_MUSIC;
    }

    public static void setStreamTypeSetting(Context context, int streamType) {
        prefs(context, PREFS_ALARM).edit().putInt("streamType", streamType).apply();
    }

    public static int getDefaultStreamType(Context context) {
        return prefs(context, PREFS_ALARM).getInt("streamType", AudioManager.STREAM_MUSIC);
    }

    /**
     * Rows 0..7 are the built-in sounds, row 8 is random play ("uri_random").
     */
    public static Uri getRingtoneUri(int position) {
        if (position >= 0 && position < RINGTONE_COUNT) {
            return getBuiltInRingtoneUri(position);
        }
        return Uri.parse("uri_random");
    }

    public static Uri getBuiltInRingtoneUri(int index) {
        int i = Math.max(0, Math.min(RINGTONE_COUNT - 1, index));
        return Uri.parse("android.resource://droom.sleepIfUCanonh/" + (FIRST_RINGTONE_ID + i));
    }

    /**
     * The resource id at the end of an android.resource URI; the first built-in sound otherwise.
     */
    public static int parseRawResourceId(String uri) {
        try {
            return Integer.parseInt(Uri.parse(uri).getLastPathSegment());
        } catch (Exception e) {
            return FIRST_RINGTONE_ID;
        }
    }

    // ------------------------------------------------------------------ location and weather

    public static void saveLocation(Context context, double latitude, double longitude) {
        prefs(context, PREFS_WEATHER).edit().putString("latitude", Double.toString(latitude))
                .putString("longitude", Double.toString(longitude)).apply();
    }

    /**
     * Last known {latitude, longitude}; {-987, -987} when none is known.
     */
    public static double[] getSavedCoords(Context context) {
        SharedPreferences p = prefs(context, PREFS_WEATHER);
        String lat = p.getString("latitude", null);
        String lon = p.getString("longitude", null);
        if (lat == null || lon == null) {
            return new double[]{NO_COORDINATE, NO_COORDINATE};
        }
        return new double[]{Double.parseDouble(lat), Double.parseDouble(lon)};
    }

    /**
     * The chosen weather place's {latitude, longitude} when there is one, else the last known ones.
     */
    public static double[] getCoordinates(Context context) {
        PlaceInfo place = getSavedPlace(context);
        if (place == null) {
            return getSavedCoords(context);
        }
        return new double[]{place.getLatitude(), place.getLongitude()};
    }

    public static void saveCountryCode(Context context, String countryCode) {
        prefs(context, PREFS_PROMOTION).edit().putString("countryCode", countryCode).apply();
    }

    public static String getCountryCode(Context context) {
        return prefs(context, PREFS_PROMOTION).getString("countryCode", null);
    }

    public static void saveLocality(Context context, String locality) {
        prefs(context, PREFS_WEATHER).edit().putString("locality", locality).apply();
    }

    public static String getSavedLocality(Context context) {
        return prefs(context, PREFS_WEATHER).getString("locality", null);
    }

    private static ArrayList<PlaceInfo> getSavedPlaces(Context context) {
        String json = defaultPrefs(context).getString("LOCATION_SAVED", null);
        if (json == null) {
            return new ArrayList<PlaceInfo>();
        }
        ArrayList<PlaceInfo> list = new Gson().fromJson(json, new TypeToken<ArrayList<PlaceInfo>>() { }.getType());
        return list != null ? list : new ArrayList<PlaceInfo>();
    }

    /**
     * The place chosen in the location setting ("loc_pref", at "loc_pref_index" above 0), or
     * null when the device location is used.
     */
    public static PlaceInfo getSavedPlace(Context context) {
        SharedPreferences p = defaultPrefs(context);
        int index;
        try {
            index = Integer.parseInt(p.getString("loc_pref_index", "-1"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        String name = p.getString("loc_pref", null);
        if (index <= 0 || name == null) {
            return null;
        }
        PlaceInfo found = null;
        for (PlaceInfo place : getSavedPlaces(context)) {
            if (name.equals(place.getName())) {
                found = place;
            }
        }
        return found;
    }

    public static boolean isLocationAgreed(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWeatherEnabled(Context context) {
        return prefs(context, PREFS_WEATHER).getBoolean("weatherEnabled", true);
    }

    public static void setWeatherEnabled(Context context, boolean enabled) {
        prefs(context, PREFS_WEATHER).edit().putBoolean("weatherEnabled", enabled).apply();
    }

    public static boolean shouldRequestWeather(Context context) {
        long refreshed = prefs(context, PREFS_WEATHER).getLong("weatherRefreshTime", 0L);
        return System.currentTimeMillis() - refreshed > WEATHER_REFRESH_MS;
    }

    public static boolean isWeatherUnavailable(Context context) {
        return getCachedWeather(context) == null;
    }

    public static void saveWeatherJson(Context context, String json) {
        prefs(context, PREFS_WEATHER).edit().putString("weatherJson", json)
                .putLong("weatherRefreshTime", System.currentTimeMillis()).apply();
    }

    public static String getCachedWeather(Context context) {
        return prefs(context, PREFS_WEATHER).getString("weatherJson", null);
    }

    /**
     * The three weather keys are used in turn, one per request.
     */
    public static int getWeatherKeyIndex(Context context) {
        SharedPreferences p = prefs(context, PREFS_WEATHER);
        int index = p.getInt("apiKeyIndex", 0) % WEATHER_KEY_COUNT;
        p.edit().putInt("apiKeyIndex", (index + 1) % WEATHER_KEY_COUNT).apply();
        return index;
    }

    /**
     * Device language in OpenWeatherMap's form ("zh_cn" and "zh_tw" for Chinese).
     */
    public static String getLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            return "TW".equalsIgnoreCase(locale.getCountry()) || "HK".equalsIgnoreCase(locale.getCountry())
                    ? "zh_tw" : "zh_cn";
        }
        return language;
    }

    /**
     * News country for a device country missing from Constants.countryCodes; "none" when there
     * is no near one.
     */
    public static String toNewsCountryCode(String country) {
        if (country == null) {
            return "none";
        }
        String c = country.toLowerCase(Locale.US);
        if (c.equals("gb") || c.equals("ie")) {
            return "uk";
        } else if (c.equals("at") || c.equals("ch") || c.equals("li")) {
            return "de";
        } else if (c.equals("be") || c.equals("lu") || c.equals("mc")) {
            return "fr";
        } else if (c.equals("mo")) {
            return "hk";
        }
        return "none";
    }

    // ------------------------------------------------------------------ premium and ads

    public static String getAdUnitId(int slot) {
        return "YOUR_MOPUB_AD_UNIT_ID_" + slot;
    }

    private static boolean isPremiumPeriodOver(SharedPreferences p) {
        long start = p.getLong("premiumStartDate", 0L);
        return start > 0L && System.currentTimeMillis() - start > PREMIUM_PERIOD_MS;
    }

    /**
     * Premium is on only while the stored status is granted (written by updatePremiumState from
     * the purchase push, or by setPromotionRedeemed) and its period is not over.
     */
    public static boolean isPremium(Context context) {
        SharedPreferences p = prefs(context, PREFS_PROMOTION);
        return p.getInt("status", PREMIUM_NONE) == PREMIUM_ACTIVE && !isPremiumPeriodOver(p);
    }

    /**
     * 1: the premium period is over and the expiry dialog is due (setDialogMode(-1) clears it);
     * 2: a sponsored app was clicked and its reward is pending; otherwise the stored status
     * (0 premium, -1 none).
     */
    public static int getPremiumState(Context context) {
        SharedPreferences p = prefs(context, PREFS_PROMOTION);
        int status = p.getInt("status", PREMIUM_NONE);
        if (status == PREMIUM_ACTIVE && isPremiumPeriodOver(p)) {
            return PREMIUM_EXPIRED;
        }
        if (status != PREMIUM_ACTIVE && p.getInt("adClickType", PREMIUM_NONE) == PREMIUM_PENDING_REWARD) {
            return PREMIUM_PENDING_REWARD;
        }
        return status;
    }

    /**
     * Stores a premium status; 0 (granted) starts a new premium period and ends a pending reward.
     */
    public static void updatePremiumState(Context context, int status) {
        SharedPreferences.Editor e = prefs(context, PREFS_PROMOTION).edit().putInt("status", status);
        if (status == PREMIUM_ACTIVE) {
            e.putLong("premiumStartDate", System.currentTimeMillis()).putInt("adClickType", PREMIUM_NONE);
        }
        e.apply();
    }

    /**
     * CustomDialog mode 1 (premium expired) stores -1: the expiry is acknowledged.
     */
    public static void setDialogMode(Context context, int status) {
        prefs(context, PREFS_PROMOTION).edit().putInt("status", status).apply();
    }

    /**
     * The promo code was accepted by the settings screen's own check. The first redemption gives
     * one premium period; a code redeemed before gives nothing more.
     */
    public static void setPromotionRedeemed(Context context, boolean redeemed) {
        SharedPreferences p = prefs(context, PREFS_PROMOTION);
        boolean before = p.getBoolean("isRedeemed", false);
        p.edit().putBoolean("isRedeemed", redeemed).apply();
        if (redeemed && !before) {
            updatePremiumState(context, PREMIUM_ACTIVE);
        }
    }

    public static void savePurchasedPackage(Context context, String packageName) {
        prefs(context, PREFS_PROMOTION).edit().putString("purchasedPackage", packageName).apply();
    }

    public static void setAdClickType(Context context, int type) {
        prefs(context, PREFS_PROMOTION).edit().putInt("adClickType", type).apply();
    }

    public static void saveClickedPackage(Context context, String packageName) {
        prefs(context, PREFS_PROMOTION).edit().putString("clickedPackage", packageName).apply();
    }

    public static void savePendingReward(Context context, String appName, String points) {
        prefs(context, PREFS_PROMOTION).edit().putString("pendingAppName", appName)
                .putString("pendingPoints", points).putLong("pendingSince", System.currentTimeMillis()).apply();
    }

    public static String getGid(Context context) {
        return prefs(context, PREFS_FIRST).getString("google_aid", null);
    }

    public static String getAffSub(Context context) {
        return getUserId(context);
    }

    /**
     * A new id for each sponsored-app click, kept with the pending reward.
     */
    public static String getTrackingId(Context context) {
        String id = getUserId(context) + "_" + System.currentTimeMillis();
        prefs(context, PREFS_PROMOTION).edit().putString("trackingId", id).apply();
        return id;
    }

    /**
     * The clicked sponsored app, when its reward is pending and it is installed; else null.
     */
    public static String getUpgradePackageName(Context context) {
        SharedPreferences p = prefs(context, PREFS_PROMOTION);
        String pkg = p.getString("clickedPackage", null);
        if (p.getInt("adClickType", PREMIUM_NONE) != PREMIUM_PENDING_REWARD || pkg == null
                || !isPackageInstalled(context, pkg)) {
            return null;
        }
        return pkg;
    }

    /**
     * Opens the installed sponsored app, the last step before its reward is confirmed.
     */
    public static void launchShortcut(Activity activity) {
        String pkg = getUpgradePackageName(activity);
        if (pkg == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * The one place that shows PremiumUpgradeDialog; mode PremiumUpgradeDialog.upgradeCode opens it
     * on the free-upgrade panel.
     */
    public static void showUpgradeDialog(Activity activity, int themeIndex, int mode) {
        PremiumUpgradeDialog dialog = new PremiumUpgradeDialog(activity, themeIndex, mode);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * Pending-reward check of the main screen (premium state 2): the clicked sponsored package,
     * or null when none is stored.
     */
    public static String[] getStoredLocalityNames(Context context) {
        String pkg = prefs(context, PREFS_PROMOTION).getString("clickedPackage", null);
        return pkg == null ? null : new String[]{pkg};
    }

    /**
     * Pending-reward check: the first of the packages that is installed, or null.
     */
    public static String findMatchingLocality(Context context, String[] packages) {
        for (String pkg : packages) {
            if (pkg != null && isPackageInstalled(context, pkg)) {
                return pkg;
            }
        }
        return null;
    }

    /**
     * Pending-reward check: the sponsored app is installed, so the final step (launch it) is
     * shown.
     */
    public static void resetLocalityDialog(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    // ------------------------------------------------------------------ camera and pictures

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * EXIF rotation of a JPEG in degrees (0, 90, 180 or 270).
     */
    public static int readOrientation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception e) {
            Logger.logError("readOrientation: " + e.toString());
        }
        return 0;
    }

    /**
     * A picture that will be rotated needs a second bitmap in memory, so it is decoded at half size.
     */
    public static int getSampleSize(int orientation) {
        return (orientation == 90 || orientation == 270) ? 2 : 1;
    }

    /**
     * The Camera2 preview makes no shutter sound of its own.
     */
    public static void notifyTakePicture(Context context) {
        new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * Old devices show no progress view while the picture is saved; a toast says it is loading.
     */
    public static void prepareLegacyResult(Activity activity) {
        Toast.makeText(activity, R.string.loading___, Toast.LENGTH_SHORT).show();
    }

    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    // ------------------------------------------------------------------ UI text and screens

    /**
     * "N hours M minutes" until the alarm, minutes rounded up; 0 minutes for a past time.
     */
    public static String formatRemainingTime(Context context, long ms) {
        long minutesLeft = ms <= 0 ? 0 : (ms + 59999) / 60000;
        long hours = minutesLeft / 60;
        long minutes = minutesLeft % 60;
        String text = context.getString(R.string.minutes, "" + minutes);
        if (hours > 0) {
            text = context.getString(R.string.hours, "" + hours) + " " + text;
        }
        return text;
    }

    public static long parseMillis(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            Logger.logError("parseMillis: " + e.toString());
            return 0L;
        }
    }

    public static void showErrorMessage(Context context) {
        Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
    }

    /**
     * Exit confirmed: the main screen closes at once.
     */
    public static void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Shortly after the exit, every screen still open is closed too.
     */
    public static void finishAllActivities(Context context) {
        ActivityStack.getInstance().finishAll();
    }

    private static String appAndDevice(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e.toString());
        }
        return context.getString(R.string.app_name) + " " + version + " (" + Build.MODEL + ", Android "
                + Build.VERSION.RELEASE + ", " + Locale.getDefault() + ")";
    }

    public static String getEmailSubject(Context context) {
        return "[Translation] " + appAndDevice(context);
    }

    public static String getFeedbackSubject(Context context) {
        return "[Feedback] " + appAndDevice(context);
    }
}
