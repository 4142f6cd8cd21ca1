package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.Logger;

/**
 * Barcode/QR mission: scans one code and compares it with the alarm's entry (extra "code");
 * BarcodeScanCallback sets DismissActivity.isDismissed on a match and closes this screen.
 */
public class BarcodeDismissActivity extends Activity {
    String barcodeEntry;
    /**
     * Set by BarcodeScanCallback once any code has been read.
     */
    boolean scanned = false;
    boolean flashAvailable;
    boolean flashOn = false;
    DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logError("BarcodeDismissActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_barcode_dismiss);
        barcodeEntry = getIntent().getStringExtra("code");
        flashAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcodeScanner);
        findViewById(R.id.ivFlash).setOnClickListener(new FlashToggleListener(this));
        barcodeView.decodeSingle(new BarcodeScanCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    void turnOnFlash() {
        barcodeView.setTorchOn();
    }

    void turnOffFlash() {
        barcodeView.setTorchOff();
    }
}
