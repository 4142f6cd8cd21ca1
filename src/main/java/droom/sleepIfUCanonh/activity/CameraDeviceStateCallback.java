/*
 * Handles open, disconnect and error for the preview activity's camera device, and each path first
 * releases cameraOpenCloseLock. Opening stores the device and builds the preview session.
 * Disconnect and error close the device and null the field, and an error also ends the activity.
 */
package droom.sleepIfUCanonh.activity;

import android.hardware.camera2.CameraDevice;

/* package */ class CameraDeviceStateCallback extends CameraDevice.StateCallback {

    private final Camera2PreviewActivity activity;

    CameraDeviceStateCallback(final Camera2PreviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onOpened(final CameraDevice cameraDevice) {
        // This method is called when the camera is opened.  We start camera preview here.
        activity.cameraOpenCloseLock.release();
        activity.cameraDevice = cameraDevice;
        activity.createCameraPreviewSession();
    }

    @Override
    public void onDisconnected(final CameraDevice cameraDevice) {
        activity.cameraOpenCloseLock.release();
        cameraDevice.close();
        // A null device makes CaptureSessionStateCallback.onConfigured return early instead of
        // using a closed camera.
        activity.cameraDevice = null;
    }

    @Override
    public void onError(final CameraDevice cameraDevice, final int error) {
        activity.cameraOpenCloseLock.release();
        cameraDevice.close();
        activity.cameraDevice = null;

        activity.finishWithError();
    }
}
