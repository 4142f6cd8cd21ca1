/*
 * Handles the OK button of ConfirmDialog according to dialogType. Type 1 exits the app when shown
 * over MainActivity. Type 2 resets the launch state and settings, shows a toast and finishes every
 * tracked activity. Type 3 returns to MainActivity. Taps on any other view id are ignored.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;

class DialogOkClickListener implements View.OnClickListener {
	final ConfirmDialog dialog;

	DialogOkClickListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOk:
				if (dialog.dialogType == 1) {
					// When the context is not MainActivity, type 1 does nothing but dismiss.
					if (dialog.context instanceof MainActivity) {
						((MainActivity) dialog.context).exitApp();
					}
				}
				else if (dialog.dialogType == 2) {
					AppUtils.setLaunchState(dialog.context, 0);
					dialog.resetSettings();

					Toast.makeText(dialog.context, R.string.launch_to_first_screen, Toast.LENGTH_LONG).show();

					ActivityStack.getInstance().finishAll();
				}
				else if (dialog.dialogType == 3) {
					Intent intent = new Intent(dialog.context, MainActivity.class);
					// CLEAR_TOP brings an existing MainActivity forward and finishes the
					// activities above it instead of stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					dialog.context.startActivity(intent);

				}
				// Dismiss runs for every type once OK is tapped, including types that match no
				// branch.
				dialog.dismiss();
				break;

			default:
				break;
		}
	}
}
