/*
 * Opens the tenant's admin page in a full-screen web view with JavaScript, DOM storage and file
 * access turned on. A back arrow in the toolbar leaves the screen.
 */
package com.telraria.magicbox.home.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;

public class AccountActivity extends AppCompatActivity {

    private ImageView backImageView;
    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initialize();
        // Must come after initialize, because launchURL uses the webView field that initialize
        // sets.
        launchURL();
    }

    private void launchURL() {
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // The tenant name is added to the end of URL_GOTO_ADMIN without encoding, so a tenant
        // named "demo" loads URL_GOTO_ADMIN followed by "demo".
        webView.loadUrl(webConstantInstance.URL_GOTO_ADMIN + PersistenceManager.getTenantDetails("tenantName"));
    }

    private void initialize() {
        webView = (WebView) findViewById(R.id.webView);
        backImageView = (ImageView) findViewById(R.id.imageView_back);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set again on each resume, replacing the previous one.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity's back handling, not the web view's page history.
                onBackPressed();
            }
        });
    }


}
