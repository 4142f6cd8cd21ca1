/*
 * Runs the full-screen ringing screen for a fired or previewed alarm, shows the dismiss challenge
 * chosen by alarm.turnOffMode (plain buttons, photo, shake count, math problems or barcode), and
 * ends by snoozing or dismissing. onCreate resolves the alarm from the intent, starts a location
 * and weather lookup, applies window flags, builds the UI in initViews, registers receivers and
 * starts TaskService. Helper objects built with this activity (click, shake, timer, receiver and
 * network listeners) call back into snoozeAlarm, handleDismiss, startMuteCountdown and the weather
 * methods. Static fields and the AlarmSettings singleton carry state between instances and
 * services.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.AndroidClockTextView;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.HistoryRecord;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.db.HistoryTable;
import droom.sleepIfUCanonh.db.MathProblem;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.internal.AlarmKlaxon;
import droom.sleepIfUCanonh.internal.AlarmReceiver;
import droom.sleepIfUCanonh.internal.ShakeSensorManager;
import droom.sleepIfUCanonh.internal.TaskService;
import droom.sleepIfUCanonh.internal.WakeLockHelper;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BitmapResizer;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.FileUtils;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.PlaceInfo;
import droom.sleepIfUCanonh.utils.VolleyManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * DismissActivity: 알람 해제 화면. 알람을 해제하는 방법의 선택에 따라 보여지는 view가 변경된다.
 * 1. 사진 알람 
 * 2. 셰이크 
 * 3. 수학문제 
 * 4. 바코드 & QR코드
 */
