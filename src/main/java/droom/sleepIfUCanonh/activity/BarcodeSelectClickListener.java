/*
 * Drives the barcode picker's buttons and reports the outcome over the event bus. Cancel posts the
 * adapter's short value and closes the screen. OK works only when Constants.forceFlag or
 * Constants.enabledCopy is set: it turns the stored turn-off value from a list index into that
 * saved barcode's data and posts 4. Any failure falls back to a retry toast plus the same
 * short-value post as cancel. Without either flag, OK starts the upgrade path instead, and the
 * setting button asks for camera access before it launches a scan.
 */
package droom.sleepIfUCanonh.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/* package */ class BarcodeSelectClickListener implements View.OnClickListener {
    final BarcodeSelectActivity activity;

    /**
     * Creates a new listener for {@code BarcodeSelectActivity}.
     */
    BarcodeSelectClickListener(final BarcodeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                if (activity.adapter != null) {
                    // The adapter may still be null, so the post is skipped then; the activity
                    // closes either way.
                    BusProvider.getBus().post(activity.adapter.getShortValue());
                }
                activity.finish();
                break;
            case R.id.btnOk:
                if (Constants.forceFlag || Constants.enabledCopy) {
                    // A null turn-off value or the literal "-2" both count as no choice and go
                    // straight to the retry toast.
                    if (AlarmSettings.getInstance().getTurnOffValue() != null && !AlarmSettings.getInstance().getTurnOffValue().equals("-2")) {
                        // The list is reloaded from storage on every OK press rather than kept
                        // from an earlier tap.
                        activity.barcodeList = AppUtils.loadBarcodeList(activity.getApplicationContext());
                        try {
                            // The label is parsed as a list index, e.g. "1" picks the second saved
                            // barcode. Its data then replaces the turn-off value and 4 is posted. A
                            // non-numeric or out-of-range label lands in the catch.
                            final String data = activity.barcodeList.get(Integer.parseInt(AlarmSettings.getInstance().getTurnOffValue()));
                            Logger.logError("data : " + data);
                            AlarmSettings.getInstance().setTurnOffValue(data);
                            BusProvider.getBus().post(new Integer(4));
                        } catch (final Exception e) {
                            Logger.logError(e.toString());
                            Toast.makeText(activity.getApplicationContext(), R.string.not_selected_retry, Toast.LENGTH_LONG).show();
                            if (activity.adapter != null) {
                                BusProvider.getBus().post(activity.adapter.getShortValue());
                            }
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), R.string.not_selected_retry, Toast.LENGTH_LONG).show();
                        if (activity.adapter != null) {
                            BusProvider.getBus().post(activity.adapter.getShortValue());
                        }
                    }
                    // This is reached after success and after both failure paths, so the screen
                    // closes even when the toast asks the user to retry.
                    activity.finish();
                } else {
                    Toast.makeText(activity, R.string.have_to_upgrade, Toast.LENGTH_SHORT).show();
                    // The screen stays open on this path. If an upgrade package is found, it is
                    // launched through a shortcut; otherwise a themed upgrade dialog is shown with
                    // -999 as its last argument.
                    if (AppUtils.getUpgradePackageName(activity) != null) {
                        AppUtils.launchShortcut(activity);
                    } else {
                        AppUtils.showUpgradeDialog(activity, activity.themeIndex, -999);
                    }
                }
                break;

            case R.id.settingButton:
                if (AppUtils.isMarshmallowOrLater()) {
                    final int hasCameraPermission = activity.checkSelfPermission(android.Manifest.permission.CAMERA);
                    final List<String> permissions = new ArrayList<>();
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(android.Manifest.permission.CAMERA);
                    }
                    if (!permissions.isEmpty()) {
                        // The break skips the scan; request code 3313 is handed back to the
                        // activity's permission result callback, which decides what happens next.
                        activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 3313);
                        break;
                    }
                }
                (new IntentIntegrator(activity)).initiateScan();
                break;
        }
    }
}
