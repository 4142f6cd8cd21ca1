/*
 * Handles CloseDialog's two buttons. No only dismisses the dialog. Ok dismisses it, starts a
 * DismissTimer built with this listener and 800, 800, writes the exit to the file log, and
 * finishes the activity through AppUtils.finishActivity with the dialog's context.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

class CloseDialogClickListener implements View.OnClickListener {
	final CloseDialog dialog;

	CloseDialogClickListener(CloseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			dialog.dismiss();
			try {
				new DismissTimer(this, 800, 800).start();
			} catch (Exception e) {
				AppUtils.showErrorMessage(dialog.context);
				Crashlytics.logException(e);
				Logger.logError(e.toString());
				e.printStackTrace();
			}
			FileLogger.getInstance().writeEvent(System.currentTimeMillis(),
					Constants.nullValue, "CloseDialog, exit");
			AppUtils.finishActivity(dialog.context);
			break;
		case R.id.btnNo:
			dialog.dismiss();
			break;
		}

	}
}
