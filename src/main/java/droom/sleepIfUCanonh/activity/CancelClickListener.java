package droom.sleepIfUCanonh.activity;

import android.app.Dialog;
import android.view.View;

import droom.sleepIfUCanonh.R;

/* package */ class CancelClickListener implements View.OnClickListener {
    final Dialog dialog;

    /**
     * Creates a new listener for a dialog.
     *
     * @param dialog the dialog to be canceled
     */
    CancelClickListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // Dismisses only for the btnCancel view. Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btnCancel:
                dialog.dismiss();
                break;
        }
    }
}
