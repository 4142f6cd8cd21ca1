package com.obtetix.adsdk.publisher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {
	public static String apiVersion = "1.62";
	private static String userAgent = null;

	/**
	 * 현재 해당 UserAgent 값이 브라우져에서 어떻게 표현되는지 반환한다.
	 * @param aContext Context
	 * @return Browser Description
	 */
	public static String getUserAgent(Context aContext) {
		if (userAgent != null) {
			return userAgent;
		} else {
			try {
				userAgent = new WebView(aContext).getSettings().getUserAgentString();
			} catch (Exception e) {
			}
			return userAgent;
		}
	}

	public static boolean checkSelfPermission(String permission, Context context) {
		boolean granted = false;
		try {
			granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		} catch(RuntimeException e) {
			granted = false;
		}
		return granted;
	}

	/**
	* 광고 ID, 광고 추적 제한 여부, 패키지 정보를 가져온다.
	* @param context Context
	*/
	public static Map<String, Object> getParams(Context context) {
		Map<String, Object> param = new HashMap<>();
		try {
			AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			param.put("androidId", advertisingIdInfo.getId());
			param.put("limitTracking",	advertisingIdInfo.isLimitAdTrackingEnabled());

		} catch (Exception ex) {
			param.put("androidId", "");
			param.put("limitTracking",false);
		}

		try {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			int versionCode = packageInfo.versionCode;
			String versionName = packageInfo.versionName;
			param.put("versionCode", versionCode + "") ;
			param.put("versionName", versionName);
			param.put("packageName", packageName);
			
		} catch (Exception e) {
			param.put("versionCode", "") ;
			param.put("versionName", "");
			param.put("packageName", "");
		}
		
		return param;
	}

	/**
	* language 를 가져온다.
	*/
	public static String getLanguage(Context context) {
		String lang = Locale.ENGLISH.toString();
		try {
			lang = context.getResources().getConfiguration().locale.getLanguage();
		} catch (Exception e) {
		}
		return lang;
	}

	/**
	 * String 이 null이거나 빈 문자열에 따라 boolean 값을 반환한다.
	 * @param str String
	 * @return 빈 문자열이면 true , 아니면 false
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * str이 null이거나 빈 문자열이면 "" 을 반환한다. null이 아니면 str 그대로 반환한다.
	 * @param str String
	 * @return String or ""
	 */
	public static String nvl(String str) {
		return nvl(str, "");
	}

	/**
	 * str이 null이거나 빈 문자열이면 altStr을 반환한다. null이 아니면 str 그대로 반환한다.
	 * @param str String
	 * @param altStr 대체 문자열
	 * @return String
	 */
	public static String nvl(String str, String altStr) {
		if (str == null || str.equals("")) {
			return altStr;
		} else {
			return str;
		}
	}
	
	/**
	 * 전화기에 WIFI 가 연결되었는지 확인
	 * @param aContext Context
	 * @return 와이파이 연결상태시 true, 비연결시 false
	 */
	public static boolean isWifiConnect(Context aContext) {
		boolean result = false;
		try { 
			ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			result = (netInfo!=null) ? ( netInfo.getType() == ConnectivityManager.TYPE_WIFI ) : false;
		} catch(Exception e) {}
		return result;
	}
	
	/**
	 * 전화기의 연결된 네트워크 유형을 반환한다.(2G/3G/LTE/WIFI)
	 * 
	 * @param aContext
	 * @return 네트워크 연결상태
	 */
	public static String getConntectType(Context aContext) {
		String connectType = "3G";
		try {
			ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if(netInfo != null) {
				if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					connectType = "WIFI";
				}else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					switch(netInfo.getSubtype()){
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						connectType = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						connectType = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						connectType = "LTE";
						break;
					default:
						connectType = "3G";
					}
				}else {
					connectType = "3G";
				}
			}else {
				connectType = "3G";
			}
		} catch(Exception e) {
			
		}
		return connectType;
	}
}
