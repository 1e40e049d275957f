/*
 * Brings a test to Home the way a user reaches it, and resets state that would otherwise carry
 * over between Robolectric tests. A test calls reset first, which starts the server and clears
 * static singletons and collections. It then calls storeLogin to get a real token from the server
 * and persist it, and settings to fix the tenant's module flags. Last, openHome replays launcher,
 * Splash and its delay, then waits until the library list has loaded. rowTitles and tapRow read
 * the list through its adapter, building each row view on demand, so rows count whether or not
 * they are laid out on screen.
 */
package com.telraria.magicbox.home;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.magicbox.authentication.activities.StartupActivity;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.GetTokenRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.AppTestSupport.open;
import static com.telraria.magicbox.AppTestSupport.startServer;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home as the user reaches it: signed in at the server replacement, the app started from its
 * launcher with the stored login, with the tenant's settings that the test names.
 */
public class HomeSupport {

    /**
     * Uses the StubServer's default port, so the HTTP calls made here reach the server that reset
     * starts.
     */
    public static final String SERVER = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;

    /** Starts the server and forgets the app singletons and shared state that outlive a test. */
    public static void reset() throws Exception {
        startServer();
        // Each database helper is held in a static instance field; closing it and nulling the
        // field makes the next use open a new helper instead of keeping the previous test's one.
        for (Class<?> database : new Class<?>[]{SqliteHandler.class, ReadOfflineDatabaseHandler.class}) {
            SQLiteOpenHelper open = (SQLiteOpenHelper) getStatic(database, "instance");
            if (open != null) {
                open.close();
            }
            setStatic(database, "instance", null);
        }
        ((Map<?, ?>) getStatic(ProductManager.class, "downloads")).clear();
        AppConstants.bookDataDictionary.clear();
        AppConstants.productDownloads.clear();
        AppConstants.viewIds.clear();
        AppConstants.bookIDGridItemDisable.clear();
        AppConstants.selectionLinkedHashSet.clear();
        ProductDescriptionActivity.activityOpen = false;
        ProductDescriptionActivity.isExtractingText = false;
        ProductDescriptionActivity.isFinalizingText = false;
        // The dialog and counter are reset so that UIUtil starts this test with no dialog.
        UIUtil.dialog = null;
        UIUtil.count = 0;
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because every field handled here is static.
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs in at the token path as the login screen does, and stores the login. */
    public static void storeLogin(String userName, String password) throws Exception {
        GetTokenRequest request = new GetTokenRequest();
        // The request is built as the login screen builds it: a random IV of length 16 is sent as
        // key, and the password is encrypted with a key that SHA256 derives from that IV at 32.
        request.object.email = userName;
        request.object.key = EncryptPassword.generateRandomIV(16);
        request.object.password = new EncryptPassword().encrypt(password, EncryptPassword.SHA256(request.object.key, 32), request.object.key);
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/services/authenticate/getToken.json?version=1").openConnection();
        // setDoOutput makes the request a POST carrying the JSON body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(new Gson().toJson(request).getBytes("UTF-8"));
        // Reading the input stream sends the request, and the parsed token response is persisted;
        // that stored login is what the launcher then finds.
        PersistenceManager.persistLoginDetails(new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), GetTokenResponse.class));
    }

    /** The tenant's module settings as WS 3 gives them: the named flags on, all others off. */
    public static void settings(String... visibleKeys) {
        // Keys that are not named are simply absent from the map.
        Map<String, Object> values = new HashMap<>();
        for (String key : visibleKeys) {
            HashMap<String, Object> flag = new HashMap<>();
            flag.put("visibilty", true);
            values.put(key, flag);
        }
        TenantSettingsManager.getInstance().setValues(values);
    }

    /** Launcher, Splash and its delay, then Home, once its library lists the catalogue. */
    public static HomeActivity openHome() throws Exception {
        Robolectric.buildActivity(StartupActivity.class).setup();
        open(nextStartedActivity());
        // Splash's delay elapses only as the paused main looper is advanced; three seconds let it
        // start Home.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        final HomeActivity home = open(nextStartedActivity());
        // Home loads the library asynchronously; Term 1 is the last title in the catalogue that
        // HomeTest expects, so seeing it means the list is filled.
        idleUntil(() -> rowTitles(home).contains("Term 1"));
        return home;
    }

    public static ListView list(HomeActivity home) {
        return (ListView) home.findViewById(com.telraria.magicbox.R.id.listView_products);
    }

    /** The titles of the library's rows, one a line. */
    public static String rowTitles(HomeActivity home) {
        ListView list = list(home);
        StringBuilder titles = new StringBuilder();
        // list != null yields empty text while Home has not inflated the list yet, so idleUntil
        // keeps polling.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from the ListView's children, so
            // off-screen rows count too.
            View row = list.getAdapter().getView(i, null, list);
            titles.append(((TextView) row.findViewById(com.telraria.magicbox.R.id.textView_title)).getText()).append('\n');
        }
        return titles.toString();
    }

    /** Taps the library's row with this title; the screen it opens, if any. */
    public static Intent tapRow(HomeActivity home, String title) {
        ListView list = list(home);
        // The index into this split matches the adapter position because rowTitles appends rows in
        // adapter order.
        String[] titles = rowTitles(home).split("\n");
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equals(title)) {
                // Passes the position as both position and id, which runs the list's item-click
                // listener as a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return nextStartedActivity();
            }
        }
        // An unknown title throws instead of returning null, because null already means that no
        // screen opened.
        throw new IllegalArgumentException("No row " + title);
    }
}
