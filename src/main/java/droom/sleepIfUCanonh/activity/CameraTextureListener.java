/*
 * Ties the preview TextureView's surface lifecycle to the camera: the camera opens once the
 * surface exists, and a size change reconfigures the preview transform.
 */
package droom.sleepIfUCanonh.activity;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/* package */ class CameraTextureListener implements TextureView.SurfaceTextureListener {
    private final Camera2PreviewActivity activity;

    /**
     * Creates a new listener for {@code Camera2PreviewActivity}.
     */
    CameraTextureListener(final Camera2PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture texture, final int width, final int height) {
        // The surface's pixel size drives the camera setup, so opening waits for this callback
        // whenever the view is not yet available.
        activity.openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture texture, final int width, final int height) {
        activity.configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture texture) {
    }
}
