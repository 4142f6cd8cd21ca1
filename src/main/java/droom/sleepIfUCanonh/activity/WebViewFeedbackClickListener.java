/*
 * On click, shows a send_feedback toast and opens a chooser for an email to the cs_mail address.
 * The subject comes from AppUtils.getFeedbackSubject and the body text from feedback_message.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class WebViewFeedbackClickListener implements View.OnClickListener {

    final WebViewActivity activity;

    WebViewFeedbackClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Toast.makeText(activity.getApplicationContext(), R.string.send_feedback, Toast.LENGTH_LONG).show();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        // setData after setType clears the type set just before, so the mailto URI with
        // ACTION_SENDTO alone decides which apps can answer.
        emailIntent.setData(Uri.parse("mailto:"+ activity.getResources().getString(R.string.cs_mail)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getFeedbackSubject(activity.getApplicationContext()));
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.feedback_message));
        activity.startActivity(Intent.createChooser(emailIntent, "Send email"));
    }
}
