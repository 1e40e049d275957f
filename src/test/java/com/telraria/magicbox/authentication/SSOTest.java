/*
 * Drives the SSO and Clever sign-in flows end to end under Robolectric, against the local server
 * started before each test. A test opens the login screen, and ssoFor types the SSO user name and
 * captures the SSOWebView intent that the login screen starts. signIn then submits the provider's
 * form over HTTP and returns the 302 Location, and follow hands that URL to the web view's client
 * so SSOWebView finishes. Its result reaches LoginActivity only through receiveResult. The Clever
 * test instead resolves the returned URL to Splash and lets Splash's delay pass before Home opens.
 */
package com.telraria.magicbox.authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.activities.SSOWebView;
import com.telraria.magicbox.authentication.activities.Splash;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.open;
import static com.telraria.magicbox.authentication.LoginTest.message;
import static com.telraria.magicbox.authentication.LoginTest.nextStarted;
import static com.telraria.magicbox.authentication.LoginTest.openLogin;
import static com.telraria.magicbox.authentication.LoginTest.type;
import static com.telraria.magicbox.authentication.LoginTest.waitForServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SSO and Clever sign-in, through the server's stand-in sign-in pages. */
@RunWith(RobolectricTestRunner.class)
public class SSOTest {

    /**
     * Typed by ssoFor; the server's answer for this name leads the login screen to open
     * SSOWebView, and the same value is expected back as the stored user name.
     */
    private static final String SSO_USER = "sso.student@demoschool.example";

    @Before
    public void setUp() throws Exception {
        com.telraria.magicbox.AppTestSupport.startServer();
        // Drops any dialog an earlier test may have left, so message() reads this test's dialog.
        UIUtil.dismissDialog();
    }

    /** Submits a provider's sign-in form as the browser does; answers where the provider sends it. */
    private static String signIn(String path, Uri page, String userName, String password) throws Exception {
        // state and redirect_uri are copied from the page the app loaded, so the provider
        // redirects to the callback that the app itself gave it.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path + "?userName=" + Uri.encode(userName)
                + "&password=" + password + "&state=" + page.getQueryParameter("state") + "&redirect_uri=" + Uri.encode(page.getQueryParameter("redirect_uri"))).openConnection();
        // Redirects are not followed, so the test can read the Location header that points at the
        // app's callback instead of loading that URL.
        connection.setInstanceFollowRedirects(false);
        // A 302 is the provider's acceptance; any other status fails the test here.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** The login screen after an SSO user name is tapped in: the SSOWebView it opens. */
    private static Intent ssoFor(LoginActivity login) throws Exception {
        type(login, R.id.editTextUserName, SSO_USER);
        login.findViewById(R.id.buttonLogIn).performClick();
        // The login button's check goes to the server, so the test waits for it before reading the
        // started intent.
        waitForServer();
        Intent sso = nextStarted();
        assertEquals(SSOWebView.class.getName(), sso.getComponent().getClassName());
        return sso;
    }

    /** Lets the SSOWebView follow a URL, then hands its result to the login screen. */
    private static void follow(LoginActivity login, Intent intent, SSOWebView sso, String url) throws Exception {
        // The client that SSOWebView installs decides what a navigation does; calling
        // shouldOverrideUrlLoading with the callback URL is how a real page redirect would reach
        // it.
        WebViewClient client = shadowOf(sso.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(sso.webView, url);
        // The looper is idled until SSOWebView is finishing; the assertion turns a timeout into a
        // failure instead of reading a result that was never set.
        assertTrue(idleUntil(sso::isFinishing));
        // The result is delivered to LoginActivity by hand, paired with the original request
        // intent.
        shadowOf(login).receiveResult(intent, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
    }

    @Test
    public void ssoUserSignsInThroughTheProviderPageToHome() throws Exception {
        LoginActivity login = openLogin();
        Intent intent = ssoFor(login);
        SSOWebView sso = open(intent);
        String page = intent.getStringExtra("redirectUrl");
        // SSOWebView must load the provider page named by the redirectUrl extra, unchanged.
        assertEquals(page, shadowOf(sso.webView).getLastLoadedUrl());

        // the provider sends the browser back with "?state=...&code=...": the code is not first
        follow(login, intent, sso, signIn("/sso/signin", Uri.parse(page), SSO_USER, "sso2read"));
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        // After RESULT_OK the login screen starts Home, with the role and login type taken from
        // the exchanged code.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(LoginDetailsManager.isStudent());
        assertEquals(SSO_USER, MagicBoxApp.loginDetails.getUserName());
        assertEquals(LoginDetailsManager.LOGIN_TYPE_SSO, MagicBoxApp.loginDetails.getLoginType());
    }

    @Test
    public void ssoCancelCodesShowTheirMessagesOnTheLoginScreen() throws Exception {
        LoginActivity login = openLogin();
        Intent intent = ssoFor(login);
        SSOWebView sso = open(intent);
        // A back press is the user's cancel; SSOWebView finishes with a result that the login
        // screen turns into the cancelled message.
        sso.onBackPressed();
        shadowOf(login).receiveResult(intent, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
        assertEquals(login.getString(R.string.error_sign_in_cancelled), message());

        // a code that the provider never issued: the server refuses it (10000)
        sso = open(intent);
        // The callback is rebuilt from the redirectUri extra, which is URL-decoded because the
        // extra holds it encoded.
        follow(login, intent, sso, URLDecoder.decode(intent.getStringExtra("redirectUri"), "UTF-8") + "?state=1&code=forged");
        assertEquals(login.getString(R.string.error_invalid_login), message());

        // Codes 103 and 11001 are fed straight in as cancelled results, which tests the login
        // screen's mapping from result code to message without a provider round trip.
        shadowOf(login).receiveResult(intent, Activity.RESULT_CANCELED, new Intent().putExtra("code", 103));
        assertEquals(login.getString(R.string.error_sign_in_failed), message());
        shadowOf(login).receiveResult(intent, Activity.RESULT_CANCELED, new Intent().putExtra("code", 11001));
        assertEquals(login.getString(R.string.error_account_not_allowed), message());
        // None of these failures closes the login screen, so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void cleverCodeComesBackThroughSplashToHome() throws Exception {
        LoginActivity login = openLogin();
        assertFalse(login.findViewById(R.id.buttonCleverLogIn).isShown());
        login.findViewById(R.id.buttonCleverLogIn).performClick();
        // Clever sign-in leaves the app: the started intent carries the provider page as its data,
        // and signIn reuses that page's state and redirect_uri.
        Uri page = nextStarted().getData();

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(signIn("/clever/signin", page, "clever.teacher@demoschool.example", "clever2teach")));
        // Through the manifest's intent filters, the callback URL must resolve to Splash, which is
        // how a browser would hand it back.
        assertEquals(Splash.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0).activityInfo.name);
        Robolectric.buildActivity(Splash.class, back).setup();
        // Splash acts only after its delay, so three seconds of main-looper time are let pass.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The screen that Splash started is opened in turn, and Home is the screen started after
        // it.
        open(nextStarted());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(LoginDetailsManager.isTeacher());
        assertEquals(LoginDetailsManager.LOGIN_TYPE_CLEVER, MagicBoxApp.loginDetails.getLoginType());
    }
}
