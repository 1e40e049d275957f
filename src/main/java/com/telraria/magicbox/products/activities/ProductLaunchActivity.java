package com.telraria.magicbox.products.activities;

import android.os.Bundle;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.MagicBoxWebView;

/**
 * Shows a web product (an LTI tool, a link, an external resource) in a web view.
 */
public class ProductLaunchActivity extends BaseActivity {

    public MagicBoxWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_launch);
        webView = (MagicBoxWebView) findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
