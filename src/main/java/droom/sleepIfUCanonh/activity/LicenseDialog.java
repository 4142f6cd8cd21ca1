/*
 * Shows the license layout in a dialog whose single Cancel button is tinted for the given colour
 * index and closes the dialog through LicenseDialogClickListener.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

public class LicenseDialog extends Dialog {
    Context context;
    int colorIndex;
    /**
     * Created during field initialisation, before the constructor body runs; the listener only
     * keeps the dialog reference, so it does not need context or colorIndex yet.
     */
    View.OnClickListener clickListener = new LicenseDialogClickListener(this);

    public LicenseDialog(Context context, int colorIndex) {
        super(context);
        this.context = context;
        this.colorIndex = colorIndex;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_license);
        Button btCancel = this.findViewById(R.id.btnCancel);
        // colorIndex chooses the background through AppUtils, which decides the valid range.
        btCancel.setBackgroundResource(AppUtils.getButtonBackground(this.colorIndex));
        btCancel.setOnClickListener(this.clickListener);
    }
}
