package com.telraria.magicbox.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.managers.TenantReaderManager;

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
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDisplayZoomControls(false);

        setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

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
        evaluateJavascript("startTextNote('" + encodedText + "'," + note + ");", null);
    }

    /** Asks the page to remove the highlight that carries the note. */
    public void removeHighlightFor(JSONObject note) {
        evaluateJavascript("removeHighlightFor(" + note + ");", null);
    }

    /** Text selected in a reader page gets the reader's selection menu in place of the web view's. */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(readerFragment == null ? callback : new TextSelectionCallback(callback), type);
    }

    /**
     * The reader's selection menu: highlight, note, read aloud, define, Google and Wikipedia, each
     * where the tenant allows it (TenantReaderManager). An item asks the page for the selection
     * (textSelectionAction), which it hands to ReaderWebInterface.onTextSelection with the item.
     */
    public class TextSelectionCallback extends ActionMode.Callback2 {

        private final ActionMode.Callback webViewCallback;

        public TextSelectionCallback(ActionMode.Callback webViewCallback) {
            this.webViewCallback = webViewCallback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            webViewCallback.onCreateActionMode(mode, menu);
            menu.clear();
            TenantReaderManager flags = TenantReaderManager.getInstance();
            addItem(menu, flags.isReaderCreateHighlightVisible(), ReaderConstants.KEY_HIGHLIGHT, R.string.reader_selection_highlight);
            addItem(menu, flags.isReaderCreateNoteVisible(), ReaderConstants.KEY_NOTES, R.string.reader_selection_note);
            addItem(menu, flags.isTextToSpeechVisible(), ReaderConstants.KEY_READ, R.string.reader_selection_read);
            addItem(menu, flags.isDefineVisible(), ReaderConstants.KEY_DEFINE, R.string.reader_selection_define);
            addItem(menu, flags.isGoogleVisible(), ReaderConstants.KEY_GOOGLE, R.string.reader_selection_google);
            addItem(menu, flags.isWikipediaVisible(), ReaderConstants.KEY_WIKIPEDIA, R.string.reader_selection_wikipedia);
            return true;
        }

        private void addItem(Menu menu, boolean isVisible, int key, int title) {
            if (isVisible) {
                menu.add(Menu.NONE, key, Menu.NONE, title);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            evaluateJavascript("textSelectionAction(" + item.getItemId() + ");", null);
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            webViewCallback.onDestroyActionMode(mode);
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            if (webViewCallback instanceof ActionMode.Callback2) {
                ((ActionMode.Callback2) webViewCallback).onGetContentRect(mode, view, outRect);
            } else {
                super.onGetContentRect(mode, view, outRect);
            }
        }
    }
}
