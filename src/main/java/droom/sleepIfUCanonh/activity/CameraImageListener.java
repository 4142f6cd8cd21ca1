/*
 * Queues each new camera frame for saving on the preview activity's background handler.
 */
package droom.sleepIfUCanonh.activity;

import android.media.ImageReader;

/* package */ class CameraImageListener implements ImageReader.OnImageAvailableListener {
    final Camera2PreviewActivity activity;

    /**
     * Creates a new listener for {@code Camera2PreviewActivity}.
     */
    CameraImageListener(final Camera2PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageAvailable(final ImageReader reader) {
        // acquireLatestImage drops older queued frames. The output file, facing and sensor
        // orientation are read when the frame arrives, not when the saver runs.
        activity.backgroundHandler.post(new Camera2PreviewActivity.ImageSaver(reader.acquireLatestImage(), activity.outputFile, activity.useFrontCamera, activity.sensorOrientation));
    }
}
