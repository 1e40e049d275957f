package com.telraria.magicbox.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import org.json.JSONObject;

public class MagicBoxWebView extends WebView {

    /** The reader page that this web view shows, when it is a reader page. */
    public ReaderFragment readerFragment;

    private boolean pageLoaded;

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

    /**
     * Makes this the web view of a reader page: the page scripts reach the reader through
     * ReaderWebInterface as "JS_INTERFACE", and the page's thumbnail shows through until the page
     * is drawn.
     */
    public void setWebInterface(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
        setBackgroundColor(Color.TRANSPARENT);
        addJavascriptInterface(new ReaderWebInterface(readerFragment), "JS_INTERFACE");
    }

    /** True once the page scripts have reported the page (or chapter) drawn. */
    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    /** Asks the page to attach a note to the selected text (the text is URL-encoded). */
    public void startTextNote(String encodedText, JSONObject note) {
        loadUrl("javascript:startTextNote('" + encodedText + "'," + note + ");");
    }

    /** Asks the page to remove the highlight that carries the note. */
    public void removeHighlightFor(JSONObject note) {
        loadUrl("javascript:removeHighlightFor(" + note + ");");
    }
}
