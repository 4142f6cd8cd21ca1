/*
 * Asks the user to rate the app in two steps and records that the prompt was answered. onCreate
 * sets the first-step text from rateType and promptStatus. RateDialogClickListener switches to the
 * second step and, on its final buttons, calls saveRateStatus, which writes to the "rate"
 * preferences and dismisses. rateType 43 takes precedence over promptStatus for both the text and
 * the saved value.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

public class RateDialog extends Dialog {
	Context context;
	LinearLayout firstLayout, secondLayout;
	Button firstYesButton, firstNoButton, secondYesButton, secondNoButton;
	TextView messageText;
	/**
	 * promptCount is the number formatted into the 100-or-more message.
	 */
	int promptCount, promptStatus, rateType, savedCount;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;

	public RateDialog(Context context, int type, int count) {
		super(context);
		this.context = context;
		this.rateType = type;
		this.promptCount = count;

		// A count of 31..59 (the days MainActivity asks for the 30-day mark) gives status 22, and 100
		// or more gives 222. Other counts leave status 0, so only rateType 43 changes the text or
		// saves anything.
		if (count > 30 && count < 60) {
			promptStatus = 22;
		} else if (count > 99) {
			promptStatus = 222;// 100 or over counts
		}
	}

	/**
	 * Without a count promptStatus stays 0, so onCreate sets the text, and saveRateStatus saves a
	 * value, only when rateType is 43.
	 */
	public RateDialog(Context context, int type) {
		super(context);
		this.context = context;
		this.rateType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme index read here colours all four buttons.
		int colorIndex = AppUtils.getThemeIndex(context);
		setContentView(R.layout.rate_dialog);
		firstYesButton = (Button) findViewById(R.id.btnFirstYes);
		firstNoButton = (Button) findViewById(R.id.btnFirstNo);
		secondYesButton = (Button) findViewById(R.id.btnSecondYes);
		secondNoButton = (Button) findViewById(R.id.btnSecondNo);
		firstLayout = (LinearLayout) findViewById(R.id.llFirst);
		secondLayout = (LinearLayout) findViewById(R.id.llSecond);

		firstYesButton.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));
		secondYesButton.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));
		firstNoButton.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));
		secondNoButton.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));

		firstYesButton.setOnClickListener(clickListener);
		firstNoButton.setOnClickListener(clickListener);
		secondYesButton.setOnClickListener(clickListener);
		secondNoButton.setOnClickListener(clickListener);

		messageText = (TextView) findViewById(R.id.tvRate);

		savedCount = AppUtils.getSavedCount(getContext());

		// saveRateStatus records the answer in this "rate" preferences file.
		preferences = context.getSharedPreferences("rate", Context.MODE_PRIVATE);

		alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(null);
		alertBuilder.setPositiveButton(null, null);
		alertBuilder.setNegativeButton(null, null);

		// Reset on each create, so a "no" from an earlier showing cannot send the second step down
		// the email path.
		wantsFeedback = false;

		if (rateType == 43) {
			messageText.setText(R.string.rate_text_first_1);
		} else if (promptStatus == 22) {
			messageText.setText(R.string.rate_text_first_30);
		} else if (promptStatus == 222) { // 100 or over counts
			// The count is formatted into the string; a count of 150, for example, shows 150.
			messageText.setText(context.getResources().getString(R.string.rate_text_first_100, promptCount));
		}
	}

	AlertDialog.Builder alertBuilder;

	boolean wantsFeedback = false;

	View.OnClickListener clickListener = new RateDialogClickListener(this);

	/**
	 * Writes count 4 for type 43, or dateStatus 30 or 100 for the two count ranges, and commit
	 * writes it synchronously; when none applies it only dismisses.
	 */
	final void saveRateStatus() {
		if (rateType == 43) {
			preferencesEditor = preferences.edit();
			preferencesEditor.putInt("count", 4);
			preferencesEditor.commit();
		} else if (promptStatus == 22) {
			preferencesEditor = preferences.edit();
			preferencesEditor.putInt("dateStatus", 30);
			preferencesEditor.commit();
		} else if (promptStatus == 222) {// 100 or over counts
			preferencesEditor = preferences.edit();
			preferencesEditor.putInt("dateStatus", 100);
			preferencesEditor.commit();
		}
		dismiss();
	}
}
