/*
 * Rings an alarm as a foreground service. onStartCommand reads the Alarm from the intent extra,
 * posts an ongoing notification, starts sound and vibration, and opens DismissActivity unless the
 * static DismissActivity fields show it is already handling this alarm id. Sound setup walks a
 * chain of data-source attempts ending with a bundled raw tone, and each attempt goes through
 * startAlarmPlayback, which picks the stream, records the original stream volume and starts a fade
 * timer. The methods share mediaPlayer, alarm, audioManager, fadeTimer and alarmStarted. stopAlarm
 * undoes playback, vibration and pending auto-silence, and onDestroy calls it and resets the
 * DismissActivity fields.
 */
package droom.sleepIfUCanonh.internal;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.DismissActivity;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Plays the alarm tone and vibration as a foreground service.
 */
public class AlarmKlaxon extends Service {
	/**
	 * Static flag: set true in onCreate and false in onDestroy, so it reflects whether an instance
	 * of this service exists.
	 */
	public static boolean isRunning = false;	
	
	/**
	 * Set when playAlarm finishes; sendAlarmKilled measures the ringing time from here.
	 */
	private long startTime;
	/**
	 * Guards stopAlarm so the player is released and vibration stopped only once per playAlarm.
	 */
	private boolean alarmStarted = false;
	MediaPlayer mediaPlayer;
    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy.
     */
    private PhoneStateListener phoneStateListener = new KlaxonPhoneListener(this);
    private Context context;
    /**
     * Target alarm volume, read in onStartCommand and possibly rescaled in startAlarmPlayback when
     * a headset is plugged in.
     */
    int volume;
    boolean headsetPlugged = false;
    private boolean useEarpiece = false;

    
    /**
     * Volume the fade task works from: equal to volume for fixed playback, or 2 when the volume
     * rises gradually.
     */
    int playVolume;
    int initialCallState;
    Timer fadeTimer; 
   
    
	/**
	 * Period of the fade timer in ms. The 2500 default stays when the gradual increase is off or
	 * the stream maximum is outside 1..99.
	 */
	int fadeInterval = 2500;
	Alarm alarm;
	
	
	/** Get alarm details from intent and play alarm tone in new activity. */
	@Override
	public int onStartCommand(Intent intentOrigin, int flags, int startId) {
		// audioManager must be set before playAlarm, because startAlarmPlayback and setAlarmVolume
		// use it.
		Logger.logError("klaxon - onStartCommand");
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volume = AppUtils.getVolume(getApplicationContext());
		
		if(AppUtils.isVolumeAdjustEnabled(getApplicationContext())){
			volume = AppUtils.adjustVolume(getApplicationContext(), volume , AudioManager.STREAM_RING);
		}
		
		// When storage permission is not needed, it is marked as already asked, so nothing later
		// waits on it.
		if (!AppUtils.needsStoragePermission()) {
			AppUtils.setStoragePermissionAsked(getApplicationContext(), true);
		}
		
		// No intent, tell the system not to restart us.
		if (intentOrigin == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		final Alarm alarm = intentOrigin.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
		if (alarm == null) {
			Logger.logVerbose("AlarmKlaxon failed to parse the alarm from the intent");
			stopSelf();
			return START_NOT_STICKY;
		}

		// Play the alarm alert and vibrate the device.
		// If alarm is playing, stop it.
		showNotification(alarm);
		this.alarm = alarm;
		playAlarm(alarm);
		Logger.logError("DismissActivity.isActive: " + DismissActivity.alarmStopped + ", tmpAlarmId:" + DismissActivity.pendingAlarmId + ", alarm.id: " + alarm.alarmId);
		
		// alarmStopped false means no dismiss screen is open yet: launch one and record this
		// alarm's id. If one is open, a second screen flagged overlapAlarm is launched only for a
		// different alarm id, so a repeated start for the same alarm only restarts the sound.
		if(!DismissActivity.alarmStopped){
			DismissActivity.alarmStopped = true;
			Intent newIntent = new Intent(this, DismissActivity.class);
			newIntent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", (Parcelable) intentOrigin.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh"));
			newIntent.putExtra("snoozeLimit", intentOrigin.getIntExtra("snoozeLimit", -1));
			newIntent.putExtra("overlapAlarm", false);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(newIntent);
			DismissActivity.pendingAlarmId = alarm.alarmId;
		}else{
			if(DismissActivity.pendingAlarmId != alarm.alarmId){
				Intent newIntent = new Intent(this, DismissActivity.class);
				newIntent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", (Parcelable) intentOrigin.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh"));
				newIntent.putExtra("snoozeLimit", intentOrigin.getIntExtra("snoozeLimit", -1));
				newIntent.putExtra("overlapAlarm", true);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(newIntent);
			}
		}
		// START_STICKY asks the system to restart the service if it is killed while ringing.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Keeps the service in the foreground with an ongoing notification while the alarm is running.
	 */
	private void showNotification(final Alarm alarm) {
		// Tapping the notification opens DismissActivity for this alarm.
		final Intent cancelAlarmIntent = new Intent(context, DismissActivity.class);
		cancelAlarmIntent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
		// Using alarmId as the request code keeps PendingIntents for different alarms apart, and
		// FLAG_UPDATE_CURRENT refreshes the extra when the same alarm rings again.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.alarmId, cancelAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification note = new NotificationCompat.Builder(context)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(context.getResources().getString(R.string.alarm_notify_text))
				.setSmallIcon(R.drawable.stat_notify_alarm)
				.setTicker(context.getResources().getString(R.string.alarm_notify_text))
				.setOngoing(true)
				.setAutoCancel(false)
				.setContentIntent(pendingIntent)
				.setPriority(Notification.PRIORITY_DEFAULT).build();
		note = AppUtils.onChannel(context, note, "alarm");

		// Notification id 1 is shared by every alarm, so a later alarm replaces the earlier
		// notification.
		startForeground(1, note);
	}

	/** Broadcasts that the alarm was killed, with the minutes it has been ringing. */
	final void sendAlarmKilled(Alarm alarm) {
		// Elapsed ms are rounded to whole minutes. For example, 90,000 ms gives 1.5, which rounds
		// to 2.
		int killTimeout = (int) Math.round((System.currentTimeMillis() - startTime) / 60000.0);

		// Alarm was killed.
		Intent alarmKilled = new Intent("droom.sleepIfUCanonh.alarm_killed");
		// Android 8+ delivers an implicit broadcast to AlarmReceiver's manifest entry only when it
		// names the package.
		alarmKilled.setPackage(getPackageName());
		alarmKilled.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
		alarmKilled.putExtra("droom.sleepIfUCanonh.alarm_killed_timeout", killTimeout);
		sendBroadcast(alarmKilled);
	}

	/**
	 * Play the alarm alert and vibrate the device.
	 * 
	 * @param alarm
	 *            Alarm object.
	 */
	private void playAlarm(Alarm alarm) {
		// Any previous player, vibration and auto-silence are torn down first, so a second start
		// replaces the first alarm's playback.
		stopAlarm();
	
		if (alarm != null) {
			FileLogger.getInstance();
			FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : play #" + alarm.alarmId + " with alert " + alarm.alert + " at volume " + volume);
		}		
        
    	if (!alarm.silent) {
			if (alarm != null) {
				FileLogger.getInstance();
				FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : alarm should be non-silent");
			}
    		// Play the tone.
			Uri alert = alarm.alert;
			
			// Fall back on the system default if a custom alert is blank.
			if (alert == null) {
				alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			
			}else{
				if (alert.toString().equals("uri_random")) {
					// Picks a random built-in tone with index 0 to 7, because the product is
					// truncated toward zero.
					int randomIndex = (int)(Math.random() * 8.0);
						alert = AppUtils.getBuiltInRingtoneUri(randomIndex);
				}
			}
	
    		// A fresh player each time; stopAlarm released and cleared the previous one.
    		mediaPlayer = new MediaPlayer();
        	mediaPlayer.setOnErrorListener(new KlaxonErrorListener(this));
	
        	setDataSourceWithFallback(this, alert);
        	
        }else{
			if (alarm != null) {
				FileLogger.getInstance();
				FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : alarm should be silent");
			}
        }
		
		// Start or stop the vibrator.
		if (alarm.vibrate) {
    		if (alarm != null) {
				FileLogger.getInstance();
				FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : alarm should vibrate");
			}
			AlarmSettings.getInstance().startVibration(context);
		}else{	
			AlarmSettings.getInstance().stopVibration(context);
		}
		
		// Auto-silence is scheduled even for silent alarms, so vibration-only alarms also time
		// out.
		scheduleAutoSilence(alarm);

		// Set even when no sound source worked, so stopAlarm still stops vibration.
		alarmStarted = true; //note: even we could not acquire a valid alarm sound, the alarm is still on. just rely on vibration
		startTime = System.currentTimeMillis();
	}

	/**
	 * Tries sources in order until one starts: the URI directly; then a raw resource or asset
	 * descriptor; then setPlayerSource on the URI; then the system default alarm URI; finally the
	 * bundled loud1 resource. Any exception, including one from prepare inside startAlarmPlayback,
	 * moves on to the next attempt.
	 */
	private void setDataSourceWithFallback(Context context, Uri alert){
		try {
			mediaPlayer.setDataSource(this,alert);
			startAlarmPlayback(mediaPlayer);
			return;	//set data source with no exception, done.			
		}catch (final Exception ex) {
			Crashlytics.logException(ex);
			Logger.logError(ex.toString());
			FileLogger.getInstance();
			FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmKlaxon : initial setDataSource failed, alert: " + alert);
		}

		// May record a pending permission dialog before the retries, since a failed first attempt
		// may come from unreadable external storage.
		checkStoragePermission(this.context);

		try {
			// reset returns the player to its idle state, so a new data source can be set after
			// the failed attempt.
			mediaPlayer.reset();
			if (alert != null && alert.getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
				// android.resource URIs are turned into a raw resource id and opened from the
				// package; other schemes go through the content resolver.
				setSourceFromResource(getResources(), mediaPlayer, AppUtils.parseRawResourceId(alert.toString()));
			}else{
				setSourceFromDescriptor(alert);
			}
			startAlarmPlayback(mediaPlayer);
			return; // done!
		} catch (final Exception ex) {
			Crashlytics.logException(ex);
			Logger.logError(ex.toString());
			FileLogger.getInstance();
			FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmKlaxon : second setDataSource failed : " +  ex.toString());
		}

		try {
			mediaPlayer.reset();
			setPlayerSource(context, mediaPlayer, alert);
			startAlarmPlayback(mediaPlayer);
		}catch (final Exception ex) {
			Crashlytics.logException(ex);
			Logger.logError(ex.toString());
			FileLogger.getInstance();
			FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmKlaxon : third setDataSource failed : " +  ex.toString());

			try {
				Uri defaultAlertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				// setPlayerSource resets the player itself before each source it tries.
				setPlayerSource(context, mediaPlayer, defaultAlertUri);
				startAlarmPlayback(mediaPlayer);
			}catch(Exception e){

				FileLogger.getInstance();
				FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmKlaxon : last setDataSource failed");
				try {

					mediaPlayer.reset();
					setSourceFromResource(getResources(), mediaPlayer, R.raw.loud1);
					startAlarmPlayback(mediaPlayer);

				} catch (final Exception ex2) {
					Crashlytics.logException(ex2);
					Logger.logError(ex2.toString());
					FileLogger.getInstance();
					FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmKlaxon : default setDataSource failed, bail it");
					// flipping our lid, nothing can be done here anymore.
				}

			}

		}

	}

	private void startAlarmPlayback(MediaPlayer player) throws IOException{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Boxed Boolean, because the headset-with-earpiece branch below overrides it to force a
		// gradual increase.
		Boolean gradualIncrease = prefs.getBoolean("new_gradually_increase", false);

		if(gradualIncrease){
			if (alarm != null) {
				FileLogger.getInstance();
				FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : alarm volume gradually increase");
			}
		}else{

			if (alarm != null) {
				FileLogger.getInstance();
				FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : alarm volume fixed at " + volume);
			}
		}

		// With a zero volume the player is never prepared or started, but the fade timer below is
		// still scheduled.
		if(volume != 0){

			headsetPlugged = isHeadsetConnected(audioManager);
			if(headsetPlugged){
				if(useEarpiece){
					Logger.logError("EarPhoneMode & isEarPieceConnected");
					if (alarm != null) {
						FileLogger.getInstance();
						FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : EarPhoneMode & isEarPieceConnected");
					}
					gradualIncrease = true;
				}else{
					Logger.logError("SpeakerMode & earphone Plugged");
					if (alarm != null) {
						FileLogger.getInstance();
						FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : SpeakerMode & earphone Plugged");
					}

					// Newer phones get the volume through AppUtils.adjustVolume for STREAM_SYSTEM.
					// Legacy or tablet devices scale it by the ring-to-music maximum ratio: ring
					// max 7, music max 15 and volume 10 give 7*10/15 = 4.
					if(!AppUtils.isLegacyDevice() && !AppUtils.isTabletDevice()) {
						volume = AppUtils.adjustVolume(getApplicationContext(), volume, AudioManager.STREAM_SYSTEM);
					}else{
						int ringMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
						int musicMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						if (musicMaxVol != 0) {
							volume = ringMaxVol * volume / musicMaxVol;
						}
					}
				}
			}

			// The chosen stream is stored in AlarmSettings, and getStreamType reads it back for
			// the fade and volume calls.
			int streamType = AppUtils.getAudioStreamType(useEarpiece, headsetPlugged);
			AlarmSettings.getInstance().setStreamType(streamType);
			AppUtils.setStreamTypeSetting(context, streamType);

			// The stream's volume before the alarm changes it is kept both in AlarmSettings and in
			// saved settings.
			int originVolume = audioManager.getStreamVolume(streamType);
			AlarmSettings.getInstance().setOriginalVolume(originVolume);							
			AppUtils.saveOriginalVolume(context, originVolume);
			Logger.logError("streamType:" + streamType+",set origin vol: " + originVolume);

			player.setAudioStreamType(streamType);

			// Looping keeps the tone going until stopAlarm or auto-silence.
			player.setLooping(true);

			// prepare runs synchronously and throws IOException on an unplayable source, which
			// hands control back to the fallback chain.
			player.prepare();
			player.start();
		}

		if(player.isPlaying()){
			FileLogger.getInstance();
			FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : startAlarm: mediaPlayer playing correctly, streamType:" + getStreamType());
		}else{
			FileLogger.getInstance();
			FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : startAlarm: mediaPlayer not playing");
		}

		if(!gradualIncrease){
			playVolume=volume;
		}else{
			// Start low and raise the volume step by step from the fade timer.
			playVolume=2;

			if(audioManager != null){
				int vol = audioManager.getStreamMaxVolume (getStreamType());
				if(vol > 0  && vol < 100){
					// Multiplying before dividing keeps the step above zero: a maximum volume of 7
					// gives 25000/7 = 3571 ms between steps.
					fadeInterval =  25 * 1000 / vol;
				}
				Logger.logError("duration:" + fadeInterval);
			}else{
				Logger.logError("am == null");
			}
		}

		// Cancelling the old timer keeps only one fade task running when startAlarmPlayback runs
		// again during the fallback chain.
		if (fadeTimer != null) {
			fadeTimer.cancel();
		}
		// A daemon timer whose task runs at once and then every fadeInterval ms.
		fadeTimer = new Timer(true);
		FadeTask task = new FadeTask(this, player);
		fadeTimer.schedule(task, 0, fadeInterval);

	}

	/**
	 * Set in onStartCommand. It is null until then, so the volume and stream methods must run
	 * after it.
	 */
	private AudioManager audioManager;
	
	void setAlarmVolume(int volume){
		// FLAG_REMOVE_SOUND_AND_VIBRATE stops the volume change from making its own feedback sound
		// or vibration.
		audioManager.setStreamVolume(getStreamType(), volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	/**
	 * Return the type of stream for playing ringtone
	 * @return the stored stream type, or the default one if none is stored
	 */
	private int getStreamType() {
		int storedType = AlarmSettings.getInstance().getStreamType();
		// -1 is the marker for no stored stream type, which falls back to the default stream from
		// AppUtils.
		if(storedType == -1){
			return AppUtils.getDefaultStreamType(context);
			}
		else{
			return storedType;
		}
	}

    /**
     * Auto-silence messages use what=1000 with the alarm as obj; cancelAutoSilence removes them by
     * that code.
     */
    private Handler autoSilenceHandler = new KlaxonHandler(this);
    
    @Override
    public void onCreate() {
    	Crashlytics.log("AlarmKlaxon");
    	isRunning = true;
    	Logger.logError("klaxon - onCreate");
        
        // context is set here, before any onStartCommand; the notification, vibration, permission
        // and file lookups use it.
        context = this.getApplicationContext();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    
        FileLogger.getInstance();
        FileLogger.writeEvent(System.currentTimeMillis(),  Constants.nullValue,"AlarmKlaxon : onCreate");
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);   
        Boolean newOutputSrc = prefs.getBoolean("new_output_source", true);
        // When the output-source preference is off, playback uses the earpiece mode, which changes
        // the stream choice and forces a gradual increase when a headset is present.
        if (!newOutputSrc) {
        	useEarpiece = true;
        }
        
    }

    @Override
    public void onDestroy() {
    	
    	
    	if(alarm != null){
	        FileLogger.getInstance();
	    	FileLogger.writeEvent(System.currentTimeMillis(),  alarm.alarmId,"AlarmKlaxon : onDestroy");
    	}else{
            FileLogger.getInstance();
	    	FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmKlaxon : onDestroy");
    	}
    	
    	isRunning = false;
    	((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    	// true also removes the ongoing notification.
    	stopForeground(true);
        
        stopAlarm();
        // Resets the static dismiss-screen state so the next alarm start opens a new
        // DismissActivity; -2 matches no alarm id.
        DismissActivity.alarmStopped = false;
        DismissActivity.pendingAlarmId = -2;
    }
    /** Stops alarm audio and vibration. */
	public void stopAlarm() {
		// The fade timer is cancelled even when alarmStarted is false, since startAlarmPlayback
		// may have created one.
		if (fadeTimer != null) {
			fadeTimer.cancel();
		}
		if (alarmStarted) {
			alarmStarted = false;

			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				FileLogger.getInstance();
				FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue,"AlarmKlaxon : mMediaPlayer released normally");
				mediaPlayer = null;
			}

			AlarmSettings.getInstance().stopVibration(context);
		}

		// Runs every time, so a stale auto-silence message cannot fire after a stop.
		cancelAutoSilence(); //cancel any coming up auto-silence notification, since alarm is stopped
	}

	private void scheduleAutoSilence(Alarm alarm) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference holds minutes as a string. "-1" means disabled, and "10" gives a delay of
		// 600,000 ms.
		int minutes = Integer.parseInt(prefs.getString("auto_silence", "-1"));
		if (minutes != -1) { //preference is enabled
			long msDelay = minutes*1000*60;
			autoSilenceHandler.sendMessageDelayed(autoSilenceHandler.obtainMessage(1000, alarm), msDelay);
		}
	}

	private void cancelAutoSilence() {
		autoSilenceHandler.removeMessages(1000);
	}
	   
	private boolean isHeadsetConnected(AudioManager am){

		try{
			// A wired headset or Bluetooth A2DP counts as connected. Otherwise the sticky
			// headset-plug broadcast is read, where state 1 means plugged in.
			if(am.isWiredHeadsetOn() || am.isBluetoothA2dpOn()){
				return true;
			}else{

				IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
				// Registering a null receiver only returns the last sticky broadcast and registers
				// nothing.
				Intent intent = context.registerReceiver(null, filter);

				if (intent != null) {
					int state = intent.getIntExtra("state", 0);

					return state == 1 ? true : false;
				}

				return false;
			}
		}catch(Exception ex){
			Crashlytics.logException(ex);
			Logger.logError(ex.toString());
		}

		// Any exception during the check is logged and counts as no headset.
		return false;
	}

		/**
		 * Before API 11 a file path from MediaStore is tried first, then the URI; later versions
		 * use the URI. If that fails, the MediaStore path is opened as a file, and as a last step
		 * a content URI is rebuilt from that path and passed as a string.
		 */
		public void setPlayerSource(Context context, MediaPlayer player,Uri alert) throws IOException{
		String filePath = null;
		try{
			if(Build.VERSION.SDK_INT < 11){

				try{
					setSourceByPath(context,player,alert);
				}catch(Exception ex1){
					setSourceByUri(context,player,alert);
				}

			}else{
				setSourceByUri(context,player,alert);
			}
		}catch(Exception ex1){

			try{
				filePath = getDataPath(context,alert);
				setSourceFromFile(context,player,filePath);
			}catch(Exception ex3){
				String mediaUri = resolveMediaUri(context,filePath);
				player.reset();
				player.setDataSource(mediaUri);
			}
		}

	}
	
	private void setSourceByPath(Context context,MediaPlayer player,Uri alert) throws IOException{
		
		String filePath = null;
		
		// A failed lookup is swallowed and leaves filePath null, so setDataSource is still called.
		try{
			filePath = getDataPath(context,alert);
		}catch(Exception ex1){
			
		}

		player.reset();
		player.setDataSource(filePath);
	}
	
	private void setSourceByUri(Context context,MediaPlayer player,Uri alert) throws IOException{
		player.reset();
		player.setDataSource(context,alert);
	}
	
	private void setSourceFromFile(Context context,MediaPlayer player,String filePath) throws IOException{
		File file = new File(filePath);
		FileInputStream ins = new FileInputStream(file);
		try {
			player.reset();
			player.setDataSource(ins.getFD());
		} finally {
			// The caller owns the descriptor and may close it once setDataSource returns or throws.
			ins.close();
		}
	}
	
	private String resolveMediaUri(Context context,String path){
		// Looks up the MediaStore row whose DATA column equals the path and builds a content URI
		// from its _ID.
		Uri currentMediaUri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor currentMediaCursor = context.getContentResolver().query(currentMediaUri,null, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
		long currentMediaId;
		try {
			currentMediaCursor.moveToFirst();
			currentMediaId = currentMediaCursor.getLong(currentMediaCursor.getColumnIndex(MediaStore.Audio.Media._ID));
		} finally {
			currentMediaCursor.close();
		}
		String finalMediaUri = null;
		// if path does not end with id already
		if (!currentMediaUri.toString().endsWith(String.valueOf(currentMediaId))) {
			finalMediaUri = currentMediaUri + "/" + currentMediaId;
		}else{
			finalMediaUri = currentMediaUri.toString();
		}

		return finalMediaUri; 
	}
	
	/**
	 * Returns the MediaStore DATA column (a file path) for the first row of the URI's query,
	 * closing the cursor in every case.
	 */
	private String getDataPath(Context context, Uri uri) {
	    String[] proj = { MediaStore.Audio.Media.DATA };
	    Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
	    String path;
	    try {
	        cursor.moveToFirst();
	        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
	    } finally {
	        cursor.close();
	    }

	    return path;
	}
	
	private void setSourceFromResource(Resources resources, MediaPlayer mediaPlayer, int resourceId)
			throws IOException {

		if (alarm != null) {
			FileLogger.getInstance();
			FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : setDataSourceFromResource");
		}
		
		AssetFileDescriptor afd = resources.openRawResourceFd(resourceId);
		if (afd != null) {
			// A raw resource is a slice of the package file, so its start offset and length tell
			// the player which bytes to read.
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor is closed once setDataSource returns.
			afd.close();
		}

	}
	
	private void setSourceFromDescriptor(Uri uri) throws IOException {
        if (uri == null) {
        	
        	// A null URI throws at once, so the caller's catch moves on to the next fallback.
        	throw new FileNotFoundException("Failed to resolve default ringtone");
        
        }
        AssetFileDescriptor afd = null;
        try {
            afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        
        	if (afd == null) {
            	// A null descriptor returns without setting a source; startAlarmPlayback then runs
            	// on the player and may throw, which moves the chain on.
            	return;
            }
            // Note: using getDeclaredLength so that our behavior is the same
            // as previous versions when the content provider is returning
            // a full file.
            if (afd.getDeclaredLength() < 0) {
                // A negative declared length means the length is unknown, so the whole descriptor
                // is handed over.
                mediaPlayer.setDataSource(afd.getFileDescriptor());
            }else{
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                                          afd.getStartOffset(),
                                          afd.getDeclaredLength());
            }
            
        } catch (SecurityException ex) {
        	Logger.logError(ex.getMessage());
        }catch (IOException ex) {
        	Logger.logError(ex.getMessage());
		}finally {
            // The asset descriptor is closed on every path once setDataSource has been called or
            // has failed.
            if (afd != null) {
                afd.close();
            
            }
        } 
        
    }

	private void checkStoragePermission(Context context) {
		// ask for permission
		if (AppUtils.needsStoragePermission()) {
			// Only the read-external-storage permission is checked, and only when AppUtils says
			// the device needs it.
			int hasReadPermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

			List<String> permissions = new ArrayList<String>();
			if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (!permissions.isEmpty()) {

				// ask the permissions
				AppUtils.setPendingDialog(context, 13, true);

				if (alarm != null) {
					FileLogger.getInstance();
					FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmKlaxon : No Perm to read External");
				}
			}
		}
	}
}
