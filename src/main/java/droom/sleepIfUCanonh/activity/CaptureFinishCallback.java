/*
 * Ends the still-capture flow. Once the capture completes, it unlocks focus, sets a result intent
 * and finishes the preview activity.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

class CaptureFinishCallback extends CameraCaptureSession.CaptureCallback {
    private final Camera2PreviewActivity activity;

    CaptureFinishCallback(Camera2PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptureCompleted(final CameraCaptureSession session, final CaptureRequest request, final TotalCaptureResult result) {
        activity.unlockFocus();
        Intent resultIntent;
        // fromRegistration only picks the intent's target class; the intent goes back to the
        // caller as result data.
        if (activity.fromRegistration) {
            resultIntent = new Intent(activity, SelectPictureActivity.class);
        } else {
            resultIntent = new Intent(activity, PhotoAlarmDismissActivity.class);
        }

        // With an output file, the path is returned under "image_path" with code 32; without one,
        // the code is 31 and no path is sent.
        if (activity.outputFile != null) {
            resultIntent.putExtra("image_path", activity.outputFile.getPath());
            activity.setResult(32, resultIntent);
        } else {
            activity.setResult(31, resultIntent);
        }
        activity.finish();
    }

}
