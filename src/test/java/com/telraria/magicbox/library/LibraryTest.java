/*
 * Drives the library screens under Robolectric. Each test signs in, opens Home through
 * HomeSupport, taps library rows and the details screen's buttons, then checks the views, the rows
 * read through DBConstants.dbHelper, files under ProductManager's content paths and the records
 * the server at SERVER keeps. The private helpers read the view tree of the static
 * ProductDescriptionActivity.productDescriptionActivity, so they act on the details screen opened
 * last and need one to be open. Waiting goes through idleUntil with a condition, and downloads
 * count as done when untilReadable's three checks hold together. Server state is changed with
 * plain HTTP GETs to SERVER.
 */
package com.telraria.magicbox.library;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.HomeSupport;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.stubserver.LibraryRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.AppTestSupport.open;
import static com.telraria.magicbox.home.HomeSupport.SERVER;
import static com.telraria.magicbox.home.HomeSupport.openHome;
import static com.telraria.magicbox.home.HomeSupport.rowTitles;
import static com.telraria.magicbox.home.HomeSupport.settings;
import static com.telraria.magicbox.home.HomeSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Runs before every test: it resets through HomeSupport, stores the student1 login and applies
     * settings with no names. Tests that need tenant options call settings again with the option
     * names before opening Home.
     */
    @Before
    public void setUp() throws Exception {
        HomeSupport.reset();
        HomeSupport.storeLogin("student1", "read2learn");
        settings();
    }

    /**
     * Reads a TextView's text on the details screen held in the static reference. An id that is
     * not a TextView fails with a ClassCastException.
     */
    private static String text(int id) {
        return ((TextView) ProductDescriptionActivity.productDescriptionActivity.findViewById(id)).getText().toString();
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and attached to a
     * window, so a view hidden by its parent counts as not shown.
     */
    private static boolean shown(int id) {
        return ProductDescriptionActivity.productDescriptionActivity.findViewById(id).isShown();
    }

    private static void tap(int id) {
        ProductDescriptionActivity.productDescriptionActivity.findViewById(id).performClick();
    }

    /**
     * tapRow returns the intent the tap started, and open launches it, so the helpers above can
     * then read that details screen.
     */
    private static ProductDescriptionActivity details(HomeActivity home, String title) {
        return open(tapRow(home, title));
    }

    /** Waits until the screen offers reading: the download, extraction and theme are done and the progress is known. */
    private static void untilReadable(String bookID) throws Exception {
        // All three must hold: the ID has left productDownloads, it has left
        // bookIDGridItemDisable, and the label ends in READING, which covers both START READING
        // and RESUME READING. The label alone could match before the sets are cleared.
        assertTrue(idleUntil(() -> !AppConstants.productDownloads.contains(bookID) && !AppConstants.bookIDGridItemDisable.contains(bookID)
                && ProductDescriptionActivity.actionButton.getText().toString().endsWith("READING")));
    }

    /** Opens the book's details from the library and downloads it. */
    private static ProductDescriptionActivity download(HomeActivity home, String title) throws Exception {
        ProductDescriptionActivity details = details(home, title);
        tap(R.id.product_action_button);
        // The ID is taken from the static bd after the details screen opens, so the wait follows
        // the book the screen shows rather than the title.
        untilReadable(ProductDescriptionActivity.bd.bookID);
        return details;
    }

    private static void publish(String productId, String version, boolean forced) throws Exception {
        // Sends a new content version of productId to the server, forced or optional, as a GET.
        // The body is never read: opening and closing the stream is what makes the request. Home
        // opened afterwards sees the version as newContentVersion.
        new URL(SERVER + "/stub/catalog/publish?productId=" + productId + "&contentVersion=" + version + "&forceUpdate=" + forced).openStream().close();
    }

    /**
     * Returns the title text of the dialog held in UIUtil.dialog. It throws a NullPointerException
     * when no dialog is held.
     */
    private static String dialogText() {
        return ((TextView) UIUtil.dialog.findViewById(R.id.title)).getText().toString();
    }

    /** The catalogue and the user's resources are listed in order, stored, and their covers downloaded. */
    @Test
    public void libraryListsCatalogueAndResourcesWithCovers() throws Exception {
        // This option adds the resource row My Worksheet. Waiting for that title means the full
        // list is in before the order is compared.
        settings("MyResourcesVisibility");
        HomeActivity home = openHome();

        assertTrue(idleUntil(() -> rowTitles(home).contains("My Worksheet")));
        assertEquals("Our Planet\nThe Keeper\nFractions Workshop\nClass Website\nTerm 1\nMy Worksheet\n", rowTitles(home));
        // 2004 is not a top-level row, because it sits inside the folder Term 1, yet its BookData
        // is stored too.
        assertEquals("Water Cycle Simulation", DBConstants.dbHelper.getBookData("2004").bookName);
        // The assigned IDs come back in ascending order and include 2004 from inside the folder.
        // The resource 3001 is not among them.
        assertEquals("[1001, 1002, 2001, 2002, 2003, 2004]", PersistenceManager.getAssignedBookIds().toString());
        // The cover is written as <id>.png under the thumbnail path and may land after the rows
        // show, so it has its own wait.
        File cover = new File(AppConstants.productThumbnailLibraryPath + "3001.png");
        assertTrue(idleUntil(cover::exists));
    }

    /** Sort and filter, where the tenant's settings show them. */
    @Test
    public void sortAndFilterTheLibrary() throws Exception {
        // These two option names turn on the sort and filter controls this test taps.
        settings("TitleSortVisibilty", "FiltersVisibilty");
        HomeActivity home = openHome();

        home.findViewById(R.id.button_sort).performClick();
        // Item 0 of the sort dialog orders the five top-level rows by title, alphabetically.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Class Website\nFractions Workshop\nOur Planet\nTerm 1\nThe Keeper\n", rowTitles(home));

        View filter = home.findViewById(R.id.button_filter);
        // The filter button is waited for until it is shown before it is clicked.
        assertTrue(idleUntil(filter::isShown));
        filter.performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5's label is checked before it is chosen, so a reordered list fails here and not at
        // the row check.
        assertEquals("Subject: Science", choices.getListView().getAdapter().getItem(5));
        shadowOf(choices).clickOnItem(5);
        assertEquals("Our Planet\n", rowTitles(home));
    }

    /** A downloaded book's row opens its details with the reading progress and annotation counts. */
    @Test
    public void detailsShowProgressAndAnnotationCounts() throws Exception {
        HomeActivity home = openHome();
        // Downloading and then finishing the details screen means the second tap opens a fresh
        // screen from a row that is already downloaded.
        download(home, "Our Planet").finish();

        Intent intent = tapRow(home, "Our Planet");
        // The row's intent carries the product ID in the extra named position and 100 in text.
        assertEquals("1001", intent.getStringExtra("position"));
        assertEquals("100", intent.getStringExtra("text"));
        open(intent);
        // The notes count and the button label fill in after the screen opens, so both are awaited
        // before the other fields are read.
        assertTrue(idleUntil(() -> text(R.id.textView_notes).equals("1") && text(R.id.text_view_button).length() > 0));
        assertEquals("Our Planet", text(R.id.product_title));
        assertEquals("A. Writer", text(R.id.product_author_name));
        assertEquals("RESUME READING", text(R.id.text_view_button));
        // The stored progress shows as 25.0% completed, with one note, two bookmarks and three
        // highlights.
        assertEquals("25.0% completed", text(R.id.textView_product_download_status));
        assertEquals("2", text(R.id.textView_bookMark));
        assertEquals("3", text(R.id.textView_highLights));
    }

    /** DOWNLOAD fetches the content with progress, extracts it where the reader reads it, fetches the theme, and ends on START READING. */
    @Test
    public void downloadExtractsTheBookAndEndsOnStartReading() throws Exception {
        HomeActivity home = openHome();
        details(home, "The Keeper");
        tap(R.id.product_action_button);
        // The label reads CANCEL straight after the tap, with no waiting, so the switch happens
        // within the click itself.
        assertEquals("CANCEL", text(R.id.text_view_button));
        untilReadable("1002");

        assertEquals("START READING", text(R.id.product_action_button));
        assertTrue(shown(R.id.button_archive));
        // Book 1002 unpacks with an OEBPS folder, while 1001 unpacks with OPS, so each test checks
        // the folder its own book has.
        assertTrue(new File(ProductManager.getContentPath("1002") + "/OEBPS/package.opf").exists());
        // The theme lands three directories up from the content path, under theme/1.
        assertTrue(new File(ProductManager.getContentPath("1002") + "/../../../theme/1/ReaderTheme.json").exists());
        BookData stored = DBConstants.dbHelper.getBookData("1002");
        // The stored row must hold the same path ProductManager computes, be marked extracted, and
        // have progress 100.
        assertEquals(ProductManager.getContentPath("1002"), stored.productLocalPath);
        assertTrue(stored.isProductExtracted());
        assertEquals(100, stored.progress);
    }

    /** CANCEL stops a download part way; the book stays off the device with no percent kept, and DOWNLOAD starts it again. */
    @Test
    public void cancelStopsTheDownload() throws Exception {
        HomeActivity home = openHome();
        details(home, "Our Planet");
        tap(R.id.product_action_button);
        // Runs main-looper tasks one at a time, sleeping 5 ms when the looper is idle, until the
        // status reads 1 to 99 followed by "% downloaded" or 10 seconds pass. For example "37%
        // downloaded" matches, but "0%" and "100%" do not, so the cancel lands part way.
        long end = System.currentTimeMillis() + 10000;
        while (!text(R.id.textView_product_download_status).matches("[1-9][0-9]?% downloaded") && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(shown(R.id.textView_product_download_status));
        // Cancel is tapped through text_view_button, the id that showed the CANCEL label.
        tap(R.id.text_view_button);
        assertEquals("DOWNLOAD", text(R.id.text_view_button));
        assertFalse(shown(R.id.textView_product_download_status));
        // The looper runs for half a second after the cancel, so any late progress from the
        // stopped download would show before the label is checked again.
        long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);

        assertEquals("DOWNLOAD", text(R.id.text_view_button));
        // A cancelled book has no content directory, a null local path and progress -1, and
        // productDownloads is empty.
        assertFalse(new File(ProductManager.getContentPath("1001")).exists());
        assertNull(DBConstants.dbHelper.getBookData("1001").productLocalPath);
        assertEquals(-1, DBConstants.dbHelper.getBookData("1001").progress);
        assertTrue(AppConstants.productDownloads.isEmpty());
        // A freshly opened details screen must show the same cancelled state.
        details(home, "Our Planet");
        assertEquals("DOWNLOAD", text(R.id.product_action_button));
        assertFalse(shown(R.id.textView_product_download_status));

        // A second DOWNLOAD from the cancelled state must run to completion.
        tap(R.id.product_action_button);
        untilReadable("1001");
        assertTrue(new File(ProductManager.getContentPath("1001") + "/OPS/package.opf").exists());
    }

    /** START READING opens the reader on the book. */
    @Test
    public void startReadingOpensTheReader() throws Exception {
        HomeActivity home = openHome();
        // download leaves the details screen open, so the action button now reads START READING
        // and this tap launches the reader.
        download(home, "The Keeper");
        tap(R.id.product_action_button);

        Intent reader = nextStartedActivity();
        assertEquals(ReaderLaunchActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1002", reader.getStringExtra("productID"));
    }

    /** A forced update is offered as UPDATE and downloads the new version at once. */
    @Test
    public void forcedUpdateDownloadsTheNewVersion() throws Exception {
        HomeActivity home = openHome();
        // The details screen is finished, and Home is reopened after the publish so it fetches the
        // catalogue again and records 2.1 in bookDataDictionary.
        download(home, "The Keeper").finish();
        publish("1002", "2.1", true);
        home = openHome();
        assertTrue(idleUntil(() -> "2.1".equals(AppConstants.bookDataDictionary.get("1002").newContentVersion)));

        details(home, "The Keeper");
        assertEquals("UPDATE", text(R.id.product_action_button));
        assertTrue(shown(R.id.update_force_optional));
        tap(R.id.product_action_button);
        // The loop only sleeps, every 20 ms for up to 10 seconds, so the server must reach
        // ARCHIVED 1 for student1/1002 without any main-looper tasks being run.
        long end = System.currentTimeMillis() + 10000;
        while (!"ARCHIVED 1".equals(LibraryRoutes.downloadStatus.get("student1/1002")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("ARCHIVED 1", LibraryRoutes.downloadStatus.get("student1/1002"));
        untilReadable("1002");
        assertEquals("2.1", DBConstants.dbHelper.getBookData("1002").contentVersion);
        // The server's record moves on to DOWNLOADED 2.1 once the new content is in place.
        assertTrue(idleUntil(() -> "DOWNLOADED 2.1".equals(LibraryRoutes.downloadStatus.get("student1/1002"))));
        // A forced update leaves no dialog behind, and the update marker is hidden afterwards.
        assertNull(UIUtil.dialog);
        assertFalse(shown(R.id.update_force_optional));
    }

    /** An optional update asks first: no opens the book as it is, yes updates it. */
    @Test
    public void optionalUpdateAsksTheUser() throws Exception {
        HomeActivity home = openHome();
        download(home, "Our Planet").finish();
        // false publishes the version as an optional update.
        publish("1001", "1.5", false);
        home = openHome();
        assertTrue(idleUntil(() -> "1.5".equals(AppConstants.bookDataDictionary.get("1001").newContentVersion)));

        details(home, "Our Planet");
        // With an optional update pending, the label still reads RESUME READING rather than
        // UPDATE.
        assertTrue(idleUntil(() -> text(R.id.text_view_button).equals("RESUME READING")));
        tap(R.id.text_view_button);
        assertTrue(dialogText().contains("Update it now?"));
        // Answering no opens the reader on the current content at once.
        UIUtil.dialog.findViewById(R.id.buttonNegative).performClick();
        assertEquals("1001", nextStartedActivity().getStringExtra("productID"));

        tap(R.id.text_view_button);
        // Asking again and answering yes downloads 1.5, which the stored row then holds as
        // contentVersion.
        UIUtil.dialog.findViewById(R.id.buttonPositive).performClick();
        untilReadable("1001");
        assertEquals("1.5", DBConstants.dbHelper.getBookData("1001").contentVersion);
    }

    /** ARCHIVE removes the content and returns the book to DOWNLOAD, from which it downloads again. */
    @Test
    public void archiveReturnsTheBookToDownload() throws Exception {
        HomeActivity home = openHome();
        download(home, "The Keeper");
        tap(R.id.button_archive);
        // Archive asks first, and the positive button carries it out.
        UIUtil.dialog.findViewById(R.id.buttonPositive).performClick();

        // After archiving, the screen is back to DOWNLOAD with archive hidden, the content and
        // local path are gone, and selectionLinkedHashSet is empty.
        assertEquals("DOWNLOAD", text(R.id.product_action_button));
        assertFalse(shown(R.id.button_archive));
        assertFalse(new File(ProductManager.getContentPath("1002")).exists());
        assertNull(DBConstants.dbHelper.getBookData("1002").productLocalPath);
        assertTrue(AppConstants.selectionLinkedHashSet.isEmpty());

        tap(R.id.product_action_button);
        untilReadable("1002");
        assertTrue(new File(ProductManager.getContentPath("1002") + "/OEBPS/package.opf").exists());
    }

    /** LTI tools, links, folders, PSS items and external resources open in their screens. */
    @Test
    public void webProductsAndFoldersOpen() throws Exception {
        settings("MyResourcesVisibility");
        HomeActivity home = openHome();
        assertTrue(idleUntil(() -> rowTitles(home).contains("My Worksheet")));
        // Launch URLs end in the stored login token, so the expected URLs are built from it.
        String token = PersistenceManager.getLoginDetails("token");

        tapRow(home, "Fractions Workshop");
        Intent[] lti = new Intent[1];
        // The LTI launch follows a server call, so the started intent is polled for. The
        // one-element array lets the lambda hand the intent out.
        assertTrue(idleUntil(() -> (lti[0] = nextStartedActivity()) != null));
        assertEquals(SERVER + "/ltiConsumerLauncher/ltiLauncher.htm?productid=2001&token=" + token, lti[0].getStringExtra("url"));
        ProductLaunchActivity launched = open(lti[0]);
        assertEquals("Fractions Workshop", launched.getSupportActionBar().getTitle());
        // The launch screen loads exactly the url extra it was given.
        assertEquals(lti[0].getStringExtra("url"), shadowOf(launched.webView).getLastLoadedUrl());
        // the app's web view lets a page from a file reach no other file and no other origin
        assertFalse(launched.webView.getSettings().getAllowFileAccessFromFileURLs() || launched.webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // Links open SERVER/links/<id>.html with no token.
        assertEquals(SERVER + "/links/2002.html", tapRow(home, "Class Website").getStringExtra("url"));
        // A folder row replaces the list with its contents, and textView_folder returns to the top
        // level.
        tapRow(home, "Term 1");
        assertEquals("Water Cycle Simulation\n", rowTitles(home));
        assertEquals(SERVER + "/product/launchProduct.htm?productId=2004&token=" + token,
                tapRow(home, "Water Cycle Simulation").getStringExtra("url"));
        home.findViewById(R.id.textView_folder).performClick();
        assertEquals(SERVER + "/product/launchProduct.htm?productId=3001&token=" + token,
                tapRow(home, "My Worksheet").getStringExtra("url"));
    }

    /** An access code is refused by the licence check, and the app shows the refusal. */
    @Test
    public void accessCodeIsRefused() throws Exception {
        HomeActivity home = openHome();
        ((EditText) home.findViewById(R.id.editText_access_code)).setText("ABCD-1234");
        // The typed code is sent to the licence check on activate.
        home.findViewById(R.id.button_activate).performClick();

        // The refusal comes as a dialog after the server answers, so the test waits until the
        // dialog is held and showing.
        assertTrue(idleUntil(() -> UIUtil.dialog != null && UIUtil.dialog.isShowing()));
        assertEquals("This access code is not valid.", dialogText());
    }

    /** An LTI tool opens with the user's account at its provider (WS 21, made by WS 22 the first time). */
    @Test
    public void ltiToolOpensWithTheUsersProviderAccount() throws Exception {
        HomeActivity home = openHome();
        tapRow(home, "Fractions Workshop");
        Intent[] lti = new Intent[1];
        assertTrue(idleUntil(() -> (lti[0] = nextStartedActivity()) != null));

        // The launch page is fetched directly and read whole, because the \A delimiter makes one
        // token. It must name the user's account at the tool in parentheses.
        try (InputStream page = new URL(lti[0].getStringExtra("url")).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("(6f1c2a90-0001@tool-7)"));
        }
        assertNotNull(lti[0].getStringExtra("title"));
    }
}
