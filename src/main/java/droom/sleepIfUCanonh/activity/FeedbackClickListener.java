/*
 * Starts a feedback email from the settings screen when its settings button is clicked. Before the
 * mail app chooser opens, the activity dumps its settings and alarms and then uploads the local
 * log file. The upload is therefore sent off before the user picks a mail app.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

import java.io.File;

class FeedbackClickListener implements View.OnClickListener {
    final SettingActivity activity;

    FeedbackClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingButton:
                Toast.makeText(activity.getApplicationContext(), R.string.send_feedback, Toast.LENGTH_LONG).show();
                activity.dumpSettings();
                activity.dumpAlarms();
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                mailIntent.setType("message/rfc822");
                mailIntent.setData(Uri.parse("mailto:" + activity.getResources().getString(R.string.cs_mail)));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getFeedbackSubject(activity.getApplicationContext()));
                mailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.feedback_message));
                // The log is read from a fixed path under the app's private files directory.
                // uploadLogFile is called whether or not the user goes on to send the email.
                File logfile = new File(activity.getApplicationContext().getFilesDir() + "/logs/Alarmy.log");
                activity.uploadLogFile(logfile);
                activity.startActivity(Intent.createChooser(mailIntent, "Send email"));
                break;
            default:
                break;

        }
    }
}
