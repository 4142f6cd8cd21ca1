package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.R;

/* package */ class CancelClickListener implements View.OnClickListener {
    final CancelableDialog dialog;

    /**
     * Creates a new listener for {@code CancelableDialog}.
     *
     * @param dialog the dialog to be canceled
     */
    CancelClickListener(final CancelableDialog dialog) {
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
