/*
 * Shows the alarm list from AlarmScheduler's cursor in one of two layouts, chosen once in onCreate
 * from the "cover" extra. The layout file holds both roots, and updateEmptyState switches between
 * them on every call as well as between the list and its empty view. In both modes the cursor
 * feeds a chain of three adapters, and a swiped row comes back through deleteItem, which deletes
 * the alarm and refreshes the empty state. A cover broadcast receiver is registered on the
 * application context in onCreate and unregistered from it in onDestroy. Circle mode reads the
 * circle's pixel dimensions from another package's resources before sizing the panel, and falls
 * back to MainActivity if that lookup throws.
 */
package droom.sleepIfUCanonh.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.AlarmListAdapter;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;

/**
 * Alarm list that runs in two modes chosen by the "cover" extra. Mode 1 lays the list out inside
 * the circular cover window. Any other value shows the full-screen list with the ad and the swipe
 * hint. The undo adapter calls deleteItem(int) when a row is swiped away.
 */
public class MainActivityQCircle extends MenuActivity implements
		AdapterView.OnItemClickListener, ContextualUndoAdapter.DeleteItemCallback {
	private ListView alarmList;
	/**
	 * Cursor from AlarmScheduler.queryAlarms that backs the adapter chain; its count drives
	 * updateEmptyState, and onDestroy closes it.
	 */
	private Cursor alarmCursor;
	private LayoutInflater inflater;
	private int themeColor;

	static boolean sFirstLaunch = true;
	static boolean sCoverShown = false;

	Context appContext;
	/**
	 * Value of the "cover" extra, or 1 when the launch intent has none; updateEmptyState reads it
	 * on every call to pick the root.
	 */
	int coverMode;
	ImageView arrowView;
	ImageView handView;
	Button addAlarmButton;
	TextView deleteHintView;
	AlarmListAdapter alarmAdapter;
	WeatherDialog weatherDialog;
	Intent launchIntent;
	SharedPreferences firstRunPrefs;
	MoPubView adView;
	TextView noAlarmView;
	RelativeLayout coverView;
	LinearLayout nonCoverRoot;
	CloseDialog coverDialog;
	/**
	 * Set when a row opens SetAlarmActivity and cleared in onPause.
	 */
	boolean alarmClicked = false;

	/**
	 * Pixel sizes filled by loadCircleDimens and read by layoutCircle; they stay 0 until
	 * loadCircleDimens succeeds.
	 */
	int circleWindowWidth = 0;
	int circleWindowHeight = 0;
	int circleWindowX = 0;
	int circleWindowY = 0;
	int circleDiameter = 0;
	private Window window = null;

	/**
	 * Read only by layoutCircle; when true the panel's top margin is circleWindowY with no
	 * centring offset.
	 */
	Boolean dismissedFlag = false;
	private ContentResolver contentResolver = null;

	private final String logTag = "[QCircleSamepleCode]";

	View.OnTouchListener handTouchListener = new QCircleHandTouchListener(this);
	/**
	 * Shared by the add button and the menu's setting button in full-screen mode.
	 */
	View.OnClickListener addClickListener = new AddAlarmClickListener(this);
	// As in MainActivity, the cursor still has its old count when these run.
	MainActivity.AlarmActionListener alarmActionListener = new MainActivity.AlarmActionListener() {
		public void onQuickAlarmRemoved() {
			// With one alarm left this gives 1 - 1 = 0, so the empty state shows at once.
			updateEmptyState(alarmCursor.getCount() - 1);
		}

		public void onQuickAlarmAdded() {
			updateEmptyState(alarmCursor.getCount() + 1);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.log("MainActivityQCircle");
		// Runs before the layout is set, so the first-run shortcut broadcast goes out on the very
		// first launch in either mode.
		initFirstRun();
		launchIntent = getIntent();
		ActivityStack.getInstance().push(this);
		themeColor = AppUtils.getThemeColor(getApplicationContext());

		appContext = this.getApplicationContext();
		
		// A launch with no "cover" extra gets the circle layout.
		coverMode = launchIntent.getIntExtra("cover", 1);
		// Both modes listen: the open-cover screen finishes when the cover closes again.
		registerCoverReceiver();

		if (coverMode == 1) {

			// Circle mode uses setRawContentView while the other branch uses setContentView; both
			// load the same layout, which holds both roots.
			setRawContentView(R.layout.activity_main_qcircle);

			coverView = (RelativeLayout) findViewById(R.id.rlCoverView);
			nonCoverRoot = (LinearLayout) findViewById(R.id.rootNonQCircle); 

			// Must be set before loadCircleDimens, which returns without reading anything when
			// contentResolver is null.
			contentResolver = getContentResolver();
			View rootLayout = findViewById(R.id.rlCoverView);

			// Dimensions are loaded before layoutCircle because it sizes the panel from them.
			setWindowFlags();
			loadCircleDimens();
			layoutCircle(rootLayout);

			ImageButton backButton = (ImageButton) findViewById(R.id.imgBtnBack);
			backButton.setOnClickListener(new BackClickListener(this));

			inflater = LayoutInflater.from(this);
			alarmCursor = AlarmScheduler.queryAlarms(getContentResolver());
			alarmList = (ListView) findViewById(R.id.alarmListQCircle);

			alarmAdapter = new AlarmListAdapter(this, alarmCursor, alarmActionListener);
			AlarmListAdapter adapter= alarmAdapter;
			// Adapters wrap outward: AlarmListAdapter draws rows, ContextualUndoAdapter swaps a
			// swiped row for undo_row with a 2000 ms auto-delete time, and AlphaInAnimationAdapter
			// fades rows in. The list gets the outermost adapter.
			ContextualUndoAdapter adapter2 = new ContextualUndoAdapter(
					adapter,
					R.layout.undo_row, R.id.undo_row_undobutton, 2000);
			AlphaInAnimationAdapter adapter3 = new AlphaInAnimationAdapter(adapter2);
			adapter3.setAbsListView(alarmList);
			
			alarmList.setAdapter(adapter3);
			adapter2.setAbsListView(alarmList);
			// Registers this activity as the swipe callback, so a swiped row reaches deleteItem(int).
			adapter2.setDeleteItemCallback(this);

			alarmList.setVerticalScrollBarEnabled(true);
			// Unlike the full-screen branch, no item click listener is set, so tapping a row here
			// does not open SetAlarmActivity.
			alarmList.setOnCreateContextMenuListener(this);

			noAlarmView = (TextView) findViewById(R.id.tvNoAlarm);

			// If the first query returned null, getCount throws; the query runs once more, and if
			// it is still null, size 1 is passed so the list stays visible rather than the empty
			// view.
			try {
				updateEmptyState(alarmCursor.getCount());
			} catch (NullPointerException e) {
				alarmCursor = AlarmScheduler
						.queryAlarms(getContentResolver());

				if (alarmCursor != null) {
					updateEmptyState(alarmCursor.getCount());
				} else {
					updateEmptyState(1);
				}
			}

			LinearLayout title = (LinearLayout) findViewById(R.id.llTitle);
			Resources res = getResources();
			title.setBackgroundColor(res.getColor(AppUtils
					.getThemeColor(getApplicationContext())));

			Button btnSet = (Button) findViewById(R.id.addAlarmButton);
			
			btnSet.setBackgroundResource(AppUtils.getButtonBackground(themeId));

			ImageButton closeButton = (ImageButton) findViewById(R.id.imgBtnBack);
			closeButton.setBackgroundResource(AppUtils.getButtonBackground(themeId));

			// Looked up in this mode too, so onPause can clear their animations in either mode.
			arrowView = (ImageView) findViewById(R.id.ivArrow);
			handView = (ImageView) findViewById(R.id.ivHand);
			deleteHintView = (TextView) findViewById(R.id.tvDelete);

		} else {

			setContentView(R.layout.activity_main_qcircle);

			coverView = (RelativeLayout) findViewById(R.id.rlCoverView);
			nonCoverRoot = (LinearLayout) findViewById(R.id.rootNonQCircle); 
			// The "notification_tutorial" extra shows a one-off CustomDialog over the list.
			if (getIntent()
					.getBooleanExtra(
							"notification_tutorial", false)) {
				CustomDialog dialog = new CustomDialog(MainActivityQCircle.this,
						getResources().getString(R.string.notification_tutorial),
						"tutorial");
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}

			showWeatherDialog();

			// Banner ad for unit index 6. It is also handed to CloseDialog, so the back-key dialog
			// can show the same ad view.
			adView = new MoPubView(this);
			adView.setAdUnitId(AppUtils.getAdUnitId(6));
			adView.setBannerAdListener(new CircleBannerAdListener(this));
			adView.loadAd();
						
			coverDialog = new CloseDialog(this, adView);
			coverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			inflater = LayoutInflater.from(this);
			alarmCursor = AlarmScheduler.queryAlarms(getContentResolver());
			alarmList = (ListView) findViewById(R.id.alarmList);

			alarmAdapter = new AlarmListAdapter(this, alarmCursor, alarmActionListener);
			AlarmListAdapter adapter = alarmAdapter;
			ContextualUndoAdapter adapter2 = new ContextualUndoAdapter(
					adapter,
					R.layout.undo_row, R.id.undo_row_undobutton, 2000);
			AlphaInAnimationAdapter adapter3 = new AlphaInAnimationAdapter(adapter2);
			adapter3.setAbsListView(alarmList);
			alarmList.setAdapter(adapter3);
			adapter2.setAbsListView(alarmList);
			adapter2.setDeleteItemCallback(this);

			// Only this mode opens the editor on a row tap.
			alarmList.setOnItemClickListener(this);
			alarmList.setVerticalScrollBarEnabled(true);
			alarmList.setOnCreateContextMenuListener(this);

			arrowView = (ImageView) findViewById(R.id.ivArrow);
			handView = (ImageView) findViewById(R.id.ivHand);
			deleteHintView = (TextView) findViewById(R.id.tvDelete);

			// The swipe hint plays only when the launch is not a dismissal, not a "fullBanner"
			// launch, and the hint has not been disabled in settings.
			if (!launchIntent.getBooleanExtra("dismissed", false)
					&& !launchIntent.getBooleanExtra(
							"fullBanner", false) 
							&& !AppUtils.isSwipeHintDisabled(this)) {
				
				// Slides from x 0 to half the parent's width to the left with y unchanged. One
				// Animation instance drives both views, so the hand and the text move together.
				Animation hintAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0,
						TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0,
						TranslateAnimation.RELATIVE_TO_PARENT, 0);

				deleteHintView.setVisibility(View.VISIBLE);
				handView.setVisibility(View.VISIBLE);

				handView.setOnTouchListener(handTouchListener);

				hintAnimation.setDuration(1500);
				hintAnimation.setStartOffset(500);
				// A repeat count of 2 plays the 1500 ms slide three times, starting after 500 ms.
				hintAnimation.setRepeatCount(2);

				handView.startAnimation(hintAnimation);
				deleteHintView.startAnimation(hintAnimation);

			}

			addAlarmButton = (Button) findViewById(R.id.addAlarmButton);
			addAlarmButton.setOnClickListener(addClickListener);

			// The menu's setting button gets the same listener as the add button.
			settingButton.setOnClickListener(addClickListener);

			try {
				updateEmptyState(alarmCursor.getCount());
			} catch (NullPointerException e) {
				alarmCursor = AlarmScheduler
						.queryAlarms(getContentResolver());

				if (alarmCursor != null) {
					updateEmptyState(alarmCursor.getCount());
				} else {
					updateEmptyState(1);
				}
			}

			if (!Constants.enabledCopy){
			}
			
		}
	}

	/**
	 * Runs only for a launch carrying "dismissed"; each missing temperature extra arrives as -987.
	 * The extra keys, including "descrption", are read as they stand.
	 */
	private void showWeatherDialog() {
		if (launchIntent.getBooleanExtra("dismissed", false)) {
			double temp = launchIntent.getDoubleExtra("temp", -987);
			Logger.logError("isDismissed, temp: " + temp);
			weatherDialog = new WeatherDialog(MainActivityQCircle.this,
					MainActivityQCircle.this, temp, launchIntent
							.getDoubleExtra("temp_min", -987),
					launchIntent.getDoubleExtra("temp_max", -987),
					launchIntent.getStringExtra("descrption"), launchIntent
							.getStringExtra("icon"), launchIntent
							.getStringExtra("locality"));
			weatherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Window window = weatherDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			// 다이얼로그 바깥쪽을 터치하면 닫히게 하는 메소드(default true)
			weatherDialog.setCanceledOnTouchOutside(false);
			// 다이얼로그를 닫게하는 메소드(default true)
			weatherDialog.setCancelable(false);
			// Back presses and outside touches cannot close it, so it stays up until its own
			// controls dismiss it or onDestroy does.
			weatherDialog.show();
		}
	}

	// Called back by the undo adapter when a row is swiped away
	@Override
	public void deleteItem(int position) {
		// The item from the outer adapter is the list's Cursor, and new Alarm reads the alarm from
		// it.
		Cursor cursor = (Cursor) alarmList.getAdapter()
				.getItem(position);

		// A zero-row cursor skips the delete but still falls through, giving 0 - 1 = -1, which
		// updateEmptyState treats as empty.
		if (cursor.getCount() != 0) {
			Alarm alarm = new Alarm(cursor);
			AlarmScheduler.deleteAlarm(this, alarm.alarmId);
		}

		// The cursor still holds the deleted row, so one is subtracted: with 3 rows this passes 2.
		updateEmptyState(cursor.getCount() - 1);
		alarmAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {

		Cursor cursor = (Cursor) alarmList.getAdapter()
				.getItem(position);
		Alarm alarm = new Alarm(cursor);
		Intent i = new Intent(MainActivityQCircle.this,
				SetAlarmActivity.class);
		// The whole Alarm object is passed under this extra key for SetAlarmActivity to edit.
		i.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
		startActivity(i);
		alarmClicked = true;
	}

	/**
	 * Any size of 0 or less counts as empty, so the -1 from deleteItem is handled. Each call also
	 * forces the right root visible for coverMode. In full-screen mode a positive size leaves the
	 * hand and hint visibility untouched.
	 */
	private void updateEmptyState(int size) {
		if (coverMode == 1) {
			
			coverView.setVisibility(View.VISIBLE);
			nonCoverRoot.setVisibility(View.GONE);
			
			if (size <= 0) {
				noAlarmView.setVisibility(View.VISIBLE);
				alarmList.setVisibility(View.GONE);
			} else {
				noAlarmView.setVisibility(View.GONE);
				alarmList.setVisibility(View.VISIBLE);
			}
			
		} else {
			
			coverView.setVisibility(View.GONE);
			nonCoverRoot.setVisibility(View.VISIBLE);
			
			if (size <= 0) {
				// INVISIBLE rather than GONE keeps the list's space in the layout while the arrow
				// points at the add button.
				alarmList.setVisibility(View.INVISIBLE);
				handView.setVisibility(View.GONE);
				deleteHintView.setVisibility(View.GONE);
				arrowView.setVisibility(View.VISIBLE);
			} else {
				alarmList.setVisibility(View.VISIBLE);
				arrowView.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * Broadcasts the launcher's install-shortcut action with this package's launch intent, label
	 * and icon, with "duplicate" set to false. Any exception, such as the package lookup failing,
	 * is printed and the shortcut is skipped.
	 */
	private void createShortcut() {
		try {
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			PackageManager manager = MainActivityQCircle.this
					.getPackageManager();

			ApplicationInfo appInfo = manager.getApplicationInfo(
					"droom.sleepIfUCanonh", 0);
			Resources appResources = manager
					.getResourcesForApplication(appInfo);

			String iconResourceName = appResources.getResourceName(
					appInfo.icon).toString();

			String appName = appResources.getString(
					appInfo.labelRes).toString();

			Intent.ShortcutIconResource iconResource;
			Intent appLaunchIntent;
			iconResource = new Intent.ShortcutIconResource();
			iconResource.packageName = "droom.sleepIfUCanonh";
			iconResource.resourceName = iconResourceName;

			appLaunchIntent = manager
					.getLaunchIntentForPackage("droom.sleepIfUCanonh");

			// 단축아이콘을 눌렀을때 실행되는 intent
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appLaunchIntent);
			// 아이콘의 이름 설정
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

			// 아이콘의 모양(resource id)
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			// 중복 생성 방지
				shortcutIntent.putExtra("duplicate", false);

			// 전달
			sendBroadcast(shortcutIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stored "Date" of 0 means the app has never run. The current time is saved before the
	 * shortcut is requested, so the shortcut is requested only once unless the "First" preferences
	 * are cleared.
	 */
	private void initFirstRun() {
		firstRunPrefs = getSharedPreferences(
				"First", 0);
		long installed = firstRunPrefs.getLong("Date", 0);
		if (installed == 0) {
			SharedPreferences.Editor editor = firstRunPrefs.edit();
			editor.putLong("Date", System.currentTimeMillis());
			editor.commit();
			createShortcut();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the empty state on return from SetAlarmActivity; this is skipped when
		// onCreate's query left the cursor null.
		if (alarmCursor != null)
			updateEmptyState(alarmCursor.getCount());

		SetAlarmActivity.mainResumed = true;
		
	}

	@Override
	public void onPause() {
		alarmClicked = false;
		// Stops the repeating hint slide when the screen is left.
		if (handView != null && deleteHintView != null) {
			handView.clearAnimation();
			deleteHintView.clearAnimation();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the weather dialog, the ad and the cursor, then unregisters the receiver. An
		// IllegalArgumentException from an unregistered receiver is swallowed.
		super.onDestroy();
		if (weatherDialog != null)
			weatherDialog.dismiss();

		if (adView != null) {
			adView.destroy();
		}

		if (alarmCursor != null)
			alarmCursor.close();

		// permanently disable receiving messages
		if (appContext != null && coverReceiver != null) {
			try {
				appContext.unregisterReceiver(coverReceiver);
			} catch (IllegalArgumentException e) {

			}
		}
	}
	
	/**
	 * The back key shows the close dialog instead of leaving the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the close dialog and returns true. In circle mode coverDialog is still
		// null, so it is created here with a null adView.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (coverDialog == null) {
				coverDialog = new CloseDialog(this, adView);
			}

			Window window = coverDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			// 다이얼로그 바깥쪽을 터치하면 닫히게 하는 메소드(default true)
			coverDialog.setCanceledOnTouchOutside(false);
			// 다이얼로그를 닫게하는 메소드(default true)
			coverDialog.setCancelable(false);
			coverDialog.show();
		} else {
			// Other keys get the default handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Field initialisers run while the object is constructed, so this receiver exists before
	 * onCreate registers it, even though it is declared lower in the class.
	 */
	private BroadcastReceiver coverReceiver = new CoverEventReceiver(this);
	
	private void registerCoverReceiver() {
		Logger.logError("REGISTER");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
		// The receiver is registered on the application context and must be unregistered from the
		// same context, as onDestroy does. The cover event comes from the system, so on Android 13+
		// the receiver is exported.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			appContext.registerReceiver(coverReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			appContext.registerReceiver(coverReceiver, filter);
		}
	}
	
	// / QCIRCLE ////////////////////////////
	
	private void setWindowFlags() {
		// Lets the circle screen appear over the lock screen, fullscreen, with the screen kept on.
		window = getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}	
	
	/**
	 * Makes the panel a square of circleDiameter. A negative x centres it horizontally; otherwise
	 * it is offset by x. The top margin centres the circle vertically in the window: y 100, height
	 * 1000 and diameter 800 give 100 + (1000 - 800) / 2 = 200.
	 */
	void layoutCircle(View parent) {
		RelativeLayout panelLayout = (RelativeLayout) parent;
		// Configure QCircle layout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelLayout
				.getLayoutParams();
		lp.width = circleDiameter;
		lp.height = circleDiameter;

		if (circleWindowX < 0)
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_IN_PARENT);
		else
			lp.leftMargin = circleWindowX;

		if (dismissedFlag)
			lp.topMargin = circleWindowY;
		else
			lp.topMargin = circleWindowY + (circleWindowHeight - circleDiameter)
					/ 2;

		panelLayout.setLayoutParams(lp);

		// Show over the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	/**
	 * Each name is looked up in another package's dimension resources. A missing name makes
	 * getIdentifier return 0 and getDimensionPixelSize throw, which finishes this activity and
	 * starts MainActivity instead.
	 */
	void loadCircleDimens() {
		if (contentResolver == null) {
			return;
		}
		try {
			int resourceId = getResources().getIdentifier(
					"config_circle_window_width", "dimen", "com.lge.internal");
			circleWindowWidth = getResources().getDimensionPixelSize(resourceId);
			resourceId = getResources().getIdentifier(
					"config_circle_window_height", "dimen", "com.lge.internal");
			circleWindowHeight = getResources().getDimensionPixelSize(
					resourceId);
			resourceId = getResources().getIdentifier(
					"config_circle_window_x_pos", "dimen", "com.lge.internal");
			circleWindowX = getResources().getDimensionPixelSize(resourceId);
			resourceId = getResources().getIdentifier(
					"config_circle_window_y_pos", "dimen", "com.lge.internal");
			circleWindowY = getResources().getDimensionPixelSize(resourceId);
			resourceId = getResources().getIdentifier("config_circle_diameter",
					"dimen", "com.lge.internal");
			circleDiameter = getResources().getDimensionPixelSize(resourceId);

		} catch (Exception e) {
			finish();
			Intent restore = new Intent(this, MainActivity.class);
			startActivity(restore);
		}
	}	
}
