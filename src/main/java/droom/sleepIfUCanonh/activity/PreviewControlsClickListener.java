/*
 * Handles the camera preview's three controls: taking a picture, switching between the front and
 * back camera, and toggling flash. Each control changes flags on Camera2PreviewActivity and calls
 * its camera methods.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

/* package */ class PreviewControlsClickListener implements View.OnClickListener {
    final Camera2PreviewActivity activity;

    /**
     * Creates a new listener for {@code Camera2PreviewActivity}.
     */
    PreviewControlsClickListener(final Camera2PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ibTakePic:
                Logger.logError("capture callback: take pic pressed");

                AppUtils.notifyTakePicture(activity);

                // finishing is set before takePicture starts the capture.
                activity.finishing = true;
                activity.takePicture();
                break;
            case R.id.ivRotate:
                // The current camera is closed before the facing flag flips, so openCamera then
                // opens the other camera.
                activity.closeCamera();

                // The two branches differ only in the facing flag and the flash button, which is
                // shown for the back camera and hidden for the front.
                if (activity.useFrontCamera) {
                    activity.useFrontCamera = false;
                    activity.flashButton.setVisibility(View.VISIBLE);
                    if (activity.textureView.isAvailable()) {
                        // With a ready surface, the camera reopens at the view's current size.
                        // Otherwise the surface listener is re-attached, so CameraTextureListener
                        // opens the camera once the surface exists.
                        activity.openCamera(activity.textureView.getWidth(), activity.textureView.getHeight());
                    } else {
                        activity.textureView.setSurfaceTextureListener(activity.surfaceTextureListener);
                    }
                } else {
                    activity.useFrontCamera = true;
                    activity.flashButton.setVisibility(View.INVISIBLE);
                    if (activity.textureView.isAvailable()) {
                        activity.openCamera(activity.textureView.getWidth(), activity.textureView.getHeight());
                    } else {
                        activity.textureView.setSurfaceTextureListener(activity.surfaceTextureListener);
                    }
                }
                break;
            case R.id.ivFlash:
                if (activity.flashSupported) {
                    // Each tap flips between flash on and off; torchOn records which was last
                    // applied.
                    if (!activity.torchOn) {
                        activity.turnFlashOn();
                        activity.torchOn = true;
                    } else {
                        activity.turnFlashOff();
                        activity.torchOn = false;
                    }
                } else {
                    // Without flash support, torchOn is left unchanged and only a toast appears.
                    Toast.makeText(activity, R.string.there_is_no_flash, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }
}
