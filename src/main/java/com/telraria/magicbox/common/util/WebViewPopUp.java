package com.telraria.magicbox.common.util;

import android.os.Bundle;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

/**
 * A page over the current screen: a web link, an animation or a quiz (extras "LoadURL", "resourceTitle").
 */
public class WebViewPopUp extends BaseActivity {

    public MagicBoxWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_pop_up);
        webView = (MagicBoxWebView) findViewById(R.id.webView);
        webView.setWebInterface(new AssessmentWebInterface(this));
        setTitle(getIntent().getStringExtra("resourceTitle"));
        webView.loadUrl(getIntent().getStringExtra("LoadURL"));
    }
}
