/*
 * Dialog with a cancel button and a translate button. Both buttons are styled from the theme index
 * passed at construction, and one CreditDialogClickListener handles both, choosing the action by
 * view id.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

public class CreditDialog extends Dialog {
	Context context;
	int theme;

    /**
     * Created by the field initializer, so it already exists when onCreate attaches it to both
     * buttons.
     */
    View.OnClickListener clickListener = new CreditDialogClickListener(this);

	/**
	 * theme is only handed to the AppUtils button-background lookups, not to the platform dialog;
	 * super receives just the context.
	 */
	public CreditDialog(Context context,int theme) {
		super(context);
		this.context=context;
		this.theme=theme;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_credit);

		Button cancelButton=findViewById(R.id.btnCancel);
		Button translateButton=findViewById(R.id.btnTranslate);

		cancelButton.setBackgroundResource(AppUtils.getButtonBackground(theme));
		cancelButton.setOnClickListener(clickListener);
		translateButton.setBackgroundResource(AppUtils.getSecondaryButtonBackground(theme));
		translateButton.setOnClickListener(clickListener);
	}
}
