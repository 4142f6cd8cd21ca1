/*
 * Fills PremiumUpgradeDialog from the premium-service reply. Gson parses the JSON into an
 * AdCampaignList, the campaigns whose packages are not installed are kept, and those are shown in
 * the sponsored list. Up to three of them are also written into sponsoredAppBundle, which the
 * free-upgrade click later sends with its analytics event. Every outcome ends in hideLoading. An
 * unparseable or empty reply, or a list where every app is already installed, replaces the
 * description with a no-apps message.
 */
package droom.sleepIfUCanonh.activity;

import android.text.Html;
import android.view.View;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.SponsoredAppAdapter;
import droom.sleepIfUCanonh.db.AdCampaignList;
import droom.sleepIfUCanonh.db.AdvertiseApp;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.ArrayList;
import java.util.List;

class PremiumResponseListener implements Response.Listener<String> {
    final PremiumUpgradeDialog dialog;

    PremiumResponseListener(PremiumUpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(String string) {
        AdCampaignList adCampaignList;
        List<AdvertiseApp> advertiseAppList;
        List<AdvertiseApp> filteredAppList;
        List<AdvertiseApp> finalAppList;

        Logger.logError(string);
        // Marks the request as answered, so showUpgradeProgress will not send another one.
        dialog.hasResponse = true;
        // waitingForResponse is set when the user picked the free upgrade before the reply came;
        // only then is the choice layout swapped for the free container here.
        if (dialog.waitingForResponse) {
            dialog.waitingForResponse = false;
            dialog.selectUpgradeLayout.setVisibility(View.GONE);
            dialog.upgradeFreeContainer.setVisibility(View.VISIBLE);
        }

        dialog.descriptionText.setText(Html.fromHtml(dialog.getContext().getResources().getString(R.string.upgrade_description_60)));

        AppUtils.logEvent(dialog.hostContext, "er_dialog_premium");

        com.google.gson.Gson gson = new com.google.gson.Gson();

        try {
            // Gson returns null for an empty reply, so getCampaigns throws inside this try and
            // empty input also ends in the no-apps text.
            adCampaignList = gson.fromJson(string, AdCampaignList.class);

            advertiseAppList = adCampaignList.getCampaigns();
            filteredAppList = new ArrayList<>();
            finalAppList = new ArrayList<>();
        } catch (Exception e) {
            Logger.logError(e.toString());
            Crashlytics.logException(e);

            dialog.descriptionText.setText(R.string.there_is_no_advertise_app);
            dialog.hideLoading(null);
            return;
        }

        // A reply with no campaigns or an empty campaigns array falls to the else branch below.
        if (adCampaignList != null && adCampaignList.getCampaigns() != null && !adCampaignList.getCampaigns().isEmpty()) {
            dialog.sponsoredAppList.setVisibility(View.VISIBLE);

            for (AdvertiseApp aAdvertiseApp : advertiseAppList) {
                String pkgName = aAdvertiseApp.getPackageName();
                // Campaigns whose package name has no dot are skipped, along with apps already
                // installed on the device.
                if (pkgName.contains(".") && !AppUtils.isPackageInstalled(dialog.getContext(), pkgName)) {
                    filteredAppList.add(aAdvertiseApp);
                    // The size check runs after each add, so the loop stops once four apps are
                    // kept; six eligible campaigns, for example, yield four.
                    if (filteredAppList.size() > 3) {
                        break;
                    }
                }
            }

            // If nothing passed the filter, finalAppList stays the empty list made above, and the
            // empty branch below runs.
            finalAppList = filteredAppList.isEmpty() ? finalAppList : filteredAppList;

            if (finalAppList.isEmpty()) {
                Logger.logError("filteredAppList.isEmpty()");

                dialog.descriptionText.setText(R.string.there_is_no_advertise_app);
                dialog.hideLoading(null);
            } else {
                for (int i = 0; i < finalAppList.size(); i++) {
                    String appName = finalAppList.get(i).getAppName();
                    String packageName = finalAppList.get(i).getPackageName();
                    String point = finalAppList.get(i).getPoints();

                    Logger.logError("filtered App : " + appName);
                    // Bundle keys are 1-based: the first app is stored as appName1, pkgName1 and
                    // point1.
                    dialog.sponsoredAppBundle.putString("appName" + (i + 1), appName);
                    dialog.sponsoredAppBundle.putString("pkgName" + (i + 1), packageName);
                    dialog.sponsoredAppBundle.putString("point" + (i + 1), point);
                    // Breaking at i == 2 stores at most three apps in the bundle, even when the
                    // adapter below lists four.
                    if (i == 2) {
                        break;
                    }
                }

                // The adapter gets the whole filtered list, up to four apps, together with the
                // campaign timestamp.
                dialog.sponsoredAdapter = new SponsoredAppAdapter(dialog.getContext(), R.layout.row_sponsored_app_list, finalAppList,
                        adCampaignList.getTimestamp());
                dialog.sponsoredAppList.setAdapter(dialog.sponsoredAdapter);
                dialog.sponsoredAdapter.notifyDataSetChanged();
                dialog.hideLoading(null);
            }
        } else {
            Logger.logError("advertiseAppList == null");
            dialog.descriptionText.setText(R.string.there_is_no_advertise_app);
            dialog.hideLoading(null);
        }
    }
}
