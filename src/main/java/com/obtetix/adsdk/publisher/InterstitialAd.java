/*
 * Requests an interstitial ad over HTTP GET on a background thread and launches
 * InterstitialAdActivity to show it. loadAd builds the query from the ids, locale, advertising and
 * package info, size and network type. On a 200 response it stores the body in the static
 * requestData and sets isShow; showAd then consumes isShow. Listeners, state, size, cache flag and
 * response are static, so every instance shares them and the last setter wins. Callbacks are
 * posted through a Handler tied to the thread that built the instance.
 */
package com.obtetix.adsdk.publisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class InterstitialAd {
	
	private static final String tag = "InterstitialAd";
	private static final String adTpmnUrl = "https://ad.tpmn.co.kr/adRequestInterstitialAd.tpmn";
	final Activity activity;
	String inventoryId = "";
	String publisherId = "";
	String userId = "";
	String userAgent = "";
	/**
	 * A no-arg Handler binds to the constructing thread's Looper, so the constructor must run on a
	 * Looper thread, and every notify posted here runs on that thread.
	 */
	final Handler updateHandler = new Handler();
	public static AdView.OnAdLoadedListener adLoadListener;
	public static AdView.OnAdFailedListener adFailedListener;
	public static AdView.OnAdClosedListener adClosedListener;
	public static AdView.OnAdClickedListener adClickedListener;
	enum InterstitialState{READY, LOADING, ACTIVE}
	/**
	 * READY allows a load, LOADING covers the request thread, and ACTIVE is set when the ad
	 * activity is launched.
	 */
	public static InterstitialState interstitialState = InterstitialState.READY;
	/**
	 * Both timeouts are in milliseconds, 10 seconds each.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int SOCKET_TIMEOUT = 10000;
	
	/**
	 * Filled on the request thread the first time this instance loads, then reused by its later
	 * loads.
	 */
	Map<String, Object> adParams = null;
	
	/**
	 * Holds the body of the last 200 response and is overwritten by each successful load.
	 */
	public static String requestData = "";
	
	public static boolean isFullSize = true;
	public static boolean useCache = true;

	public static long lastTimes = 0;
	
	/**
	 * Set by a successful load and cleared by showAd, so each loaded response can be launched at
	 * most once.
	 */
	public static boolean isShow = false;
	
	public String getInventoryId() {
		return inventoryId;
	}

	/**
	 * 디폴트 전면배너 생성자
	 * 
	 * @param activity Activity
	 */
	public InterstitialAd(Activity activity) {
		this(activity, null);
	}
	
	/**
	 * 전면배너 생성자
	 * 
	 * @param activity Activity
	 * @param size
	 */
	public InterstitialAd(Activity activity, String size) {
		this.activity = activity;
		// Every new instance resets the shared size and cache flags to true, so set them after
		// construction. The size argument is not read.
		isFullSize = true;
		useCache = true;
		try { 
			// If this fails, userAgent stays empty and is sent as an empty User-Agent header.
			userAgent = Utils.getUserAgent(this.activity); 
		} catch (Exception e) {
			
		}
	}

	public void setInventoryId(String inventoryId) {
		this.inventoryId = inventoryId;
	}

	public String getPublisherId() {
		return publisherId;
	}

	/**
	 * 전면배너 퍼블리셔 아이디 설정
	 * 
	 * @param publisherId
	 *            the publisherId to set
	 */
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * 전면배너 로드 리스너 설정
	 * 
	 * @param adLoadListener
	 */
	public void setOnAdLoadedListener(AdView.OnAdLoadedListener adLoadListener) {
		InterstitialAd.adLoadListener = adLoadListener;
	}

	/**
	 * 전면배너 fail 리스너 설정
	 * 
	 * @param adFailedListener
	 */
	public void setOnAdFailedListener(AdView.OnAdFailedListener adFailedListener) {
		InterstitialAd.adFailedListener = adFailedListener;
	}

	/**
	 * 전면배너 닫기 리스너 설정
	 * 
	 * @param adClosedListener
	 */
	public void setOnAdClosedListener(AdView.OnAdClosedListener adClosedListener) {
		InterstitialAd.adClosedListener = adClosedListener;
	}

	/**
	 * 전면배너 클릭 리스너 설정
	 * 
	 * @param adClickedListener
	 */
	public void setOnAdClickedListener(AdView.OnAdClickedListener adClickedListener) {
		InterstitialAd.adClickedListener = adClickedListener;
	}

	/**
	 *  전면배너 광고 로드
	 */
	public synchronized void loadAd() {
		// Only READY starts a request; calls while LOADING or ACTIVE return with no callback.
		if(isReady()) {
			interstitialState = InterstitialState.LOADING;

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// With either id null or empty, no request is made; the failure and the return
					// to READY happen on the handler thread.
					if(Utils.isNullOrEmpty(inventoryId) || Utils.isNullOrEmpty(publisherId)) {
						updateHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_INVALIDAD, "Check Your InventoryId or PublisherID!");
								interstitialState = InterstitialState.READY;
	
							}
						});
					} else {
						StringBuilder response = new StringBuilder();
						String requestUrl = adTpmnUrl;
						// Ids, locale and package values are appended as they are; only the device
						// model is URL-encoded.
						requestUrl += "?ii="+inventoryId;
						requestUrl += "&pi="+publisherId;
						requestUrl += "&close_yn=Y";
						requestUrl += "&locale=" + Utils.getLanguage(activity);
						
						if(adParams == null)
							adParams = Utils.getParams(activity);
						
						try {
							requestUrl += "&googleadid="+adParams.get("androidId");
							requestUrl += "&googlednt="+adParams.get("limitTracking");
						} catch (Exception e) {
						}
						requestUrl += "&os=android";
						requestUrl += "&api=" + Utils.apiVersion;
						// Full size requests 320x480, otherwise 300x250.
						if(isFullSize) {
							requestUrl += "&size=320x480";
						} else {
							requestUrl += "&size=300x250";
						}
						
						try {
							requestUrl += "&os_version=" + Build.VERSION.RELEASE;
							requestUrl += "&device_model="+ URLEncoder.encode(Build.MODEL, "UTF-8");
						}catch(Exception e) {};
						
						// A random double below 100000000 is added, so back-to-back request URLs
						// differ.
						requestUrl += "&rand="+(Math.random() * 100000000);
						requestUrl += "&uid="+Utils.nvl(userId, "");
						
						requestUrl += "&connect_type=" + Utils.getConntectType(activity);
						
						//패키지정보
						requestUrl += "&package_name=" + adParams.get("packageName");
						requestUrl += "&version_code=" + adParams.get("versionCode");
						requestUrl += "&version_name=" + adParams.get("versionName");
						
						try {
							HttpURLConnection httpConn = (HttpURLConnection) new URL(requestUrl).openConnection();
							httpConn.setRequestMethod("GET");
							httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
							httpConn.setReadTimeout(SOCKET_TIMEOUT);
							httpConn.setRequestProperty("User-Agent", userAgent);
	
							int responseCode = httpConn.getResponseCode();
	
							// Only 200 counts as success, and the body lines are joined without
							// separators.
							if (responseCode == HttpURLConnection.HTTP_OK) {
								String line = null;
								BufferedReader in = new BufferedReader(new InputStreamReader(
										httpConn.getInputStream()));
								while ((line = in.readLine()) != null) {
									response.append(line);
								}
								in.close();
								requestData = response.toString();
	
								// toString never returns null, so any 200 response, even an empty
								// body, is reported as loaded.
								if (requestData != null) {
									isShow = true;
									updateHandler.post(new Runnable() {
										@Override
										public void run() {
											notifyAdLoaded();
											// On success, state returns to READY only after
											// notifyAdLoaded has run on the handler thread. The
											// failure paths below reset it on the request thread
											// before their post runs.
											interstitialState = InterstitialState.READY;
										}
									});
								}
							} else {
								updateHandler.post(new Runnable() {
									@Override
									public void run() {
										notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED1");
									}
								});
								interstitialState = InterstitialState.READY;
							}
						} catch (Exception e) {
							updateHandler.post(new Runnable() {
								@Override
								public void run() {
									notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED2");
								}
							});
							interstitialState = InterstitialState.READY;
						}
					}
				}
			});
			thread.start();
		}
	}

	public synchronized void showAd() {
		// Without a loaded ad, this reports NOAD and forces the state back to READY.
		if(isShow) {
			isShow = false;
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// ACTIVE is set before the launch, and a launch exception reports a
						// failure and returns to READY.
						interstitialState = InterstitialState.ACTIVE;
						
						Intent intent = new Intent(activity, InterstitialAdActivity.class);
						// NEW_TASK lets a non-activity context start it, and REORDER_TO_FRONT
						// brings an existing instance of the activity forward instead of stacking
						// a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(intent);

					} catch (Exception e) {
						notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED3");
						interstitialState = InterstitialState.READY;
					}
				}
			});
		}else{
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_NOAD, "AD_DOWNLOAD_ERROR_NOAD3");
				}
			});
			interstitialState = InterstitialState.READY;
		}
	}

	public boolean isReady() {
		return interstitialState == InterstitialState.READY;
	}

	/**
	 * Both notify methods check for null, so events are dropped while no listener is set.
	 */
	final void notifyAdFailed(AdError errorType, String message) {
		if (adFailedListener != null) {
			adFailedListener.OnAdFailed(errorType, message);
		}
	}

	final void notifyAdLoaded() {
		if (adLoadListener != null) {
			adLoadListener.OnAdLoaded();
		}
	}

	public boolean isUseCache() {
		return useCache;
	}

	/**
	 * 전면배너 캐시 강제
	 * 
	 * @param isUseCache the isUseCache to set
	 */
	public void setUseCache(boolean isUseCache) {
		// Changes the static flag, so this setter affects every instance.
		InterstitialAd.useCache = isUseCache;
	}

	public static boolean isFullSize() {
		return isFullSize;
	}

	/**
	 * 전면배너 전체 사이즈 설정 (default 320 x 480)
	 * 
	 * @param isFullSize
	 */
	public static void setFullSize(boolean isFullSize) {
		InterstitialAd.isFullSize = isFullSize;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * 전면배너 사용자 Id 설정
	 * 
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
