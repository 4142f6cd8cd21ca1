package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

/**
 * About screen, opened from the info button of the settings header: credits, licence, rate in
 * store. The clicks are handled by AboutClickListener.
 */
public class AboutActivity extends Activity {
    /**
     * Theme index (0..6) that tints the buttons here and in the dialogs.
     */
    int theme;
    CreditDialog creditDialog;
    LicenseDialog licenseDialog;
    /**
     * Close button of the licence dialog that is showing, and its listener.
     */
    Button dialogCancelButton;
    View.OnClickListener cancelClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        theme = AppUtils.getThemeIndex(getApplicationContext());

        View.OnClickListener clickListener = new AboutClickListener(this);
        Button creditButton = findViewById(R.id.btnCredit);
        Button rateButton = findViewById(R.id.btnRate);
        creditButton.setBackgroundResource(AppUtils.getButtonBackground(theme));
        rateButton.setBackgroundResource(AppUtils.getButtonBackground(theme));
        creditButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        findViewById(R.id.tvLicense).setOnClickListener(clickListener);
        findViewById(R.id.tvDelightRoom).setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        if (creditDialog != null) {
            creditDialog.dismiss();
        }
        if (licenseDialog != null) {
            licenseDialog.dismiss();
        }
        super.onDestroy();
    }
}
