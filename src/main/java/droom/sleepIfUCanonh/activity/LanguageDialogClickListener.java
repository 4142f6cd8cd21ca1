/*
 * Handles the two buttons of the language picker dialog. Cancel closes it. OK closes it, saves the
 * chosen code under languageCode in the AlarmClock preferences and reopens NewsActivity.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import droom.sleepIfUCanonh.R;

class LanguageDialogClickListener implements View.OnClickListener {
    final CountryPickerDialog dialog;

    LanguageDialogClickListener(CountryPickerDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.dialogCancel:
                this.dialog.dismiss();
                break;
            case R.id.dialogOk:
                this.dialog.dismiss();
                SharedPreferences prefs = this.dialog.context.getSharedPreferences("AlarmClock", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("languageCode", this.dialog.selectedCode);
                // commit writes synchronously, so the code is stored before NewsActivity is
                // started.
                editor.commit();
                Intent intent = new Intent(this.dialog.context, NewsActivity.class);
                // CLEAR_TOP finishes the activities above an existing NewsActivity in the task;
                // with the default launch mode, NewsActivity itself is recreated as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.dialog.context.startActivity(intent);
        }

    }
}
