/*
 * Starts the repeating preview once the capture session is configured, with continuous autofocus
 * and the activity's flash setting. Any failure while building or sending the request finishes the
 * activity, logs to three sinks and closes the camera. A failed configuration only shows a toast.
 */
package droom.sleepIfUCanonh.activity;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

/* package */ class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

    private final Camera2PreviewActivity activity;

    CaptureSessionStateCallback(final Camera2PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured(final CameraCaptureSession cameraCaptureSession) {
        // The camera is already closed
        if (activity.cameraDevice == null) {
            // The session handed in is then neither stored nor used.
            return;
        }

        // When the session is ready, we start displaying the preview.
        activity.captureSession = cameraCaptureSession;
        try {
            // Auto focus should be continuous for camera preview.
            activity.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // setAutoFlash works on the same builder before build(), so the preview request
            // carries its flash settings.
            activity.setAutoFlash(activity.previewRequestBuilder);

            // Finally, we start displaying the camera preview.
            activity.previewRequest = activity.previewRequestBuilder.build();
            // Each repeated frame's result goes to activity.captureCallback on the background
            // handler's thread.
            activity.captureSession.setRepeatingRequest(activity.previewRequest,
                    activity.captureCallback, activity.backgroundHandler);
        } catch (final Exception e) {
            e.printStackTrace();
            // finishWithError runs before logging and closeCamera, so the activity is already
            // finishing when the camera is released.
            activity.finishWithError();
            Logger.logError("onConfigured," + e.toString());
            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "camError in Camera2PreviewActivity onConfigured");
            Crashlytics.log(6, "cam_error", "camError in Camera2PreviewActivity onConfigured" + e.toString());
            activity.closeCamera();
        }
    }

    @Override
    public void onConfigureFailed(
            final CameraCaptureSession cameraCaptureSession) {
        // The camera stays open and no preview starts; the user only sees the toast.
        activity.showToast("Failed");
    }
}
