/*
 * Handles window and console events for the reader's WebView. A page asking for a new window gets
 * a fresh WebView whose page starts are passed to the current fragment's web client routing, so
 * those links follow the same rules as ordinary clicks; console messages are printed to standard
 * output.
 */
package com.telraria.magicbox.reader.clients;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class ReaderWebChromeClient extends WebChromeClient {
	ReaderLaunchActivity readerAct;

	public ReaderWebChromeClient(ReaderLaunchActivity readerAct) {
		this.readerAct = readerAct;
	}

	/**
	 * Returning true after the new view is placed in the message's WebViewTransport and sent tells
	 * WebView the window was created.
	 */
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, android.os.Message resultMsg) {
		WebView newview = new WebView(readerAct);
		newview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The routing result is ignored, so the new view still starts loading the page.
				readerAct.getCurrentFragment().webClient.shouldOverrideUrlLoading(view, url);
				super.onPageStarted(view, url, favicon);
			}

		});
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newview);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Returning true marks each console message as handled.
		System.out.println("consoleMessage1" + consoleMessage.message() + " : " + consoleMessage.lineNumber() +      " : " + consoleMessage.sourceId());

		return true;
	}

	View mCustomView;

	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		// The orientation argument is dropped and the two-argument form handles the view.
		onShowCustomView(view,callback);
	};

	public void onShowCustomView(View view, CustomViewCallback callback) {

		if (view instanceof FrameLayout) {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH) {}
		}

	};

	public void onHideCustomView() {
		super.onHideCustomView();
		if (mCustomView == null)
			return;
		mCustomView.setVisibility(View.GONE);
	}

}
