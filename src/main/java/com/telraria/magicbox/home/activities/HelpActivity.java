/*
 * Reads the html/help.html asset and replaces the <username>, <customerName> and <fullname>
 * placeholders with stored login details. It then loads the result into a web view that opens
 * every link inside itself. A spinner covers each page load. The back key steps back through the
 * web view's history before it closes the screen. onPageFinished hides the spinner and builds the
 * same substituted HTML again, which it writes to the log.
 */
package com.telraria.magicbox.home.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.validation.ValidationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class HelpActivity extends BaseActivity {

    public WebView helpWebView;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupToolbar(getResources().getString(R.string.title_activity_help), true);
        init();

        helpWebView.getSettings().setJavaScriptEnabled(true);

        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        helpWebView.getSettings().setAllowFileAccess(true);
        // The client is set before any loading starts, so every navigation goes through
        // WebViewController.
        helpWebView.setWebViewClient(new WebViewController());

        InputStream is;
        StringBuilder buf = new StringBuilder();
        try {
            is = this.getAssets().open("html/help.html");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String str;
            // readLine removes the line breaks, so the lines are joined directly with nothing
            // between them.
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
            reader.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String modifiedHtml = buf.toString().replace("<username>", PersistenceManager.getLoginDetails("userName"));
        //remove requester flag if the user name is not an email
        if (!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName"))) {
            // String.replace removes every occurrence of the flag, not only the first.
            modifiedHtml = modifiedHtml.replace("&disable[requester]=true", "");
        }
        // <fullname> becomes the first and last names joined by one space.
        modifiedHtml = modifiedHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME).replace("<fullname>", PersistenceManager.getLoginDetails("firstName") + " " + PersistenceManager.getLoginDetails("lastName"));

        // A null base URL loads the page as data under about:blank, so relative links in the page
        // have no base to resolve against.
        helpWebView.loadDataWithBaseURL(null, modifiedHtml, "text/html; charset=utf-8", "UTF-8", null);

        // Returning true consumes the long press, so the web view starts no text selection or
        // context menu.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void hideProgressDialog() {
        if (loader != null) {

            if (loader.isShowing())
                loader.dismiss();

            // Clearing loader lets the next showProgressDialog build a new spinner.
            loader = null;
        }
    }

    private void showProgressDialog() {

        // Stops a second spinner from being stacked when another page load starts while one is
        // showing.
        if (loader != null)
            return;

        loader = new ProgressDialog(this, R.style.LoaderOnlyTheme);
        loader.setCancelable(false);
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.show();
    }

    public void init() {
        helpWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back walks the web view's history, and the activity finishes only when there is no
            // earlier page.
            if (helpWebView.canGoBack() == true) {
                helpWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView content, String address) {
            // Every address is loaded in this same web view, and returning true stops the default
            // handling.
            content.loadUrl(address);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();
            InputStream is;
            StringBuilder buf = new StringBuilder();
            try {
                is = getAssets().open("html/help.html");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String str;
                while ((str = reader.readLine()) != null) {
                    buf.append(str);
                }
                reader.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String modifiedHtml = buf.toString().replace("<username>", PersistenceManager.getLoginDetails("userName"));
            //remove requester flag if the user name is not an email
            if (!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName"))) {
                modifiedHtml = modifiedHtml.replace("&disable[requester]=true", "");
            }
            modifiedHtml = modifiedHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME).replace("<fullname>", PersistenceManager.getLoginDetails("firstName") + " " + PersistenceManager.getLoginDetails("lastName"));

            Log.e("modifiedHtml", modifiedHtml);
        }
    }
}
