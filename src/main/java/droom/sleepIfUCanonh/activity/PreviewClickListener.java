/*
 * Routes taps on the camera screen's controls to actions on the activity: switching cameras,
 * toggling the torch, taking a picture, discarding it, and returning it. It reads and writes the
 * activity's shared flags frontCamera, torchOn, cameraEnabled and dismissing. Results go back with
 * code 32 when a picture was saved and 31 otherwise, the same 31 that CameraErrorListener returns
 * on camera failure.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;

class PreviewClickListener implements View.OnClickListener {
	
	final CameraPreviewActivity activity;
	
	PreviewClickListener(CameraPreviewActivity activity)  {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ivRotate:
			// The flash control is hidden while the front camera is selected. The current camera
			// is then released and restarted, so the new choice takes effect.
			if (!activity.frontCamera) {
				activity.frontCamera = true;
				activity.flashView.setVisibility(View.INVISIBLE);
			}else {
				activity.frontCamera = false;
				activity.flashView.setVisibility(View.VISIBLE);
			}
			activity.releaseCamera();
			activity.restartCamera();
			break;

		case R.id.ivFlash:

			// A device without a flash and a missing preview both show the same toast.
			if (activity.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {
				if (activity.cameraPreview != null) {
					// torchOn tracks the torch state. False means the next tap turns the torch on
					// (1); true means it turns it off (2).
					if (!activity.torchOn) {
						activity.torchOn = true;
						
						activity.cameraPreview.setAdditionalParams(1);
					} else {
						activity.torchOn = false;
						activity.cameraPreview.setAdditionalParams(2);
					}
				} else {
					Toast.makeText(
							activity,
							R.string.there_is_no_flash,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity,
						R.string.there_is_no_flash,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ibTakePic:
			activity.dismissing = true;
			// Taps are ignored while a capture is in flight, until PictureTakenCallback sets
			// cameraEnabled back. If the capture cannot start, the activity closes without setting
			// a result.
			if (activity.cameraEnabled) {
				activity.cameraEnabled = false;
				if (activity.cameraPreview != null) {
					try {
						activity.cameraPreview.getCamera().takePicture(null, null,
								activity.pictureCallback);
					}catch (Exception e) {
						Crashlytics.logException(e);
						Toast.makeText(activity,R.string.camera_not_working, Toast.LENGTH_SHORT).show();
						activity.releaseCamera();
						activity.finish();
					}
				} else {
					Toast.makeText(activity,
							R.string.camera_not_working,Toast.LENGTH_SHORT).show();
					activity.releaseCamera();
					activity.finish();
				}
			}
			break;
		case R.id.ivCancel:
			activity.dismissing = true;
			activity.takePicButton.setVisibility(View.VISIBLE);
			activity.buttonLayout.setVisibility(View.GONE);
			activity.buttonsContainer.setVisibility(View.VISIBLE);
			activity.takenPicView.setVisibility(View.GONE);
			activity.cameraViewContainer.setVisibility(View.VISIBLE);

			activity.cameraPreview = null;
			activity.restartCamera();
			break;
		case R.id.ivDone:
			activity.dismissing = true;
			// API 10 and below use AppUtils.prepareLegacyResult; newer versions show the loading
			// view, if there is one, while the picture is saved.
			if (Constants.sdkVersion <= 10) {
				AppUtils.prepareLegacyResult(activity);
			} else {
				if (activity.loadingView != null)
					activity.loadingView.setVisibility(View.VISIBLE);
			}
			Intent intent;
			if (activity.fromRegistration) {
				intent = new Intent(activity, SelectPictureActivity.class);
			} else {
				intent = new Intent(activity, PhotoAlarmDismissActivity.class);
			}

			// With a taken bitmap, the saved file path goes back under "image_path" with code 32;
			// without one, code 31 goes back with no extra.
			if (activity.takenBitmap != null) {
				// gets the path of the saved picture and sends it back
				String imagePath = activity.saveBitmap(activity.getApplicationContext(),
						activity.takenBitmap);
				intent.putExtra("image_path", imagePath);
				activity.setResult(32, intent);
			} else {
				activity.setResult(
						31,
						intent);
			}
			activity.releaseCamera();
			activity.finish();
			break;
		default:
			break;
		}
	}

}
