/*
 * Dialog that shows premium state in one of three forms: minutes remaining, a prompt to launch the
 * upgrade app, or a success message. The constructor sets either minutes or premiumSuccess, and
 * onCreate derives dialogType from them and fills the shared layout to match. resetSettings
 * rewrites three default preferences, and launchApp opens the installed upgrade package.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

import junit.framework.Assert;

public class ConfirmDialog extends Dialog {
    /**
     * Created with the dialog itself and attached to the OK button in setListeners.
     */
    View.OnClickListener okClickListener = new DialogOkClickListener(this);

    int themeIndex;
    private Button okButton;
    private TextView firstText, secondText, leftMinText;
    private ImageView iconView;
    private LinearLayout remainTimeLayout;
    /**
     * 1 shows remaining minutes, 2 the upgrade launch prompt, 3 premium success; set only by
     * resolveDialogType.
     */
    int dialogType;
    Context context;

    private int minutes;
    private boolean premiumSuccess;

    AlertDialog.Builder alertBuilder;

    /**
     * Leaves premiumSuccess false, so the type depends on minutes alone.
     */
    public ConfirmDialog(Context context, int minutes) {
        super(context);
        this.context = context;
        this.minutes = minutes;
    }

    /**
     * Leaves minutes at 0, so with success false this gives type 2, the launch prompt.
     */
    public ConfirmDialog(Context context, boolean success) {
        super(context);
        this.context = context;
        this.premiumSuccess = success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, since findViewById searches it; themeIndex and
        // dialogType must both be ready before updateViews reads them.
        setContentView(R.layout.premium_state_dialog);
        themeIndex = AppUtils.getThemeIndex(context);
        findViews();
        setListeners();
        resolveDialogType();
        updateViews();

        alertBuilder =  new AlertDialog.Builder(context);
        alertBuilder.setTitle(null);
        alertBuilder.setPositiveButton(null, null);
        alertBuilder.setNegativeButton(null, null);
    }

    private void updateViews() {
        okButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
        if(dialogType == 1) {
            // For example, minutes 5 yields 5 followed by the minutes label; the value from
            // getThemeColor is used as a color resource id.
            leftMinText.setText(minutes+context.getString(R.string.minutes_label));
            int color = AppUtils.getThemeColor(context);
            leftMinText.setTextColor(context.getResources().getColor(color));
        } else if(dialogType == 2) {
            iconView.setImageResource(R.drawable.ic_certificate_big);
            firstText.setText(context.getString(R.string.almost_done_upgrade));
            remainTimeLayout.setVisibility(View.GONE);
            secondText.setText(context.getString(R.string.final_step_to_upgrade));
            okButton.setText(context.getString(R.string.launch));
        } else if(dialogType == 3) {
            iconView.setImageResource(R.drawable.ic_certificate_big);
            firstText.setVisibility(View.GONE);
            remainTimeLayout.setVisibility(View.GONE);
            secondText.setText(context.getString(R.string.premium_success));
        }
    }

    private void resolveDialogType() {
        if(premiumSuccess) {
            dialogType = 3;
            return;
        }
        // Zero or negative minutes give type 2, while minutes 3, for example, gives type 1.
        if(minutes < 1) {
            dialogType = 2;
        } else {
            dialogType = 1;
        }
    }

    private void findViews() {
        okButton = findViewById(R.id.btnOk);
        iconView = findViewById(R.id.ivIcon);
        remainTimeLayout = findViewById(R.id.llRemainTime);
        firstText = findViewById(R.id.tvFirst);
        secondText = findViewById(R.id.tvSecond);
        leftMinText = findViewById(R.id.tvLeftMin);
    }

    private void setListeners() {
        okButton.setOnClickListener(okClickListener);
    }

    /**
     * Puts the premium-only settings back to their free values: weather panel and exit dialog on,
     * no deactivate window.
     */
    final void resetSettings() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("panel_setting", true);
        editor.putBoolean("exit_setting", true);
        editor.putString("deactivate", "-1");
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    final void launchApp() {
        String packageName = AppUtils.getUpgradePackageName(context);
        // Throws junit's AssertionFailedError when no upgrade package name is known, before any
        // intent is built.
        Assert.assertNotNull(packageName);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }
}
