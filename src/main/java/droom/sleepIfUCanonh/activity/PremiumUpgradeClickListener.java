/*
 * Routes taps in PremiumUpgradeDialog. The free option shows, or waits for, the sponsored-app
 * list. The paid option opens the paid app's store page. Either cancel button closes the dialog.
 * Each upgrade choice logs its own analytics event, and the free one sends the sponsored-app
 * bundle with it.
 */
package droom.sleepIfUCanonh.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class PremiumUpgradeClickListener implements View.OnClickListener {
    final PremiumUpgradeDialog dialog;

    PremiumUpgradeClickListener(PremiumUpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Taps on the choice layout and the free container also reach this listener but match no
        // case, so they do nothing.
        switch (v.getId()) {
            case R.id.llUpgradeFree:
                dialog.showUpgradeProgress();

                // The bundle holds whatever apps the response listener stored; before any reply it
                // is still empty.
                AppUtils.logEvent(dialog.hostContext, "cb_upgrade_free_premium", dialog.sponsoredAppBundle);
                break;

            case R.id.llUpgradePaid:
                AppUtils.logEvent(dialog.hostContext, "cb_upgrade_paid_premium");

                try {
                    // The market scheme opens the installed store app; if nothing handles it,
                    // ActivityNotFoundException falls back to the store's web page.
                    dialog.hostContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=droom.sleepIfUCanonh.pro")));
                } catch (ActivityNotFoundException anfe) {
                    dialog.hostContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=droom.sleepIfUCanonh.pro")));
                }
                break;

            case R.id.btnCancel:
            case R.id.btnCancel2:
                dialog.dismiss();
                break;
        }
    }
}
