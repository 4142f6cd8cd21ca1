/*
 * Fetches the recommended-app review data for the user's country from a web service and shows it
 * in a pager. onCreate builds a themed header with a back button, sets up the pager and its
 * adapter, shows a cancelable loading dialog, then queues a single GET request whose response and
 * error listeners are given this activity. onResponseReceived removes the loading dialog and
 * clears the field, so only the first call has any effect; onDestroy relies on that to dismiss the
 * dialog without a toast.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.AppReviewPagerAdapter;
import droom.sleepIfUCanonh.db.AppDetail;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.VolleyManager;

/**
 * Review pager of a recommended app (weather panel row): one page per screenshot, the last with
 * a download button.
 */
public class AppReviewActivity extends Activity {
    AppDetail appDetail;
    AppReviewPagerAdapter pagerAdapter;
    ViewPager viewPager;
    PageIndicator pageIndicator;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_review);

        ViewGroup root = findViewById(R.id.root);
        // The header layout depends on the theme index, and it is added at position 0 so it sits
        // above the layout's own children.
        View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                AppUtils.getHeaderLayout(AppUtils.getThemeIndex(getApplicationContext())), root, false);
        root.addView(header, 0);
        ((TextView) header.findViewById(R.id.tv_title)).setText(R.string.recommended_apps);
        header.findViewById(R.id.settingButton).setVisibility(View.GONE);
        ImageButton backButton = header.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new AppReviewBackClickListener(this));
        findViewById(R.id.btnClose).setOnClickListener(new AppReviewCloseListener(this));

        viewPager = (ViewPager) findViewById(R.id.vpReview);
        pageIndicator = findViewById(R.id.pageIndicator);
        pagerAdapter = new AppReviewPagerAdapter(this);

        // The dialog is indeterminate and cancelable, so the user can back out of a slow load;
        // AppReviewCancelListener receives the cancel.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading___), true);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new AppReviewCancelListener(this));

        // Constants.loggingEnabled switches between a development and a production host; the
        // country code and a fixed device value go in the query.
        String url = (Constants.loggingEnabled ? "https://api.wakeup-service.example/dev" : "https://api.wakeup-service.example/prod")
                + "/review/service?country=" + AppUtils.getCountryCode(getApplicationContext()) + "&device=Android";
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new AppReviewResponseListener(this), new AppReviewErrorListener(this));
        // A 2500 ms timeout with no retries (the backoff multiplier of 1 then has no effect)
        // reports a failed load after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
        VolleyManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * The answer has arrived: the loading dialog goes; an exception is shown as a toast.
     */
    void onResponseReceived(Exception exception) {
        // The toast is shown only while the dialog is still set, so once the field is null, a
        // later call, including one after onDestroy, shows nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            if (exception != null) {
                Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        loadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        onResponseReceived(null);
        super.onDestroy();
    }
}
