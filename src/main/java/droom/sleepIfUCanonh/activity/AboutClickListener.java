/*
 * Routes taps on the about screen's views. Two views open title-less themed dialogs whose
 * references are stored back on the activity, and one sends the user to the store entry for this
 * app's package. A fourth id only switches on Constants.loggingEnabled. The listener keeps no
 * state of its own and writes straight into AboutActivity's package-visible fields.
 */
package droom.sleepIfUCanonh.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.Constants;

/* package */ class AboutClickListener implements View.OnClickListener {
    final AboutActivity activity;

    /**
     * Creates a new listener for AboutActivity.
     *
     * @param activity the activity
     */
    AboutClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnCredit:
                // Each tap builds a fresh dialog and overwrites activity.creditDialog, so only the
                // latest one stays referenced.
                activity.creditDialog = new CreditDialog(activity, activity.theme);
                activity.creditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // ColorDrawable(0) is fully transparent, so only the dialog's own layout shows,
                // with no default window background behind it.
                activity.creditDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                activity.creditDialog.show();

                break;
            case R.id.btnRate:
                // The market: scheme plus this package name targets the running app's store entry;
                // when no app can handle it, startActivity throws and the toast below is shown
                // instead.
                final Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
                final Intent rateIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                try {
                    activity.startActivity(rateIntent);
                } catch (final ActivityNotFoundException e) {
                    Toast.makeText(activity.getApplicationContext(), R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.tvLicense:
                activity.licenseDialog = new LicenseDialog(activity, activity.theme);
                activity.licenseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                activity.licenseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                activity.licenseDialog.show();

                // Only the license dialog gets its cancel button wired here, to a
                // CancelClickListener that dismisses it; the button and listener are also kept on
                // the activity.
                activity.dialogCancelButton = activity.licenseDialog.findViewById(R.id.btnCancel);
                activity.cancelClickListener = new CancelClickListener(activity.licenseDialog);
                activity.dialogCancelButton.setOnClickListener(activity.cancelClickListener);

                break;
            case R.id.tvDelightRoom:
                // This is a static flag, so it stays on for the rest of the process, not just this
                // screen.
                Constants.loggingEnabled = true;
                break;
        }
    }
}
