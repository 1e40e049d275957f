/*
 * Robolectric tests of sign-in against the server replacement. They cover reaching Home with role
 * and tenant settings, keeping those across a simulated relaunch, empty fields and wrong
 * passwords, forgot-password replies, and a server that cannot be reached. openLogin walks from
 * the launcher through splash to the login screen. message reads and closes the latest dialog, so
 * each test only types, clicks and compares text. Before each test the server is started if needed
 * and any dialog left by an earlier test is dismissed.
 */
package com.telraria.magicbox.authentication;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.activities.StartupActivity;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // startServer is guarded by a system property, so calling it before every test starts the
        // server only once per run.
        com.telraria.magicbox.AppTestSupport.startServer();
        UIUtil.dismissDialog();
    }

    /** Launcher, Splash, then the login screen once it has the tenant's settings. */
    static LoginActivity openLogin() throws Exception {
        // Each step opens the activity that the previous one started. The splash gets three
        // seconds of looper time before it starts the login screen.
        Robolectric.buildActivity(StartupActivity.class).setup();
        open(nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        LoginActivity login = open(nextStartedActivity());
        // The login screen is returned only after the loader that shows while it waits for the
        // tenant's settings is gone.
        waitForServer();
        return login;
    }

    /** Until the loader that shows while the app waits for the server is gone. */
    static void waitForServer() throws Exception {
        // Holds when no dialog exists, since null is not an instance of anything, or when the
        // latest dialog is another kind, or when the loader has stopped showing. After ten seconds
        // the assertion fails.
        assertTrue(idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof LoaderAnimation) || !ShadowDialog.getLatestDialog().isShowing()));
    }

    static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** The message the screen shows, closed with its OK button as the user does. */
    static String message() throws Exception {
        // Waits for the loader first, so the latest dialog read next is the message and not the
        // loader.
        waitForServer();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.title)).getText().toString();
        dialog.findViewById(R.id.buttonPositive).performClick();
        return text;
    }

    static Intent nextStarted() throws Exception {
        // A one-element array lets the lambda keep what it polled. getNextStartedActivity removes
        // each intent it returns, so the intent has to be kept on the call that finds it.
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = nextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void logInReachesHomeWithRoleAndSettingsThatARelaunchRestores() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.editTextUserName, "student1");
        type(login, R.id.editTextPassword, "read2learn");
        login.findViewById(R.id.buttonLogIn).performClick();

        // Home must be the next screen started, and the login screen must finish itself.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(LoginDetailsManager.isStudent());
        assertFalse(LoginDetailsManager.isTeacher());
        assertEquals("student1", MagicBoxApp.loginDetails.getUserName());
        assertEquals(LoginDetailsManager.LOGIN_TYPE_NORMAL, MagicBoxApp.loginDetails.getLoginType());
        assertEquals("demoschool", PersistenceManager.getTenantDetails("tenantName"));
        assertEquals("Demo Primary School", PersistenceManager.getTenantDetails("schoolName"));
        assertTrue(TenantSettingsManager.getInstance().isSearchVisible());

        // a relaunch: a new process's roles and settings, then the app's start
        LoginDetailsManager.setLoginInfo(null, null);
        // Clears the TenantSettingsManager singleton by reflection, so getInstance has to rebuild
        // it. Without this, the old instance would pass the checks below even if nothing were
        // restored.
        Field settings = TenantSettingsManager.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        // Running the application's onCreate again must restore the role and settings from what
        // was stored at login.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(LoginDetailsManager.isStudent());
        assertTrue(TenantSettingsManager.getInstance().isSearchVisible());
        assertEquals("demoschool", TenantSettingsManager.getInstance().tenantName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheirMessages() throws Exception {
        LoginActivity login = openLogin();
        // The empty user name is reported first. The password is checked only once a name is
        // typed.
        login.findViewById(R.id.buttonLogIn).performClick();
        assertEquals(login.getString(R.string.error_empty_user_name), message());

        type(login, R.id.editTextUserName, "student1");
        login.findViewById(R.id.buttonLogIn).performClick();
        assertEquals(login.getString(R.string.error_empty_password), message());

        // A near-miss password gives the invalid-login message. No screen starts and no login
        // details are stored.
        type(login, R.id.editTextPassword, "read2lean");
        login.findViewById(R.id.buttonLogIn).performClick();
        assertEquals(login.getString(R.string.error_invalid_login), message());
        assertNull(nextStartedActivity());
        assertFalse(PersistenceManager.isLoginDetailsPresent(login));
    }

    @Test
    public void forgotPasswordAnswersForAKnownUserAndRefusesAnUnknownOne() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.editTextUserName, "teacher1");
        login.findViewById(R.id.textViewForgotPassword).performClick();
        // For a known user the server's reply is shown word for word.
        assertEquals("A link to set a new password has been sent to the e-mail address of teacher1.", message());

        type(login, R.id.editTextUserName, "nobody");
        login.findViewById(R.id.textViewForgotPassword).performClick();
        // An unknown user name gets the server's refusal as the message.
        assertEquals("No account signs in with the user name nobody.", message());
    }

    @Test
    public void unreachableServerShowsTheNetworkError() throws Exception {
        LoginActivity login = openLogin();
        // Points the app at port 1 of the local host instead of the server replacement, where the
        // test expects the request to fail. Login must then show the network error message.
        MagicBoxApp.getAppInstance().setWebConstantInstance(WebConstant.getInstance("127.0.0.1:1"));
        type(login, R.id.editTextUserName, "student1");
        type(login, R.id.editTextPassword, "read2learn");
        login.findViewById(R.id.buttonLogIn).performClick();
        assertEquals(login.getString(R.string.error_network), message());
    }
}
