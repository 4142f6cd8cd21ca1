/*
 * Drives the two steps of RateDialog. Either first button reveals the second layout with matching
 * text, and wantsFeedback records whether the user said no. The second yes then opens an email to
 * support when wantsFeedback is set, or the store page otherwise. Both second buttons save the
 * rate status, which also dismisses the dialog.
 */
package droom.sleepIfUCanonh.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class RateDialogClickListener implements View.OnClickListener {
	final RateDialog dialog;

	RateDialogClickListener(RateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnFirstNo:
				// Saying no to the first question turns the second yes into a feedback email.
				dialog.wantsFeedback = true;

				dialog.messageText.setText(R.string.rate_text_second_no);
				dialog.secondLayout.setVisibility(View.VISIBLE);
				dialog.firstLayout.setVisibility(View.GONE);
				dialog.secondNoButton.setText(R.string.rate_no);
				dialog.secondYesButton.setText(R.string.yes);
				break;
			case R.id.btnFirstYes:
				dialog.wantsFeedback = false;

				dialog.messageText.setText(R.string.rate_text_second_yes);
				dialog.secondNoButton.setText(R.string.rate_no);
				dialog.secondYesButton.setText(R.string.rate_ok);
				dialog.secondLayout.setVisibility(View.VISIBLE);
				dialog.firstLayout.setVisibility(View.GONE);
				break;
			case R.id.btnSecondYes:
				if (dialog.wantsFeedback) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					// setData below clears this type, so the intent resolves on the mailto URI
					// alone.
					emailIntent.setType("message/rfc822");
					emailIntent.setData(Uri.parse("mailto:" + dialog.context.getResources().getString(R.string.cs_mail)));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getFeedbackSubject(dialog.context));

					emailIntent.putExtra(Intent.EXTRA_TEXT, dialog.context.getString(R.string.feedback_message));
					dialog.context.startActivity(Intent.createChooser(emailIntent, "Send email"));
				} else {
					// Opens this app's own store page through the market scheme, using the running
					// package name.
					Uri uri = Uri.parse("market://details?id=" + dialog.context.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						dialog.context.startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// With no store app the user gets only a toast; the status is still saved
						// below.
						Toast.makeText(dialog.context, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
					}
				}
				// The status is saved on both paths, so the prompt counts as answered even if the
				// email or store page is abandoned.
				dialog.saveRateStatus();
				break;
			case R.id.btnSecondNo:
				dialog.saveRateStatus();
				break;
		}
	}
}
