/*
 * Drives the reader through ReaderFragment and the object its web view registers under
 * JS_INTERFACE. Tests call the bridge methods the page's script would call, then read the last
 * script the reader evaluated in reply. Results are checked in the offline database behind
 * mreadOfflineDBHandler, in the reader's in-memory arrays and maps, in the My notes screens'
 * static lists, and in AnnotationRoutes.annotations, the server's map keyed by user/product.
 * signIn clears that map and sets both My notes screens' static sorting to 2, so the expected row
 * orders hold whatever ran before.
 */
package com.telraria.magicbox.reader;

import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivity;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.stubserver.AnnotationRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static com.telraria.magicbox.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Highlights, notes, on-tap notes and My notes, as the reader's user makes and finds them. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
        UIUtil.dismissDialog();
        // Both My notes screens keep sorting in a static field, so it is set here rather than left
        // to an earlier test.
        MyNotesTabsActivityTemp.sorting = 2;
        MyNotesTabsActivity.sorting = 2;
        AnnotationRoutes.annotations.clear();
    }

    static ReaderWebInterface bridge(ReaderFragment page) {
        // Returns the object the fragment registered under JS_INTERFACE. Calling its methods plays
        // the page's side of the exchange.
        return (ReaderWebInterface) shadowOf(page.readerWebView).getJavascriptInterface("JS_INTERFACE");
    }

    /** Opens a book once the tenant's reader settings (WS 25) have come. */
    static ReaderLaunchActivity openBook(String productID) throws Exception {
        placeBook(productID);
        ReaderLaunchActivity reader = open(productID).get();
        // placeBook puts the content in place before the reader opens. The create-note flag
        // turning true marks the point at which the note tests can start.
        assertTrue(AppTestSupport.idleUntil(() -> TenantReaderManager.getInstance().isReaderCreateNoteVisible()));
        return reader;
    }

    static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastScript(ReaderFragment page) {
        return shadowOf(page.readerWebView).getLastEvaluatedJavascript();
    }

    /** In the note editor that the reader opened: a note typed, and Save (or another button) tapped. */
    private static void inNoteEditor(String text, int button) {
        // Launches the editor the reader started, types the note and clicks the given button, so
        // passing textviewDelete deletes instead of saving.
        ReaderAddNoteActivity editor = AppTestSupport.open(AppTestSupport.nextStartedActivity());
        ((EditText) editor.findViewById(R.id.edittext_note)).setText(text);
        editor.findViewById(button).performClick();
    }

    private static DragEvent drop(float x, float y, Object localState) {
        // Builds a drop at (x, y) carrying localState. The String notemenuitem places a new note,
        // and an icon's JSONObject tag moves that note.
        return DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, localState, null, null, null, null, true);
    }

    private static ActionMode.Callback webViewSelection() {
        // A selection callback with only Copy, as a web view would start. The test then expects
        // only the reader's six items, without Copy.
        return new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add("Copy");
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        };
    }

    private static String titles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(i == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            JSONObject annotation = (JSONObject) list.getAdapter().getItem(i);
            // Stored indexes are zero-based, so 1 is added: page index 2 lists as 3.
            rows.append(i == 0 ? "" : ",").append(annotation.optInt("index") + 1);
        }
        return rows.toString();
    }

    /** Selected text gets the reader's menu; a highlight and a note are stored, a link opens, and My notes lists them. */
    @Test
    public void highlightsAndNotesSelectedText() throws Exception {
        ReaderLaunchActivity reader = openBook("1001");
        ReaderFragment page = reader.getCurrentFragment();
        bridge(page).pageLoaded(1);
        // With nothing stored yet, pageLoaded(1) makes the reader call showAnnotations for iframe1
        // with two empty arrays.
        assertEquals("showAnnotations('iframe1',[],[]);", lastScript(page));

        ActionMode mode = page.readerWebView.startActionMode(webViewSelection(), ActionMode.TYPE_FLOATING);
        assertEquals("Highlight,Note,Read,Define,Google,Wikipedia", titles(mode.getMenu()));
        mode.getMenu().performIdentifierAction(ReaderConstants.KEY_HIGHLIGHT, 0);
        assertEquals("textSelectionAction(100);", lastScript(page));
        // The page hands over the selection; the reader names the highlight, the page reports it drawn.
        bridge(page).onTextSelection(ReaderConstants.KEY_HIGHLIGHT, "carry water");
        AppTestSupport.idleUntil(() -> lastScript(page).startsWith("startHighlight("));
        String script = lastScript(page);
        // The highlight object is cut out between the first "(" and the last ")" of
        // startHighlight(...) and parsed, so its transactionId can be matched in the stored row.
        JSONObject highlight = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        // The page's fields (type, text, cfi) are added, and the object goes back through
        // saveAnnotation.
        highlight.put("type", "highlights").put("text", "carry water").put("cfi", "{\"content\":\"/4@26:37\"}");
        bridge(page).saveAnnotation("iframe1", highlight.toString());
        assertTrue(AppTestSupport.idleUntil(() -> page.highlightsArray.length() == 1));
        JSONObject stored = reader.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex("1001", "student1", 0, false).getJSONObject(0);
        // The stored row for page index 0 has type_id 2 for a highlight, pageTitle page1 and
        // content_id 1001.
        assertEquals(highlight.getString("transactionId") + " 2 page1 1001", stored.getString("transactionId") + " "
                + stored.getString("type_id") + " " + stored.getString("pageTitle") + " " + stored.getString("content_id"));

        bridge(page).onTextSelection(ReaderConstants.KEY_NOTES, "hills");
        idle();
        inNoteEditor("Look at the hills", R.id.saveButton);
        script = lastScript(page);
        // After Save, the reader calls startTextNote with the note text form-encoded (spaces as
        // +), then the note object after the first comma.
        assertTrue(script, script.startsWith("startTextNote('Look+at+the+hills',"));
        JSONObject note = new JSONObject(script.substring(script.indexOf(',') + 1, script.lastIndexOf(')')));
        // The note carries the transactionId of toUpdateNoteObj, the pending note, which becomes
        // null once the saved note comes back.
        assertEquals(reader.toUpdateNoteObj.getString("transactionId"), note.getString("transactionId"));
        note.put("type", "notes").put("body_text", "Look at the hills").put("text", "hills").put("cfi", "{\"content\":\"/4@47:52\"}");
        bridge(page).saveAnnotation("iframe1", note.toString());
        assertTrue(AppTestSupport.idleUntil(() -> reader.toUpdateNoteObj == null));
        assertEquals("3", reader.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex("1001", "student1", 0, false).getJSONObject(0).getString("type_id"));

        bridge(page).onTextSelection(ReaderConstants.KEY_WIKIPEDIA, "river bank");
        idle();
        Intent link = AppTestSupport.nextStartedActivity();
        assertEquals(WebLinksActivity.class.getName(), link.getComponent().getClassName());
        // A Wikipedia choice opens WebLinksActivity on the selected words, with the space encoded
        // as %20.
        assertEquals("https://en.wikipedia.org/wiki/river%20bank", link.getStringExtra("LoadUrl"));

        shadowOf(reader).clickMenuItem(R.id.action_reader_my_notes);
        AppTestSupport.open(AppTestSupport.nextStartedActivity());
        // Tab button 1 lists highlights and tab button 2 notes, as each list's first row shows.
        MyNotesTabsActivityTemp.dynamicButtons[1].performClick();
        assertEquals("carry water", ((JSONObject) MyNotesTabsActivityTemp.listView.getAdapter().getItem(0)).getString("text"));
        MyNotesTabsActivityTemp.dynamicButtons[2].performClick();
        assertEquals("Look at the hills", ((JSONObject) MyNotesTabsActivityTemp.listView.getAdapter().getItem(0)).getString("body_text"));
    }

    /** The note item dropped on a page opens the editor; the note is saved with its icon, moved, edited and deleted. */
    @Test
    public void placesMovesEditsAndDeletesAnOnTapNote() throws Exception {
        ReaderLaunchActivity reader = openBook("1001");
        ReaderFragment page = reader.getCurrentFragment();
        // Returns the shown page's width and then its height. Drops are made at fractions of
        // these.
        double[] shown = page.setPageHeightWidth();
        page.onDrag(page.readerWebView, drop((float) shown[0] / 2, (float) shown[1] / 2, "notemenuitem"));
        inNoteEditor("Bridge here", R.id.saveButton);

        JSONObject note = reader.mreadOfflineDBHandler.getNotesDataForOnTapNotes("1001", "student1", 0, false).getJSONObject(0);
        // The on-tap note has type_id 12 and object_id 1. Dropped at half the width and height, it
        // is stored at about 300 and 400, within 1 and 2.
        assertEquals("Bridge here 12 1", note.getString("body_text") + " " + note.getString("type_id") + " " + note.getInt("object_id"));
        assertEquals(300, note.getDouble("coord_x"), 1);
        assertEquals(400, note.getDouble("coord_y"), 2);
        // The note's icon is the web view's last child, and its tag holds the note JSON.
        ImageView icon = (ImageView) page.readerWebView.getChildAt(page.readerWebView.getChildCount() - 1);
        assertEquals(note.getString("transactionId"), ((JSONObject) icon.getTag()).getString("transactionId"));

        // Dropping the icon's tag at a quarter of each side moves the note, so its coordinates
        // halve to about 150 and 200.
        page.onDrag(page.readerWebView, drop((float) shown[0] / 4, (float) shown[1] / 4, icon.getTag()));
        note = reader.mreadOfflineDBHandler.getNotesDataForOnTapNotes("1001", "student1", 0, false).getJSONObject(0);
        assertEquals(150, note.getDouble("coord_x"), 1);
        assertEquals(200, note.getDouble("coord_y"), 2);

        // An ACTION_UP on the icon opens the editor for that note.
        page.onTouch(icon, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        inNoteEditor("Bridge over the river", R.id.saveButton);
        assertEquals("Bridge over the river", reader.mreadOfflineDBHandler.getNotesDataForOnTapNotes("1001", "student1", 0, false)
                .getJSONObject(0).getString("body_text"));

        // The stored note shows again where it was moved when the page is drawn again.
        bridge(page).pageLoaded(1);
        idle();
        icon = (ImageView) page.readerWebView.getChildAt(page.readerWebView.getChildCount() - 1);
        // The redrawn icon's layout x equals the quarter-width drop point less 50, within 1, so
        // the moved position is the one reused.
        assertEquals((int) (shown[0] / 4) - 50, ((AbsoluteLayout.LayoutParams) icon.getLayoutParams()).x, 1);

        page.onTouch(icon, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Delete in the editor removes the note from the database, from onTapNotesArray, and its
        // icon from the web view.
        inNoteEditor("Bridge over the river", R.id.textviewDelete);
        assertEquals(0, reader.mreadOfflineDBHandler.getNotesDataForOnTapNotes("1001", "student1", 0, false).length());
        assertEquals(0, page.onTapNotesArray.length());
        assertEquals(-1, page.readerWebView.indexOfChild(icon));
    }

    /** My notes lists bookmarks by date and by page, each way round; a row opens its page (both My notes screens). */
    @Test
    public void sortsMyNotesAndOpensARowsPage() throws Exception {
        ReaderLaunchActivity reader = openBook("1001");
        // Bookmarks go on page indexes 2, 0 and 3 in that order. The 5 ms sleep keeps their
        // creation times apart, which date ordering relies on.
        for (int pageIndex : new int[]{2, 0, 3}) {
            reader.moveToPage(pageIndex);
            waitForPage(reader);
            Thread.sleep(5);
            reader.getCurrentFragment().rightPageBookmark.performClick();
        }
        shadowOf(reader).clickMenuItem(R.id.action_reader_my_notes);
        MyNotesTabsActivityTemp myNotes = AppTestSupport.open(AppTestSupport.nextStartedActivity());
        ListView list = MyNotesTabsActivityTemp.listView;
        // The first order, 3,1,4, is the order of creation. The date toggle reverses it to 4,1,3,
        // and the page toggle gives 1,3,4 and then 4,3,1.
        assertEquals("3,1,4", rows(list));
        myNotes.mDateToggleButton.performClick();
        assertEquals("4,1,3", rows(list));
        myNotes.mPageNumberToggleButton.performClick();
        assertEquals("1,3,4", rows(list));
        myNotes.mPageNumberToggleButton.performClick();
        assertEquals("4,3,1", rows(list));
        // Row 2 of 4,3,1 is page 1, so the reader moves to index 0 and My notes finishes.
        list.performItemClick(list, 2, 2);
        assertEquals(0, reader.pager.getCurrentItem());
        assertTrue(myNotes.isFinishing());

        // The other My notes screen lists the same bookmarks as 3,1,4. Sorted by page, its row 2
        // is page 4, which moves the reader to index 3.
        MyNotesTabsActivity tabs = AppTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), MyNotesTabsActivity.class));
        ListView bookmarks = (ListView) tabs.findViewById(R.id.listView);
        assertEquals("3,1,4", rows(bookmarks));
        tabs.mPageNumberToggleButton.performClick();
        assertEquals("1,3,4", rows(bookmarks));
        bookmarks.performItemClick(bookmarks, 2, 2);
        assertEquals(3, reader.pager.getCurrentItem());
        assertTrue(tabs.isFinishing());
    }

    /** The reader sends its annotations to the server (WS 23), takes the server's, and drops deletions the server has. */
    @Test
    public void keepsAnnotationsInStepWithTheServer() throws Exception {
        ReaderLaunchActivity reader = openBook("1001");
        reader.getCurrentFragment().rightPageBookmark.performClick();
        // The local bookmark on the first page sits in bookmarksDict under key 1, and its ID is
        // followed to the server.
        String bookmarkId = reader.bookmarksDict.get(1).getString("transactionId");
        // The server map for student1/1001 gets a bookmark on index 3, plus a highlight and a
        // tapnote on index 0. Every method of a synchronizedMap locks the map itself, so holding
        // its lock below blocks the server's handling of it.
        Map<String, JsonObject> kept = Collections.synchronizedMap(new LinkedHashMap<>());
        String user = "\"content_id\":\"1001\",\"userName\":\"student1\",\"action\":\"insert\"}";
        kept.put("srv-1", JsonParser.parseString("{\"transactionId\":\"srv-1\",\"type\":\"bookmarks\",\"type_id\":\"1\","
                + "\"index\":3,\"object_id\":\"4\",\"pageTitle\":\"page4\"," + user).getAsJsonObject());
        kept.put("srv-2", JsonParser.parseString("{\"transactionId\":\"srv-2\",\"type\":\"highlights\",\"index\":0,\"object_id\":\"1\"," + user).getAsJsonObject());
        kept.put("srv-3", JsonParser.parseString("{\"transactionId\":\"srv-3\",\"type\":\"tapnote\",\"index\":0,\"object_id\":\"1\","
                + "\"coord_x\":\"100\",\"coord_y\":\"100\"," + user).getAsJsonObject());
        AnnotationRoutes.annotations.put("student1/1001", kept);

        // The server answers only after the first page is drawn: what it sends shows on that page when it comes.
        ReaderFragment page;
        synchronized (kept) {
            reader = openBook("1001");
            page = reader.getCurrentFragment();
            bridge(page).pageLoaded(1);
            assertEquals("showAnnotations('iframe1',[],[]);", lastScript(page));
        }
        final ReaderFragment drawn = page;
        // Once the lock is released, the server's items reach the drawn page: the showAnnotations
        // script gains objects including srv-2, and srv-3 becomes the last child icon.
        assertTrue(AppTestSupport.idleUntil(() -> lastScript(drawn).startsWith("showAnnotations('iframe1',[{") && lastScript(drawn).contains("srv-2")));
        assertTrue(page.readerWebView.getChildAt(page.readerWebView.getChildCount() - 1).getTag().toString().contains("srv-3"));
        final ReaderLaunchActivity reopened = reader;
        // The server bookmark on index 3 arrives under key 4, and the local bookmark has been sent
        // up to the server.
        assertTrue(AppTestSupport.idleUntil(() -> reopened.bookmarksDict.containsKey(4)));
        assertTrue(AnnotationRoutes.annotations.get("student1/1001").containsKey(bookmarkId));

        reader.getCurrentFragment().rightPageBookmark.performClick();
        // Tapping the same bookmark again removes it locally. getAnnotationsToSync then returns 4
        // rows.
        assertEquals(4, reader.mreadOfflineDBHandler.getAnnotationsToSync("1001", "student1").length());
        reader = openBook("1001");
        // Reopening the book sends the deletion: the server drops bookmarkId, the rows to sync
        // fall to 3, and key 1 stays empty.
        assertTrue(AppTestSupport.idleUntil(() -> !AnnotationRoutes.annotations.get("student1/1001").containsKey(bookmarkId)));
        final ReaderLaunchActivity third = reader;
        assertTrue(AppTestSupport.idleUntil(() -> third.mreadOfflineDBHandler.getAnnotationsToSync("1001", "student1").length() == 3));
        assertNull(reader.bookmarksDict.get(1));
    }
}
