package com.telraria.magicbox.products.activities;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.MagicBoxWebView;

/**
 * Shows a web product (an LTI tool, a link, a PSS item, an external resource) in a web view: the
 * "url" extra, under the "title" extra.
 */
public class ProductLaunchActivity extends BaseActivity {

    public MagicBoxWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_launch);
        setupToolbar(getIntent().getStringExtra("title"), true);
        webView = (MagicBoxWebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
