package com.telraria.magicbox.reader.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

/**
 * className : WebLinksActivity
 * <P>
 * Description : This activity class is used for displaying web links
 */
public class WebLinksActivity extends BaseActivity {

    public WebView helpWebView;
    private ProgressDialog loader;

    /**
     * Initialize an instance of this class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_link);
        setupToolbar(getIntent().getStringExtra("title"), true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        init();
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        helpWebView.getSettings().setAllowFileAccess(true);
        helpWebView.setWebViewClient(new WebViewController());
        helpWebView.loadUrl(getIntent().getStringExtra("LoadUrl"));

        //For Restricting long click on the links
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });

    }

    public class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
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
        }
    }


    private void hideProgressDialog() {
        if (loader != null) {
            if (loader.isShowing())
                loader.dismiss();
            loader = null;
        }
    }

    private void showProgressDialog() {

        if (loader != null)
            return;

        loader = new ProgressDialog(this, R.style.LoaderOnlyTheme);
        loader.setCancelable(false);
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.show();
    }

    public void init() {

        //custom Actionbar field initialization
        helpWebView = (WebView) findViewById(R.id.webView_contentNotes_link);

    }


    /**
     * @param keyCode  This is the key event of mobile to remove the fragment when back button pressed.
     * @param keyEvent This is the key event of the mobile event to remove the fragment on back press
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {


        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (helpWebView.canGoBack()) {
                        helpWebView.goBack();
                    } else {
                        finish();//finish Activity if don't have back history
                    }
                    return true;
                default:
                    return super.onKeyDown(keyCode, keyEvent);
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


}
