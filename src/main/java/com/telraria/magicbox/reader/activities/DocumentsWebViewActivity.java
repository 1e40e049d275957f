package com.telraria.magicbox.reader.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

/**
 * Shows a web document (extra "docpath": the document viewer's address for it).
 */
public class DocumentsWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents_web_view);
        setupToolbar("", true);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("docpath"));
    }
}
