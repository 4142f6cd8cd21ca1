/*
 * Turns the sensor angle from OrientationEventListener into a coarse orientation code from 1 to 4
 * and stores it in the activity's orientation field for other code to read. The circle is split
 * into four 90-degree sectors centred on 0, 90, 180 and 270, and the code given to each sector
 * depends on whether the display rotation is ROTATION_0 or any other value.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

class DeviceOrientationListener extends OrientationEventListener {
	
	final CameraPreviewActivity activity;
	
	DeviceOrientationListener (final CameraPreviewActivity activity, Context context,
			int rate) {
		super(context, rate);
		this.activity = activity;
	}


	@Override
	public void onOrientationChanged(int angle) {


		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// With ROTATION_0, angles from 315 to 45 give 1, 45 to 135 give 4, 135 to 225 give 2, and
		// 225 to 315 give 3; for example, 100 gives 4.
		if (display.getOrientation() == Surface.ROTATION_0) {
			if (angle < 315 && angle >= 45) {
				if (angle < 315 && angle >= 225) {
					if (activity.orientation != 3) {
						activity.orientation = 3;
					}

				} else if (angle < 225 && angle >= 135) {
					if (activity.orientation != 2) {
						activity.orientation = 2;
					}

				} else if (angle < 135 && angle >= 45) {
					if (activity.orientation != 4) {
						activity.orientation = 4;
					}

				}
			} else {
				// Angles below 45, angles of 315 or more, and -1 (ORIENTATION_UNKNOWN, when the
				// device lies flat) all land here.
				if (activity.orientation != 1) {
					activity.orientation = 1;

				}

			}
		} else {
			// With any other rotation, angles from 315 to 45 give 3, 45 to 135 give 1, 135 to 225
			// give 4, and 225 to 315 give 2.
			if (angle < 315 && angle >= 45) {

				if (angle < 315 && angle >= 225) {
					if (activity.orientation != 2) {
						activity.orientation = 2;

					}

				} else if (angle < 225 && angle >= 135) {
					if (activity.orientation != 4) {
						activity.orientation = 4;

					}

				} else if (angle < 135 && angle >= 45) {
					if (activity.orientation != 1) {
						activity.orientation = 1;

					}

				}
			} else {
				if (activity.orientation != 3) {
					activity.orientation = 3;

				}

			}

		}
	}

}
