/*
 * Checks Home's behaviour for a stored login. The tests cover what the library and menu show under
 * given tenant settings, what happens when the server refuses the stored token, and what log out
 * clears. Each test resets shared state, signs in at the server through storeLogin so a real token
 * is persisted, sets the settings flags, and boots to Home with openHome. The stored token is then
 * checked against the server while Home is open, which is why the tests idle afterwards.
 */
package com.telraria.magicbox.home;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.home.HomeSupport.openHome;
import static com.telraria.magicbox.home.HomeSupport.rowTitles;
import static com.telraria.magicbox.home.HomeSupport.settings;
import static com.telraria.magicbox.home.HomeSupport.storeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        HomeSupport.reset();
    }

    /** A stored login that the server accepts opens Home with the library and the menu its settings show. */
    @Test
    public void homeShowsLibraryAndTheMenuEntriesItsSettingsShow() throws Exception {
        storeLogin("student1", "read2learn");
        settings("GotoAdminVisibilty", "AssignmentViewVisibilty");
        HomeActivity home = openHome();

        // The titles are compared in adapter order, so any change in the catalogue's order fails
        // this.
        assertEquals("Our Planet\nThe Keeper\nFractions Workshop\nClass Website\nTerm 1\n", rowTitles(home));
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Notifications and Help stay hidden because their flags were not named; About, Privacy
        // Policy and Log out show with only these two flags set.
        assertFalse(menu.findItem(R.id.action_notifications).isVisible());
        assertTrue(menu.findItem(R.id.action_account).isVisible());
        assertTrue(menu.findItem(R.id.action_assignments).isVisible());
        assertFalse(menu.findItem(R.id.action_help).isVisible());
        assertTrue(menu.findItem(R.id.action_about).isVisible());
        assertTrue(menu.findItem(R.id.action_privacy_policy).isVisible());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
        // Half a second of wall-clock idling lets the server's token check answer; Home must then
        // still be open and must have started nothing.
        long answered = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > answered);
        assertFalse("a valid token keeps Home", home.isFinishing());
        assertNull(nextStartedActivity());
    }

    /** A stored token that the server did not issue clears the login and opens the login screen. */
    @Test
    public void refusedStoredTokenReturnsToLoginScreen() throws Exception {
        storeLogin("student1", "read2learn");
        // Only the token is replaced and the rest of the stored login is kept, so the refusal
        // comes from the token alone.
        PersistenceManager.setLoginDetails("token", "not-a-token-of-the-server");
        settings();
        HomeActivity home = openHome();

        // The refusal arrives asynchronously, so the test waits until Home is finishing before
        // checking what it started.
        idleUntil(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNull(PersistenceManager.getLoginDetails("token"));
    }

    /** Log out clears the stored login and the roles, and opens the login screen. */
    @Test
    public void logOutClearsLoginAndOpensLoginScreen() throws Exception {
        storeLogin("teacher1", "teach2day");
        // The teacher role is set by hand so that log out can be seen to clear it.
        LoginDetailsManager.setTeacher(true);
        settings();
        HomeActivity home = openHome();

        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(PersistenceManager.getLoginDetails("token"));
        assertFalse(LoginDetailsManager.isTeacher());
    }
}
