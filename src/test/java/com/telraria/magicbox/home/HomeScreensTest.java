/*
 * Opens each secondary screen that Home's menu reaches (About, Account, Help and Privacy Policy)
 * and checks what it shows and where its links lead. Every test starts from startSignedIn: shared
 * state is reset, a real sign-in is made at the local server, a tenant name is stored, and
 * settings turn on the Account and Help entries. openFromHome then boots the app to Home, clicks
 * one menu item and opens the intent it started. The web-view screens are checked through
 * ShadowWebView, which records loaded URLs and data. The privacy page's HTML asset is scanned with
 * regexes, so the tests follow whatever links and script calls the page really contains.
 */
package com.telraria.magicbox.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.AboutActivity;
import com.telraria.magicbox.home.activities.AccountActivity;
import com.telraria.magicbox.home.activities.HelpActivity;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.activities.PrivacyPolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.AppTestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /** A signed-in user of the tenant whose settings show Account and Help. */
    @Before
    public void startSignedIn() throws Exception {
        // reset comes first because it starts the server that storeLogin calls and clears state
        // that earlier tests left behind.
        HomeSupport.reset();
        HomeSupport.storeLogin("student1", "read2learn");
        // AccountActivity puts this tenant name into the portal URL's tenant parameter.
        PersistenceManager.setTenantDetails(Collections.singletonMap("tenantName", "demoschool"));
        // GotoAdminVisibilty shows the Account entry and Mobihelp shows Help; every other flag is
        // left off.
        HomeSupport.settings("GotoAdminVisibilty", "Mobihelp");
    }

    /** The app's start up to Home, then the screen that Home's menu item opens. */
    private static <T extends Activity> T openFromHome(int menuItem, Class<T> screen) throws Exception {
        HomeActivity home = HomeSupport.openHome();
        // clickMenuItem calls the activity's menu handler directly, so the item does not need to
        // be drawn.
        shadowOf(home).clickMenuItem(menuItem);
        Intent intent = nextStartedActivity();
        // Fails early if the item opened a screen other than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // The \A delimiter makes Scanner return the whole stream as one token; an empty asset
            // would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void aboutShowsVersionAndOpensPoweredByInBrowser() throws Exception {
        AboutActivity about = openFromHome(R.id.action_about, AboutActivity.class);
        assertEquals("About MagicBox", text(about, R.id.textviewTitle));
        assertEquals("Version 1.0.0", text(about, R.id.textView_version));

        about.findViewById(R.id.textView_poweredBy).performClick();
        // The powered-by link is handed to an outside app through ACTION_VIEW rather than loaded
        // inside the app.
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.vendor.example/", browser.getDataString());

        about.findViewById(R.id.backImageView).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aboutOnTabletIsADialogClosedByItsCloseButton() throws Exception {
        AboutActivity about = openFromHome(R.id.action_about, AboutActivity.class);
        assertEquals(View.GONE, about.findViewById(R.id.backImageView).getVisibility());
        assertEquals(0xFF000000, ((TextView) about.findViewById(R.id.textviewTitle)).getCurrentTextColor());
        about.findViewById(R.id.closeButton).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void accountLoadsTheTenantsAdminPortal() throws Exception {
        AccountActivity account = openFromHome(R.id.action_account, AccountActivity.class);
        String url = shadowOf((WebView) account.findViewById(R.id.webView)).getLastLoadedUrl();
        // Built from the server base URL and the tenant name stored in startSignedIn.
        assertEquals("http://127.0.0.1:8089/login.htm?tenant=demoschool", url);

        // The shadow web view loads nothing, so the URL is fetched directly to check that the
        // server answers it with the tenant's page.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("Demo Primary School"));
    }

    private static String helpPage() throws Exception {
        HelpActivity help = openFromHome(R.id.action_help, HelpActivity.class);
        // Help renders its HTML through loadDataWithBaseURL, so the page is read from the shadow's
        // record of that call rather than from a URL.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(help.helpWebView).getLastLoadDataWithBaseURL();
        assertEquals("text/html; charset=utf-8", data.mimeType);
        return data.data;
    }

    @Test
    public void helpShowsThePageFilledWithTheUser() throws Exception {
        String page = helpPage();
        assertTrue(page.contains("Hello Sam Reed,"));
        assertTrue(page.contains("signed in to MagicBox as student1."));
        assertTrue(page.contains("name=Sam Reed&email=student1\">"));
        // The template's <username> placeholder must be fully replaced.
        assertFalse(page.contains("<username>"));
    }

    @Test
    public void helpKeepsTheRequesterLockedOnlyForAnEmailUserName() throws Exception {
        // Only the stored user name changes; an email-shaped name adds disable[requester]=true to
        // the form link, which the plain name in the previous test does not get.
        PersistenceManager.setLoginDetails("userName", "sso.student@demoschool.example");
        assertTrue(helpPage().contains("email=sso.student@demoschool.example&disable[requester]=true\">"));
    }

    @Test
    public void privacyPolicyLoadsItsPageWhoseCallsTheInterfaceAnswers() throws Exception {
        PrivacyPolicyActivity privacy = openFromHome(R.id.action_privacy_policy, PrivacyPolicyActivity.class);
        ShadowWebView webView = shadowOf(privacy.privacyPolicyWebView);
        assertEquals("file:///android_asset/html/privacy_policy.html", webView.getLastLoadedUrl());

        // The bridge is looked up under the same name the page's script uses.
        Object bridge = webView.getJavascriptInterface("JS_INTERFACE");
        // Each JS_INTERFACE.name() call in the asset must name a public no-argument method
        // carrying @JavascriptInterface, because WebView exposes only annotated methods to script.
        Matcher call = Pattern.compile("JS_INTERFACE\\.(\\w+)\\(\\)").matcher(asset("html/privacy_policy.html"));
        // The first find must succeed, so the loop below never runs on a page with no calls.
        assertTrue(call.find());
        do {
            Method method = bridge.getClass().getMethod(call.group(1));
            assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        } while (call.find());

        // Invoking close as the page's script would must finish the activity.
        bridge.getClass().getMethod("close").invoke(bridge);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void privacyPolicyMailtoLinkOpensEmailWithCcListOutsideLinksOpenInTheBrowser() throws Exception {
        PrivacyPolicyActivity privacy = openFromHome(R.id.action_privacy_policy, PrivacyPolicyActivity.class);
        WebView webView = privacy.privacyPolicyWebView;
        // Uses the first mailto link in the asset, so the test follows the page as it is written.
        Matcher link = Pattern.compile("href=\"(mailto:[^\"]+)\"").matcher(asset("html/privacy_policy.html"));
        assertTrue(link.find());

        // &amp; is unescaped because a navigation carries the decoded href; true means the client
        // handled the URL itself instead of the web view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1).replace("&amp;", "&")));
        Intent email = nextStartedActivity();
        // The mailto query is turned into an email ACTION_SEND, with recipient, CC and subject as
        // extras.
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"privacy@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"support@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Privacy question", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Outside links are also handled by the client: they go to a browser intent, and the web
        // view stays on the local asset.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.vendor.example/terms"));
        assertEquals("https://www.vendor.example/terms", nextStartedActivity().getDataString());
        assertEquals("file:///android_asset/html/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void privacyPolicyLoaderClosesOnceARedirectedPageFinishes() throws Exception {
        PrivacyPolicyActivity privacy = openFromHome(R.id.action_privacy_policy, PrivacyPolicyActivity.class);
        WebView webView = privacy.privacyPolicyWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Two page starts before a single finish are what a redirect produces.
        client.onPageStarted(webView, AppConstants.privacyPolicyLink, null);
        client.onPageStarted(webView, AppConstants.privacyPolicyLink, null);
        client.onPageFinished(webView, AppConstants.privacyPolicyLink);
        // After that one finish, no progress dialog among those ever shown may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
