/*
 * Message dialog with OK and cancel buttons whose setup depends on the constructor used. A
 * non-null click listener becomes the OK action; otherwise OK is hidden. A type of "tutorial" or
 * "translation" then replaces the button setup with a settings link or a translation mail. Mode 3
 * or 1 hides cancel and relabels OK. Text and divider colors and button backgrounds come from the
 * theme index that AppUtils reports in onCreate. All of this runs in onCreate, so constructor
 * values take effect only when the dialog first builds its views.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

public class CustomDialog extends Dialog{

	Context context;
	private String message;
	private View.OnClickListener clickListener;
	private LinearLayout divider;
	AlertDialog.Builder builder;
	private String type;
	private Button okButton,cancelButton;
	private TextView contents;
	int theme;
	/**
	 * -2 is kept when the mode constructor is not used; onCreate changes the buttons only for 1
	 * and 3.
	 */
	private int mode = -2;

	View.OnClickListener dismissListener = new DismissClickListener(this);

	public CustomDialog(Context context, String message, View.OnClickListener clickListener) {
		super(context);
		this.context=context;
		this.message=message;
		this.clickListener=clickListener;
	}
	
	public CustomDialog(Context context, String contents, View.OnClickListener clickListener, int mode) {
		super(context);
		this.context=context;
		this.message=contents;
		this.clickListener=clickListener;
		this.mode=mode;
	}

	/**
	 * Leaves clickListener null, so OK starts hidden unless type is tutorial or translation, which
	 * make it visible again.
	 */
	public CustomDialog(Context context, String message, String type) {
		super(context);
		this.context = context;
		this.message = message;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		theme=AppUtils.getThemeIndex(context);
		int textColorRes=AppUtils.getTextColorRes(context);
		int dividerColorRes=AppUtils.getDividerColorRes(context);
		setContentView(R.layout.custom_dialog);
		contents=findViewById(R.id.tvContents);
		okButton=findViewById(R.id.btnOk);
		cancelButton=findViewById(R.id.btnCancel);
		divider=findViewById(R.id.llDivider);
		cancelButton.setOnClickListener(dismissListener);
		contents.setText(message);
		contents.setTextColor(context.getResources().getColor(textColorRes));
		if(clickListener==null){
			okButton.setVisibility(View.GONE);
		}
		else{
			setOkClickListener(clickListener);
		}
		// The type checks run after the listener branch, so for tutorial and translation they
		// override OK's visibility and listener; any other non-null type only reattaches the
		// dismiss listener to cancel.
		if (type != null){
			if (type.equals("tutorial")){
				okButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				okButton.setOnClickListener(new SettingsClickListener(this));
			}
			else if (type.equals("translation")){
				okButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				okButton.setOnClickListener(new TranslationMailListener(this));
				cancelButton.setOnClickListener(dismissListener);
			}
			else
				cancelButton.setOnClickListener(dismissListener);
		}

		// Mode is applied after type, so mode 3 or 1 hides cancel even for the translation type,
		// which had just made it visible.
		if(mode == 3){
			cancelButton.setVisibility(View.GONE);
			okButton.setText(R.string.launch);
		}else if(mode == 1){
			// Building a mode-1 dialog also stores -1 through AppUtils.setDialogMode, so the saved
			// dialog mode changes once this dialog is created.
			AppUtils.setDialogMode(context, -1);
			cancelButton.setVisibility(View.GONE);
			okButton.setText(R.string.continue_for_free);
		}
		divider.setBackgroundColor(context.getResources().getColor(dividerColorRes));
		okButton.setBackgroundResource(AppUtils.getButtonBackground(theme));
		cancelButton.setBackgroundResource(AppUtils.getButtonBackground(theme));
		builder = new AlertDialog.Builder(context);
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
	}

	private void setOkClickListener(View.OnClickListener l) {
		okButton.setOnClickListener(l);
	}
}
