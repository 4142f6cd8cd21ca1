/*
 * Passes every slider change of VolumePrefDialog, from touch or from code, to playPreview and then
 * records the value in progress for the OK button.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.SeekBar;

import droom.sleepIfUCanonh.utils.Logger;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final VolumePrefDialog volumeDialog;

	VolumeSeekListener(VolumePrefDialog dialog) {
		this.volumeDialog = dialog;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		volumeDialog.playPreview(progress);
		Logger.logError("setVol:" + progress);
		volumeDialog.progress = progress;
	}
}
