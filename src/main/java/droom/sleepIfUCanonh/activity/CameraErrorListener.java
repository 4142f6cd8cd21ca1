/*
 * Reports a camera failure back to the caller when the preview calls onReady: it logs the error,
 * returns result code 31 with an intent chosen by fromRegistration, then releases the camera and
 * finishes the activity.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;

import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

class CameraErrorListener implements CameraPreviewActivity.PreviewListener {
	
	final CameraPreviewActivity activity;
	
	CameraErrorListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReady() {
		FileLogger.getInstance().writeEvent(
				System.currentTimeMillis(), Constants.nullValue,
				"camError in CameraPreviewActivity");
		Logger.logError("camError in CameraPreviewActivity");
		
		Intent intent;
		// The registration flow returns to the picture selection screen; any other flow returns to
		// the photo dismiss screen.
		if (activity.fromRegistration) {
			intent = new Intent(activity, SelectPictureActivity.class);
		} else {
			intent = new Intent(activity, PhotoAlarmDismissActivity.class);
		}

		activity.setResult(31, intent);
		activity.releaseCamera();
		activity.finish();
	}
		
}
