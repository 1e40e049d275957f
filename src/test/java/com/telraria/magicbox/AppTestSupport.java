package com.telraria.magicbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telraria.magicbox.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server replacement on its port, and driving the app's screens.
 */
public class AppTestSupport {

    /** Starts the server replacement once for the whole run (each Robolectric sandbox shares the port). */
    public static void startServer() throws IOException {
        if (System.getProperty("magicbox.stubserver") == null) {
            StubServer.startAll(StubServer.DEFAULT_PORT, new File("stubs/data"));
            System.setProperty("magicbox.stubserver", "started");
        }
    }

    /** The activity that the app started last, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper while the server answers, until the condition holds or ten seconds pass. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
