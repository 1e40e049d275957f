package com.telraria.magicbox.reader;

import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;
import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.authentication.activities.Splash;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.stubserver.AuthRoutes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's tests start as the app does (Splash reads the tenant configuration), with a signed-in
 * student, and open a sample book placed where the library extracts books, as the library opens it.
 */
public class ReaderTestSupport {

    public static void signIn() throws Exception {
        for (Class<?> singleton : new Class<?>[]{ReadOfflineDatabaseHandler.class, NativeReaderDatabaseHandler.class, AudioAnnotationsDBHandler.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        TenantReaderManager.instance = null;
        // Each test has external storage of its own: the reader's book folder follows it, as it would on a device.
        ReaderConstants.basePackagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + RuntimeEnvironment.getApplication().getPackageName();
        AppTestSupport.startServer();
        Robolectric.buildActivity(Splash.class).setup();
        AuthRoutes.User user = new AuthRoutes.User();
        user.userName = "student1";
        user.tenantName = "demoschool";
        user.guid = "6f1c2a90-0001";
        user.type = "LEARNER";
        Gson gson = new Gson();
        PersistenceManager.persistLoginDetails(gson.fromJson(gson.toJson(AuthRoutes.tokenBody(user)), GetTokenResponse.class));
        PersistenceManager.setTenantDetails(Collections.singletonMap("tenantName", "demoschool"));
    }

    /** The book's folder where the library extracts it: content/en/<id>/ in the app's external folder. */
    public static File bookFolder(String productID) {
        return new File(ReaderConstants.basePackagePath + "/content/en/" + productID);
    }

    public static File placeBook(String productID) throws IOException {
        Path source = Paths.get("stubs/data/books", productID);
        Path target = bookFolder(productID).toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }

    /** Opens the reader on a book as the library does, and waits for its first page to be loaded. */
    public static ActivityController<ReaderLaunchActivity> open(String productID) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderLaunchActivity.class).putExtra("productID", productID);
        ActivityController<ReaderLaunchActivity> controller = Robolectric.buildActivity(ReaderLaunchActivity.class, intent).setup();
        waitForPage(controller.get());
        return controller;
    }

    /** Waits until the page shown has its HTML loaded in its web view. */
    public static void waitForPage(final ReaderLaunchActivity reader) throws Exception {
        AppTestSupport.idleUntil(() -> reader.getCurrentFragment() != null && reader.getCurrentFragment().readerWebView != null
                && shadowOf(reader.getCurrentFragment().readerWebView).getLastLoadDataWithBaseURL() != null);
    }

    public static String loadedHtml(ReaderLaunchActivity reader) {
        return shadowOf(reader.getCurrentFragment().readerWebView).getLastLoadDataWithBaseURL().data;
    }
}
