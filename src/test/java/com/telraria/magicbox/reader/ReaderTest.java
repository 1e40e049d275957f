/*
 * Robolectric tests that open sample books in ReaderLaunchActivity and check what the reader
 * loads, shows and stores. Each test places a book with ReaderTestSupport and opens the reader,
 * which waits until the shown page's HTML is in its web view. The test then acts through the
 * pager, views, menu or JavaScript bridge. It asserts on the HTML recorded by ShadowWebView, on
 * fragment fields and on the offline database. The @Before sign-in resets the database and tenant
 * singletons and signs in student1, so database lookups here use that user name.
 */
package com.telraria.magicbox.reader;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.TOCActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.stubserver.ReaderRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

import static com.telraria.magicbox.reader.ReaderTestSupport.loadedHtml;
import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static com.telraria.magicbox.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
    }

    /**
     * Reads back the object the fragment added to its web view under "JS_INTERFACE". Calling its
     * methods here does what the page scripts would do from JavaScript, which Robolectric does not
     * run.
     */
    private static ReaderWebInterface bridge(ReaderFragment page) {
        return (ReaderWebInterface) shadowOf(page.readerWebView).getJavascriptInterface("JS_INTERFACE");
    }

    /** A fixed-layout book opens on page 1; the page scripts get the page from the bridge and report it drawn. */
    @Test
    public void opensFixedLayoutBookOnItsFirstPage() throws Exception {
        placeBook("1001");
        ReaderLaunchActivity reader = open("1001").get();
        ReaderFragment page = reader.getCurrentFragment();
        // Page indexes start at 0 while the script's page numbers start at 1, so index 0 loads
        // iframe1 with loadPage1(1).
        assertEquals(0, page.pageIndex);
        assertTrue(loadedHtml(reader).contains("onload=\"loadPage1(1)\" id=\"iframe1\""));
        // The bridge builds the page's HTML on request; the assertion pins the exact
        // setStyleOnPage1 call appended to it, whose last argument is written 1.0 in one-page
        // view.
        String pageHtml = bridge(page).getPage1HTML(1);
        assertTrue(pageHtml, pageHtml.startsWith("<html") && pageHtml.contains("Rivers carry water")
                && pageHtml.contains("parent.setStyleOnPage1(1,600.0,800.0,1.0)"));
        // The page counts as loaded only after the script reports it through pageLoaded, which
        // also hides the loading indicator as INVISIBLE rather than GONE.
        assertFalse(page.readerWebView.isPageLoaded());
        bridge(page).pageLoaded(1);
        assertTrue(page.readerWebView.isPageLoaded());
        assertEquals(View.INVISIBLE, page.pageLoader.getVisibility());
    }

    /** A reflowable book (OEBPS) opens on its first chapter, laid out by its own script. */
    @Test
    public void opensReflowableBookOnItsFirstChapter() throws Exception {
        placeBook("1002");
        ReaderLaunchActivity reader = open("1002").get();
        // isOPSFolder is a static field shared by every reader in the process; for book 1002,
        // whose chapters sit under OEBPS, it is false.
        assertTrue(reader.isReflowable);
        assertFalse(ReaderLaunchActivity.isOPSFolder);
        // The chapter is loaded as XHTML with a base URL inside the book folder, so relative links
        // such as Support/ReflowableSupport.js resolve from the chapter's folder.
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(reader.getCurrentFragment().readerWebView).getLastLoadDataWithBaseURL();
        assertEquals("application/xhtml+xml", load.mimeType);
        assertTrue(load.baseUrl, load.baseUrl.endsWith("/content/en/1002/OEBPS/chapter1.xhtml"));
        assertTrue(load.data.contains("The keeper climbed") && load.data.contains("Support/ReflowableSupport.js")
                && load.data.contains("<script>parent.chapterLoaded();</script>"));

        // The page script's bookmark of the column shown is stored with its place in the chapter.
        bridge(reader.getCurrentFragment()).setBookmarkData("{\"cfi\":\"{\\\"content\\\":\\\"/4/2/2/4@0:0\\\"}\",\"text\":\"The keeper\"}");
        // The bookmark JSON carries its cfi as a JSON string, hence the double escaping; it is
        // stored under the signed-in student1 with the chapter title ch1 as its pageTitle.
        JSONObject bookmark = reader.mreadOfflineDBHandler.getBookmarksForProductAndUser("1002", "student1").getJSONObject(0);
        assertEquals("ch1", bookmark.getString("pageTitle"));
        assertTrue(bookmark.getString("cfi").contains("/4/2/2/4@0:0"));
    }

    /** Swiping turns the page; "go to page" moves to a page and refuses one the book lacks. */
    @Test
    public void turnsPagesAndGoesToAPage() throws Exception {
        placeBook("1001");
        ReaderLaunchActivity reader = open("1001").get();
        reader.pager.setCurrentItem(1);
        waitForPage(reader);
        assertEquals(1, reader.getCurrentFragment().pageIndex);
        assertTrue(loadedHtml(reader).contains("id=\"iframe2\""));

        EditText goToPage = (EditText) reader.findViewById(R.id.goToPage);
        // The field takes 1-based page numbers, so "4" moves the pager to item 3; onEditorAction
        // with IME_ACTION_GO runs the field's editor-action listener as the keyboard's Go key
        // would.
        goToPage.setText("4");
        goToPage.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(3, reader.pager.getCurrentItem());
        // Page 9 is past the end, so the pager stays on item 3 and a toast gives the valid range.
        goToPage.setText("9");
        goToPage.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(3, reader.pager.getCurrentItem());
        assertEquals("Enter a page number from 1 to 4.", ShadowToast.getTextOfLatestToast());
    }

    /** Two-page view shows spreads (page 1 alone on the right), one-page view single pages, automatic follows the orientation; the page being read is loaded after each change. */
    @Test
    public void switchesPageViewAndFollowsOrientation() throws Exception {
        placeBook("1001");
        ActivityController<ReaderLaunchActivity> controller = open("1001");
        ReaderLaunchActivity reader = controller.get();
        // Page index 2 is page 3; switching to one-page view keeps that index and loads
        // loadPage1(3).
        reader.moveToPage(2);
        waitForPage(reader);
        reader.findViewById(R.id.pageViewOne).performClick();
        waitForPage(reader);
        assertEquals(2, reader.getCurrentFragment().pageIndex);
        assertTrue(loadedHtml(reader).contains("loadPage1(3)"));

        // Traced from these assertions: in two-page view, pager item n shows left page index 2n-1
        // and right index 2n, and pageIndex holds the left one. Index 2 therefore falls in item 1,
        // with left index 1 and right index 2, page3.xhtml.
        reader.findViewById(R.id.pageViewTwo).performClick();
        waitForPage(reader);
        assertEquals(1, reader.getCurrentFragment().pageIndex);
        assertEquals("page3.xhtml", reader.getCurrentFragment().contentInfo2.getHref());
        // Item 0 has no left page: pageIndex is -1, contentInfo is null, and the scripts get page
        // number 0 on the left and 1 on the right. The style call here ends in 1, not 1.0.
        reader.moveToPage(0);
        waitForPage(reader);
        ReaderFragment spread = reader.getCurrentFragment();
        assertEquals(-1, spread.pageIndex);
        assertNull(spread.contentInfo);
        assertEquals("page1.xhtml", spread.contentInfo2.getHref());
        assertTrue(loadedHtml(reader).contains("loadPage1(0)") && loadedHtml(reader).contains("loadPage2(1)"));
        assertTrue(bridge(spread).getPage1HTML(0).contains("parent.setStyleOnPage1(0,600.0,800.0,1)"));

        // The right-hand page's HTML carries the number it is asked for, 5 here, into
        // setStyleOnPage2.
        reader.moveToPage(3);
        waitForPage(reader);
        assertTrue(bridge(reader.getCurrentFragment()).getPage2HTML(5).contains("parent.setStyleOnPage2(5,600.0,800.0,1)"));
        // Before the rotation, automatic view shows single pages, so index 3 loads through
        // loadPage1(4).
        reader.findViewById(R.id.pageViewAuto).performClick();
        waitForPage(reader);
        assertEquals(3, reader.getCurrentFragment().pageIndex);
        assertTrue(loadedHtml(reader).contains("loadPage1(4)"));
        // In landscape, automatic view switches to spreads: index 3 lands in item 2, since 2 × 2 −
        // 1 = 3, and is still loaded through loadPage1(4).
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        waitForPage(reader);
        assertEquals(2, reader.pager.getCurrentItem());
        assertEquals(3, reader.getCurrentFragment().pageIndex);
        assertTrue(loadedHtml(reader).contains("loadPage1(4)"));
    }

    /** Contents lists the book's chapters with their pages; a tap moves the reader there. */
    @Test
    public void contentsListsChaptersAndJumps() throws Exception {
        placeBook("1001");
        ReaderLaunchActivity reader = open("1001").get();
        // Robolectric only records the intent the menu item starts, so the test launches
        // TOCActivity from it itself.
        shadowOf(reader).clickMenuItem(R.id.action_reader_toc);
        Intent intent = AppTestSupport.nextStartedActivity();
        assertEquals(TOCActivity.class.getName(), intent.getComponent().getClassName());
        TOCActivity contents = AppTestSupport.open(intent);

        // The list view is a static field of TOCActivity; of the four groups, group 2 is Forests,
        // shown with page 3.
        ExpandableListAdapter chapters = TOCActivity.expandableListView.getExpandableListAdapter();
        assertEquals(4, chapters.getGroupCount());
        View forests = chapters.getGroupView(2, false, null, TOCActivity.expandableListView);
        assertEquals("Forests", ((TextView) forests.findViewById(R.id.readerListHeader)).getText().toString());
        assertEquals("3", ((TextView) forests.findViewById(R.id.readerListPage)).getText().toString());
        // Tapping the row moves the reader's own pager to item 2, page 3, and finishes the
        // Contents screen.
        forests.findViewById(R.id.linearLayout).performClick();
        assertEquals(2, reader.pager.getCurrentItem());
        assertTrue(contents.isFinishing());
    }

    /** A page bookmark is stored, shown again after the book is reopened, and removed. */
    @Test
    public void bookmarksAPageAcrossReopening() throws Exception {
        placeBook("1001");
        ActivityController<ReaderLaunchActivity> controller = open("1001");
        ReaderFragment page = controller.get().getCurrentFragment();
        assertEquals(View.VISIBLE, page.rightPageBookmark.getVisibility());
        // One click stores a bookmark; after the activity is destroyed, the reopened reader reads
        // it back into bookmarksDict, keyed by 1 with the title page1.
        page.rightPageBookmark.performClick();
        assertEquals(1, controller.get().mreadOfflineDBHandler.getBookmarksForProductAndUser("1001", "student1").length());
        controller.pause().stop().destroy();

        ReaderLaunchActivity reader = open("1001").get();
        assertEquals("page1", reader.bookmarksDict.get(1).optString("pageTitle"));
        // A second click on the same ribbon deletes the bookmark from both the database and the
        // map.
        reader.getCurrentFragment().rightPageBookmark.performClick();
        assertEquals(0, reader.mreadOfflineDBHandler.getBookmarksForProductAndUser("1001", "student1").length());
        assertTrue(reader.bookmarksDict.isEmpty());
    }

    /** The page's thumbnail shows while the page loads. */
    @Test
    public void showsThePageThumbnailWhileItLoads() throws Exception {
        placeBook("1001");
        ReaderLaunchActivity reader = open("1001").get();
        final ReaderFragment page = reader.getCurrentFragment();
        // No script reported pageLoaded, so the thumbnail has appeared while the page still counts
        // as not loaded.
        assertTrue(AppTestSupport.idleUntil(() -> page.screenshotImageView.getDrawable() != null));
        assertFalse(page.readerWebView.isPageLoaded());
    }

    /** The tenant's reader settings (WS 25) reach TenantReaderManager; reading statements are stored and sent (WS 19). */
    @Test
    public void readsTenantSettingsAndSendsReadingStatements() throws Exception {
        placeBook("1001");
        ActivityController<ReaderLaunchActivity> controller = open("1001");
        // signIn cleared TenantReaderManager.instance, so these flags come from the settings
        // fetched after opening; idleUntil waits for that.
        assertTrue(AppTestSupport.idleUntil(() -> TenantReaderManager.getInstance().isReaderSearchVisible()));
        assertFalse(TenantReaderManager.getInstance().isReaderReadSpeakerVisible());

        // insertTinCanStatement takes URL-encoded JSON and queues the statement in the offline
        // database.
        controller.get().getNativeReaderTinCanHandler().insertTinCanStatement(URLEncoder.encode(
                "{\"id\":\"st-1\",\"verb\":{\"id\":\"http://adlnet.gov/expapi/verbs/experienced\"}}", "UTF-8"));
        assertEquals(1, controller.get().mreadOfflineDBHandler.getTincanStatements().size());
        // After the activity is destroyed, the queue empties and the stub server's received list
        // ends with st-1; the wait lets the sending finish.
        controller.pause().stop().destroy();
        assertTrue(AppTestSupport.idleUntil(() -> controller.get().mreadOfflineDBHandler.getTincanStatements().isEmpty()));
        assertEquals("st-1", ReaderRoutes.statements.get(ReaderRoutes.statements.size() - 1).getAsJsonObject().get("id").getAsString());
    }
}
