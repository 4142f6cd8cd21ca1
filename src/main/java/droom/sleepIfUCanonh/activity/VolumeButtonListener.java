/*
 * Handles the OK and Cancel buttons of VolumePrefDialog. Both stop the preview sound, put the
 * stream volume back and dismiss the dialog, but only OK reports the chosen level through the
 * callback.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.R;

class VolumeButtonListener implements View.OnClickListener {
	final VolumePrefDialog volumeDialog;

	VolumeButtonListener(VolumePrefDialog dialog) {
		this.volumeDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOk:
				// progress stays -1 until the slider moves, so pressing OK without moving it
				// reports nothing.
				if(volumeDialog.progress != -1)
					volumeDialog.callback.onResult(volumeDialog.progress);
				volumeDialog.stopPlayback();
				volumeDialog.restoreVolume();
				volumeDialog.dismiss();
				break;
			case R.id.btnCancel:
				volumeDialog.stopPlayback();
				volumeDialog.restoreVolume();
				volumeDialog.dismiss();
				break;
		}
	}
}
