/*
 * Handles a tap on a sponsored app card. After a one-second debounce it builds a URL from the
 * item's click address plus gid and aff_sub query parts and opens it with ACTION_VIEW. It then
 * records the click type, the package, a tracking call and a pending reward through AppUtils, and
 * finally calls ActivityStack's finishAll.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class SponsoredAppClickListener implements View.OnClickListener {
    final SponsoredAppAdapter adapter;

    SponsoredAppClickListener(SponsoredAppAdapter sponsoredAppAdapter) {
        this.adapter = sponsoredAppAdapter;
    }

    @Override
    public void onClick(View view) {
        // Ignore repeated taps within one second
        if (System.currentTimeMillis() - this.adapter.lastClickTime < 1000) {
            Logger.logError("DUPLICATED CLICK");
            this.adapter.lastClickTime = System.currentTimeMillis();
            return;
        }
        this.adapter.lastClickTime = System.currentTimeMillis();
        int index = ((Integer) view.getTag(R.id.llAppCard)).intValue();
        String gid = AppUtils.getGid(this.adapter.context);
        // A null gid adds nothing to the URL; otherwise it becomes an &gid= parameter.
        if (gid == null) {
            gid = "";
        } else {
            gid = "&gid=" + gid;
        }
        String aff_sub = AppUtils.getAffSub(this.adapter.context);
        Uri uriInfo = Uri.parse(this.adapter.getItem(index).getClickURL() + gid + ("&aff_sub=" + aff_sub));
        Logger.logError("click URL: " + uriInfo);
        Toast.makeText(this.adapter.getContext(), R.string.loading___, 1).show();
        this.adapter.context.startActivity(new Intent("android.intent.action.VIEW", uriInfo));
        String packageName = this.adapter.getItem(index).getPackageName();
        String points = this.adapter.getItem(index).getPoints();
        String appName = this.adapter.getItem(index).getAppName();
        AppUtils.setAdClickType(this.adapter.getContext(), 2);
        AppUtils.saveClickedPackage(this.adapter.getContext(), packageName);
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null instance token is replaced by a fixed string, so trackAdClick always receives a
        // value.
        if (token == null) {
            token = "fns";
        }
        AppUtils.trackAdClick(this.adapter.context, token, packageName, aff_sub, AppUtils.getTrackingId(this.adapter.getContext()));
        AppUtils.savePendingReward(this.adapter.context, appName, points);
        ActivityStack.getInstance().finishAll();
    }
}
