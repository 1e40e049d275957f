/*
 * Runs a web sign-in inside a MagicBoxWebView and turns its final redirect into an app login.
 * onCreate opens the caller's redirectUrl extra, and PopUpWebViewClient checks each navigation
 * against the URL-decoded redirectUri prefix. A redirect ending in the user name hands off to
 * LoginActivity. A redirect carrying a code parameter persists that code and, through
 * startLoginWithSso and dologin, sends an encrypted SSOLoginRequest to WebManager with this
 * activity as listener. onServiceSuccess routes the reply to validateGetTokenResponse, which
 * either persists login details and finishes with RESULT_OK, or finishes with RESULT_CANCELED and
 * a numeric code extra.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.SSOLoginRequest;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SSOWebView extends Activity implements WebServiceListener {
	ProgressBar progressBar;
	public MagicBoxWebView webView;
	public String loadURL;
	/**
	 * Holds the value of the code query parameter from the intercepted redirect; it stays null
	 * until such a redirect arrives.
	 */
	public String SSOToken = null;

	private String userName;
	private String redirectUrl;
	private String redirectUri;
	private String timeStemp = null;
	/**
	 * Sent in plain text in every SSO login request; it is set in dologin and set again in
	 * encryptCredentials.
	 */
	private String tenant = "myconnect";
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			loadURL = "https://sso.example/resource/oauth2/authorise?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://app.example/sso/security/callback/oauth.htm";
			Log.e("url ", loadURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.webview);

		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		userName = getIntent().getStringExtra("userName");
		redirectUrl = getIntent().getStringExtra("redirectUrl");
		redirectUri = getIntent().getStringExtra("redirectUri");
		// The caller's redirectUrl extra is the page the web view opens and the path the default
		// result reports.
		loadURL = redirectUrl;
		webView = (MagicBoxWebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView.setWebViewClient(new PopUpWebViewClient());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDisplayZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		Log.e("Load URL", loadURL);
		webView.loadUrl(loadURL);
		webView.setInitialScale(100);
		Intent intent = new Intent();
		intent.putExtra("path", loadURL);
		// This result is the default one. It stays when the activity finishes through the
		// LoginActivity hand-off, which sets no result of its own; every other exit that finishes
		// replaces it.
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Cancels without a code extra, while a back press sends code 0, so the caller can tell the
	 * two apart.
	 */
	public void onClose(View view) {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	public void movePrevious(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	public void moveNext(View view) {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("code", 0);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onServiceBegin(int requestCode) {

	}

	/**
	 * Replies for any other request code are ignored.
	 */
	@Override
	public void onServiceSuccess(MasterResponse response, int requestCode) {
		// 28 is the SSO login request
		if (requestCode == StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SSO) {
			validateGetTokenResponse((GetTokenResponse) response);
		}
	}

	/**
	 * Outcomes by reply code: 10000 and 11001 are passed back unchanged as the code extra. 200
	 * with deviceViewName SCREEN_ONE or SCREEN_TWO persists the login and finishes with RESULT_OK.
	 * 200 with any other view name cancels with code 103. Any other code returns without
	 * finishing, which leaves the web page showing.
	 */
	public void validateGetTokenResponse(GetTokenResponse getTokenResponse) {
		if (AppUtil.isObjectEmpty(getTokenResponse)) {
			// An empty reply with no connection returns without finishing, so the user stays on
			// the page; with a connection it is reported as code 103.
			if (AppUtil.isInternetAvailableOnDevice()) {

				Intent intent = new Intent();
				intent.putExtra("code", 103);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			return;
		}

		switch (getTokenResponse.objectClass.code) {
		case 10000:
			Intent intent = new Intent();
			intent.putExtra("code", 10000);
			setResult(RESULT_CANCELED, intent);
			finish();

			break;
		case 11001:
			intent = new Intent();
			intent.putExtra("code", 11001);
			setResult(RESULT_CANCELED, intent);
			finish();

			break;
		case 200:
			AppLogs.e("Partner SSO Successfully login. and verified token");

			if (AppUtil.isEqual(getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE")
					|| AppUtil.isEqual(getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO")) {
				PersistenceManager.persistLoginDetails(getTokenResponse);

				AppConstants.LOGIN_PASSWORD = getTokenResponse.objectClass.userDetail.id;
				PersistenceManager.setUserLoginDetails(getTokenResponse.objectClass.userDetail.userName, "");

				setLoginInfo(getTokenResponse);
				setLoginTime();
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				intent = new Intent();
				intent.putExtra("code", 103);
				setResult(RESULT_CANCELED, intent);
				finish();
			}

			break;

		default:
			return;
		}

	}

	/**
	 * Needs a non-null objectClass.userDetail.userAttribute chain, the same chain the 200 branch
	 * already reads.
	 */
	public void setLoginInfo(GetTokenResponse object) {
		LoginDetailsManager.setLoginInfo(object.objectClass.userDetail.type, object.objectClass.userDetail.userAttribute.deviceViewName);
	}

	public void setLoginTime() {
		Calendar cal = Calendar.getInstance();

		AppLogs.e("Current time => " + cal.getTime());

		// SimpleDateFormat formats in the device's default time zone and locale, so the stored
		// time follows the device settings.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_1);

		PersistenceManager.setLoginTime(simpleDateFormat.format(cal.getTime()));
	}

	@Override
	public void onServiceError(String message, int requestCode, int errorStatusCode) {

	}

	@Override
	public void onValidationError(ValidationError[] validationErrorArray, int requestCode) {

	}

	/**
	 * Inner class, so it shares webView, progressBar, userName and redirectUri with the activity.
	 */
	private class PopUpWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("shouldOverride", url.split("\\?")[0]);
			String decodedUri = "";
			try {
				// Decoded before the prefix match, so an encoded extra such as a%2Fb is compared
				// as a/b.
				decodedUri = URLDecoder.decode(redirectUri, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (url.startsWith(decodedUri)) {
				// Stops the redirect page from being fetched while the app handles the redirect
				// itself.
				webView.stopLoading();
				if (url.endsWith(userName)) {
					Intent intent = new Intent(SSOWebView.this, LoginActivity.class);
					intent.putExtra("userName", userName);
					SSOWebView.this.startActivity(intent);
					SSOWebView.this.finish();
				} else if (url.contains("code=")) {

					// getQueryParameter returns the decoded value of the first code parameter; for
					// ...?code=abc&state=1 the result is abc.
					SSOToken = Uri.parse(url).getQueryParameter("code");
					AppLogs.e("SSO Token received");
					AppConstants.isCampionSSOUser = true;
					// dologin reads this stored value back to fill the user name and password
					// fields.
					PersistenceManager.setSsoKey(SSOWebView.this, SSOToken);
					startLoginWithSso(SSOToken);

				}
				// Clears cookies on every intercepted redirect, including the LoginActivity
				// hand-off, so no session cookie from this sign-in remains in the web view.
				CookieManager.getInstance().removeAllCookie();
				// Returning true stops the WebView from loading the redirect URL itself.
				return true;
			}

			// Any URL outside the redirect prefix keeps the default handling, so the sign-in pages
			// load in this web view.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);

		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}
	}

	/**
	 * Reads the html/style.css asset and appends it to the current page's head as a style element.
	 * The sheet is Base64-encoded, so quotes and line breaks in the CSS cannot end the JavaScript
	 * string literal it is placed in.
	 */
	private void injectCSS() {
		try {
			InputStream inputStream = getAssets().open("html/style.css");
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
			webView.loadUrl("javascript:(function() {" + "var parent = document.getElementsByTagName('head').item(0);" + "var style = document.createElement('style');" + "style.type = 'text/css';" +
			// The browser BASE64-decodes the style sheet
					"style.innerHTML = window.atob('" + encoded + "');" + "parent.appendChild(style)" + "})()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key is stored before dologin runs because dologin reads it back from PersistenceManager.
	 */
	void startLoginWithSso(String SSOToken) {
		PersistenceManager.setSsoKey(this, SSOToken);
		dologin(SSOToken);
	}

	/**
	 * Returns the token to the caller as the result extra with RESULT_OK.
	 */
	public void sendBackToLogin(String Sso_token) {
		Intent intent = new Intent();
		intent.putExtra("result", Sso_token);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Both the userName and password fields are filled from the persisted SSO key, so the request
	 * carries the code three times: twice encrypted and once in plain text as accessToken. The
	 * reply comes back through onServiceSuccess under WS_CODE_GET_TOKEN_VIA_SSO.
	 */
	public void dologin(String Sso_Token) {
		System.out.println("sso webview do Login>>>>>>>>>" + Environment.getExternalStorageState());
		String userName = PersistenceManager.getSsoKey(SSOWebView.this);
		String password = PersistenceManager.getSsoKey(SSOWebView.this);
		SSOLoginRequest loginRequest = new SSOLoginRequest();

		loginRequest.object.userName = userName;

		loginRequest.object.password = password;

		loginRequest.object.tenant = tenant;

		loginRequest.object.campionSO.accessToken = Sso_Token;

		loginRequest = encryptCredentials(loginRequest);
		WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SSO, this).getData(loginRequest);

	}

	/**
	 * Gets an IV from generateRandomIV(32) and derives the key from that IV with SHA256. It
	 * encrypts both fields with the same key and IV and returns the object it changed. On any
	 * exception it prints the trace and returns the request with only the fields replaced before
	 * the failure.
	 */
	private SSOLoginRequest encryptCredentials(SSOLoginRequest loginRequest) {
		String key;
		String initialVector;
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			initialVector = EncryptPassword.generateRandomIV(32);
			key = EncryptPassword.SHA256(initialVector, 32);

			loginRequest.object.userName = encryptPassword.encrypt(loginRequest.object.userName, key, initialVector);

			loginRequest.object.password = encryptPassword.encrypt(loginRequest.object.password, key, initialVector);

			loginRequest.object.tenant = tenant;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loginRequest;
	}
}
