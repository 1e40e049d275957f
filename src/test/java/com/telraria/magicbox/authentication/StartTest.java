/*
 * Checks which screen the launcher reaches. StartupActivity starts Splash, and after its delay
 * Splash opens LoginActivity or HomeActivity, depending on whether a login was persisted. launch
 * drives that chain under Robolectric and advances the paused main looper by three seconds,
 * because nothing starts before Splash's delay. The second test persists a token response first,
 * so the stored-login branch is taken.
 */
package com.telraria.magicbox.authentication;

import android.content.Intent;
import android.os.Looper;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.activities.Splash;
import com.telraria.magicbox.authentication.activities.StartupActivity;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launcher, then Splash, then the screen that follows Splash's delay. */
    private Intent launch() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent splash = nextStartedActivity();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        open(splash);
        // By the time Splash is open, the base URL must already be the local server, or later
        // calls would miss it.
        assertEquals("http://127.0.0.1:8089", MagicBoxApp.getAppInstance().getWebConstantInstance().getBASE_URL());
        // nextStartedActivity returns null here because Splash has not yet started anything.
        assertNull("nothing opens before the splash delay", nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return nextStartedActivity();
    }

    @Test
    public void launcherOpensLoginScreenWithoutStoredLogin() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void launcherOpensHomeWithStoredLogin() {
        GetTokenResponse token = new GetTokenResponse();
        // ObjectClass and UserDetail are inner classes, so they are created through the outer
        // response instance.
        token.objectClass = token.new ObjectClass();
        token.objectClass.token = "stored-token";
        token.objectClass.userDetail = token.new UserDetail();
        token.objectClass.userDetail.userName = "student1";
        // Persisting this response is what sends the launch below down the signed-in branch.
        PersistenceManager.persistLoginDetails(token);

        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
