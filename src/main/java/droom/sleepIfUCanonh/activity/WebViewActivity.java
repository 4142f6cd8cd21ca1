/*
 * Shows the page named by the "url" intent extra in a WebView, under a themed header that shows
 * the "title" extra and has back and comment buttons. Loading feedback combines a ProgressDialog
 * and a ProgressBar. PageWebViewClient shows the dialog when it takes over a navigation and hides
 * both when the page finishes. ProgressChromeClient feeds progress to updateProgress, which drops
 * the dialog once progress passes 30. showLoading creates a dialog only when loadingDialog is
 * null, and dismissLoading always resets that field.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

public class WebViewActivity extends Activity {
    private ProgressDialog loadingDialog = null;
    protected final void showLoading() {
        if (loadingDialog == null) {
            dismissLoading(null);
            try {
                loadingDialog = ProgressDialog.show(WebViewActivity.this, null, getString(R.string.loading___), true);
                loadingDialog.setCancelable(true);
                loadingDialog.setOnCancelListener(new WebViewCancelListener(this));
            } catch (Exception e) {
                try	{
                    loadingDialog = ProgressDialog.show(WebViewActivity.this.getParent(), null,  getString(R.string.loading___), true);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setOnCancelListener(new WebViewFallbackCancelListener(this));
                } catch (Exception e2) {
                    Crashlytics.logException(e2);
                }
            }
        }
    }

    /**
     * The exception's message is toasted only when a dialog was showing. The field is cleared in
     * every case, so the next showLoading builds a fresh dialog.
     */
    protected final void dismissLoading(Exception e) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            if (e != null) {
                Toast.makeText(WebViewActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        loadingDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int theme = AppUtils.getThemeIndex(getApplicationContext());
        setContentView(R.layout.activity_web_view);
        // Add custom header to the generic layout.
        final ViewGroup root = (ViewGroup) findViewById(R.id.root);
        View header = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            AppUtils.getHeaderLayout(theme), root, false);
        // The header is inflated with root for its layout params but not attached, then inserted
        // at index 0 so it sits above the layout's existing children.
        root.addView(header, 0);

        // Init header.
        header = findViewById(R.id.header);
        ((TextView) header.findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));

        // settingButton is repurposed here: its icon becomes a comment icon and its tap goes to
        // WebViewFeedbackClickListener.
        final ImageButton settingButton = (ImageButton) findViewById(R.id.settingButton);
        settingButton.setImageResource(R.drawable.ico_comment);
        settingButton.setOnClickListener(new WebViewFeedbackClickListener(this));

        final ImageButton backButton = (ImageButton) header.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new WebViewCloseListener(this));

        final Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        Logger.logError("url :" + url);

        webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        progressBar.setMax(100);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Replaces the WebView's default user agent with a fixed mobile string.
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; de-ch; HTC Sensation Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // A direct loadUrl does not pass through shouldOverrideUrlLoading, so the first page shows
        // no loading dialog.
        webView.loadUrl(url);
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webview, int progress) {
            updateProgress(progress);
            Logger.logError("Progress : " + progress);
        }
    }
    WebView webView;
    ProgressBar progressBar;

    /**
     * Example: progress 0 makes the bar visible, 10 only moves it, and 45 dismisses the loading
     * dialog. The bar itself is hidden only in onPageFinished.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if(progress == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
            if( progress > 30 ) {
                dismissLoading(null);
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop()	{
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy closes any dialog still showing while the activity's
        // window still exists.
        dismissLoading(null);
        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the activity only when there is no
        // history left; either way the key is consumed, while other keys get default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView != null && webView.canGoBack())
                        webView.goBack();
                    else	finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    class PageWebViewClient extends WebViewClient {
        /**
         * These flags detect a navigation that starts before the previous page finishes, so the
         * interrupted load's onPageFinished does not hide the loading UI.
         */
        Boolean pageLoading = true;
        Boolean redirected = false;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logError("shouldOverrideUrlLoading called");

            // Example: a link tap after a finished page finds pageLoading true, so redirected
            // stays false. A second override before that page finishes finds it false and marks a
            // redirect.
            if( pageLoading == false ) {
                redirected = true;
            }
            pageLoading = false;

            showLoading();
            view.loadUrl(url);
            // Loading the URL here and returning true keeps each intercepted navigation inside
            // this WebView, after the dialog is shown.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Logger.logError("onPageStarted called");
            Logger.logError("onPageStarted url : " + url);
            pageLoading = false;
        }

        @Override
        public void onPageFinished(WebView view, String url)	{

            Logger.logError("onPageFinished called");
            // Example: after a redirect, the first onPageFinished leaves pageLoading false, takes
            // the else branch and clears redirected. The next finish then hides the dialog and the
            // bar.
            if( redirected == false ) {
                pageLoading = true;
            }

            if( pageLoading == true && redirected == false ) {
                Logger.logError("onPageFinished");
                dismissLoading(null);
                progressBar.setVisibility(View.GONE);
            } else {
                redirected = false;
            }

            Logger.logError("onPageFinished url : " + url);
            super.onPageFinished(view, url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Errors are only logged. The dialog and bar stay until progress passes 30 or a page
            // finishes.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logError("onReceivedError : " + errorCode + ", " + description);
        }
    }
}
