/*
 * Robolectric tests of the rules that notes, My notes and drawings follow. The first switches the
 * reader to two-page spreads and drops notes and drawings on the first spread, whose left page is
 * empty. The second gives the reader a tenant feature map and checks the selection menu and
 * toolbar items it allows. The third turns collaboration on and gives the user only the school
 * admin role, then walks the My notes tabs. Static tenant and role state is set directly, and the
 * third test resets what it sets in a finally block.
 */
package com.telraria.magicbox.reader;

import android.view.ActionMode;
import android.view.DragEvent;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

import static com.telraria.magicbox.reader.AnnotationsTest.bridge;
import static com.telraria.magicbox.reader.AnnotationsTest.idle;
import static com.telraria.magicbox.reader.AnnotationsTest.openBook;
import static com.telraria.magicbox.reader.DrawingToolTest.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that notes, My notes and drawings rest on: spreads, the tenant's settings, roles. */
@RunWith(RobolectricTestRunner.class)
public class NotesRulesTest {

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
        UIUtil.dismissDialog();
    }

    private static void dropNote(ReaderFragment page, float x, float y) {
        // Playing back a drop labelled notemenuitem at (x, y) on the page's web view does what
        // dragging the note item onto the page would.
        page.onDrag(page.readerWebView, DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, "notemenuitem", null, null, null, null, true));
    }

    private static HashMap<String, Object> feature(boolean enabled) {
        // Builds one feature as a mutable map holding enabled, the shape the tenant feature map
        // below is filled with.
        return new HashMap<>(Collections.singletonMap("enabled", (Object) enabled));
    }

    /**
     * The first spread of two-page view has only its right page: a note dropped there, once saved,
     * is that page's, at its place on it and shown in the right half; a note closed unsaved leaves
     * no icon. A drawing saved there is that page's; erase-all asks each page of a spread by its own id.
     */
    @Test
    public void notesAndDrawingsOnTheRightPageOfASpread() throws Exception {
        ReaderLaunchActivity reader = openBook("1001");
        // Relayout to two pages a screen; the first spread has pageIndex -1 because its left slot
        // is empty.
        reader.relayoutPages(2);
        ReaderTestSupport.waitForPage(reader);
        ReaderFragment spread = reader.getCurrentFragment();
        assertEquals(-1, spread.pageIndex);
        // setPageHeightWidth()[0] is used here as the width of the spread, so half is one page's
        // width and half * 3 / 2 is the middle of the right page.
        float half = (float) spread.setPageHeightWidth()[0] / 2;
        // Counting the icons first lets the test show that a note closed unsaved adds no icon.
        int icons = spread.readerWebView.getChildCount();

        dropNote(spread, half * 3 / 2, 50);
        ReaderAddNoteActivity editor = AppTestSupport.open(AppTestSupport.nextStartedActivity());
        editor.findViewById(R.id.imageviewClose).performClick();
        assertEquals(icons, spread.readerWebView.getChildCount());

        dropNote(spread, half * 3 / 2, 50);
        editor = AppTestSupport.open(AppTestSupport.nextStartedActivity());
        ((EditText) editor.findViewById(R.id.edittext_note)).setText("Source of the river");
        editor.findViewById(R.id.saveButton).performClick();
        JSONObject note = reader.mreadOfflineDBHandler.getNotesDataForOnTapNotes("1001", "student1", 0, false).getJSONObject(0);
        // object_id 1 and pageTitle page1 show the note went to the right page and not to the
        // empty left slot.
        assertEquals("1 page1", note.getInt("object_id") + " " + note.getString("pageTitle"));
        // coord_x is the note's place on its own page, checked within 1.
        assertEquals(300, note.getDouble("coord_x"), 1);
        ImageView icon = (ImageView) spread.readerWebView.getChildAt(spread.readerWebView.getChildCount() - 1);
        // The icon is placed 50 to the left of the drop point.
        assertEquals(half * 3 / 2 - 50, ((AbsoluteLayout.LayoutParams) icon.getLayoutParams()).x, 1);

        // Strokes saved for page index 0 on this spread are stored for the right page and kept in
        // rightPageDrawObj.
        bridge(spread).saveDrawingData("0", "[]");
        idle();
        assertNotNull(reader.mreadOfflineDBHandler.getDrawingsDataForProduct("1001", "student1", 0));
        assertEquals("[]", spread.rightPageDrawObj.getString("data"));
        spread.eraseAll.performClick();
        // Erase-all asks about both halves of the spread: the empty left page goes with an empty
        // id and iframe0, the right page with page1 and iframe1.
        assertEquals("javascript:checkPageHasDrawing('','iframe0','page1','iframe1')", lastUrl(spread));
        reader.pager.setCurrentItem(1);
        ReaderTestSupport.waitForPage(reader);
        reader.getCurrentFragment().eraseAll.performClick();
        // The next spread asks about both of its pages, page2 and page3, each by its own id and
        // frame.
        assertEquals("javascript:checkPageHasDrawing('page2','iframe2','page3','iframe3')", lastUrl(reader.getCurrentFragment()));
    }

    /** The selection menu offers only what the tenant allows; without on-tap notes or drawing, their menu items hide. */
    @Test
    public void readerMenusFollowTheTenantsSettings() throws Exception {
        ReaderLaunchActivity reader = openBook("1001");
        HashMap<String, Object> features = new HashMap<>();
        features.put("createNote", feature(true));
        features.put("Define", feature(true));
        features.put("Google", feature(false));
        // The features go under the tenant key demoschool: notes and Define on, Google off.
        reader.multiTenancyReaderManager.setValues(new HashMap<>(Collections.singletonMap("demoschool", (Object) features)));
        // Rebuilding the options menu makes the toolbar apply the new features.
        reader.invalidateOptionsMenu();
        idle();
        // The callback adds no items, so the items counted below come from the reader's own web
        // view.
        ActionMode mode = reader.getCurrentFragment().readerWebView.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        // Only the two enabled features appear, Note then Define.
        assertEquals(2, mode.getMenu().size());
        assertEquals("Note Define", mode.getMenu().getItem(0).getTitle() + " " + mode.getMenu().getItem(1).getTitle());
        // On-tap notes and drawing are not in the feature map, so their toolbar items are hidden.
        assertTrue(!reader.toolbar.getMenu().findItem(R.id.action_reader_note).isVisible()
                && !reader.toolbar.getMenu().findItem(R.id.action_reader_drawing).isVisible());
    }

    /** On a tablet, with collaboration on, a user whose role has no collaborations gets three My notes tabs, and each opens. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void myNotesTabsForARoleWithoutCollaborations() throws Exception {
        HashMap<String, Object> modules = new HashMap<>();
        // NucleiVisibility with visibilty true turns collaboration on for the tenant.
        modules.put("NucleiVisibility", new HashMap<>(Collections.singletonMap("visibilty", (Object) true)));
        TenantSettingsManager.getInstance().setValues(modules);
        LoginDetailsManager.setStudent(false);
        LoginDetailsManager.setTeacher(false);
        // With student and teacher off, school admin is the user's only role.
        LoginDetailsManager.setSchoolAdmin(true);
        try {
            ReaderLaunchActivity reader = openBook("1001");
            shadowOf(reader).clickMenuItem(R.id.action_reader_my_notes);
            AppTestSupport.open(AppTestSupport.nextStartedActivity());
            // dynamicButtons is a static array on the tabs screen, filled when the screen opens.
            assertEquals(3, MyNotesTabsActivityTemp.dynamicButtons.length);
            // Clicking from the last tab to the first shows each tab sets currentMenuOption to its
            // 1-based number, so no value is left over from the tab before.
            for (int tab = 2; tab >= 0; tab--) {
                MyNotesTabsActivityTemp.dynamicButtons[tab].performClick();
                assertEquals(tab + 1, reader.currentMenuOption);
            }
        } finally {
            // The static tenant values and the school admin role are reset so later tests do not
            // inherit them.
            TenantSettingsManager.getInstance().setValues(new HashMap<String, Object>());
            LoginDetailsManager.setSchoolAdmin(false);
        }
    }
}
