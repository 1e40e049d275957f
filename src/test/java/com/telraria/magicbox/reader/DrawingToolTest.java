/*
 * Robolectric tests for the drawing tool of a reader page, using the AnnotationsTest helpers to
 * open a book and reach a page's bridge. The tool's buttons make the fragment load javascript:
 * URLs into the page's WebView, and the tests read the last one loaded to see which script call
 * was made; bridge calls then play back the page's answers, such as dialogs and saved strokes.
 * Saved strokes go to the reader's offline database and come back when the book is reopened.
 * lastUrl and tapDialogButton are also imported by NotesRulesTest.
 */
package com.telraria.magicbox.reader;

import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static com.telraria.magicbox.reader.AnnotationsTest.bridge;
import static com.telraria.magicbox.reader.AnnotationsTest.idle;
import static com.telraria.magicbox.reader.AnnotationsTest.openBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawing tool on a reader page. */
@RunWith(RobolectricTestRunner.class)
public class DrawingToolTest {

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
        // tapDialogButton acts on the static UIUtil.dialog, so a dialog left from another test is
        // dismissed first.
        UIUtil.dismissDialog();
    }

    static String lastUrl(ReaderFragment page) {
        // The shadow WebView records each loadUrl, so this is the most recent script call the page
        // was given.
        return shadowOf(page.readerWebView).getLastLoadedUrl();
    }

    static void tapDialogButton(int button) {
        // Needs a dialog made by UIUtil to be showing; with none, UIUtil.dialog is null and the
        // click throws.
        UIUtil.dialog.findViewById(button).performClick();
    }

    /** The drawing button opens the tool; a red drawing is saved for its page and shown again, in view mode, in the reopened book. */
    @Test
    public void savesADrawingAndShowsItAgainInViewMode() throws Exception {
        ReaderLaunchActivity reader = openBook("1001");
        ReaderFragment page = reader.getCurrentFragment();
        // Opening the tool on a page with no saved drawing shows it in Save mode, the mode for a
        // new drawing.
        shadowOf(reader).clickMenuItem(R.id.action_reader_drawing);
        assertEquals(View.VISIBLE, page.drawingLayout.getVisibility());
        assertEquals("Save", page.editTool.getText().toString());
        // The whole tool lies below the toolbar, which stays over the page, and within the screen.
        idle();
        int[] pen = new int[2];
        int[] bar = new int[2];
        int[] close = new int[2];
        page.penBtn.getLocationInWindow(pen);
        reader.findViewById(R.id.toolbar).getLocationInWindow(bar);
        page.closeToolBtn.getLocationInWindow(close);
        // The pen button's top lies at or below the toolbar's bottom edge and has a height, so the
        // toolbar does not cover it.
        assertTrue(pen[1] + " " + bar[1], pen[1] >= bar[1] + reader.findViewById(R.id.toolbar).getHeight() && page.penBtn.getHeight() > 0);
        // The close button's right edge stays within the width of the window.
        assertTrue(close[0] + page.closeToolBtn.getWidth() <= reader.getWindow().getDecorView().getWidth());
        // Opening the tool starts the pen on page1 in iframe1 with colour code 4; choosing red
        // sends the same call with code 1.
        assertEquals("javascript:freeHandPenDrawing('page1','iframe1','4');", lastUrl(page));
        page.highlightColorBtn.performClick();
        page.redColor.performClick();
        assertEquals("javascript:freeHandPenDrawing('page1','iframe1','1');", lastUrl(page));

        // Its handle drags it; the page keeps it where it is dragged.
        assertTrue(page.drawingToolDragHandler.onTouch(page.drawingLayout, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // A drag location labelled drawingtool at (30, 40) on the page moves the tool there, so
        // its top margin takes the y of 40.
        page.onDrag(page.view, DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, 30, 40, 0, 0, 0, "drawingtool", null, null, null, null, true));
        assertEquals(40, ((RelativeLayout.LayoutParams) page.drawingLayout.getLayoutParams()).topMargin);

        page.erasorBtn.performClick();
        page.eraseAll.performClick();
        // Erase-all first asks the page whether it has a drawing; the bridge answer of true below
        // plays back the page's reply and shows the confirm dialog.
        assertEquals("javascript:checkPageHasDrawing('page1','iframe1')", lastUrl(page));
        bridge(page).showErasedrawingDialog(true);
        idle();
        tapDialogButton(R.id.buttonPositive);
        // Confirming the erase puts the pen back with the red colour chosen earlier.
        assertEquals("javascript:freeHandPenDrawing('page1','iframe1','1');", lastUrl(page));

        page.editTool.performClick();
        // Edit/Save first asks the page for the state of its drawing; the answer of true shows the
        // close-and-save dialog.
        assertEquals("javascript:getNewDrawingStatus('page1','iframe1','null');", lastUrl(page));
        bridge(page).showCloseAndSaveDialog(true);
        idle();
        tapDialogButton(R.id.buttonPositive);
        // Confirming asks the page to save page index 0, and a toast reports it.
        assertEquals("javascript:saveDrawing('page1','iframe1','0');", lastUrl(page));
        assertEquals("Drawing saved.", ShadowToast.getTextOfLatestToast());
        String strokes = "[{\"tool\":\"pen\",\"color\":\"1\",\"points\":[[10,10],[20,20]]}]";
        // The page returns its strokes through saveDrawingData; they are stored for product 1001,
        // user student1 and page 0.
        bridge(page).saveDrawingData("0", strokes);
        idle();
        assertEquals(strokes, reader.mreadOfflineDBHandler.getDrawingsDataForProduct("1001", "student1", 0).getString("data"));
        page.closeToolBtn.performClick();
        assertEquals(View.GONE, page.drawingLayout.getVisibility());

        reader = openBook("1001");
        page = reader.getCurrentFragment();
        // pageLoaded plays back the page's load, which makes the fragment find the stored drawing.
        bridge(page).pageLoaded(1);
        idle();
        assertEquals(View.VISIBLE, page.drawingLayout.getVisibility());
        // A page with a saved drawing opens the tool in view mode: the pen is off and the button
        // reads Edit.
        assertFalse(page.penBtn.isEnabled());
        assertEquals("Edit", page.editTool.getText().toString());
        String load = lastUrl(page);
        // loadDrawing receives the stored record as JSON, so the quotes in the strokes come
        // escaped, and its last argument is 'true'.
        assertTrue(load, load.startsWith("javascript:loadDrawing('page1','iframe1',{\"data\":\"" + strokes.replace("\"", "\\\"")) && load.endsWith(",'true');"));
        // The drawing menu item toggles the tool, so a second tap hides it.
        shadowOf(reader).clickMenuItem(R.id.action_reader_drawing);
        assertEquals(View.GONE, page.drawingLayout.getVisibility());
    }

    /** On a tablet: in a reflowable chapter turned to its next column, the tool goes where it is dragged on the screen. */
    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void dragsTheToolInATurnedReflowableChapter() throws Exception {
        ReaderLaunchActivity reader = openBook("1002");
        ReaderFragment page = reader.getCurrentFragment();
        shadowOf(reader).clickMenuItem(R.id.action_reader_drawing);
        // Scrolling the web view by one view width turns the chapter to its next column.
        page.readerWebView.scrollTo(page.view.getWidth(), 0);
        page.onDrag(page.readerWebView, DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, 30, 40, 0, 0, 0, "drawingtool", null, null, null, null, true));
        // A drop at x 30 after the turn still gives a left margin of 30, so the tool follows
        // screen coordinates and not the scrolled content.
        assertEquals(30, ((RelativeLayout.LayoutParams) page.drawingLayout.getLayoutParams()).leftMargin);
    }
}
