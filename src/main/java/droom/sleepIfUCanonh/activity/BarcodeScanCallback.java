/*
 * Handles a camera scan result for the barcode dismiss screen. It compares the scanned text with
 * the code stored in the activity's barcode entry and logs both values. On a match it sets the
 * shared dismissed flag; otherwise it shows a toast. In both cases it finishes the activity.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.List;

class BarcodeScanCallback implements BarcodeCallback {

    /**
     * Owning screen; its barcode entry is read, and its scanned flag and finish() are used.
     */
    final BarcodeDismissActivity activity;

    BarcodeScanCallback(BarcodeDismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // A null getText() is logged as a cancel. Either way the activity finishes below, so a
        // mismatched code gets no second scan here.
        if (result.getText() != null) {
            activity.scanned = true;
            Logger.logError("Scanned from fragment: " + result.getText());
            Logger.logError("UniqueKeyCode: " + AppUtils.extractCode(activity.barcodeEntry));
            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), null, "BarcodeDismissActivity : target code: " + AppUtils.extractCode(activity.barcodeEntry) + ", actual scan: " + result.getText());

            // Exact, case-sensitive string match, after AppUtils.extractCode reduces the stored
            // entry to its code.
            if (AppUtils.extractCode(activity.barcodeEntry).equals(result.getText())) {
                DismissActivity.isDismissed = true;
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.code_not_match, Toast.LENGTH_LONG).show();
            }

        } else {
            Logger.logError("Cancelled from fragment");
        }
        activity.finish();
    }

    /**
     * Candidate points are ignored; only the decoded result matters here.
     */
    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

}
