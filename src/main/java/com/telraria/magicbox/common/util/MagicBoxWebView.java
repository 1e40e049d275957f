package com.telraria.magicbox.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

public class MagicBoxWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public MagicBoxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set custom settings.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDisplayZoomControls(false);

        setWebContentsDebuggingEnabled(true);

        setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                System.out.println("consoleMessage" + cm.message());
                return true;
            }
        });
    }

    public void setWebInterface(AssessmentWebInterface webInterface)
    {
        addJavascriptInterface(webInterface, "ASSESSMENT_INTERFACE");
    }
}
