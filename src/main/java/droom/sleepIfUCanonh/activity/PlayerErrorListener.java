package droom.sleepIfUCanonh.activity;

import android.media.MediaPlayer;

import droom.sleepIfUCanonh.utils.Logger;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	final VolumePrefDialog volumeDialog;

	PlayerErrorListener(VolumePrefDialog dialog) {
		this.volumeDialog = dialog;
	}

	/**
	 * The failed player is reset (stop is not allowed in the error state) and released here. Returning true marks the error as handled,
	 * so MediaPlayer does not go on to call a completion listener.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.logError("Error occurred while playing audio.");
		mp.reset();
		mp.release();
		volumeDialog.player = null;
		return true;
	}
}
