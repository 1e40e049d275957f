package com.telraria.magicbox.home.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.home.interfaces.PrivacyPolicyJSInterface;

public class PrivacyPolicyActivity extends BaseActivity {

    public WebView privacyPolicyWebView;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar(getResources().getString(R.string.title_activity_privacy_policy), true);
        init();
    }

    public void init() {
        privacyPolicyWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.setWebViewClient(new WebViewController(PrivacyPolicyActivity.this));
        privacyPolicyWebView.loadUrl(AppConstants.privacyPolicyLink);
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");
        // Consumes long presses so the web view starts no text selection.
        privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public class WebViewController extends WebViewClient {

        private Activity mActivity = null;

        public WebViewController(Activity activity) {
            mActivity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView content, String address) {
            if (address.startsWith("mailto:")) {

                // With no activity, nothing is sent, and the navigation is still cancelled by the
                // return true at the end.
                if (mActivity != null) {

                    MailTo mt = MailTo.parse(address);
                    newEmailIntent(mActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    // The email intent replaces the navigation, and the current page is reloaded.
                    content.reload();
                    return true;
                }
            } else if (address.startsWith("file:///android_asset/")) {
                // Asset pages stay in this web view, where the script bridge is still available.
                content.loadUrl(address);
            } else {
                // Outside pages open in the browser, away from this page's script bridge.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
            }
            // Returning true for every address means the web view never follows a link by itself.
            return true;
        }

        private void newEmailIntent(Activity activity, String address, String subject, String body, String cc) {
            // Builds a message/rfc822 send intent with the recipient and cc each wrapped in a
            // one-element array, as EXTRA_EMAIL and EXTRA_CC expect.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
            intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();
            super.onPageFinished(view, url);

        }

        /**
         * loader is the outer activity's field, so this client and the activity share a single
         * spinner.
         */
        private void hideProgressDialog() {
            if (loader != null) {
                if (loader.isShowing())
                    loader.dismiss();

                loader = null;
            }
        }

        private void showProgressDialog() {
            // Stops a second spinner from being stacked while one is already showing.
            if (loader != null)
                return;
            loader = new ProgressDialog(mActivity, R.style.LoaderOnlyTheme);
            loader.setCancelable(false);
            loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loader.show();
        }
    }

}
