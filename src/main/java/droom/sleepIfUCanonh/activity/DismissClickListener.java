/*
 * Closes the given CustomDialog on click; CustomDialog attaches one instance to its cancel button.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final CustomDialog dialog;

    DismissClickListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
