/*
 * Robolectric tests of the rules behind assessments, assignments and collaboration. Each test
 * starts from a reset Home and a signed-in learner. Before a book is placed and opened, a test
 * sets tenant flags with settings(...). It then drives the reader and My notes screens through the
 * helpers of AssessmentTest, ReaderTestSupport and AppTestSupport. Results are checked in the HTML
 * that the page bridge returns, in reader fields, and in static state such as
 * MyNotesTabsActivityTemp.dynamicButtons and UIUtil.dialog.
 */
package com.telraria.magicbox.assessment;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.HomeSupport;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.reader.ReaderTestSupport;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.open;
import static com.telraria.magicbox.assessment.AssessmentTest.body;
import static com.telraria.magicbox.assessment.AssessmentTest.bridge;
import static com.telraria.magicbox.assessment.AssessmentTest.fetch;
import static com.telraria.magicbox.assessment.AssessmentTest.openBookWithAssessments;
import static com.telraria.magicbox.assessment.AssessmentTest.showPage;
import static com.telraria.magicbox.home.HomeSupport.settings;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that assessments, assignments and collaboration rest on: page numbers, tenant flags, roles and devices. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentRulesTest {

    /**
     * Each test starts as a LEARNER on SCREEN_ONE. A test that needs another role calls
     * setLoginInfo again after this.
     */
    @Before
    public void signIn() throws Exception {
        HomeSupport.reset();
        ReaderTestSupport.signIn();
        LoginDetailsManager.setLoginInfo("LEARNER", "SCREEN_ONE");
    }

    /** Hotspots carry 1-based page numbers, quizzes 0-based spine indexes: in a spread each lands on its own half. */
    @Test
    public void hotspotsLandOnTheirPagesInASpread() throws Exception {
        ReaderLaunchActivity reader = openBookWithAssessments();
        // Two-page mode is set before moving. As a result, moving to 0-based page 2 lands on
        // spread 1, whose halves the bridge returns as 1-based pages 2 and 3.
        ReaderMenuHelper.changePageView(reader, R.id.toggleButton_two_page);
        ReaderFragment spread = showPage(reader, 2);
        assertEquals(1, spread.pageIndex);
        String left = bridge(spread).getPage1HTML(2);
        String right = bridge(spread).getPage2HTML(3);
        // The left half may carry only page 2's hotspot. Both page 3's hotspot and the quiz must
        // appear on the right half alone. Each assertion's message is the HTML itself.
        assertTrue(left, left.contains("assessmentID('hs-1001-p2')") && !left.contains("hs-1001-p3") && !left.contains("openQuiz("));
        assertTrue(right, right.contains("assessmentID('hs-1001-p3')") && right.contains("openQuiz('data/quiz/quiz1.html')")
                && !right.contains("hs-1001-p2"));
    }

    /** Without the tenant's assessment flag the book's assessments are not fetched: no hotspots, nothing to list. */
    @Test
    public void assessmentsNeedTheTenantFlag() throws Exception {
        // No flag name is passed here, so the book opens without the assessment flag that
        // openBookWithAssessments turns on.
        settings();
        placeBook("1001");
        ReaderLaunchActivity reader = ReaderTestSupport.open("1001").get();
        // There is no condition to poll for when nothing should arrive. So the test gives any
        // fetch a fixed half second and one idle before it checks that assessmentData stayed
        // empty.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.assessmentData.isEmpty());
        // The 0-based page 1 is the 1-based page 2, which carries hs-1001-p2 when the flag is on.
        assertFalse(bridge(showPage(reader, 1)).getPage1HTML(2).contains("assessmentID("));
    }

    /** A notification's item opens in the portal; a player status that the server refuses shows its message and no portal. */
    @Test
    public void assignmentPortalOpensAtTheItemAndNeedsThePlayer() throws Exception {
        HomeActivity home = HomeSupport.openHome();
        // This opens the notification's item for assignment 7002. The portal must then open at
        // that item's title.
        home.checkClick(3, 7002);
        shadowOf(Looper.getMainLooper()).idle();
        final AssignmentFragment item = (AssignmentFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // The web view's URL is set only after the server answers, so it is polled rather than
        // read straight after the click.
        assertTrue(idleUntil(() -> shadowOf(item.webView).getLastLoadedUrl() != null));
        // fetch does not follow redirects, so the sign-in redirect is followed by hand: first the
        // loaded URL, then its Location header.
        String portal = body(fetch(fetch(shadowOf(item.webView).getLastLoadedUrl()).getHeaderField("Location")));
        assertTrue(portal, portal.contains("<h3 id=\"opened\">Mountains check-in</h3>"));

        // With an expired token stored, the server refuses the player status for the next item the
        // same Home opens.
        PersistenceManager.setLoginDetails("token", "expired-token");
        home.checkClick(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        final AssignmentFragment refused = (AssignmentFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // The refusal shows as the shared UIUtil dialog, and polling stops once that dialog is
        // showing.
        assertTrue(idleUntil(() -> UIUtil.dialog != null && UIUtil.dialog.isShowing()));
        assertEquals("Your session has ended. Please sign in again.", ((TextView) UIUtil.dialog.findViewById(R.id.title)).getText().toString());
        // The refused fragment never loaded a URL, so no portal appeared.
        assertNull(shadowOf(refused.webView).getLastLoadedUrl());
    }

    /** On a tablet with collaboration on, only students, learners and teachers get the tab, and only with the tenant's flag. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void collaborationsTabFollowsRoleAndFlag() throws Exception {
        // The collaboration flag is on but the role is SCHOOL_ADMIN, so the tab count stays at
        // three and the collaborations tab, index 3 in AssessmentTest, is absent.
        settings("NucleiVisibility");
        LoginDetailsManager.setLoginInfo("SCHOOL_ADMIN", "SCREEN_ONE");
        placeBook("1001");
        ReaderLaunchActivity reader = ReaderTestSupport.open("1001").get();
        MyNotesTabsActivityTemp myNotes = open(new Intent(reader, MyNotesTabsActivityTemp.class));
        assertEquals(3, MyNotesTabsActivityTemp.dynamicButtons.length);
        // Clicking the second tab sets reader.currentMenuOption to 2.
        MyNotesTabsActivityTemp.dynamicButtons[1].performClick();
        assertEquals(2, reader.currentMenuOption);
        myNotes.finish();

        // Now the role qualifies but the flag is off, so the count must again be three.
        settings();
        LoginDetailsManager.setLoginInfo("LEARNER", "SCREEN_ONE");
        open(new Intent(reader, MyNotesTabsActivityTemp.class));
        assertEquals(3, MyNotesTabsActivityTemp.dynamicButtons.length);
    }

    /** On a phone the collaborations tab is not offered, whatever the flag and role. */
    @Test
    public void noCollaborationsTabOnAPhone() throws Exception {
        // The flag is on and the role is still the LEARNER from signIn. Without the sw600dp
        // qualifier, though, only three tabs appear.
        settings("NucleiVisibility");
        placeBook("1001");
        ReaderLaunchActivity reader = ReaderTestSupport.open("1001").get();
        open(new Intent(reader, MyNotesTabsActivityTemp.class));
        assertEquals(3, MyNotesTabsActivityTemp.dynamicButtons.length);
    }
}
