/*
 * Runs the app's main screen: a swipe-to-delete list of alarms read through AlarmScheduler's
 * cursor, plus add-alarm, timer and settings buttons. onCreate works in a fixed order:
 * first-launch bookkeeping, task-root and stopped-alarm checks, handing an alarm held in
 * AlarmSettings to DismissActivity, one pending tutorial or permission prompt, the weather or
 * rating dialog, premium checks, then layout, ads and a geolocation request. Back presses open an
 * exit dialog, and leaving the screen other than for the alarm editor starts a short exit
 * countdown that onResume cancels. List clicks and confirmed deletions go back through
 * AlarmScheduler and refresh the empty-state view.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.AlarmListAdapter;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.internal.AlarmReceiver;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.VolleyManager;

import org.json.JSONObject;

/**
 * Acts as the list's item click listener and as the delete callback of the undo adapter around
 * AlarmListAdapter; the other UI callbacks are separate listener objects that receive this
 * activity.
 */
public class MainActivity extends MenuActivity implements AdapterView.OnItemClickListener,
        ContextualUndoAdapter.DeleteItemCallback {
    
    private LayoutInflater inflater;
    /**
     * Cursor over all alarms from AlarmScheduler.queryAlarms, shared with the list adapter,
     * counted by updateEmptyView callers and closed only in onDestroy.
     */
    Cursor alarmCursor;
    private ListView alarmListView;
    ImageView arrowView, handView, timerView;
    Button addAlarmButton;
    private int sleepSetting;
    TextView deleteView;
    /**
     * Countdown started by startExitCountdown when the screen is left, cancelled in onResume and
     * before each restart.
     */
    CountDownTimer exitTimer;
    AlarmListAdapter alarmAdapter;
    WeatherDialog weatherDialog;
    Intent launchIntent;
    SharedPreferences firstPrefs;
    /**
     * exitPending and lastBackPressTime debounce the back key in onKeyDown: a press within 500 ms
     * of the last accepted one is ignored.
     */
    boolean exitPending;
    long lastBackPressTime;
    CloseDialog exitDialog;
    /**
     * layoutBannerAd is the banner in the layout; newBannerAd is built in code and handed to the
     * exit dialog. Both stay null when Constants.enabledCopy is true.
     */
    MoPubView newBannerAd, layoutBannerAd;
    CustomDialog tutorialDialog, premiumDialog;
    
    /**
     * Whole days since the first recorded launch, set by initFirstLaunch and read by the rating
     * check, so it stays 0 on the first launch.
     */
    int daysSinceInstall;
    /**
     * Listener objects are built once per activity instance with a reference to it and reused for
     * every view or request they are attached to.
     */
    View.OnClickListener premiumClickListener = new ResetAlarmClickListener(this);
    View.OnTouchListener touchListener = new HandTouchListener(this);
    View.OnClickListener mainClickListener = new MainClickListener(this);
    Response.Listener<JSONObject> geoResponseListener = new GeoLocationResponseListener(this);
    Response.ErrorListener geoErrorListener = new MainErrorListener(this);
    AlarmActionListener alarmActionListener = new QuickAlarmCallbackListener(this);
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logError("MainActivity,onCreate");
        super.onCreate(savedInstanceState); 
        
        FileLogger.getInstance();
        FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "MainActivity, onCreate");
        Crashlytics.log("MainActivity");

        AppUtils.logEvent(getApplicationContext(),"er_activity_main");
        // Must run before checkDismissedAlarm, because it sets daysSinceInstall, which the rating
        // prompt reads.
        initFirstLaunch();
        AppUtils.recordAppStart(getApplicationContext());
        AppUtils.initAppState(getApplicationContext());
        launchIntent = getIntent();
        
        // Do not start a second instance when the launcher reopens a task that is already running.
        if (!isTaskRoot()) {
            String intentAction= launchIntent.getAction();
            if (launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction!= null && intentAction.equals(Intent.ACTION_MAIN)) {
                Logger.logError("Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            } 
        }
        // finish() does not return by itself, so onCreate returns here as it does above.
        if(DismissActivity.alarmStopped) { this.finish(); return; }
                
        sleepSetting = AppUtils.getSleepSetting(getApplicationContext());
        // Pushed only after both early-finish paths above, so an instance that finishes there is
        // never registered on ActivityStack.
        ActivityStack.getInstance().push(this);
        
        // Alarm sync is checked only while AlarmReceiver is not handling an alarm.
        if(AlarmReceiver.handlingAlarm==false) checkAlarmSync();
            
        // An alarm held in AlarmSettings is opened in DismissActivity; its snooze is cancelled,
        // then a one-shot alarm is disabled while a repeating one has its next alert recomputed.
        if(AlarmSettings.getInstance().getAlarm()!=null){
            Alarm alarm = AlarmSettings.getInstance().getAlarm();
            Intent alarmIntent = new Intent(this, DismissActivity.class);
            alarmIntent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
            startActivity(alarmIntent);
            AlarmScheduler.cancelSnooze(this, alarm.alarmId);
            if (!alarm.daysOfWeek.isRepeating()) {
                AlarmScheduler.setEnabled(this, alarm.alarmId, false);
            } else {
                AlarmScheduler.updateNextAlert(this);
            }
        }
        
        
        // Show notification tutorial first from the Notification
        if(getIntent().getBooleanExtra("notification_tutorial", false)){
            // The notification tutorial is shown only once; later launches with the same extra
            // fall back to the stored pending dialog type, like any other launch.
            if(!AppUtils.isNotificationTutorialShown(getApplicationContext())){
                showNotificationTutorial();
                AppUtils.markNotificationTutorialShown(getApplicationContext());
            } else{
                showTutorial(AppUtils.getPendingDialogType(getApplicationContext()));
            }
        }
            
        else showTutorial(AppUtils.getPendingDialogType(getApplicationContext()));
      
        
        
        // Shows either the weather panel after a dismissal or the rating prompt, never both, since
        // they are branches of one if/else.
        checkDismissedAlarm();
        // Runs before the ad block below, so an expiry that sets Constants.enabledCopy to false
        // lets both banners load in this same onCreate.
        if(!Constants.enabledFlag) checkPremiumStatus();
        
        // Every findViewById and the list setup below depend on this call coming first.
        setContentView(R.layout.activity_main);
        inflater = LayoutInflater.from(this);
        alarmCursor = AlarmScheduler.queryAlarms(getContentResolver());
        
        alarmListView = (ListView) findViewById(R.id.alarmList);
      
        // Adapter chain: AlarmListAdapter over the cursor, wrapped by ContextualUndoAdapter for
        // swipe-to-delete with an undo row, wrapped again by AlphaInAnimationAdapter; the list
        // view gets the outermost adapter.
        alarmAdapter = new AlarmListAdapter(MainActivity.this, alarmCursor, alarmActionListener);

        final ContextualUndoAdapter undoAdapter = new ContextualUndoAdapter(alarmAdapter, R.layout.undo_row, R.id.undo_row_undobutton, 2000);
        final AlphaInAnimationAdapter swipelistAdapter = new AlphaInAnimationAdapter(undoAdapter);
      
        swipelistAdapter.setAbsListView(alarmListView);
        alarmListView.setAdapter(swipelistAdapter);
        
        // Both wrappers are bound to the same list view, and the undo adapter reports confirmed
        // deletions to deleteItem.
        undoAdapter.setAbsListView(alarmListView);
        undoAdapter.setDeleteItemCallback(MainActivity.this);
        
        alarmListView.setVerticalScrollBarEnabled(true);
        alarmListView.setOnItemClickListener(this);
        alarmListView.setOnCreateContextMenuListener(this);
        
        arrowView = (ImageView) findViewById(R.id.ivArrow);
        handView = (ImageView) findViewById(R.id.ivHand);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        
        // The swipe hint plays only on a plain launch, not after a dismissal or a full-banner
        // launch, and only for non-premium users.
        if(!launchIntent.getBooleanExtra("dismissed", false) && !launchIntent.getBooleanExtra("fullBanner", false)){
            if(!AppUtils.isPremium(MainActivity.this)){
                // Slides horizontally from 0 to -0.5 of the parent's width with no vertical
                // movement; repeatCount 2 makes it play three times at 1500 ms each, after a 500
                // ms start offset. One animation object drives both the hand and the delete label,
                // so they move together.
                TranslateAnimation trAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,TranslateAnimation.RELATIVE_TO_PARENT,0.0f,TranslateAnimation.RELATIVE_TO_PARENT,0.0f);
                deleteView.setVisibility(View.VISIBLE);
                handView.setVisibility(View.VISIBLE);
                handView.setOnTouchListener(touchListener);
                trAnim.setDuration(1500);
                trAnim.setStartOffset(500);
                trAnim.setRepeatCount(2);
                handView.startAnimation(trAnim);
                deleteView.startAnimation(trAnim);
                
            }
        }
        addAlarmButton = (Button)findViewById(R.id.addAlarmButton);
        addAlarmButton.setBackgroundResource(AppUtils.getThemeResource(themeId));
        addAlarmButton.setOnClickListener(mainClickListener);
        
        // The timer shares the add button's themed background and gets 8 dp of padding, converted
        // to pixels for the screen density.
        timerView = (ImageView) findViewById(R.id.ivTimer);
        timerView.setBackgroundResource(AppUtils.getThemeResource(themeId));
        int padding = (int)AppUtils.dpToPixels(getApplicationContext(), 8.0f);
        timerView.setPadding(padding,padding,padding,padding);
        
        timerView.setOnClickListener(mainClickListener);
        
        // settingButton is inherited; all three buttons and the shortcut share mainClickListener.
        settingButton.setOnClickListener(mainClickListener);
        // If reading the count throws NullPointerException, the cursor is queried again; a second
        // null result is treated as a non-empty list, so the list stays visible.
        try{
            updateEmptyView(alarmCursor.getCount());
         
        }catch(NullPointerException e){
            alarmCursor = AlarmScheduler.queryAlarms(getContentResolver());
            if (alarmCursor != null) {
                updateEmptyView(alarmCursor.getCount());
            } else {
                updateEmptyView(1);
            }
        }
        // Ads load only when Constants.enabledCopy is false: the layout banner with ad unit 1, and
        // a separate banner with ad unit 6 kept for the exit dialog.
        if(!Constants.enabledCopy){
            layoutBannerAd = (MoPubView) findViewById(R.id.mopubView);
            layoutBannerAd.setAdUnitId(AppUtils.getAdUnitId(1));
            layoutBannerAd.setBannerAdListener(new MainBannerAdListener(this));
            layoutBannerAd.loadAd();
            
            newBannerAd = new MoPubView(this);
            newBannerAd.setAdUnitId(AppUtils.getAdUnitId(6)); 
            newBannerAd.setBannerAdListener(new CloseAdBannerListener(this));
            newBannerAd.loadAd();
        }
        
        // Built even when newBannerAd is null; onKeyDown rebuilds the dialog only if this field is
        // null.
        exitDialog = new CloseDialog(MainActivity.this, newBannerAd);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        
        // A geolocation lookup is queued only when the first saved coordinate is exactly -987, the
        // same value used as the default for the weather extras.
        if(AppUtils.getSavedCoords(getApplicationContext())[0]==Double.parseDouble("-987"))
            fetchGeoLocation();
        
    }
    /**
     * Handles one pending dialog type: 11 shows the power-off guide, 13 requests storage
     * permission and 14 shows the picture sensitivity guide. Each branch clears its own pending
     * flag after acting, so the prompt appears once. Any other value does nothing.
     */
    private void showTutorial(int showDialogType){
        
        if (showDialogType == 11) {
            showPowerOffGuide();
            AppUtils.setPendingDialog(getApplicationContext(), 11, false);
        } else if (showDialogType == 13) {
            requestStoragePermission();
            AppUtils.setPendingDialog(getApplicationContext(), 13, false);
        } else if (showDialogType == 14) {
            showPictureSensitivityGuide();
            AppUtils.setPendingDialog(getApplicationContext(), 14, false);
        }
    }
    

    /**
     * Dismisses any earlier tutorial before replacing the shared tutorialDialog field, so only one
     * tutorial is on screen; back presses and outside touches cannot close it.
     */
    private void showPowerOffGuide() {
        if (tutorialDialog != null) {
            tutorialDialog.dismiss();
        }
        String powerOffSettingsGuide = getResources().getString(R.string.power_off_setting_guide);
        tutorialDialog = new CustomDialog(MainActivity.this, powerOffSettingsGuide, "tutorial");
        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorialDialog.setCanceledOnTouchOutside(false);
        tutorialDialog.setCancelable(false);
        tutorialDialog.show();
    }
    
    /**
     * Same single-dialog pattern as showPowerOffGuide, with the picture sensitivity text.
     */
    private void showPictureSensitivityGuide() {
        if (tutorialDialog != null) {
            tutorialDialog.dismiss();
        }
        String pictureSensitivityGuide = getResources().getString(R.string.picture_sensitivity_setting_guide);
        tutorialDialog = new CustomDialog(MainActivity.this, pictureSensitivityGuide, "tutorial");
        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorialDialog.setCanceledOnTouchOutside(false);
        tutorialDialog.setCancelable(false);
        tutorialDialog.show();
    }
    
    /**
     * Uses request code 3124, which onRequestPermissionsResult matches to its storage branch; the
     * toast explains the request before the system prompt appears.
     */
    private void requestStoragePermission() {
        Toast.makeText(MainActivity.this, R.string.ringtone_perm_request, Toast.LENGTH_LONG).show();
        requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 3124);
    }

    /**
     * Same single-dialog pattern, with the notification tutorial text.
     */
    private void showNotificationTutorial(){
        if (tutorialDialog != null) {
            tutorialDialog.dismiss();
        }
        String notificationDetailedGuide = getResources().getString(R.string.notification_tutorial);
        tutorialDialog = new CustomDialog(MainActivity.this, notificationDetailedGuide, "tutorial");
        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        tutorialDialog.setCanceledOnTouchOutside(false);
        tutorialDialog.setCancelable(false);
        tutorialDialog.show();
    }
    
    /**
     * State 1 shows the expiry dialog and resets preferences. State 2 checks the pending
     * sponsored-app reward.
     * Any other state does nothing.
     */
    private void checkPremiumStatus(){
        // Reached only when Constants.enabledFlag is false.
        int state = AppUtils.getPremiumState(this);
        if (state == 1){
            showPremiumExpired(); 
            Constants.enabledCopy = false;
        } else if (state == 2){
            checkLocalSettings();
        }
            
    }

    /**
     * Pending sponsored-app reward: with no clicked package the pending state ends (-1). An installed
     * clicked app gets the final-step dialog; otherwise the free-upgrade panel is offered again.
     */
    private void checkLocalSettings(){
        
        // A null array of stored names ends the pending state by setting the ad click type to -1.
        String[] localityNames = AppUtils.getStoredLocalityNames(getApplicationContext());
        if(localityNames==null){
            AppUtils.setAdClickType(getApplicationContext(),-1);
        }
        
        else{
                
            String localityName = AppUtils.findMatchingLocality(getApplicationContext(),localityNames);
            if(localityName!=null){
                AppUtils.saveClickedPackage(getApplicationContext(),localityName);
                AppUtils.resetLocalityDialog(MainActivity.this);
            }
            
            else{
                AppUtils.showUpgradeDialog(this, themeId, PremiumUpgradeDialog.upgradeCode);
            }
            
        }
        
    }
    
    private void showPremiumExpired(){
        // The expiry dialog receives premiumClickListener with mode 1; preferences are reset right
        // after it is shown, not when the user answers.
        premiumDialog = new CustomDialog(MainActivity.this, getString(R.string.premium_expired), premiumClickListener, 1);
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        premiumDialog.show();
        resetPreferences();
        AppUtils.logEvent(getApplicationContext(), "premium_period_expired");
    }
    
    /**
     * Restores three defaults: panel_setting true re-enables the weather panel in
     * checkDismissedAlarm, exit_setting true re-enables the exit dialog in onKeyDown, and
     * deactivate returns to "-1". apply writes in the background.
     */
    private void resetPreferences(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("panel_setting", true);
        editor.putBoolean("exit_setting", true);
        editor.putString("deactivate", "-1");
        editor.apply();
    }
    
    /**
     * Swaps the layout banner for the shortcut button; the banner is hidden only if it was
     * created.
     */
    public void showShortcutButton(){
        if(layoutBannerAd != null)
            layoutBannerAd.setVisibility(View.GONE);  // hide banner ad
        ImageView shortcutButton = (ImageView)findViewById(R.id.ivShortcut);
        shortcutButton.setVisibility(View.VISIBLE);
        shortcutButton.setOnClickListener(mainClickListener);
    }

    private void checkDismissedAlarm() {
        // Missing temperatures default to -987.0. The description is read under the key
        // "descrption", so the sender must use that exact key.
        if(launchIntent.getBooleanExtra("dismissed", false)){
            double mainTemp = launchIntent.getDoubleExtra("temp",-987.0);
            Logger.logError("MainActivity, isDismissed, temp: "+mainTemp);
            weatherDialog = new WeatherDialog(MainActivity.this, MainActivity.this,mainTemp, 
                    launchIntent.getDoubleExtra("temp_min",-987.0),
                    launchIntent.getDoubleExtra("temp_max",-987.0), 
                    launchIntent.getStringExtra("descrption"), launchIntent.getStringExtra("icon"),launchIntent.getStringExtra("locality"));
            weatherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window and no cancel paths mean the panel closes only through its own
            // controls; it is shown only while panel_setting is true, which is the default.
            weatherDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            weatherDialog.setCanceledOnTouchOutside(false); weatherDialog.setCancelable(false);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if(sp.getBoolean("panel_setting", true)) weatherDialog.show();
        }
        
        // Prompt after 30 or 100 days of use if that prompt was not shown yet
        else if(needsRatingPrompt(daysSinceInstall)){
            // Opened with mode 0 and the current day count.
            RateDialog rateDialog = new RateDialog(MainActivity.this, 0, daysSinceInstall);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
            rateDialog.show(); 
        }
        
        
    }
    /**
     * Called by the undo adapter with the row position; the item is read as a Cursor and turned
     * into an Alarm. Only alarms that AlarmScheduler.isDeletable accepts are logged and deleted.
     * The empty view gets the pre-delete count minus one: 1 row becomes 0 and shows the arrow, 3
     * rows becomes 2 and keeps the list. An empty cursor gives -1, which also counts as empty.
     */
    @Override
    public void deleteItem(final int position) {
        
        Cursor cursor = (Cursor) alarmListView.getAdapter().getItem(position);
        
        if(cursor.getCount()!=0){
            Alarm alarm = new Alarm(cursor);
            
            if(AlarmScheduler.isDeletable(getApplicationContext(), alarm)){
                AppUtils.logAlarmEvent(getApplicationContext(), alarm, "delete_alarm");
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), Integer.valueOf(alarm.alarmId), "Delete alarm");
                AlarmScheduler.deleteAlarm(MainActivity.this, alarm.alarmId);
                updateEmptyView(cursor.getCount()-1);
            }
            
        } else {
            updateEmptyView(cursor.getCount()-1);
        }
        
        // Refreshes the rows whether or not anything was deleted.
        alarmAdapter.notifyDataSetChanged();
        
    }
    
    /**
     * Quick-alarm add and remove callbacks; the implementation passed to AlarmListAdapter is
     * QuickAlarmCallbackListener.
     */
    public interface AlarmActionListener{
        public void onQuickAlarmRemoved();
        public void onQuickAlarmAdded();
    }

    /**
     * Opens SetAlarmActivity with the tapped alarm under the same extra key used for
     * DismissActivity. Alarms with turnOffMode 77 are ignored. When Constants.enabledCopy is true,
     * only alarms accepted by isDeletable open. Setting fromSetAlarm makes the next onPause skip
     * the exit countdown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       
        Cursor cursor = (Cursor) alarmListView.getAdapter().getItem(position);
        Alarm alarm = new Alarm(cursor);
        
        if(alarm.turnOffMode == 77) return;
        
        if (Constants.enabledCopy) {
            if(AlarmScheduler.isDeletable(getApplicationContext(), alarm)){
                Intent sendIntent = new Intent(this, SetAlarmActivity.class);
                sendIntent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm );
                startActivity( sendIntent );
                fromSetAlarm = true;
            }
            
        } else {
            Intent sendIntent = new Intent(this, SetAlarmActivity.class);
            sendIntent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm );
            startActivity( sendIntent );
            fromSetAlarm = true;
        }
        
        
    }
    
    /**
     * A count of zero or less hides the list, hint hand and delete label and shows the arrow. A
     * positive count shows the list and hides the arrow but leaves the hand and label as they
     * were.
     */
    final void updateEmptyView(int cursorCount) {
        if (cursorCount <= 0){
            alarmListView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            alarmListView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
        }                     
    }
    
    /**
     * Days 31 to 59 check the 30-day flag and days 100 and up check the 100-day flag. For example,
     * 45 asks for the 30-day prompt, while 30, 60 and 99 all return false.
     */
    private boolean needsRatingPrompt(int daySinceInstall){
        if(daySinceInstall>30 && daySinceInstall < 60)
            return(!AppUtils.hasShownRatingAt(getApplicationContext(), 30));
        
        else if(daySinceInstall>99)
            return(!AppUtils.hasShownRatingAt(getApplicationContext(), 100));
        
        else
            return false;
        
    }

    /**
     * Keeps first-launch data in the "First" preferences file: the install time, the advertising
     * id and a counter of attempts to fetch it. The session count is set to 8 on every call.
     */
    private void initFirstLaunch(){
        Crashlytics.log("setFirstDate enter");
        firstPrefs = getSharedPreferences("First", 0);
        long dateMillis = firstPrefs.getLong("Date", 0);
        int adIdTryCount = firstPrefs.getInt("google_aid_try_time", 0);
        String googleAdId = firstPrefs.getString("google_aid",null);
        
        int DEFAULT_COUNT = 8;
        AppUtils.setSessionCount(getApplicationContext(), DEFAULT_COUNT);      
        
        int adIdTryLimit = 3;
        
        // Tries to fetch the advertising id only while none is stored and fewer than 3 attempts
        // are recorded; the counter is saved after each attempt, so three recorded attempts stop
        // further tries.
        if(adIdTryCount < adIdTryLimit && googleAdId == null){
            try{
                try{
                    // Probes for AsyncTask by name before using it.
                    Class.forName("android.os.AsyncTask");
                } catch(ClassNotFoundException e){
                    Crashlytics.log("Child ClassNotFoundException");
                    // 10 marks AsyncTask as unavailable
                    adIdTryCount = 10;
                }
                // After the unavailable marker, the counter is saved as 11, which is above the
                // limit, so later launches skip the fetch.
                if(adIdTryCount != 10){
                    try{
                        AsyncTask.execute(new AdvertisingIdTask(MainActivity.this));
                    }catch(NoSuchMethodError e){
                        Logger.logError(e.toString());
                    }
                }    
                
                SharedPreferences.Editor editor = firstPrefs.edit();
                adIdTryCount++;
                editor.putInt("google_aid_try_time", adIdTryCount);
                editor.commit();
            
            }catch(Exception e){
                Crashlytics.log("Parent catch exception");
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        
        // A stored date of 0 means first launch: the current time becomes the install date and the
        // analytics user id, and TutorialActivity opens with category 1. daysSinceInstall stays 0.
        if(dateMillis==0){
            SharedPreferences.Editor editor = firstPrefs.edit();
            long currentDate = System.currentTimeMillis();
            editor.putLong("Date", currentDate);
            editor.commit();
            FirebaseAnalytics.getInstance(getApplicationContext()).setUserId(currentDate+"");
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra("category", 1);
            startActivity(intent);   
        }
        else{
            long timeGap = System.currentTimeMillis() - dateMillis;
            // Integer division by the milliseconds in a day truncates, so 45.9 days of elapsed
            // time gives 45.
            daysSinceInstall = (int) (timeGap/86400000L);
            Logger.logError("usingDate:" + daysSinceInstall);
            FirebaseAnalytics.getInstance(getApplicationContext()).setUserProperty("using_date", daysSinceInstall+"");
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Logger.logError("MainActivity,Main : onStop");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logError("MainActivity,Main : onResume");
        // Returning to the screen cancels any exit countdown that onPause started.
        if(exitTimer!=null) exitTimer.cancel();
        // Only the count is read again; the cursor itself is not re-queried here.
        if (alarmCursor != null) {
            updateEmptyView(alarmCursor.getCount());
            Logger.logError("Cursor count onResume is  "+alarmCursor.getCount());           
        } else {
            updateEmptyView(1);
        }
        SetAlarmActivity.mainResumed = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Logger.logError("MainActivity,Main : onpause");
        // Any pause not caused by opening the editor starts the exit countdown. The flag is
        // cleared after each pause, so it covers only one pause.
        if(!fromSetAlarm){
            Logger.logError("check application sent to background");
            startExitCountdown();
        }
        fromSetAlarm =false;
        // Stops the hint animations whenever both views exist.
        if(handView!=null && deleteView !=null) {
            handView.clearAnimation(); deleteView.clearAnimation();
        }  
       
    }
    @Override
    protected void onDestroy() {
        // Each release is null-guarded, because onCreate may finish early before the dialogs, ads
        // or cursor are created; super.onDestroy runs last.
        Logger.logError("MainActivity,Main : onDestroy");
        if(weatherDialog!= null ) weatherDialog.dismiss();
        if(exitDialog!= null ) {
            exitDialog.dismiss(); exitDialog.destroyAd();
        }
        if(tutorialDialog!= null) tutorialDialog.dismiss();
        if(premiumDialog!= null ) premiumDialog.dismiss();
        if(layoutBannerAd != null) layoutBannerAd.destroy();
        if(newBannerAd != null) newBannerAd.destroy();
        if(alarmCursor != null) alarmCursor.close();
        AppUtils.releaseResources(getApplicationContext());
        super.onDestroy();
      }
     /**
      * Only the back key is handled here, and only while exit_setting is true, its default;
      * otherwise the event goes to the superclass. A handled back press returns true without
      * reaching the superclass.
      */
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         boolean result = true;
         
         if (keyCode == KeyEvent.KEYCODE_BACK) {
             SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
             if(sp.getBoolean("exit_setting", true)){
                 
                  // Example: a press at 1000 ms is accepted and sets lastBackPressTime to 1000. A
                  // press at 1300 is 300 ms later and is ignored, leaving the time at 1000. A
                  // press at 1600 is 600 ms later and is accepted.
                  if(System.currentTimeMillis()-lastBackPressTime>500){
                      exitPending = false; 
                  }else{
                      exitPending = true;
                  }
                  
                  if(exitPending){
                      Logger.logError("MainActivity,have to wait");
                  }else{
                     lastBackPressTime = System.currentTimeMillis(); 
                     
                     // An open sliding menu is closed first; the exit dialog appears only when the
                     // menu is not showing.
                     if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                         slidingMenu.showContent(false);
                     } else {
                         // Recreated if null, then shown with a transparent window and no cancel
                         // paths.
                         if(exitDialog == null) exitDialog = new CloseDialog(MainActivity.this, newBannerAd);
                         exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                         exitDialog.setCanceledOnTouchOutside(false); exitDialog.setCancelable(false);
                         SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                         if(pref.getBoolean("exit_setting", true)) exitDialog.show();
                         else AppUtils.recordExitPrompt(getApplicationContext());
                     
                     }
                }
                  
                
             } else {
                 result = super.onKeyDown(keyCode, event);
             }
              
         } else {
            result = super.onKeyDown(keyCode, event);
            
         }
          
         return result; 
     }
     
     /**
      * Queues a GET on the shared Volley queue; GeoLocationRequest also receives this activity.
      * Each attempt times out after 4000 ms, with up to 2 retries, three attempts in all. Results
      * go to geoResponseListener or geoErrorListener.
      */
     private void fetchGeoLocation(){
        RequestQueue queue = VolleyManager.getInstance(getApplicationContext()).getRequestQueue();
        JsonObjectRequest jsonRequest = new GeoLocationRequest(this, Request.Method.GET, "http://freegeoip.net/json/",  geoResponseListener, geoErrorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);                              
     }

     /**
      * Both branches flag only a lasting denial, meaning a denied permission whose rationale can
      * no longer be shown; they then record setPermissionDenied and show a toast. grantResults is
      * read at the same index as permissions.
      */
     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         boolean permissionDenied;
         
         switch (requestCode) {
             // Code 3123 checks coarse location.
             case 3123: {
                 int len = permissions.length;
                 permissionDenied = false;
                 for (int i = 0; i < len; i++) {
                     if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                         Logger.logError("MainActivity,Permission Granted: " + permissions[i]);
                     } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                         Logger.logError("MainActivity,Permission Denied: " + permissions[i]);
                         if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                             if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                 permissionDenied = true;
                             }
                         }
                     }
                 }
                 if(permissionDenied){
                     AppUtils.setPermissionDenied(getApplicationContext());
                     Toast.makeText(getApplicationContext(), R.string.request_permission, Toast.LENGTH_LONG).show();
                 }
     
             }
                 return;
                 
             // Code 3124 is the one requestStoragePermission uses.
             case 3124: {
                 permissionDenied = false;
                 for (int i = 0; i < permissions.length; ++i) {
                     if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                         Logger.logError("MainActivity,Permission Granted: " + permissions[i]);
                     } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                         Logger.logError("MainActivity,Permission Denied: " + permissions[i]);
                         if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                             if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                 permissionDenied = true;
                             }
                         }
                     }
                 }
                 if(permissionDenied){
                     AppUtils.setPermissionDenied(getApplicationContext());
                     Toast.makeText(getApplicationContext(), R.string.ringtone_perm_request, Toast.LENGTH_LONG).show();
                 }
             }
                 return;

             default:
                 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                 break;
          
         }
     }

     /**
      * Replaces any running countdown with a new MainCountDownTimer of 5000 ms total and 1000 ms
      * interval, so repeated pauses never leave two timers from this method running. Failures are
      * logged, not thrown.
      */
     public void startExitCountdown() {
         try { 
             if (exitTimer != null)exitTimer.cancel();
             exitTimer = new MainCountDownTimer(this, 5000, 1000).start();
         } catch (Exception e) {
             Crashlytics.logException(e);
             Logger.logError(e.toString());
             e.printStackTrace();
         }
     }
     
     /**
      * Leaves the app from the main screen (OK of the premium ConfirmDialog).
      */
     void exitApp() {
         finish();
     }

     /**
      * Does nothing while the stored sync time is 0. The first check after a sync time exists
      * marks it synced and recomputes the next alert. Later checks compare the stored time with
      * the next alarm's time, computing that time when it is stored as 0, and reset the sync state
      * if the two differ. Any exception is logged and swallowed, so onCreate continues.
      */
     private void checkAlarmSync(){
         
         try{
            long alarmSyncTime= AppUtils.getAlarmSyncTime(getApplicationContext());
             
             if(alarmSyncTime != 0){
                if(!AppUtils.isAlarmSynced(getApplicationContext())){
                    AppUtils.markAlarmSynced(getApplicationContext());
                    AlarmScheduler.updateNextAlert(getApplicationContext());
                } else{
                    Alarm alarm = AlarmScheduler.getNextAlarm(getApplicationContext());
                    if(alarm.alarmTime==0) alarm.alarmTime = AlarmScheduler.getAlarmTime(alarm);
                    if(alarmSyncTime != alarm.alarmTime) AppUtils.resetAlarmSync(getApplicationContext());
                }
             }
         } catch(Exception e){
             Crashlytics.logException(e);
             Logger.logError(e.toString());
         }
         
     }
     
     
}
