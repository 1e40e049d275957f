/*
 * Robolectric tests that follow a learner against the server replacement through assignments,
 * in-book assessments, quizzes, resources and collaboration. The package-level static helpers are
 * shared with AssessmentRulesTest. bridge and assessmentBridge return the JavaScript interfaces a
 * web view registered, so page callbacks can be called directly. fetch and body read server pages
 * as a web view would. openBookWithAssessments and showPage bring the reader to a page once its
 * assessments and HTML are in. Where the server answers off the main thread, tests poll with
 * idleUntil before checking URLs, HTML and view state.
 */
package com.telraria.magicbox.assessment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.home.HomeSupport;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.reader.ReaderTestSupport;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ResourcesTabsActivityTemp;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.AppTestSupport.open;
import static com.telraria.magicbox.home.HomeSupport.settings;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Assignments, assessments in a book and collaboration, as a student reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {

    /**
     * Every test starts from a reset Home and a LEARNER on SCREEN_ONE. Tenant flags are added on
     * top of this by settings(...) or openBookWithAssessments.
     */
    @Before
    public void signIn() throws Exception {
        HomeSupport.reset();
        ReaderTestSupport.signIn();
        LoginDetailsManager.setLoginInfo("LEARNER", "SCREEN_ONE");
    }

    /**
     * Returns the object the page's web view registered as JS_INTERFACE. Tests can then call
     * assessmentID or openQuiz, or read page HTML, without running any JavaScript. If the object
     * registered under that name is of another type, the cast throws ClassCastException.
     */
    static ReaderWebInterface bridge(ReaderFragment page) {
        return (ReaderWebInterface) shadowOf(page.readerWebView).getJavascriptInterface("JS_INTERFACE");
    }

    /**
     * Looks up the object registered under ASSESSMENT_INTERFACE. The View is cast to WebView
     * first, so passing any other kind of view throws ClassCastException.
     */
    static AssessmentWebInterface assessmentBridge(View webView) {
        return (AssessmentWebInterface) shadowOf((android.webkit.WebView) webView).getJavascriptInterface("ASSESSMENT_INTERFACE");
    }

    /** A page of the server replacement, as a web view gets it (redirects not followed). */
    static HttpURLConnection fetch(String url) throws Exception {
        // The connection is only configured here. The request goes out when a caller first reads
        // its response code, header or stream.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Redirects stay unfollowed, so a test can assert the 302 and read the Location header
        // itself.
        page.setInstanceFollowRedirects(false);
        return page;
    }

    static String body(HttpURLConnection page) throws Exception {
        // Codes of 400 and above are read from the error stream, because getInputStream throws on
        // them.
        try (InputStream in = page.getResponseCode() < 400 ? page.getInputStream() : page.getErrorStream()) {
            // The \A delimiter makes next() return the whole body as one token. An empty body
            // makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The book with the server's assessments in it, on the page it opens at. */
    static ReaderLaunchActivity openBookWithAssessments() throws Exception {
        // Turns the tenant's assessment flag on before the book opens. AssessmentRulesTest shows
        // that without the flag no assessments are fetched.
        settings("AssessmentVisibilty");
        placeBook("1001");
        final ReaderLaunchActivity reader = ReaderTestSupport.open("1001").get();
        // Assessments arrive from the server after the book opens, so the helper waits until both
        // of the book's entries are in. After ten seconds the assertion fails here.
        assertTrue(idleUntil(() -> reader.assessmentData.size() == 2));
        return reader;
    }

    /** Moves to the page (0-based) as the reader's go-to-page does, once its HTML is read. */
    static ReaderFragment showPage(ReaderLaunchActivity reader, int pageIndex) throws Exception {
        // The returned fragment is read only after ReaderTestSupport.waitForPage. The fragment's
        // bridge then holds the HTML of the page moved to.
        reader.moveToPage(pageIndex);
        ReaderTestSupport.waitForPage(reader);
        return reader.getCurrentFragment();
    }

    static String rowText(ListView list, int position, int id) {
        // Asks the adapter for a fresh row view (no convertView) and reads one TextView from it.
        // Rows that are not on screen can be checked this way too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Home's assignments entry opens the portal, signed in for the user once the assessment player is ready. */
    @Test
    public void assignmentsEntryOpensThePortal() throws Exception {
        // The assignment view flag is needed before Home opens, or the menu entry's portal would
        // not be shown.
        settings("AssignmentViewVisibilty");
        HomeActivity home = HomeSupport.openHome();
        shadowOf(home).clickMenuItem(R.id.action_assignments);
        shadowOf(Looper.getMainLooper()).idle();
        final AssignmentFragment assignments = (AssignmentFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // The web view gets its URL only after the server answers, so the URL is polled. The
        // assessment bridge must already be registered on that web view.
        assertTrue(idleUntil(() -> shadowOf(assignments.webView).getLastLoadedUrl() != null));
        assertTrue(assessmentBridge(assignments.webView) != null);

        String launch = shadowOf(assignments.webView).getLastLoadedUrl();
        // Only the prefix is checked, up to the token: the sign-in endpoint plus tenant and user
        // name. The token itself is left out of the check.
        assertTrue(launch, launch.startsWith(HomeSupport.SERVER + "/j_spring_security_check?tenant=demoschool&j_username=student1&token="));
        HttpURLConnection signIn = fetch(launch);
        // The sign-in answers with a 302 redirect, whose Location header leads to the portal.
        assertEquals(302, signIn.getResponseCode());
        String portal = body(fetch(signIn.getHeaderField("Location")));
        // The portal must greet this student and list both named items, and it must not contain
        // the river field trip entry.
        assertTrue(portal, portal.contains("Assignments of Sam Reed") && portal.contains("Mountains check-in")
                && portal.contains("Read Our Planet") && !portal.contains("river field trip"));
    }

    /** Hotspots on their pages open the assessment view, which the page minimizes, maximizes and closes; a quiz opens and closes itself. */
    @Test
    public void hotspotsOpenAssessmentsAndQuizzes() throws Exception {
        ReaderLaunchActivity reader = openBookWithAssessments();
        ReaderFragment page = reader.getCurrentFragment();
        // The page the book opens at, 1-based page 1, carries no hotspot call.
        assertFalse(bridge(page).getPage1HTML(1).contains("assessmentID("));
        page = showPage(reader, 1);
        String page2 = bridge(page).getPage1HTML(2);
        // The hotspot markup is matched exactly, position and spacing included, so any change in
        // how hotspot tags are written fails here.
        assertTrue(page2, page2.contains("left: 420px; top: 60px; \"onClick=\"parent.assessmentID('hs-1001-p2');"));

        // Calls the hotspot callback directly, as the page's onClick would. The idle then lets the
        // reader show its assessment view.
        bridge(page).assessmentID("hs-1001-p2");
        shadowOf(Looper.getMainLooper()).idle();
        View view = reader.assessmentWebView;
        assertEquals(View.VISIBLE, view.getVisibility());
        String url = shadowOf(reader.assessmentWebView).getLastLoadedUrl();
        // The URL for hotspot hs-1001-p2 names assessment as-301 of assignment 7002. It ends with
        // the server's host and port, the protocol and the tenant.
        assertTrue(url, url.startsWith(HomeSupport.SERVER + "/assignment/assessment?assessmentId=as-301&assignmentId=7002&token=")
                && url.endsWith("&domain=127.0.0.1:8089&domainprotocol=http&tenant=demoschool"));
        String assessment = body(fetch(url));
        // The served page must call back through ASSESSMENT_INTERFACE, the same name that
        // assessmentBridge looks up.
        assertTrue(assessment, assessment.contains("Mountains check-in") && assessment.contains("ASSESSMENT_INTERFACE.executeCommand('minimize')"));

        // The page calls its bridge on a thread of the web view's, not on the main one.
        CompletableFuture.runAsync(() -> assessmentBridge(view).executeCommand("minimize")).get();
        // The command's effect on layout is checked only after the main looper has run for a
        // while, hence idleFor after each command.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // When minimized, the view is 65 pixels high and the toolbar shows. When maximized, the
        // view fills its parent and the toolbar hides.
        assertEquals(65, view.getLayoutParams().height);
        assertEquals(View.VISIBLE, reader.toolbar.getVisibility());
        CompletableFuture.runAsync(() -> assessmentBridge(view).executeCommand("maximize")).get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        assertEquals(View.GONE, reader.toolbar.getVisibility());
        CompletableFuture.runAsync(() -> assessmentBridge(view).executeCommand("close")).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());

        // The 0-based page 2 is the 1-based page 3, where the quiz link is.
        page = showPage(reader, 2);
        String page3 = bridge(page).getPage1HTML(3);
        assertTrue(page3, page3.contains("left: 480px ;top: 40px; \"onClick=\"parent.openQuiz('data/quiz/quiz1.html');"));
        bridge(page).openQuiz("data/quiz/quiz1.html");
        Intent quiz = nextStartedActivity();
        String quizFile = ReaderConstants.basePackagePath + "/content/en/1001/OPS/data/quiz/quiz1.html";
        assertEquals("file://" + quizFile, quiz.getStringExtra("LoadURL"));
        assertTrue(new File(quizFile).isFile());
        WebViewPopUp popUp = open(quiz);
        // Dismissing from the quiz page's bridge must finish the pop-up.
        assessmentBridge(popUp.webView).dismissQuiz("2/2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popUp.isFinishing());
    }

    /** The assessment tab of Resources lists the book's assessments; a row moves the reader to its page. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void resourcesAssessmentTabMovesToThePage() throws Exception {
        ReaderLaunchActivity reader = openBookWithAssessments();
        ResourcesTabsActivityTemp resources = open(new Intent(reader, ResourcesTabsActivityTemp.class));
        // On this screen the list carries the viewpager id. The first tab's button must read
        // Assessment.
        ListView list = (ListView) resources.findViewById(R.id.viewpager);
        assertEquals("Assessment", ((Button) ((ViewGroup) resources.findViewById(R.id.tabs)).getChildAt(0)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mountains check-in", rowText(list, 0, R.id.titleListingItem));
        // Row 1 shows the 1-based page 3. After the click, the reader's pager must be at 0-based
        // item 2.
        assertEquals("3", rowText(list, 1, R.id.pageNumber));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Clicking a row finishes Resources first. The pager is read only after 600 ms of looper
        // time, once the reader has moved.
        assertTrue(resources.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(2, reader.pager.getCurrentItem());
    }

    /** With collaboration on, Home fetches the current player; a student on a tablet lists the book's collaborations. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void collaborationPlayerAndTheBooksCollaborations() throws Exception {
        settings("NucleiVisibility");
        // Points the collaboration domain at the server replacement, so Home fetches the player
        // from it.
        TenantSettingsManager.getInstance().setAppDetails(new HashMap<>(Collections.singletonMap("nucleiDomain", HomeSupport.SERVER)));
        HomeSupport.openHome();
        final File player = new File(ReaderConstants.basePackagePath, "nuclei_player/native/scripts/native.js");
        // The fetch counts as done once the stored release equals the server's 2.4.0. The player's
        // native.js must then be on disk with its page-load function.
        assertTrue(idleUntil(() -> "2.4.0".equals(PersistenceManager.getTenantDetails("nucleiRelease"))));
        assertTrue(new Scanner(player, "UTF-8").useDelimiter("\\A").next().contains("function webviewLoaded(pageNumber)"));

        placeBook("1001");
        ReaderLaunchActivity reader = ReaderTestSupport.open("1001").get();
        // The reader's loaded HTML must link that downloaded script.
        assertTrue(ReaderTestSupport.loadedHtml(reader).contains("nuclei_player/native/scripts/native.js'></script>"));
        MyNotesTabsActivityTemp myNotes = open(new Intent(reader, MyNotesTabsActivityTemp.class));
        // Index 3 is the fourth tab. It is present here because this is a tablet, the flag is on
        // and the role is a learner. AssessmentRulesTest covers the three-tab cases.
        Button collaborations = MyNotesTabsActivityTemp.dynamicButtons[3];
        assertEquals("Collaborations", collaborations.getText().toString());
        collaborations.performClick();
        final ListView list = (ListView) myNotes.findViewById(R.id.viewpager);
        // Collaborations come from the server, so the list is polled until both rows are in.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
        assertEquals("Why do mountains have snow on top?", rowText(list, 0, R.id.titleListingItem));
        assertEquals("3", rowText(list, 1, R.id.pageNumber));
        // With rows present, the screen's textView must be hidden.
        assertEquals(View.GONE, myNotes.findViewById(R.id.textView).getVisibility());
    }
}
