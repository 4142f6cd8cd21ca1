/*
 * Runs when takePicture delivers the JPEG bytes. It switches the activity from the capture layout
 * to the review layout, decodes and rotates the image with the activity's helpers, shows it, and
 * re-enables capture by setting cameraEnabled to true and dismissing to false.
 */
package droom.sleepIfUCanonh.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.view.View;

class PictureTakenCallback implements PictureCallback {
	
	final CameraPreviewActivity activity;
	
	PictureTakenCallback(CameraPreviewActivity activity)  {
		this.activity = activity;
	}
	

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		activity.takePicButton.setVisibility(View.GONE);
		activity.buttonLayout.setVisibility(View.VISIBLE);
		activity.buttonsContainer.setVisibility(View.GONE);
		activity.cameraViewContainer.setVisibility(View.GONE);
		activity.takenPicView.setVisibility(View.VISIBLE);
		
		Bitmap bitmap = activity.decodeSampledBitmap(data);
		// fix the orientation
		activity.takenBitmap = activity.rotateBitmap(bitmap);
		activity.takenPicView.setImageBitmap(activity.takenBitmap);
		// The take-picture click cleared cameraEnabled to block a second capture, and it is
		// restored here.
		activity.cameraEnabled = true;
		activity.dismissing = false;
	}
}
