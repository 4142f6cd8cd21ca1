/*
 * Static values shared across the app: feature and logging flags, the device SDK level read once
 * at class load, social app package names, country codes, keyword fragments and a null Integer.
 */
package droom.sleepIfUCanonh.utils;

import android.os.Build;

public class Constants {

    public static boolean enabledFlag = false;
    /**
     * enabledCopy takes enabledFlag's value once, at class initialization, so later changes to
     * enabledFlag do not reach it.
     */
    public static boolean enabledCopy = enabledFlag;
    public static boolean forceFlag = false;
    public static boolean loggingEnabled = false;

    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final String[] socialAppPackages = {
            "com.google.android.apps.plus", "com.twitter.android", "com.facebook.katana", "com.vkontakte.android", "com.kakao.story",
            "com.sina.weibo", "com.qzone", "com.renren.xiaonei.android", "jp.ameba", "jp.mixi", "jp.gree.android.app"
    };
    public static final String[] countryCodes =
    { "us", "kr", "cn", "tw", "jp", "de", "fr", "au", "in", "nz", "hk", "es", "it", "uk", "ca" };

    public static String[] batteryAppKeywords =
        {
            "dianxinos", "qihoo", "avast", "piriform", "lionmobi", "battery", "optimiz", "clean", "safe", "safe", "secur"
        };

    /**
     * Passed where an Integer argument must be null. For example, FileLogger.writeEntry logs a
     * null alarm number as an EVENT line.
     */
    public static final Integer nullValue = null;
}
