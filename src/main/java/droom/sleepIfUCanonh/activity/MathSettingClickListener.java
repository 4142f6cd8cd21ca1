/*
 * Handles the buttons of the math alarm settings screen. Cancel and OK post a value on the shared
 * bus and close the screen, and OK also saves the config. The help button opens a translation help
 * dialog. Plus and minus change the problem count within 1 to 99 and keep the buttons' clickable
 * state and the singular or plural label in step.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.view.Window;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.BusProvider;

class MathSettingClickListener implements View.OnClickListener {
    final MathSettingActivity activity;

    MathSettingClickListener(MathSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Cancel posts a Short of value 1 and OK an Integer of value 3, so the two results
                // differ in type as well as value.
                BusProvider.getBus().post(
                        new Short("1"));
                activity.finish();
                break;
            case R.id.btnOk:
                BusProvider.getBus().post(
                        new Integer(3));
                // The turn-off value is the config's string form and is stored only on OK, so
                // cancel leaves the previous value as it was.
                AlarmSettings.getInstance().setTurnOffValue(
                        activity.mathConfig.toString());
                activity.finish();
                break;
            case R.id.settingButton:
                CustomDialog bigviewDialog = new CustomDialog(
                        activity,
                        activity.getResources().getString(
                                R.string.translation_help),
                        "translation");
                bigviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                bigviewDialog.setCanceledOnTouchOutside(false);
                bigviewDialog.show();
                break;
            case R.id.btnPlus:
                // At 99 the click only disables plus and redraws the count, so the count cannot
                // pass 99. For example, 98 becomes 99 with plus still clickable, and the next
                // click disables it.
                if (activity.mathConfig.getProblemCount() >= 99) {
                    activity.plusButton.setClickable(false);
                    activity.problemCountView.setText(""
                            + activity.mathConfig.getProblemCount());
                    activity.problemsView.setText(R.string.problems);
                    break;
                }
                activity.mathConfig.setProblemCount(activity.mathConfig
                        .getProblemCount() + 1);
                // Any count above 1 re-enables minus, which may have been disabled at 1.
                if (activity.mathConfig.getProblemCount() > 1) {
                    activity.minusButton.setClickable(true);
                }

                activity.problemCountView
                        .setText(""
                                + activity.mathConfig
                                .getProblemCount());
                activity.problemsView.setText(R.string.problems);
                break;
            case R.id.btnMinus:
                // At 1 or below the click only disables minus and shows the singular label,
                // leaving the count unchanged.
                if (activity.mathConfig.getProblemCount() <= 1) {
                    activity.minusButton.setClickable(false);
                    activity.problemCountView
                            .setText(""
                                    + activity.mathConfig
                                    .getProblemCount());
                    activity.problemsView.setText(R.string.problem);
                    break;
                }
                activity.mathConfig.setProblemCount(activity.mathConfig
                        .getProblemCount() - 1);

                if (activity.mathConfig.getProblemCount() < 99) {

                    activity.plusButton.setClickable(true);
                }

                // Reaching 1 disables minus at once; for example, 2 becomes 1 and the label
                // switches to the singular form.
                if (activity.mathConfig.getProblemCount() <= 1) {
                    activity.minusButton.setClickable(false);
                    activity.problemCountView
                            .setText(""
                                    + activity.mathConfig
                                    .getProblemCount());
                    activity.problemsView.setText(R.string.problem);
                    break;
                }

                activity.problemCountView
                        .setText(""
                                + activity.mathConfig
                                .getProblemCount());
                break;
        }
    }
}
