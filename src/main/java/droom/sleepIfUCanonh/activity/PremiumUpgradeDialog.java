/*
 * Offers a premium upgrade, either free by installing sponsored apps or paid. onCreate binds the
 * views and requests the sponsored-app list from the premium service at once. It then opens
 * straight on the free container (upgrade mode or Constants.forceFlag) or shows the choice layout.
 * Replies go to PremiumResponseListener or PremiumErrorListener, which set hasResponse and fill or
 * close the dialog. showUpgradeProgress uses hasResponse and waitingForResponse either to show the
 * loaded list or to start a new request and wait. The listeners write straight into the
 * package-private fields, so those fields are state shared by the four classes.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.SponsoredAppAdapter;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.VolleyManager;

public class PremiumUpgradeDialog extends Dialog {
    /**
     * The context passed in at construction; it starts activities, receives analytics events and
     * hosts the loading dialog.
     */
    Context hostContext;
    LinearLayout selectUpgradeLayout, upgradeFreeLayout, upgradePaidLayout, upgradeFreeContainer;
    Button cancelButton, secondCancelButton;
    TextView descriptionText;
    ListView sponsoredAppList;
    /**
     * Theme index from the caller; it picks the backgrounds of the two option layouts and both
     * cancel buttons.
     */
    int colorIndex;
    /**
     * Passing upgradeCode opens the dialog directly on the free-upgrade path; the two-argument
     * constructor leaves mode at 0.
     */
    int mode;
    SponsoredAppAdapter sponsoredAdapter;
    private ProgressDialog loadingDialog;
    /**
     * hasResponse becomes true when either listener runs and false at each new request;
     * waitingForResponse is true while the free path waits for a reply.
     */
    boolean hasResponse = false, waitingForResponse = false;
    /**
     * The response listener fills this with up to three sponsored apps under 1-based keys.
     */
    Bundle sponsoredAppBundle = new Bundle();
    /**
     * The mode value that makes onCreate skip the choice layout.
     */
    public static int upgradeCode = 11;

    public PremiumUpgradeDialog(Context context, int colorIndex) {
        super(context);
        hostContext = context;
        this.colorIndex = colorIndex;
    }

    public PremiumUpgradeDialog(Context context, int colorIndex, int mode) {
        super(context);
        hostContext = context;
        this.colorIndex = colorIndex;
        this.mode = mode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("PremiumUpgradeDialog");
        setContentView(R.layout.premium_dialog);

        selectUpgradeLayout = (LinearLayout) findViewById(R.id.llSelectUpgrade);
        upgradeFreeLayout = (LinearLayout) findViewById(R.id.llUpgradeFree);
        upgradePaidLayout = (LinearLayout) findViewById(R.id.llUpgradePaid);
        upgradeFreeContainer = (LinearLayout) findViewById(R.id.llUpgradeFreeLayout);
        descriptionText = (TextView) findViewById(R.id.tvUpgradeDescription);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        secondCancelButton = (Button) findViewById(R.id.btnCancel2);
        sponsoredAppList = (ListView) findViewById(R.id.lvSponsoredAppList);
        // The list stays hidden until a reply with campaigns makes it visible.
        sponsoredAppList.setVisibility(View.GONE);

        selectUpgradeLayout.setOnClickListener(clickListener);
        upgradeFreeLayout.setOnClickListener(clickListener);
        upgradePaidLayout.setOnClickListener(clickListener);
        upgradeFreeContainer.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        secondCancelButton.setOnClickListener(clickListener);

        upgradeFreeLayout.setBackgroundResource(AppUtils.getLayoutBackground(colorIndex));
        upgradePaidLayout.setBackgroundResource(AppUtils.getLayoutBackground(colorIndex));
        secondCancelButton.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));
        cancelButton.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));

        // The request starts before the branch below. In upgrade mode, showUpgradeProgress then
        // finds hasResponse false, sends another request and sets waitingForResponse.
        requestPremiumService();


        // forceFlag also takes the free path but without the loading dialog, because
        // showUpgradeProgress skips showLoading when the flag is set.
        if (mode == upgradeCode || Constants.forceFlag) {
            showUpgradeProgress();
            upgradeFreeContainer.setVisibility(View.VISIBLE);
        } else {
            upgradeFreeContainer.setVisibility(View.GONE);
            selectUpgradeLayout.setVisibility(View.VISIBLE);
        }
    }

    final void showUpgradeProgress() {
        // With no reply yet, a new request goes out and the choice layout is hidden; the response
        // listener later shows the free container because waitingForResponse is set. With a reply
        // already in, the container is shown at once.
        if (!hasResponse) {
            requestPremiumService();
            selectUpgradeLayout.setVisibility(View.GONE);
            waitingForResponse = true;
            if (!Constants.forceFlag) {
                showLoading();
            }
        } else {
            selectUpgradeLayout.setVisibility(View.GONE);
            upgradeFreeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Field initializers run before the constructor body, and onCreate runs later, so these
     * listeners exist by the time onCreate attaches them.
     */
    View.OnClickListener clickListener = new PremiumUpgradeClickListener(this);

    Response.Listener<String> responseListener = new PremiumResponseListener(this);

    Response.ErrorListener errorListener = new PremiumErrorListener(this);

    private void requestPremiumService() {
        // Cleared for each request; the next listener call sets it again.
        hasResponse = false;
        String urlStr;

        final String country = AppUtils.getCountryCode(getContext());

        // loggingEnabled selects the development endpoint, otherwise production; both take the
        // country code and device=Android as query parameters.
        if (Constants.loggingEnabled) {
            urlStr = "https://api.wakeup-service.example/dev/premium/service?country=" + country + "&device=Android";
        } else {
            urlStr = "https://api.wakeup-service.example/prod/premium/service?country=" + country + "&device=Android";
        }
        Logger.logError("url : " + urlStr);

        // Get the RequestQueue
        RequestQueue queue = VolleyManager.getInstance(getContext()).getRequestQueue();

        // Request a string response
        StringRequest stringRequest =
                new PremiumServiceRequest(this, Request.Method.GET, urlStr, responseListener, errorListener);

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy set just above gives a 2500 ms timeout with zero retries, so a single slow
        // reply goes straight to the error listener.
        queue.add(stringRequest);
    }


    protected final void showLoading() {
        // Any earlier loading dialog is dismissed first, so two are never stacked.
        hideLoading(null);
        loadingDialog = ProgressDialog.show(hostContext, null, getContext().getString(R.string.loading___), true);
        // Being cancelable lets back close the spinner; the request keeps running, and its
        // listener still updates the dialog.
        loadingDialog.setCancelable(true);
    }

    /**
     * When no loading dialog is showing this only clears the field, so the listeners can call it
     * on every outcome.
     */
    protected final void hideLoading(Exception exception) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
