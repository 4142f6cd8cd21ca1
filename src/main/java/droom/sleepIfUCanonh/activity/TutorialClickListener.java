/*
 * Handles the tutorial screen's buttons. Previous and next step through pages, and OK finishes the
 * tutorial after running a category-specific action. Categories 2, 4 and 5 record the never-ask
 * choice only when its checkbox is ticked, then open a device-specific settings screen through the
 * activity. Category 3 records it unconditionally.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class TutorialClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    TutorialClickListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // Category 1, and any category outside 1 to 5, only finishes the screen.
                if (activity.category == 1) {
                } else if (activity.category == 2) {
                    if (activity.neverAskCheckBox.isChecked()) {
                        AppUtils.setTutorialNeverAsk(activity.getApplicationContext());
                    }
                    activity.openMiuiAutoStart();
                } else if (activity.category == 3) {
                    AppUtils.setTutorialNeverAsk(activity.getApplicationContext());
                    activity.openSonyStamina();
                    // Repeated long toasts are queued and shown one after another, keeping the
                    // same hint visible for longer.
                    Toast.makeText(activity, R.string.stamina_tutorial, Toast.LENGTH_LONG).show();
                    Toast.makeText(activity, R.string.stamina_tutorial, Toast.LENGTH_LONG).show();
                    Toast.makeText(activity, R.string.stamina_tutorial, Toast.LENGTH_LONG).show();
                } else if (activity.category == 4) {
                    if (activity.neverAskCheckBox.isChecked()) {
                        AppUtils.setTutorialNeverAsk(activity.getApplicationContext());
                    }
                    activity.openHuaweiProtect();
                } else if (activity.category == 5) {
                    if (activity.neverAskCheckBox.isChecked()) {
                        AppUtils.setTutorialNeverAsk(activity.getApplicationContext());
                    }
                    activity.openMeizuSafe();
                    // These four toasts use the activity's appContext rather than the activity
                    // itself.
                    Toast.makeText(activity.appContext, R.string.tutorial_security_for_meizu_toast, Toast.LENGTH_LONG).show();
                    Toast.makeText(activity.appContext, R.string.tutorial_security_for_meizu_toast, Toast.LENGTH_LONG).show();
                    Toast.makeText(activity.appContext, R.string.tutorial_security_for_meizu_toast, Toast.LENGTH_LONG).show();
                    Toast.makeText(activity.appContext, R.string.tutorial_security_for_meizu_toast, Toast.LENGTH_LONG).show();
                }
                // Every OK press ends the tutorial, whatever the category.
                activity.finish();
                break;
            case R.id.btnPrevious:
                // The activity's page field is updated first, then showPage draws that page.
                activity.page--;
                activity.showPage(activity.page);
                break;
            case R.id.btnNext:
                activity.page++;
                activity.showPage(activity.page);
                break;
            default:
                break;
        }
    }
}
