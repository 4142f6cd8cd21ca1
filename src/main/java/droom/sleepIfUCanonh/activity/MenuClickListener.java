/*
 * Handles clicks in the sliding side menu shared by menu-based activities. An item for the current
 * screen only closes the menu. The others open an activity, a weather dialog, the upgrade flow,
 * the FAQ web page or the tutorial. History, Today, Upgrade, FAQ and Caution set menuEnabled on
 * the hosting activity; Home and the back button do not.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class MenuClickListener implements View.OnClickListener {
    final MenuActivity activity;

    MenuClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llHome:
                // On the main screen or its cover variant, Home just closes the menu.
                if (activity instanceof MainActivity
                        || activity instanceof MainActivityQCircle) {
                    activity.slidingMenu.toggle(false);
                    return;
                }
                intent = new Intent(activity, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case R.id.llHistory:
                if (activity instanceof HistoryActivity) {
                    activity.slidingMenu.toggle(false);
                    return;
                }
                // menuEnabled is set only when actually leaving for the history screen.
                activity.menuEnabled = true;
                intent = new Intent(activity, HistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case R.id.llToday:
                activity.menuEnabled = true;
                // The dialog is stored on the activity. It receives the activity twice, -987.0 for
                // its three numeric arguments and null for the rest.
                activity.dialog = new WeatherDialog(
                        activity,
                        activity,
                        -987.0,
                        -987.0,
                        -987.0, null, null, null);
                activity.dialog
                        .requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A color of 0 is fully transparent, so only the dialog's own layout is visible.
                activity.dialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(0));
                activity.dialog.setCanceledOnTouchOutside(false);
                // Neither outside touches nor the back key dismiss it, so it closes only through
                // its own code.
                activity.dialog.setCancelable(false);
                activity.dialog.show();
                break;
            case R.id.llUpgrade:
                activity.menuEnabled = true;
                activity.slidingMenu.toggle(false);
                String upgradePackage = AppUtils.getUpgradePackageName(activity);
                final int r = -999;
                // When AppUtils knows an upgrade package name the shortcut is launched; otherwise
                // the upgrade dialog is shown with the theme and -999.
                if (upgradePackage != null) {
                    AppUtils.launchShortcut(activity);
                } else {
                    AppUtils.showUpgradeDialog(activity, activity.themeId, r);
                }
                break;
            case R.id.llFAQ:
                activity.menuEnabled = true;
                activity.slidingMenu.toggle(false);
                intent = new Intent(activity, WebViewActivity.class);
                String countryCode = AppUtils.getCountryCode(activity);
                // A null country code is appended as the text null.
                String faqUrl = "https://api.service.example/prod/faq/service?device=android&country_code="
                        + countryCode;

                intent.putExtra("url", faqUrl);
                intent.putExtra("title",
                        activity.getString(R.string.faq));
                activity.startActivity(intent);
                break;
            case R.id.llCaution:
                activity.menuEnabled = true;
                intent = new Intent(activity, TutorialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The cases are tried in order, and the first match sets a category from 2 to 5;
                // when none match, the tutorial opens with no extras.
                if (AppUtils.isFirstCautionCase()) {
                    intent.putExtra("category", 2);
                    intent.putExtra("fromCaution", true);
                } else if (AppUtils.isSecondCautionCase()) {
                    intent.putExtra("category", 3);
                    intent.putExtra("fromCaution", true);
                } else if (AppUtils.isThirdCautionCase()) {
                    intent.putExtra("category", 4);
                    intent.putExtra("fromCaution", true);
                } else if (AppUtils.isFourthCautionCase()) {
                    intent.putExtra("category", 5);
                    intent.putExtra("fromCaution", true);
                }

                activity.startActivity(intent);
                break;
            case R.id.backButton:
                AppUtils.logEvent(activity.getApplicationContext(), "cb_menu_on_main");
                activity.slidingMenu.toggle(false);
                break;
        }
    }
}