public class DismissActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	
    /**
     * Compared with the current time in onPause: a pause less than 250 ms after this timestamp
     * leaves isPaused false.
     */
    public static long lastPauseTime ;

    /**
     * Snooze length in minutes, read in initViews only when snooze is shown; snoozeAlarm
     * multiplies it by 60000 to get the wake time.
     */
    int snoozeDuration;
    /**
     * Preference value: 0 hides snooze for every mode, and the challenge modes (photo, shake,
     * math, barcode) show snooze only when it is 2.
     */
    int snoozeSetting;
    /**
     * Static weather and place strings, filled by parseWeatherJson and the network listeners and
     * handed to MainActivity as extras in handleDismiss.
     */
    static String weatherIcon, weatherDescription, weatherCityName, localityName, countryCode;
    static public boolean alarmStopped = false;
    final private static long[] VIBRATE_PATTERN = {500, 500};
    public static boolean isDismissed = false; // 알람이 해제되었을 때.
    /**
     * Time of the last dismiss in this process, zero until the first one; handleDismiss compares
     * it with now to skip history and statistics for a repeat dismiss within 10 seconds.
     */
    private static long dismissTime = 0;
    public static boolean taskServiceStopped = false;

    public static boolean isPaused = false;
    public static boolean isStopping = false;
    AudioManager audioManager;
    public static boolean isPreview = false;
    /**
     * Kept as text but parsed with Double.parseDouble in handleDismiss, so it must always hold
     * numeric text; the default stands in until weather arrives.
     */
    static String temperature = "-987";

    int backgroundColorRes;
    public static boolean muteWhileShaking = true;
    /**
     * Read from system settings in initViews; the value 3 together with quick view enabled selects
     * the circle layout.
     */
    static int coverType = 0;
    int themeIndex;
    
    /* 사진 크기 및 화면 크기 */
    int photoSize;
	Point screenSize;
    
    /*---사진 및 쉐이크---*/
    private ImageView registeredPicture;
    private RelativeLayout registeredPictureLayout;
    TextView shakeCountView;
    /**
     * -2 means no pending alarm; snoozeAlarm, cleanUpAlarm and onDestroy all reset it to -2.
     */
    public static int pendingAlarmId = -2;
    
    
    /*---수학 문제---*/
    ProgressBar timeProgressBar;
    TextView mathProblemText;
    ImageButton answerButton;
    TextView answerText;
    ProgressBar answerProgressBar;
    ImageButton mathMuteButton;
    private LinearLayout mathDismissLayout;
    /**
     * Built from alarm.photoPath in the math branch of initViews; mathProblemIndex feeds the
     * answer progress bar and is reset to 0 in onNewIntent when a new math alarm arrives.
     */
    MathProblem mathProblems;
    int mathProblemIndex;
    int mathPadding;
    
    /*---- 위치 받기 ----*/
    int locationPermission;
    /**
     * Set only by requestWeatherByLocality from the saved place's coordinates.
     */
    double latitude, longitude;
    /**
     * Built only when there is no saved place, location is allowed and Play services report
     * SUCCESS; onDestroy disconnects it.
     */
    private GoogleApiClient googleApiClient; // Old Play Location Service
    /**
     * Used only when Play services are unavailable; onStop removes its updates and nulls both
     * fields so a later stop skips them.
     */
    private LocationManager locationManager; // Single Location Update
    private LocationListener locationListener; // Single Location Update
    
    /*---- 셰이크 ----*/
    ShakeSensorManager shakeSensorManager;
    private ImageView shakingMuteIcon;
    private ImageView shakingRingIcon;
    
    /* 진동 및 Mute */
    ImageButton muteButton;
    private Button dismiss, snooze;
    Button muteCountButton;
    private Intent taskServiceIntent;
    /**
     * Cleared by startTaskService when it starts the service.
     */
    public static boolean isTaskServiceRunning = false;
    
    private TextView labelView;   // label 부분 view
    RelativeLayout alertLayout; // 기본 배경화면
    RelativeLayout circleAlertLayout; // 퀵 서클 화면
    private View lineView; // 라벨을 나눠주는 원 밑의 직선
    /**
     * True only when the system setting "quick_view_enable" equals 1.
     */
    boolean quickViewEnabled;
    private LinearLayout lineLayout;
    private LinearLayout dismissLayout; // 일반적... Dismiss 버튼들 (dismiss, snooze, mute) 등
    private LinearLayout barcodeLayout; // 핸드폰 바코드가 뜨는 view
    private RelativeLayout rootLayout; // 기본
    
    
    /* = 퀵 서클 설정 = */
    int circleWindowWidth = 0;
	int circleWindowHeight = 0;
	int circleWindowX = 0;
	int circleWindowY = 0;
	int circleDiameter = 0;
	private Window window = null;
	/**
	 * False makes positionCircleView center the circle vertically inside the window height.
	 */
	Boolean isCircleTopAligned = false;
	boolean isSmallScreen;
	private ContentResolver contentResolver = null;
    
	private final String defaultTitle = "Wake up time";
    
	
	int completedMuteCount;
    /**
     * Mute length in seconds, copied from pauseDuration in onCreate; 0 hides every mute control in
     * initViews.
     */
    int muteDuration = 30;
    /**
     * snoozeLimit: -1 means no limit, 0 hides snooze, a positive value drops by one per snooze.
     * originAlarmId holds the previous alarm's id during onNewIntent.
     */
    int snoozeLimit = -1, originAlarmId = -2;
    
    /**
     * Replaced on each mute and cancelled before a new one starts, on snooze and in cleanUpAlarm.
     */
    CountDownTimer muteCountdown = null;
    CountDownTimer answerResetTimer = null;
    Alarm alarm;
    /**
     * The initializer is overwritten in onCreate by the "pause_duration" preference (default
     * "60").
     */
    int pauseDuration = 30;
    /**
     * Reused for several preference files ("toastCount", "restartAlarm", "rate"), so it holds
     * whichever was opened last.
     */
    private SharedPreferences prefs;
    
    LayoutInflater inflater;
    MoPubView adView;
	boolean photoErased = false;
	/**
	 * Values stored by the "shake_sensitivity" preference; any other stored value leaves
	 * shakeThreshold at its default.
	 */
	private final String sensitivityKeyLow = "0", sensitivityKeyMedium = "1", sensitivityKeyHigh = "2";
	String shakeSensitivity;
	/**
	 * Default of 1.5 stays when the preference holds "NORMAL" or another unknown value; keys "0",
	 * "1", "2" give 2.1, 1.3 and 1.0.
	 */
	double shakeThreshold = 1.5; // sensitivity
	/**
	 * Static so the count survives recreation; shown in shakeCountView and reset to 0 on snooze,
	 * cleanup and a new shake alarm in onNewIntent.
	 */
	static int shakeCount;

	/**
	 * When true and the alarm vibrates, onResume restarts vibration and clears the flag.
	 */
	boolean isVibratorOff = false;
	Context appContext;
	
	/**
	 * 이 액티비티는 오토, 프리뷰, 그리고 반복 등 다양한 경로로 생성될 수 있다.
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // UI
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before any content view is set, which happens later in
		// initViews.
		super.onCreate(savedInstanceState);

		Logger.logError("DismissActivity, oncreate()");
		Crashlytics.log("DismissActivity");
		appContext = getApplicationContext();
        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), null, "DismissActivity : onCreate");
		AppUtils.logEvent(appContext, "er_activity_dismiss");
		// Registered on the stack that dismissAlarm and handleDismiss clear when the alarm ends.
		ActivityStack.getInstance().push(this);

		// Cached weather is parsed first so MainActivity still gets values if the fresh request
		// below fails or never answers.
		parseWeatherJson(AppUtils.getCachedWeather(appContext));
		
	    // These are static, so values from an earlier alarm are dropped; a saved place or a later
	    // lookup fills them again.
	    localityName = null;
	    countryCode = null;
		
		// 알람 setting 및 텍스트
	    pauseDuration = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pause_duration", "60"));
		muteDuration = pauseDuration;
		Logger.logError("DismissActivity, Mute time set to " +pauseDuration);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		backgroundColorRes = AppUtils.getBackgroundColorRes(getApplicationContext());
		themeIndex = AppUtils.getThemeIndex(getApplicationContext());

		
		// Below Marshmallow the permission is granted at install, so the flag stays true.
		boolean isLocationAllowed = true;
        
		// MM 이상 위치정보 권한확인
        if (AppUtils.isMarshmallowOrLater()) {
        	locationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			isLocationAllowed = true;
			if (locationPermission != PackageManager.PERMISSION_GRANTED){
				isLocationAllowed = false;
        	 }
        }
		// Location sources in order: a saved place goes straight to the server weather call;
		// otherwise the fused provider through Play services; otherwise a single network-provider
		// update.
		PlaceInfo savedPlace = AppUtils.getSavedPlace(appContext);
		if(savedPlace!=null){
			localityName = savedPlace.getLocality();
			requestWeatherByLocality(localityName,savedPlace.getLatitude(),savedPlace.getLongitude());
		}else if(isLocationAllowed){
			localityName = null;
	        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	        if (resultCode == ConnectionResult.SUCCESS) {
	        	googleApiClient = new GoogleApiClient.Builder(this)
	            .addApi(LocationServices.API)
	            .addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this)
	            .build();
	        	googleApiClient.connect();
	        } else {
	        	//Google Play Service Not yet
	        	Logger.logError("Google play service load error");
	        	// A single update on the network provider only, and only when the device lists
	        	// that provider; a SecurityException from a revoked permission is only reported.
	        	if(locationManager == null) locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	            if (locationListener == null) locationListener = new LocationChangeListener();
	            try {
		            List<String> providers = locationManager.getAllProviders();
		            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
		            	locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
		            }
	            } catch (SecurityException e){
	            	Crashlytics.logException(e);
	            }
			}
        }

        // 알람 받아오기 (내부 intent에서)
		alarm = this.getIntent().getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
		
		
		// 스누즈
		snoozeLimit = this.getIntent().getIntExtra("snoozeLimit", -1);
		
		
		// 알람 정보 기록
		if (alarm != null) {
	        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : parsed Alarm Info");
	        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : Alarm Type: " + alarm.turnOffMode);
	        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : Alarm alert uri: " + alarm.alert);
	        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : Alarm target time: " + alarm.hour + ":" + alarm.minutes);
	        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : Alarm Vib: " + alarm.vibrate);
		
		} else {
	        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), null, "DismissActivity : parsed Alarm is null");
			// Reaching this branch means alarm is null, so reading its field throws and the catch
			// puts in a default alarm: id 99999999, mode 0 (plain buttons) and vibration on.
			try {
				int testFlag = alarm.testFlag;
			} catch (Exception e) {
				Crashlytics.logException(e);
				alarm = new Alarm();
				alarm.alarmId = 99999999;
				alarm.turnOffMode = 0;
				alarm.vibrate = true;	
			}
		}
		
		// 테스트인가 아닌가.
		if (alarm.testFlag == 2) {
			
			isPreview = true;
	        BusProvider.getBus().register(this);
			AppUtils.logPreviewStarted(appContext, alarm);
			
		} else {
			isPreview = false;
			AppUtils.logAlarmEvent(appContext, alarm, "fire_alarm");
		}
		
		
		// Created before startTaskService and stopAlarmService, which both use it.
		taskServiceIntent = new Intent(appContext, TaskService.class);
		// Window flags depend on alarm.turnOffMode, so this runs only after the alarm is resolved.
		applyWindowFlags();
		/* 보여지는 부분 */
		initViews();
		// isSmallScreen is set only inside initViews (small math layouts), so this check must
		// follow initViews.
		if(!Constants.enabledCopy&&!isSmallScreen && !isPreview){ //if not small screen and not preview mode, set ad
			adView = (MoPubView)findViewById(R.id.mopubView);
			adView.setAdUnitId(AppUtils.getAdUnitId(4));
			adView.setBannerAdListener(new BottomBannerAdListener(this));
			adView.loadAd();
		}
		
		// 필터
		IntentFilter filter = new IntentFilter("droom.sleepIfUCanonh.alarm_killed");
		// Android 13+ wants the export flag for app broadcasts; only this app sends this one.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(alarmReceiver, filter);
		// The same receiver also gets screen-off; one unregisterReceiver call removes both
		// registrations, as cleanUpAlarm and onDestroy rely on.
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(alarmReceiver, screenOffFilter);
		// Does nothing for previews or when AlarmSettings reports the service already active.
		startTaskService();
		/* 1회성 알람 삭제. */
		if(alarm.turnOffMode == 77){
			AlarmScheduler.deleteAlarm(appContext, alarm.alarmId);
			if (alarm != null) {
		        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "Delete since this is quick alarm.");
			}
			
		}
	}
	
	
	
	/**
	 * applyWindowFlags: 잠금화면 위로 화면을 켜고 유지한다.
	 */
	private void applyWindowFlags() {
		// Cached so a repeat call from onNewIntent reuses the same window.
		if (window == null) window = getWindow();
		// Modes 1 and 4 get the same flags as the others except FLAG_SHOW_WHEN_LOCKED.
		if (alarm.turnOffMode == 1 || alarm.turnOffMode == 4) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
	}
	
	/**
	 * initViews()
	 */
	private void initViews() {
		// Runs from onCreate and again from onNewIntent for an overlapping alarm, so every view is
		// bound again and mode state is set fresh each time; modes whose settings fail to check
		// out are rewritten to 99 or 101.
		inflater = LayoutInflater.from(this);
		/* Layout */
		if(Constants.sdkVersion<=Build.VERSION_CODES.GINGERBREAD_MR1){
			setTheme(R.style.Theme_Sherlock_Light_NoActionBar);
		}else{
			setTheme(android.R.style.Theme_Holo_Wallpaper_NoTitleBar); 
		}
		contentResolver = getContentResolver();
		
		// Any failure reading these settings falls back to the normal layout.
		try {
			// Quick Cover 설정 확인
			if (Constants.sdkVersion>16) {
				quickViewEnabled = (Settings.Global.getInt(contentResolver, "quick_view_enable", 0) == 1) ? true : false;
				coverType = Settings.Global.getInt(contentResolver, "cover_type", 0);
				Logger.logError("quickCircle : " +quickViewEnabled);
			} else {
				quickViewEnabled = (Settings.System.getInt(contentResolver, "quick_view_enable", 0) == 1) ? true : false;
				coverType = Settings.System.getInt(contentResolver, "cover_type", 0);
			}
			
		} catch (Exception e) {
			quickViewEnabled = false;
			coverType = 0;
		}
		
		// Circle branch order matters: the cover receiver and window flags first, then the pixel
		// sizes, which positionCircleView needs to size and place the cover view.
		if (quickViewEnabled && coverType == 3 && !AppUtils.isQuickCircleDisabled(appContext)) {
			
			setContentView(R.layout.alarm_alert_fullscreen_qcircle);
			alertLayout = findViewById(R.id.rlAlertView);
			circleAlertLayout = findViewById(R.id.rlAlertQCircleView);
			// View init.
			circleAlertLayout.setVisibility(View.GONE);
			View alertLayoutView = findViewById(R.id.rlCoverView);
			
			registerCoverReceiver();
			setupCircleWindow();
			loadCircleDimensions();
			positionCircleView(alertLayoutView);
			
		} else {
			setContentView(R.layout.alarm_alert_fullscreen);
		}
		
		// Bound after either setContentView, so both layouts must provide these ids.
		rootLayout = findViewById(R.id.alertLayout);
		snooze = findViewById(R.id.snooze);
		dismiss = findViewById(R.id.dismiss);
		muteButton = findViewById(R.id.mute); // Mute버튼
		registeredPicture = findViewById(R.id.registeredPicture); // 이미지
		registeredPictureLayout = findViewById(R.id.rlRegisteredPicture);
		shakeCountView = findViewById(R.id.tvShakeCount);
		shakePleaseView = findViewById(R.id.tvShakePlease);
		muteCountButton = findViewById(R.id.btnMuteCount); // Mute 중..
		noticeRestartView = findViewById(R.id.tvNoticeRestart);	
		dismissLayout = findViewById(R.id.llDismiss);
		
		barcodeLayout = findViewById(R.id.llBarcode);
		mathDismissLayout = findViewById(R.id.llMathDismiss);
		shakingMuteIcon = findViewById(R.id.ivShakingMute);
		shakingRingIcon = findViewById(R.id.ivShakingRing);
		labelView = findViewById(R.id.tvLabel);
		lineView = findViewById(R.id.vLine);
		lineLayout = findViewById(R.id.llLine);

		ImageView commandIcon = findViewById(R.id.ivClose);
		
		// On Ice Cream Sandwich and older the clock is shrunk and a plain background is used.
		if (Constants.sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LinearLayout rootView = findViewById(R.id.llRoot);
			AndroidClockTextView clock = findViewById(R.id.timeDisplay);
			clock.setTextSize(62.0f);
			rootView.setBackgroundResource(R.drawable.alert_background_gb);
		}
		
		/* 스누즈 세팅*/
		snoozeSetting = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("snooze_setting", "1"));
		if(snoozeSetting == 0 || snoozeLimit == 0){
			snooze.setVisibility(View.GONE);
		} else {
			snooze.setVisibility(View.VISIBLE);
			snoozeDuration = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("snooze_duration", "10"));
			// A stored 0 becomes a 1-minute snooze, so snoozeAlarm never schedules for the current
			// instant.
			if(snoozeDuration == 0) snoozeDuration = 1;
			// Only a limit missing from the intent (-1) is replaced by the preference, whose own
			// default -1 keeps snooze unlimited.
			if(snoozeLimit == -1) snoozeLimit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("snooze_limit", "-1"));
			snooze.setOnClickListener(clickListener);
			snooze.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
		}
		
		dismiss.setOnClickListener(clickListener);
		dismiss.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
		muteButton.setOnClickListener(clickListener);
		muteButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
		muteCountButton.setOnClickListener(clickListener);
		muteCountButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
		
		View digitalClock = findViewById(R.id.digitalClock);
		digitalClock.setBackgroundColor(getResources().getColor(backgroundColorRes));
		registeredPicture.setOnClickListener(clickListener);
		shakingMuteIcon.setOnClickListener(clickListener);
		shakingRingIcon.setOnClickListener(clickListener);
		dismissLayout.setVisibility(View.VISIBLE);

		// Reads the intent again if alarm is still null at this point.
		if (alarm == null) {
			Logger.logError("mAlarm == null");
			alarm = this.getIntent().getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
		}

		// A null or whitespace-only label hides both the label and its divider.
		if (alarm.message == null || alarm.message.trim().equals("")) {
			labelView.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		} else {
			Logger.logError("label:" + alarm.message);
			labelView.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			lineLayout.setBackgroundColor(getResources().getColor(AppUtils.getThemeColor(themeIndex)));
			labelView.setBackgroundColor(getResources().getColor(AppUtils.getThemeColor(themeIndex)));
			labelView.setText(alarm.message);
		}
		// The close icon exists only in preview, where it ends the preview through clickListener.
		if (isPreview) {
			commandIcon.setVisibility(View.VISIBLE);
			commandIcon.setOnClickListener(clickListener);
		} else {
			commandIcon.setVisibility(View.GONE);
		}

		/* 사진/쉐이크 알람인가? */
		if (alarm.turnOffMode == 0) {
			muteButton.setVisibility(View.GONE);
			registeredPictureLayout.setVisibility(View.GONE);
			dismissLayout.setVisibility(View.VISIBLE);
		} else {
			screenSize = getScreenSize();
			if (screenSize.y < 500) { // 사이즈가 적을 경우.
				AndroidClockTextView clock = findViewById(R.id.timeDisplay);
				clock.setTextSize(52.0f);
			}
		}
		
		if (alarm.turnOffMode == 1) {
			
			// Without a path the mode becomes 99, so the closing block shows plain buttons and
			// handleDismiss later sends the user to pick a new picture.
			if (alarm.photoPath == null) {
				Toast.makeText(appContext, R.string.error_prevent, Toast.LENGTH_LONG).show();
            	Toast.makeText(appContext, R.string.error_prevent, Toast.LENGTH_LONG).show();
				alarm.turnOffMode = 99;
			} else {
				
				// In photo mode snooze is shown only for setting 2, and a limit of 0 hides it
				// again.
				if (snoozeSetting == 2) snooze.setVisibility(View.VISIBLE);
				else snooze.setVisibility(View.GONE);
				
				Logger.logError("snoozeLim:" + snoozeLimit);
				if (snoozeLimit == 0) snooze.setVisibility(View.GONE);
				registeredPictureLayout.setVisibility(View.GONE);
				// Software layering for the picture view from Honeycomb on.
				if (Constants.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) registeredPicture.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	
	            /* 사진파일이 존재하는지 */
	            
	            if ((new File(alarm.photoPath)).exists()) {
	                // Records that this alarm is ringing and not yet dismissed; the same call with
	                // true in handleDismiss marks it done.
	                saveRestartState(alarm.alarmId, false);
	                
	                Logger.logError("## updateLayout() PHOTO PATH : " + alarm.photoPath);
	
	                registeredPictureLayout.setVisibility(View.VISIBLE);
	                dismissLayout.setVisibility(View.VISIBLE);
	                if(muteDuration == 0){
						muteButton.setVisibility(View.GONE);
					} else{
	                	muteButton.setVisibility(View.VISIBLE);
					}
					// 사진 자원 최적화..
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;

		            Bitmap newPhoto = null;
		            // Tries sample sizes 1, 2, 4, 8, 16, 32; each step halves width and height, so
		            // a 4000x3000 photo at scale 4 decodes to 1000x750. The loop stops at the
		            // first non-null bitmap; OutOfMemoryError just moves to the next size.
		            for (int scale = 1; scale <= 32; scale *= 2) {
		                try {
		                    opts.inSampleSize = scale;
		                    newPhoto = BitmapFactory.decodeFile(alarm.photoPath, opts);
		                } catch (OutOfMemoryError oome) {
		                    Logger.logError("(OOM)### sample Size = " + scale);
		                }
		                if (newPhoto != null) break;
		                else Logger.logError("(null)### sample Size = " + scale);
		            }
		            // findViewById returns null when the layout has no tablet frame, and the
		            // resulting NullPointerException picks the phone size: 270 dp, or 230 dp when
		            // the screen is under 1000 px tall.
		            try {
		                findViewById(R.id.tabletFrameLayout).getId();
		                photoSize = (int)dpToPixels(400);
		            } catch (NullPointerException npe) {
		                photoSize = (int)dpToPixels(270);
		                if (screenSize.y < 1000) photoSize = (int)dpToPixels(230);
		            }
					// If every sample size failed, mode 99 sends the user to choose a new picture
					// on dismiss.
					if (newPhoto == null) {// 이미지가 없을 시,
						alarm.turnOffMode = 99;
					} else { // 이미지가 있을 경우,
						
		            	BitmapDrawable resized = BitmapResizer.resizeBitmap(newPhoto, photoSize, photoSize);
						registeredPicture.setImageDrawable(resized);
						if (screenSize.y < 1000) {
							registeredPicture.getLayoutParams().height = photoSize;
							registeredPicture.requestLayout();
						}
					}
					// The decoded bitmap is recycled right after resizing, unless the drawable
					// shows it unchanged (a photo already of the wanted size).
					if (newPhoto != null && newPhoto != ((BitmapDrawable) registeredPicture.getDrawable()).getBitmap()) newPhoto.recycle();
					// 첫 사진 알람일 때만 안내 토스트
					prefs = getSharedPreferences("toastCount", 0);
					if (prefs.getInt("count", 0) == 0) {
						Toast.makeText(appContext, R.string.photo_dismiss, Toast.LENGTH_LONG).show();
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("count", 1);
						editor.commit();
					}
	            } else {
	                Logger.logError("## updateLayout() : PHOTO Erased, photo is null");
	                photoErased = true;
	            }
			}
		} else if (alarm.turnOffMode == 2) {
			
			// In shake mode photoPath holds the goal count as text; a null path or one longer than
			// 4 characters turns the alarm into mode 101.
			if (alarm.photoPath == null) {
				alarm.turnOffMode = 101;
			} else if (alarm.photoPath.length() > 4) { // 쉐이크 -> 버튼 (임시).
				alarm.turnOffMode = 101;
				Logger.logError("photo mode is set but it's shake mode !!");
			} else { // Shaking Alarm
				FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "photoPath:" + alarm.turnOffMode);
                saveRestartState(alarm.alarmId, false);
               	shakingMuteIcon.setVisibility(View.VISIBLE);
				shakingRingIcon.setVisibility(View.VISIBLE);
				// Loads the saved mute-while-shaking choice and highlights the matching icon.
				muteWhileShaking = AppUtils.isMuteWhileShaking(appContext);
				setShakeIconBackgrounds(muteWhileShaking);
				
				// The shaking image is 170 dp tall under 1000 px of screen height, otherwise 210
				// dp.
				if (screenSize.y < 1000) {
					registeredPicture.getLayoutParams().height = (int) dpToPixels(170);
					registeredPicture.requestLayout();
				} else {
					registeredPicture.getLayoutParams().height = (int) dpToPixels(210);
					registeredPicture.requestLayout();
				}
				shakeSensitivity = PreferenceManager.getDefaultSharedPreferences(this).getString("shake_sensitivity", "NORMAL");
				
				if (AppUtils.usesAltShakeSensitivity()) {
					// set sensitivity
					if(shakeSensitivity.equals(sensitivityKeyLow)){
						shakeThreshold = 2.1; 
					} else if(shakeSensitivity.equals(sensitivityKeyMedium)){
						shakeThreshold = 1.3;
					} else if(shakeSensitivity.equals(sensitivityKeyHigh)){
						shakeThreshold = 1.0;
					}
				} else {
					if(shakeSensitivity.equals(sensitivityKeyLow)){
						shakeThreshold = 2.1; 
					} else if(shakeSensitivity.equals(sensitivityKeyMedium)){
						shakeThreshold = 1.3;
					} else if(shakeSensitivity.equals(sensitivityKeyHigh)){
						shakeThreshold = 1.0;
					}
	            }
				
				// With snooze allowed (setting 2) the row stays visible with only snooze;
				// otherwise the whole row is hidden and shaking is the only way out.
				if (snoozeSetting != 2) { // 스누즈 불가능
					dismissLayout.setVisibility(View.GONE);
				} else { // 스누즈 가능.
					dismissLayout.setVisibility(View.VISIBLE);
					dismiss.setVisibility(View.GONE);
				}
				
				Logger.logError("snoozeLim:" + snoozeLimit);
				
				if (snoozeLimit == 0) snooze.setVisibility(View.GONE); // 스누즈 리미트 만땅 0.
				
				registeredPictureLayout.setVisibility(View.VISIBLE);
				shakePleaseView.setVisibility(View.VISIBLE);
				shakeCountView.setVisibility(View.VISIBLE);
				registeredPicture.setImageResource(R.drawable.img_shaking);
				registeredPicture.setBackgroundColor(getResources().getColor(R.color.transparent));
				registeredPicture.setClickable(false);
				shakeCountView.setText("" + shakeCount);
				// The goal value "99" also shows the restart notice.
				if (alarm.photoPath.equals("99")) {
					noticeRestartView.setVisibility(View.VISIBLE);
				}
				
				// Empty or comma-containing goals become "40", e.g. "20,30" is treated as a goal
				// of 40.
				if (alarm.photoPath.trim().equals("")|| alarm.photoPath.contains(","))
					alarm.photoPath = "40";
				
				int count = Integer.parseInt(alarm.photoPath);
				if (alarm != null) {
			        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : Shake Goal count: " + count);
				}
				// If formatting the prompt fails, the goal text is set to 40 and the user sees a
				// warning toast.
				try {
					shakePleaseView.setText(String.format(getResources().getString(R.string.shake_please), String.valueOf(count)));
				} catch (Exception ex) {
					if (alarm != null) {
				        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : Error in setting shake Goal count. Set to 40 instead.");
					}
					alarm.photoPath = "40";
					shakePleaseView.setText(String.format(getResources().getString(R.string.shake_please), "40"));
					Toast.makeText(DismissActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
				}
				Logger.logError("#########photo path : " + alarm.photoPath);

				// 셰이크 목표설정
				shakeSensorManager = ShakeSensorManager.getInstance();
				shakeSensorManager.init(appContext);
				if (shakeSensorManager.getStatus() == 0) {
					shakeSensorManager.setGoal(count);
					shakeSensorManager.setThreshold(shakeThreshold); //Sensitivity
					shakeSensorManager.setCallback(shakeListener);
				} else {
					shakeCountView.setText("" + shakeSensorManager.getCount());
					shakeSensorManager.setCallback(shakeListener);
				}
				shakeSensorManager.start();
			} 
		} else if (alarm.turnOffMode == 3) {
			
			if (alarm.photoPath == null) {
				alarm.turnOffMode = 101;
			} else { // Math Problem, 수학문제 설정.
				// Math settings must start with "M"; anything else becomes mode 101.
				if (!alarm.photoPath.startsWith("M")) {
					alarm.turnOffMode = 101;
				} else {
					saveRestartState(alarm.alarmId, false);
					registeredPictureLayout.setVisibility(View.GONE);
					shakePleaseView.setVisibility(View.GONE);
					noticeRestartView.setVisibility(View.GONE);
					dismissLayout.setVisibility(View.GONE);
					mathDismissLayout.setVisibility(View.VISIBLE);
	                mathMuteButton = findViewById(R.id.ibMute);
	                mathProblemText = findViewById(R.id.tvMathProblem);
	                answerText = findViewById(R.id.tvAnswer);
	                // Under 600 px the text is 19 sp and isSmallScreen is set, which keeps the
	                // banner ad out; under 1000 px it is 22 sp, otherwise 25 sp.
	                if(screenSize.y<600){
	                	mathProblemText.setTextSize(19);
	                	isSmallScreen = true;
					}else if(screenSize.y<1000){
						mathProblemText.setTextSize(22);
					}else{
						mathProblemText.setTextSize(25);
					}
	                // From here on the snooze field points at the math layout's own button, which
	                // snoozeAlarm and onResume use.
	                snooze = findViewById(R.id.btnSnooze);
	                Button zero = findViewById(R.id.btn0);	        
	                Button one = findViewById(R.id.btn1);
	                Button two = findViewById(R.id.btn2);
	                Button three = findViewById(R.id.btn3);
	                Button four = findViewById(R.id.btn4);
	                Button five = findViewById(R.id.btn5);
	                Button six = findViewById(R.id.btn6);
	                Button seven = findViewById(R.id.btn7);
	                Button eight = findViewById(R.id.btn8);
	                Button nine = findViewById(R.id.btn9);
	                final ImageButton delete = findViewById(R.id.ibDelete);
	                answerButton = findViewById(R.id.ibAnswer);
	                zero.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                one.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                two.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                three.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                four.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                five.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                six.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                seven.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                eight.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                nine.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                delete.setBackgroundResource(AppUtils.getKeypadBackground(themeIndex));
	                answerButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
	                
	                zero.setOnClickListener(clickListener);
	                one.setOnClickListener(clickListener);
					two.setOnClickListener(clickListener);				
	                three.setOnClickListener(clickListener);
					four.setOnClickListener(clickListener);
					five.setOnClickListener(clickListener);
					six.setOnClickListener(clickListener);
					seven.setOnClickListener(clickListener);
					eight.setOnClickListener(clickListener);
					nine.setOnClickListener(clickListener);
					delete.setOnClickListener(clickListener);
					answerButton.setOnClickListener(clickListener);
	                mathMuteButton.setOnClickListener(clickListener);
	                answerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                mathPadding = (int)dpToPixels(10);
	                answerButton.setPadding(mathPadding, mathPadding, mathPadding, mathPadding);
					// Each theme index from 0 to 6 picks a differently colored pair of time and
					// answer progress bars.
					switch (themeIndex) {
						case 0:
							timeProgressBar = findViewById(R.id.pbTimeGreen);
							answerProgressBar = findViewById(R.id.pbAnswerGreen);
							break;
						case 1:
							timeProgressBar = findViewById(R.id.pbTimeBlue);
							answerProgressBar = findViewById(R.id.pbAnswerBlue);
							break;
						case 2:
							timeProgressBar = findViewById(R.id.pbTimeLilac);
							answerProgressBar = findViewById(R.id.pbAnswerLilac);
							break;
						case 3:
							timeProgressBar = findViewById(R.id.pbTimeRed);
							answerProgressBar = findViewById(R.id.pbAnswerRed);
							break;
						case 4:
							timeProgressBar = findViewById(R.id.pbTimeOrange);
							answerProgressBar = findViewById(R.id.pbAnswerOrange);
							break;
						case 5:
							timeProgressBar = findViewById(R.id.pbTimePurple);
							answerProgressBar = findViewById(R.id.pbAnswerPurple);
							break;
						case 6:
							timeProgressBar = findViewById(R.id.pbTimeYellow);
							answerProgressBar = findViewById(R.id.pbAnswerYellow);
							break;
					}
					// A mute duration of 0 hides the mute button and both progress bars.
					if(muteDuration == 0){
						answerProgressBar.setVisibility(View.GONE);
						timeProgressBar.setVisibility(View.GONE);
						mathMuteButton.setVisibility(View.GONE);
					}else{
						answerProgressBar.setVisibility(View.VISIBLE);
						timeProgressBar.setVisibility(View.VISIBLE);
						mathMuteButton.setVisibility(View.VISIBLE);
					}
					if (snoozeSetting != 2){
						snooze.setVisibility(View.GONE);
					} else{
						snooze.setVisibility(View.VISIBLE);
						snooze.setOnClickListener(clickListener);
					}
					if (snoozeLimit == 0) snooze.setVisibility(View.GONE); 
					
					// MathProblem parses the settings string; the answer bar's maximum is the
					// problem count and its progress the current index.
					mathProblems = new MathProblem(alarm.photoPath);
					FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : " 
							+ mathProblems.getProblemCount() + " MathProblems at difficulty " + mathProblems.getDifficulty());
					mathProblems.generate();
					FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : MathProblem " 
							+ (mathProblemIndex + 1) + ": " + mathProblems.getProblem());
					
					timeProgressBar.setProgress(0);
					answerProgressBar.setMax(mathProblems.getProblemCount());
					answerProgressBar.setProgress(mathProblemIndex);
					mathMuteButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
					answerText.setTextColor(getResources().getColor(AppUtils.getThemeColor(themeIndex)));
					mathProblemText.setText(mathProblems.getProblem());
				}
			}
		} else if (alarm.turnOffMode == 4) {

			if (alarm.photoPath == null) {
				alarm.turnOffMode = 101;
			} else if (!alarm.photoPath.contains("CODE581274")) {
				alarm.turnOffMode = 101;
			} else {
				saveRestartState(alarm.alarmId, false);
				registeredPictureLayout.setVisibility(View.GONE);
				shakePleaseView.setVisibility(View.GONE);
				noticeRestartView.setVisibility(View.GONE);
				dismissLayout.setVisibility(View.VISIBLE);
				barcodeLayout.setVisibility(View.VISIBLE);
				if(muteDuration == 0){
					muteButton.setVisibility(View.GONE);
				} else{
					muteButton.setVisibility(View.VISIBLE);
				}
				ImageView img = findViewById(R.id.ivIcon);
				TextView name = findViewById(R.id.tvBarcodeName);
				img.setBackgroundResource(AppUtils.getIconBackground(themeIndex));
				if (alarm.photoPath.contains("QR-CODE581274")) {
					img.setImageResource(R.drawable.ic_qrcode);
				} else if (alarm.photoPath.contains("BARCODE581274")) {
					img.setImageResource(R.drawable.ic_barcode_large);
				}
				name.setText(AppUtils.getBarcodeName(alarm.photoPath));
				// Places the button row under the barcode panel.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dismissLayout.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, R.id.llBarcode);

				if (snoozeSetting == 2) {
					snooze.setVisibility(View.VISIBLE);
				} else {
					snooze.setVisibility(View.GONE);
				}
			}	
		} else if (alarm.turnOffMode == 77) {
			snooze.setVisibility(View.GONE);
		} 
		
		// Both fallback modes show the plain buttons and hide the picture area.
		if (alarm.turnOffMode == 99 ||
				alarm.turnOffMode == 101) {
			dismissLayout.setVisibility(View.VISIBLE);
			registeredPictureLayout.setVisibility(View.GONE);
		}
	}

	public void setShakeIconBackgrounds(boolean muteWhileShaking) {
		// The flag holds the mute-while-shaking choice (see DismissButtonListener), so when it is
		// set the mute icon is the selected one.
		if (!muteWhileShaking) {
			shakingMuteIcon.setBackgroundResource(AppUtils.getUnselectedIconBackground(themeIndex));
			shakingRingIcon.setBackgroundResource(AppUtils.getSelectedIconBackground(themeIndex));
		} else {
			shakingMuteIcon.setBackgroundResource(AppUtils.getSelectedIconBackground(themeIndex));
			shakingRingIcon.setBackgroundResource(AppUtils.getUnselectedIconBackground(themeIndex));
		}
	}

	/**
	 * 이 놈은 뮤트 버튼을 눌렀을 때 카운트 다운을 시키는 녀석이다.
	 * @param duration 
	 * @param isCountable - MuteButton 혹은 MuteCountButton
	 * @param isProgress - 수학문제 진행 바 사용 여부
	 */
	void startMuteCountdown(int duration, boolean isCountable, boolean isProgress) {
		// Runs only when not already paused, so repeated mute taps do not restart the countdown.
		if(!AlarmSettings.getInstance().isPaused()){
		    AlarmSettings.getInstance().setPaused(true);
		    AlarmSettings.getInstance().setRepeating(true);
			AlarmSettings.getInstance().stopVibration(appContext);
			// Silences the alarm stream; restoreVolume brings the level back when the alarm ends.
			audioManager.setStreamVolume(getAlarmStreamType(), 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			Logger.logError("Mute, set vol to 0");
			// Math mode fills the time bar to muteDuration; other modes swap the mute button for
			// the counting one unless isCountable is set.
			if(isProgress){
				timeProgressBar.setMax(muteDuration);
				timeProgressBar.setProgress(muteDuration);
			}else if (!isCountable &&(muteCountButton!=null || muteButton!=null)){
				muteCountButton.setVisibility(View.VISIBLE);
				muteButton.setVisibility(View.GONE);
			}
			
			if(muteCountdown!=null)muteCountdown.cancel();
		    // Total time is duration seconds plus 2 seconds, ticking every second: duration 60
		    // gives 62000 ms and about 62 ticks.
		    muteCountdown = new GradualVolumeTimer(this, (duration*1000)+2000, 1000, isProgress, isCountable).start();

		}
	}


	/**
	 * Expects main.temp, name and weather[0].icon and description; a null or malformed string
	 * throws and is ignored, and fields assigned before the failing key keep their new values.
	 */
	public void parseWeatherJson(String json) {

		Logger.logError("DismissActivity: assign weather info: "+json);
		try {
				JSONObject root = new JSONObject(json);
				temperature = root.getJSONObject("main").get("temp").toString();
			    weatherCityName = root.get("name").toString();
				weatherIcon = root.getJSONArray("weather").getJSONObject(0).get("icon").toString();
				weatherDescription = root.getJSONArray("weather").getJSONObject(0).get("description").toString();
		} catch (Exception e) {
		}
	}
	

	/**
	 * -1 from AlarmSettings means no stream chosen, so the app default is used.
	 */
	final int getAlarmStreamType() {
		int streamType = AlarmSettings.getInstance().getStreamType();
		return (streamType == -1) ? AppUtils.getDefaultStreamType(appContext) : streamType;
	}
	
	/**
	 * A same-id intent only replaces the stored intent; a different alarm that comes with the
	 * overlap flag rebuilds the screen for it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Logger.logError("DismissActivity, onNewIntent, alarm.id:"+ alarm.alarmId +", originId" + originAlarmId + ", boolean Extra:"+intent.getBooleanExtra("overlapAlarm", false));

		// Keeps the ringing alarm's id before the intent's alarm replaces it.
		if( alarm !=null){
			originAlarmId = alarm.alarmId;
		}
		
		this.setIntent(intent);
		this.alarm = intent.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
		if(originAlarmId != alarm.alarmId){ // 새로운 알람 등장.
			Logger.logError("New type of alarm inc. Update UI :" + intent.getAction());
			if(intent.getBooleanExtra("overlapAlarm", false)){ // 기존 알람이 울린상태에서 새로운 알람 등장
				FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : New alarm #" + alarm.alarmId + " incoming while alarm # " + originAlarmId + " ringing");
				
				snoozeLimit = this.getIntent().getIntExtra("snoozeLimit", -1);
				
				if (alarm.turnOffMode == 3) mathProblemIndex = 0;
				else if (alarm.turnOffMode == 2) {
					shakeCount = 0;
					stopShakeSensor();
				}
				// stopAlarmService sets AlarmSettings active again, which lets startTaskService
				// pass its check and start the service for the new alarm; initViews in between
				// rebuilds the mode UI.
				stopAlarmService();
				applyWindowFlags();
				initViews();
				startTaskService();
			}
			
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// On Marshmallow and later updates are removed only while the permission is still granted;
		// the fields are nulled either way.
		if (locationManager != null) {
			if (AppUtils.isMarshmallowOrLater()) {
				 if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				 	== PackageManager.PERMISSION_GRANTED) {
				 	locationManager.removeUpdates(locationListener);
				 }
			 }else{
				locationManager.removeUpdates(locationListener);
			}
			locationManager = null;
			locationListener = null;
		}
	}
	
	@Override
	protected void onResume() {
		Logger.logError("DismissActivity, onResume,isVibraterTurnedOff:"+isVibratorOff);
		super.onResume();

		// Restarts vibration that was turned off while away, but only for vibrating alarms.
		if(isVibratorOff && alarm != null && alarm.vibrate){
			AlarmSettings.getInstance().startVibration(appContext);
			isVibratorOff = false;
		}

		// Coming back cancels the pending 20-second vibration restart.
		if(vibrationRestartTimer!=null)vibrationRestartTimer.cancel();
		isStopping = false;
		skipPauseDismiss = false;
		
		// If the alarm was deleted from storage while ringing, snooze is disabled since there is
		// nothing to reschedule.
		if (AlarmScheduler.getAlarm(getContentResolver(), alarm.alarmId) == null) {
			snooze.setEnabled(false);
		}
		// A dismiss flagged while the activity was away is finished as soon as it resumes.
		if (isDismissed) {
			Logger.logError("DismissActivity, Onresume, isDismissed");
			handleDismiss(false, 0);
		}
	}
	
	/**
	 * 알람 강제 종료 및 화면 꺼짐 수신
	 */
	private BroadcastReceiver alarmReceiver = new AlarmEventReceiver(this);
	
	/**
	 * Reset in onResume; when true, onPause leaves a preview running.
	 */
	boolean skipPauseDismiss = false;
	
	@Override
	public void onDestroy() {
		Logger.logError("DismissActivity, onDestroy");
		alarmStopped = false;
		pendingAlarmId = -2;
	
		if (isPreview) {
			BusProvider.getBus().unregister(this);
			isPreview = false;
		}
		
		// The null check prevents a second unregister, which would throw, after cleanUpAlarm has
		// already done it.
		if (alarmReceiver != null) {
			unregisterReceiver(alarmReceiver);
			alarmReceiver = null;
		}
		
		

		if (googleApiClient != null) googleApiClient.disconnect();
		if(adView!=null) adView.destroy();
		AlarmSettings.getInstance().stopVibration(appContext);
		super.onDestroy();

        // coverReceiver was registered only for the circle layout, so the IllegalArgumentException
        // from unregistering a receiver that was never registered is ignored.
        if (appContext != null && coverReceiver != null) {
            try {
                appContext.unregisterReceiver(coverReceiver);
            } catch (IllegalArgumentException iae) {
            }
        }
        
        if (alarm != null) FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity. OnDestroy");
        else FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "DismissActivity. OnDestroy");
		WakeLockHelper.releaseCpuWakeLock(appContext);
	}

	@Override
	public void onBackPressed() {
		// Back ends only a preview; for a real alarm it is ignored.
		if (isPreview) dismissAlarm(false);
	}
	
	
	@Override
	protected void onPause() {
		Logger.logError("DismissActivity, Onpause");
        // For example, a gap of 100 ms leaves isPaused false and a gap of 400 ms sets it true.
        long gap = System.currentTimeMillis() - lastPauseTime;
        Logger.logError("DismissActivity, gapTime : " + gap);
        if (gap < 250) {
            isPaused = false;
        } else {
            isPaused = true;
        }
        Logger.logError("DismissActivity, isPaused : " + isPaused);
		// Leaving a preview screen ends the preview unless skipPauseDismiss is set.
		if (isPreview && !skipPauseDismiss) {
			dismissAlarm(false);
		}
		super.onPause();
	}
	
	/**
	 * 알람 전 볼륨으로 되돌린다.
	 */
	private void restoreVolume() {
		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int position;
		// -1 means AlarmSettings has no pre-alarm volume, so the saved volume is used.
		if((AlarmSettings.getInstance()).getOriginalVolume()==-1){
			position = AppUtils.getSavedVolume(getApplicationContext());
		}else{
			position = (AlarmSettings.getInstance()).getOriginalVolume();
		}
		audioManager.setStreamVolume(getAlarmStreamType(), position, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	private float dpToPixels(float dp) {
		// Converts density-independent pixels to pixels for this display, e.g. 10 dp at density
		// 2.0 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void stopAlarmService() {
		AlarmKlaxon.isRunning = true;
		// Marks the task service as stopping and sets AlarmSettings active, which lets a later
		// startTaskService start it again.
		taskServiceStopped = true;
		isStopping = true; // 현재 Stopping Service
		Logger.logError("DismissActivity, Taskservice stop requested");
		stopService(taskServiceIntent);	
		AlarmSettings.getInstance().setActive(true);
		AlarmReceiver.handlingAlarm = false;
	}

	private void stopKlaxonService() {
		Intent sirenIntent =new Intent(appContext, AlarmKlaxon.class);
		stopService(sirenIntent);
	}

	private void startTaskService() {
		// Clearing the active flag makes further calls no-ops until stopAlarmService sets it
		// again; previews never start the service.
		if (AlarmSettings.getInstance().isActive() && !isPreview) {
			AlarmSettings.getInstance().setActive(false);
			// The service gets the alarm extra from the current intent, so after onNewIntent it
			// gets the new alarm.
			taskServiceIntent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", (Parcelable) getIntent().getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh"));
			taskServiceIntent.putExtra("snoozeLimit", snoozeLimit);
			
			startService(taskServiceIntent);
			Logger.logError("task service start start");
			taskServiceStopped = false;
			isTaskServiceRunning = false;
		} else {
			Logger.logError("task service is already running");
		}
	}

	private void saveRestartState(int alarmId, boolean dismissed) {
		
		// Previews leave the "restartAlarm" record alone; otherwise id, ring time and dismissed
		// state are written at once with commit.
		if (!isPreview) {
			prefs = getSharedPreferences("restartAlarm", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("id", alarmId);
			editor.putLong("ringTime", System.currentTimeMillis());
			editor.putBoolean("isDismissed", dismissed);
			editor.commit();
		}
	}
	
	
	
//================================================================= 이하는 UI 부분 =============  
	CountDownTimer vibrationRestartTimer = new VibrationRestartTimer(this, 20000L, 20000L);
	
	/**
	 * One listener shared by every button and icon, which tells them apart itself.
	 */
	View.OnClickListener clickListener = new DismissButtonListener(this);

	/**
	 * Attached to the shake manager in initViews.
	 */
	ShakeSensorManager.ShakeCallback shakeListener = new ShakeListener(this);

	/**
	 * snoozeAlarm : 스누즈버튼 눌렀을 경우.
	 */
	final void snoozeAlarm() {
		// The service and sound stop first, then the shared photo and shake state is reset for the
		// next ring.
		stopAlarmService();
		
		stopKlaxonService();
		PhotoAlarmDismissActivity.launchPending = true;
		PhotoAlarmDismissActivity.firstTry = true;
		PhotoAlarmDismissActivity.sameTrialCount = 0;
		shakeCount = 0;
		PhotoAlarmDismissActivity.sensitivityPending = true;
		AlarmSettings.getInstance().setRepeating(false);
		if(muteCountdown!=null)muteCountdown.cancel();
		if(vibrationRestartTimer!=null)vibrationRestartTimer.cancel();
		
		if (alarm.turnOffMode == 2) {
			stopShakeSensor();
		}
		Logger.logError("alarmId:"+alarm.alarmId+", snoozeLimNum:"+snoozeLimit);
		if (alarm != null) FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : Snooze Limit : " + snoozeLimit);
		// -1 (no limit) is never decremented; e.g. limit 3 becomes 2 here and is stored per alarm
		// id.
		if(snoozeLimit!=Integer.parseInt("-1")){
			 snoozeLimit -= 1;
			 AlarmSettings.getInstance().setSnoozeLimit(alarm.alarmId, snoozeLimit);
		}
	
		// E.g. a 10-minute snooze gives now + 600000 ms.
		long snoozeTime = System.currentTimeMillis() + (1000 * 60 * snoozeDuration);
		AlarmScheduler.snooze(this, alarm.alarmId, snoozeTime);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(snoozeTime);
		String alarmTimeString = getString(R.string.alarm_notify_snooze_label, alarm.getLabel(this));

		final Intent cancelSnooze = new Intent(this, AlarmReceiver.class);
		// Mode 0 gets a notification whose tap broadcasts the cancel-snooze action with request
		// code alarmId, so each alarm has its own PendingIntent; other modes open MainActivity
		// instead and store the alarm in AlarmSettings.
		if (alarm.turnOffMode == 0) {
			cancelSnooze.setAction("droom.sleepIfUCanonh.cancel_snooze");
			cancelSnooze.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
			PendingIntent broadcast = PendingIntent.getBroadcast(this, alarm.alarmId, cancelSnooze, PendingIntent.FLAG_IMMUTABLE);
			NotificationManager nm = getNotificationManager();
		
			Notification n = new NotificationCompat.Builder(appContext)
		        	.setContentTitle(alarmTimeString)
		        	.setContentText(getString(R.string.alarm_notify_snooze_text, AlarmScheduler.formatTime(this, c)))
		        	.setSmallIcon(R.drawable.stat_notify_alarm).setOngoing(true)
		        	.setAutoCancel(true).setContentIntent(broadcast).setPriority(NotificationCompat.PRIORITY_DEFAULT).build();
			
            // Notification id is the alarm id, which lets dismissAlarm and handleDismiss cancel it
            // later.
            nm.notify(alarm.alarmId, AppUtils.onChannel(this, n, "alarm"));
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent action = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationManager nm = getNotificationManager();

			Notification n = new NotificationCompat.Builder(appContext)
					.setContentTitle(alarmTimeString)
					.setContentText(getString(R.string.alarm_notify_snooze_text2, AlarmScheduler.formatTime(this, c)))
					.setSmallIcon(R.drawable.stat_notify_alarm).setOngoing(true)
					.setAutoCancel(false).setContentIntent(action).setPriority(NotificationCompat.PRIORITY_DEFAULT).build();
			
	        nm.notify(alarm.alarmId, AppUtils.onChannel(this, n, "alarm"));
	        AlarmSettings.getInstance().setAlarm(alarm);
		}
		String displayTime = getString(R.string.alarm_alert_snooze_set, Integer.valueOf(snoozeDuration));
		Logger.logInfo(displayTime);
		alarmStopped = false;
		pendingAlarmId = -2;
		if (alarm != null) FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : Snoozed");
		Toast.makeText(DismissActivity.this, displayTime, Toast.LENGTH_LONG).show();
		
		/* 알람을 종료하고 다음 수신으로 돌아간다. */
		
		ActivityStack.getInstance().push(appContext);
		this.finish();
		WakeLockHelper.releaseCpuWakeLock(appContext);
	}
	
	// Shake Sensor Manager 정지
	private void stopShakeSensor() {
		if (shakeSensorManager != null) shakeSensorManager.stop();
		else ShakeSensorManager.getInstance().stop();
	}
	
	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService("notification");
	}

	/**
	 * 프리뷰 알람 종료.
	 */
	final void dismissAlarm(boolean dismissed) {
		stopAlarmService();
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.cancel(alarm.alarmId);
		stopKlaxonService();
		cleanUpAlarm();
		
		
		AppUtils.logPreviewFinished(appContext, alarm, dismissed);
		AppUtils.logPreviewDismissMode(appContext, alarm.turnOffMode);
		
		if(dismissed){
            if (alarm != null) FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : preview dismissed legitimately");
		} else {
            if (alarm != null) FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarm.alarmId, "DismissActivity : preview quit by user");
		}
		Toast.makeText(this, R.string.alarm_dismissed, Toast.LENGTH_SHORT).show();
		this.finish();
		ActivityStack.getInstance().clear();
		isPreview = false;
		WakeLockHelper.releaseCpuWakeLock(appContext);
		// The volume muted during the preview is put back after finishing.
		restoreVolume();
	}
	
	/**
	 * handleDismiss : 실제 알람 종료를 처리하기위한 메소드
	 * @param killed 외부에서 알람이 종료된 경우 true
	 * @param type - 아래를 참고한다.
	 */
	
	/* 0: 일반 Dismiss 		*/
	/* 1: 사진 알람 		   */
	/* 2: 쉐이크 			*/
	/* 3: 수학 문제			*/
	/* 4: 바코드 & QR코드 알람 */
	/* 77: 1회용 알람		*/
	/* 99: 사진 오류, 사진 다시 선택 */
	/* 101: 설정 오류 */
	void handleDismiss(boolean killed, int type) {
		// In preview a setting error (101) counts as quitting, while any other type counts as a
		// proper dismiss.
		if (isPreview) {
			if (type == 101) {
				dismissAlarm(false);
			} else {
				dismissAlarm(true);
			}
			
		} else {
			saveRestartState(alarm.alarmId, true);
			stopAlarmService(); // 알람 서비스 종료
			Logger.logVerbose((killed) ? "Alarm killed" : "Alarm dismissed by user");
			NotificationManager nm = getNotificationManager();
			nm.cancel(alarm.alarmId); 
			stopKlaxonService();// 알람 서비스
			/* 사진 해제 실패가 많은 경우 기록 */
			if (alarm.turnOffMode == 1 && PhotoAlarmDismissActivity.sameTrialCount >= 4) {
				AppUtils.setPendingDialog(appContext, 14, true);
			}
			
			cleanUpAlarm();
			// dismissTime minus now is below -10000 when more than 10 s have passed since the last
			// dismiss, e.g. 30 s later gives -30000; the first dismiss compares against 0 and
			// always counts.
			long interval = dismissTime-System.currentTimeMillis();
			Logger.logError("interval : "+interval);
			if(interval < -10000){
				prefs = getSharedPreferences("rate", 0);
				// The "rate" counter stops at 3.
				if(prefs.getInt("count", 0)<3){
					SharedPreferences.Editor e = prefs.edit();
					e.putInt("count", prefs.getInt("count", 0)+1);
					e.commit();					
				}
				HistoryRecord alarmToUse = new HistoryRecord();
				alarmToUse.turnOffMode = alarm.turnOffMode; 
				alarmToUse.turnOffValue = alarm.photoPath;
				alarmToUse.label = alarm.message;
				HistoryTable.insertRecord(appContext, alarmToUse);
				AppUtils.logAlarmEvent(appContext, alarm, "dismiss_alarm");
				
				AppUtils.logDismissMode(appContext, alarm.turnOffMode);
			}
			dismissTime = System.currentTimeMillis();

			if (alarm != null) FileLogger.getInstance().writeEvent(dismissTime, alarm.alarmId, "DismissActivity : Dismissed," + alarm.alarmId + ",path:" + alarm.photoPath);
			
			Logger.logError("#########photo path : " + alarm.photoPath);
			
			// Runs after the alarm is cleaned up.
			if (AppUtils.isNextAlertUpdateNeeded(appContext)) AlarmScheduler.updateNextAlert(appContext);

			if(AppUtils.hasPendingTask(appContext)) AppUtils.runPendingTask(appContext);
			// Static, so a code saved by a lookup earlier in the process can still be stored here.
			if(countryCode != null) {
				Logger.logError("countryCode : " + countryCode);
				AppUtils.saveCountryCode(appContext, countryCode);
			}
			// Type 99 clears the photo path and opens picture selection with the error flag
			// instead of the main screen.
			if (type == 99) {
				Toast.makeText(DismissActivity.this, R.string.alarm_dismissed, Toast.LENGTH_SHORT).show();
				
				Intent i = new Intent(this, SelectPictureActivity.class);
				alarm.photoPath = null;
				i.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
				i.putExtra("error", true);
				startActivity(i);
				ActivityStack.getInstance().clear();
				finish();
				WakeLockHelper.releaseCpuWakeLock(appContext);
			} else {
				if (type == 101) {
					Toast.makeText(appContext, R.string.something_wrong, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(DismissActivity.this, R.string.alarm_dismissed, Toast.LENGTH_SHORT).show();
				}
				Intent i = new Intent(DismissActivity.this, MainActivity.class);
				if(alarm.turnOffMode!=77)i.putExtra("dismissed", true);
				// The default "-987" gets through here when no weather arrived.
				i.putExtra("temp", Double.parseDouble(temperature));
				i.putExtra("descrption", weatherDescription);
				// Locality falls back to the weather city name, then to a fixed greeting.
				if(localityName == null){
					if(weatherCityName != null){
						i.putExtra("locality", weatherCityName);
					}else{
						i.putExtra("locality", "Good morning");
					}
				}	else{
					i.putExtra("locality", localityName);
				}
				i.putExtra("icon", weatherIcon);
				startActivity(i);
				finish();
				WakeLockHelper.releaseCpuWakeLock(appContext);
				restoreVolume();
			}
		}
	}
	
	/**
	 * 알람 종료 시 상태를 초기화하고 센서, 리시버 등을 정리한다.
	 */
	private void cleanUpAlarm() {
		// Clearing the drawable drops the view's hold on the photo bitmap.
		registeredPicture.setImageDrawable(null);
		PhotoAlarmDismissActivity.sensitivityPending = true;
		isDismissed = false;
		PhotoAlarmDismissActivity.launchPending = true;
		PhotoAlarmDismissActivity.firstTry = true;
		shakeCount = 0;
		// -1 resets the stored snooze limit for this alarm to unlimited.
		AlarmSettings.getInstance().setSnoozeLimit(alarm.alarmId, -1);
		AlarmSettings.getInstance().setAlarm(null);
		AlarmSettings.getInstance().setRepeating(false);
	
		PhotoAlarmDismissActivity.sameTrialCount = 0;
		if(muteCountdown!=null) muteCountdown.cancel();
		if(vibrationRestartTimer!=null) vibrationRestartTimer.cancel();
		// Shake alarms stop the sensor; photo alarms delete temporary files.
		if (alarm.turnOffMode == 2) {
			stopShakeSensor(); // 이 알람이 진동타입일 경우, 센서 정지.
		} else if (alarm.turnOffMode == 1) {
			FileUtils.clearTempFiles(appContext);
		} 
		// Nulling the field keeps onDestroy from unregistering it a second time.
		if (alarmReceiver != null) { // 리시버 종료.
			unregisterReceiver(alarmReceiver);
			alarmReceiver = null;
		}
		
		AlarmSettings.getInstance().stopVibration(appContext);
		alarmStopped = false;
		pendingAlarmId = -2;
	}
	
	

//============================== Location & Weather Information ============================= 
	
	/**
	 * ConnectionCallbacks, OnConnectionFailedListener 을 위한 함수들.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.logError("mGoogleApiClient connected ");
		try{
			if (googleApiClient != null && googleApiClient.isConnected()) {
				Logger.logError("mGoogleApiClient isConnected() ");
				// Last known location is used when present; otherwise one low-power update with
				// zero interval is requested through fusedLocationListener.
				Location loc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);	
				
				if (loc == null) {
					Logger.logError("loc == null");
					LocationRequest mLocationRequest = new LocationRequest();
					mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
					mLocationRequest.setNumUpdates(1);
					mLocationRequest.setInterval(0);
					try {
						LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, fusedLocationListener);
					} catch (Exception ex) {
						Crashlytics.logException(ex);
					}
				} else {
					Logger.logError("Last Known Location :" + loc.getLatitude() + "," + loc.getLongitude());
					// The location is saved either way; the locality lookup runs only with weather
					// enabled and location agreed, and prefers a saved place's coordinates.
					AppUtils.saveLocation(appContext, loc.getLatitude(), loc.getLongitude());
					if (AppUtils.isWeatherEnabled(appContext) && AppUtils.isLocationAgreed(appContext)) {
						PlaceInfo savedPlace =  AppUtils.getSavedPlace(appContext);
						if(savedPlace == null){
							lookupLocality(loc.getLatitude(), loc.getLongitude());
						}else {
							lookupLocality(savedPlace.getLatitude(),savedPlace.getLongitude());
						}
						
					}
				}
			}
		} catch (SecurityException se) {
			Logger.logError(se.toString());
		} 
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Logger.logError("mGoogleApiClient connected :" +cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if(result!=null) Logger.logError("mGoogleApiClient onConnectionFailed : " +result.getErrorCode());
	}

	/**
	 * Built at construction so it already exists when onConnected requests updates.
	 */
	com.google.android.gms.location.LocationListener fusedLocationListener = new FusedLocationListener(this);

	/**
	 * Fallback listener for the one network-provider update; it saves the location and looks up
	 * locality under the same weather conditions as onConnected.
	 */
	private class LocationChangeListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			Logger.logError("Location Received");
			if (location != null) {
				AppUtils.saveLocation(appContext, location.getLatitude(), location.getLongitude());
				if (AppUtils.isWeatherEnabled(appContext) && AppUtils.isLocationAgreed(appContext)) lookupLocality(location.getLatitude(), location.getLongitude());
			}
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
		
	}
	/**
	 * 
	 * @param lat latitude
	 * @param lon longitude
	 */
	void requestWeatherByCoords(double lat, double lon) {
		// Asks the OpenWeatherMap current-weather API by coordinates in the app's language; the
		// answer goes to weatherSuccessListener.
		Logger.logError("DismissActivity: requestWeatherInfo (without geocode)"+lat);
		String url = null;
		
		int weatherProvider = AppUtils.getWeatherKeyIndex(appContext);
		// The key index picks one of three appid values; any other index leaves url null.
		if(weatherProvider == 0){
			url = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&appid=YOUR_OPENWEATHERMAP_KEY_1&lang=" + AppUtils.getLanguageCode(appContext);
		} else if(weatherProvider == 1){
			url = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&appid=YOUR_OPENWEATHERMAP_KEY_2&lang=" + AppUtils.getLanguageCode(appContext);
		} else if (weatherProvider == 2){
			url = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&appid=YOUR_OPENWEATHERMAP_KEY_3&lang=" + AppUtils.getLanguageCode(appContext);
		}
		
		RequestQueue queue = VolleyManager.getInstance(appContext).getRequestQueue();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, weatherSuccessListener, weatherErrorListener);
		// 3000 ms timeout and no retries.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1f));
		queue.add(jsonRequest);
	}

	void requestWeatherByLocality(String geoCodeLocality, double lat, double lon) {
		// Coordinates are stored for later use by the response listeners.
		latitude = lat; longitude = lon;
		Logger.logError("geoCodeLocality:"+geoCodeLocality);
		String encodedLocality = geoCodeLocality;
		try {
			// A null locality stays null and is put into the query as text.
			if (geoCodeLocality != null) encodedLocality = URLEncoder.encode(geoCodeLocality, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String url = null;
		// Constants.loggingEnabled chooses between the two server paths.
		if(Constants.loggingEnabled){
			url = "https://api.wakeapp.example/dev/weather/service?geoLocation="+encodedLocality+"&latitude="+lat+"&longitude="+lon;
		}else{
			url = "https://api.wakeapp.example/prod/weather/service?geoLocation="+encodedLocality+"&latitude="+lat+"&longitude="+lon;
		}
		Logger.logError("request url : " + url);
		RequestQueue queue = VolleyManager.getInstance(appContext).getRequestQueue();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, localitySuccessListener, localityErrorListener);
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
		queue.add(jsonRequest);
	}

	// 응답 리스너
	Response.Listener<JSONObject> weatherSuccessListener = new WeatherResponseListener(this);
	
	Response.Listener<JSONObject> localitySuccessListener = new ServerResponseListener(this);
	// 에러 리스너		

	Response.ErrorListener localityErrorListener = new ServerErrorListener(this);
	Response.ErrorListener weatherErrorListener = new WeatherErrorListener(this);
	
	
	
	/**
	 * If AsyncTask cannot be loaded, or a method is missing, the lookup falls back to a coordinate
	 * weather request and the saved locality; otherwise AddressLookupTask runs on AsyncTask's
	 * executor.
	 */
	final void lookupLocality(double lat, double lon) {
		try {
			Logger.logError("@@@@@ getLocality started");
			try {
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
				Logger.logError(e.toString());
				requestWeatherByCoords(lat,lon);
				localityName = AppUtils.getSavedLocality(appContext);
				return;
			}
			AsyncTask.execute(new AddressLookupTask(this, lat, lon));
		} catch (NoSuchMethodError e) {
			Logger.logError(e.toString());
			requestWeatherByCoords(lat,lon);
			localityName = AppUtils.getSavedLocality(appContext);
		}
	}
	
	/**
	 * Otto calls this for a posted Boolean while the preview is registered on the bus; true ends
	 * the preview as quit.
	 */
	@com.squareup.otto.Subscribe
	public void remoteDismiss (Boolean dismissAlarm) {
		Logger.logError("DismissActivity, remoteDismiss");
		if (dismissAlarm) dismissAlarm(false);
	}


	
	
//=============================== LG 퀵 커버 ======================================= 

    // Quick Cover 정보를 위한 리시버.
    private void registerCoverReceiver() {
        Logger.logError("REGISTER");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        // Registered on the application context, which is why onDestroy unregisters it there.
        // The cover event comes from the system, so on Android 13+ the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) appContext.registerReceiver(coverReceiver, filter, Context.RECEIVER_EXPORTED);
        else appContext.registerReceiver(coverReceiver, filter);
    }

    /**
     * Unregistered in onDestroy through appContext, matching how it was registered.
     */
    private BroadcastReceiver coverReceiver = new QuickCoverReceiver(this);


	private void setupCircleWindow  () {
		// Keeps the screen on and hides the status bar for the cover layout.
		window = getWindow();

		if (window != null)
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}
	
	
	/**
	 * Sizes the view to the circle diameter; a negative x centers it horizontally. Unless
	 * top-aligned it is centered vertically: y 100, window height 500 and diameter 400 give a top
	 * margin of 100 + 50 = 150.
	 */
	void positionCircleView (View circleView) {
		RelativeLayout layout = (RelativeLayout) circleView;
		RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) layout.getLayoutParams();

		params.width = circleDiameter;
		params.height = circleDiameter;

		if (circleWindowX < 0) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_IN_PARENT);
		} else {
			params.leftMargin = circleWindowX;
		}

		if (isCircleTopAligned) {
			params.topMargin = circleWindowY;
		} else {
			params.topMargin = circleWindowY + (circleWindowHeight - circleDiameter) / 2;
		}

		layout.setLayoutParams(params);
	}
	
	/**
	 * Reads five dimension values from the vendor package named below by name; each name must
	 * resolve, as getIdentifier returns 0 for unknown ones and loading resource 0 throws.
	 */
	void loadCircleDimensions () {
		if (contentResolver != null) {
			int resId =
					this.getResources().getIdentifier("config_circle_window_width",
							"dimen", "com.lge.internal");
			circleWindowWidth = this.getResources().getDimensionPixelSize(resId);

			resId =
					this.getResources().getIdentifier("config_circle_window_height",
							"dimen", "com.lge.internal");
			circleWindowHeight = this.getResources().getDimensionPixelSize(resId);

			resId =
					this.getResources().getIdentifier("config_circle_window_x_pos",
							"dimen", "com.lge.internal");
			circleWindowX = this.getResources().getDimensionPixelSize(resId);

			resId =
					this.getResources().getIdentifier("config_circle_window_y_pos",
							"dimen", "com.lge.internal");
			circleWindowY = this.getResources().getDimensionPixelSize(resId);

			resId =
					this.getResources().getIdentifier("config_circle_diameter",
							"dimen", "com.lge.internal");
			circleDiameter = this.getResources().getDimensionPixelSize(resId);
		}
	}

	/**
	 * Older platforms lack Display.getSize, so the NoSuchMethodError fallback reads width and
	 * height separately.
	 */
	private Point getScreenSize () {
		Point p = new Point();
		try {
			getWindowManager().getDefaultDisplay().getSize(p);
		} catch (NoSuchMethodError e) {
			p.x = getWindowManager().getDefaultDisplay().getWidth();
			p.y = getWindowManager().getDefaultDisplay().getHeight();
		}
		Logger.logError("getDeviceDimension, size x : " + p.x + ", size y : " + p.y);
		return p;
	}

	
	/**
	 * Bound in initViews and shown only in shake mode; the restart notice appears only for the
	 * goal value "99".
	 */
	private TextView noticeRestartView, shakePleaseView;
}
