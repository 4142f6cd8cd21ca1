/*
 * Shows a slider for the music stream volume and plays the default alarm sound at the chosen level
 * while the user drags. VolumeSeekListener passes each slider change to playPreview and stores it
 * in progress. VolumeButtonListener reads progress for the callback. Every exit path (OK, Cancel,
 * onStop) calls stopPlayback and then restoreVolume. Previewing changes the real system stream
 * volume, so originalVolume is what gets put back. onCreate must run first, since it sets
 * audioManager and the slider.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.IOException;

public class VolumePrefDialog extends Dialog
{
	SeekBar volumeBar;
	SettingActivity.IntCallback callback;
	MediaPlayer player;
	Context context;
	AlertDialog.Builder dialogBuilder;
	private AudioManager audioManager;
	private boolean playing = false;
	int colorIndex;
	int initialVolume;
	/**
	 * -1 means the slider has not moved since the dialog opened; otherwise it holds the last
	 * index, from 0 to the stream maximum.
	 */
	int progress = -1;
	/**
	 * -1 makes restoreVolume do nothing.
	 */
	int originalVolume = -1;

	SeekBar.OnSeekBarChangeListener seekListener = new VolumeSeekListener(this);
	View.OnClickListener buttonListener = new VolumeButtonListener(this);

	public VolumePrefDialog(Context context, int colorIndex, int initialVolume, int originalVolume, SettingActivity.IntCallback callback)
	{
		super(context);
		this.context = context;
		this.colorIndex = colorIndex;
		this.initialVolume = initialVolume;
		this.originalVolume = originalVolume;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_volume_pref);

		TextView volumeTitle = (TextView)findViewById(R.id.tvVolume);
		volumeTitle.setBackgroundColor(context.getResources().getColor(AppUtils.getTitleColor(colorIndex)));

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		volumeBar = (SeekBar)findViewById(R.id.sbVolume);
		// The slider range is 0 to the music stream's maximum index, so a slider value can go
		// straight to setStreamVolume.
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(initialVolume);
		// The listener is attached after setProgress, so the initial value starts no preview and
		// leaves progress at -1.
		volumeBar.setOnSeekBarChangeListener(seekListener);

		Button okButton = (Button)findViewById(R.id.btnOk);
		Button cancelButton = (Button)findViewById(R.id.btnCancel);
		LinearLayout divLayout = (LinearLayout)findViewById(R.id.llDivider);

		okButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);

		okButton.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));
		cancelButton.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));
		divLayout.setBackgroundColor(context.getResources().getColor(AppUtils.getDividerColor(colorIndex)));

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(null);
		dialogBuilder.setPositiveButton(null, null);
		dialogBuilder.setNegativeButton(null, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Covers leaving the screen without a button press. After OK or Cancel has already run
		// them, stopPlayback does nothing and restoreVolume only sets the same volume again.
		stopPlayback();
		restoreVolume();
	}

	/**
	 * A player is kept from the first call that starts the sound (above 0). While playing, later
	 * calls just change the stream volume, so dragging does not restart the sound.
	 */
	final void playPreview(int progress) {
		Uri ringtoneUri;

		ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		if (playing) {
			// For example, dragging from 0 to 3 creates and starts a player at index 3, and a
			// later move to 5 only reaches this line and changes the volume.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			stopPlayback();

			player = new MediaPlayer();
			player.setOnErrorListener(new PlayerErrorListener(this));

			try {
				player.setDataSource(context, ringtoneUri);
				startPlayer(player, progress);
				// playing is set only after startPlayer returns, so an exception from
				// setDataSource or prepare leaves it false and the player is released below.
				playing = progress != 0;
			} catch (Exception e) {
				Logger.logException("Failed to play fallback ringtone", e);
			}
			// A player that failed or was not started (at 0) is released here.
			if (!playing) {
				player.release();
				player = null;
			}
		}
	}

	public void stopPlayback() {
		// Guarded by playing, so a second call, or a call when no sound was started, does nothing.
		if (playing) {
			playing = false;
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
		}
	}

	private void startPlayer(MediaPlayer player, int streamVolume) throws IOException {
		if (streamVolume != 0) {
			// The flag stops the volume change from playing its own feedback sound or vibration
			// over the preview.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Looping keeps the preview sounding until stopPlayback. prepare runs synchronously
			// and may throw, which playPreview catches.
			player.setLooping(true);
			player.prepare();
			player.start();
		}
	}

	final void restoreVolume() {
		// audioManager is null until onCreate, so a call made before then does nothing.
		if (audioManager != null && originalVolume != -1) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}
}
