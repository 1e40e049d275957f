/*
 * Robolectric tests of the settings screen on phones, the settings dialog on tablets and the help
 * grid, each opened from the reader's menu by a signed-in learner unless a test switches the role.
 * Each book is opened, and the test waits until TenantReaderManager reports search visible before
 * it uses the menu. Settings results are handed back to the reader by hand, as the system would
 * hand them. Help titles are compared in grid order for each role and book layout. The static
 * reader settings, the reset flag and the login role are put back after each test.
 */
package com.telraria.magicbox.reader;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.GridView;

import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.reader.activities.HelpActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.SettingsActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.SettingsFragment;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.model.ReaderHelpModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.telraria.magicbox.reader.ReaderTestSupport.loadedHtml;
import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static com.telraria.magicbox.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's settings and help, opened from the reader's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
        // The role is LEARNER by default; helpFollowsRoleAndBook switches it to TEACHER before
        // opening.
        LoginDetailsManager.setLoginInfo("LEARNER", null);
    }

    /** The settings and roles are static: the next tests of this sandbox start from the defaults. */
    @After
    public void resetSettings() {
        // The chained assignment sets all three settings back to true.
        ReaderConstants.isShowHotspots = ReaderConstants.isTurnPageAutoSMIL = ReaderConstants.isHighlightWordSMIL = true;
        AppConstants.isResetClicked = false;
        LoginDetailsManager.setLoginInfo(null, null);
    }

    private static ReaderLaunchActivity openWithTenantSettings(String productID) throws Exception {
        placeBook(productID);
        ReaderLaunchActivity reader = open(productID).get();
        // The menu and help are used only after the tenant reports search visible.
        assertTrue(AppTestSupport.idleUntil(() -> TenantReaderManager.getInstance().isReaderSearchVisible()));
        return reader;
    }

    /** On a phone: hotspots turned off in Settings; the reader gets code 3 when it closes and builds its pages without them. */
    @Test
    public void settingsTurnHotspotsOffAndTheReaderFollows() throws Exception {
        ReaderLaunchActivity reader = openWithTenantSettings("1001");
        // With hotspots on, the page's HTML loads the annotation script.
        assertTrue(loadedHtml(reader).contains("Support/AnnotationSupport.js"));
        shadowOf(reader).clickMenuItem(R.id.action_reader_settings);
        // Settings is started for a result, which is fed back to the reader further down.
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The settings screen is built from the started intent, so it gets the same extras.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();

        settings.get().findViewById(R.id.switch_showHotspots).performClick();
        // The switch writes the static setting at once, before the screen closes.
        assertFalse(ReaderConstants.isShowHotspots);
        settings.get().onBackPressed();
        // The result the system hands back is the one set when the screen finishes.
        int resultCode = shadowOf(settings.get()).getResultCode();
        settings.pause().stop().destroy();
        // receiveResult delivers the code (3, by the test's name) and the result intent to the
        // reader as the system would, and the reader then rebuilds its page.
        shadowOf(reader).receiveResult(started.intent, resultCode, shadowOf(settings.get()).getResultIntent());
        waitForPage(reader);
        // The rebuilt page no longer loads the annotation script.
        assertFalse(loadedHtml(reader).contains("Support/AnnotationSupport.js"));
    }

    /** On a tablet: the settings dialog changes the page view; Reset acts only after a change, then restores the defaults. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void settingsDialogChangesPageViewAndResets() throws Exception {
        ReaderLaunchActivity reader = openWithTenantSettings("1001");
        // A setting is changed away from its default before the dialog opens, so any effect of
        // Reset can be seen.
        ReaderConstants.isTurnPageAutoSMIL = false;
        shadowOf(reader).clickMenuItem(R.id.action_reader_settings);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment dialog = (SettingsFragment) reader.getSupportFragmentManager().findFragmentByTag("Settings");
        assertTrue(dialog.getDialog().isShowing());

        // Pressed before any change in the dialog, Reset leaves the setting false.
        dialog.mReset.performClick();
        assertFalse(ReaderConstants.isTurnPageAutoSMIL);
        dialog.getView().findViewById(R.id.toggleButton_two_page).performClick();
        waitForPage(reader);
        // The two-page toggle sets pageViewMode to 2, and the current spread starts at page index
        // -1.
        assertEquals(2, reader.pageViewMode);
        assertEquals(-1, reader.getCurrentFragment().pageIndex);

        dialog.mReset.performClick();
        // After a change, Reset returns to single-page mode 0, restores all three settings and
        // clears isResetClicked.
        assertEquals(0, reader.pageViewMode);
        assertTrue(ReaderConstants.isTurnPageAutoSMIL && ReaderConstants.isShowHotspots && ReaderConstants.isHighlightWordSMIL);
        assertFalse(AppConstants.isResetClicked);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the dialog is dismissed and the page reloads, the current page index is back at 0.
        waitForPage(reader);
        assertEquals(0, reader.getCurrentFragment().pageIndex);
    }

    private static List<String> helpTitles(ReaderLaunchActivity reader) {
        // Opens help from the menu and collects each grid item's title in grid order, which is
        // part of what the tests compare.
        shadowOf(reader).clickMenuItem(R.id.action_reader_help);
        Intent intent = AppTestSupport.nextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = AppTestSupport.open(intent);
        GridView grid = (GridView) help.findViewById(R.id.grid_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((ReaderHelpModel) grid.getAdapter().getItem(i)).getHelpTitle());
        }
        return titles;
    }

    /** Help lists what the tenant offers a student in a fixed-layout book with thumbnails, contents, resources and read aloud. */
    @Test
    public void helpListsTheEntriesForTheBookAndUser() throws Exception {
        List<String> titles = helpTitles(openWithTenantSettings("1001"));
        // For this book and learner, Read Aloud appears twice in the list.
        assertEquals("[Highlight, Note, Read, Define, Google, Wikipedia, On Page Bookmark, All Pages, Add Note, Contents,"
                + " Resources, My Notes, Go To Page, Search, Drawing Tool, Pen Tool, Highlighter, Eraser, Erase Drag, Erase All,"
                + " Record Audio, Settings, Read Aloud, Read Aloud]", titles.toString());
    }

    /** Help follows the role and the book: a teacher records no audio; a reflowable book has no page thumbnails or page read aloud. */
    @Test
    public void helpFollowsRoleAndBook() throws Exception {
        // The role is set before the book opens, so the menu and help see a teacher.
        LoginDetailsManager.setLoginInfo("TEACHER", null);
        List<String> titles = helpTitles(openWithTenantSettings("1002"));
        assertEquals("[Highlight, Note, Read, Define, Google, Wikipedia, On Page Bookmark, Add Note, Contents,"
                + " My Notes, Go To Page, Search, Drawing Tool, Pen Tool, Highlighter, Eraser, Erase Drag, Erase All,"
                + " Settings]", titles.toString());
    }

    /** The help grid closes each row's image asset once it has read it, however often it binds its rows. */
    @Test
    public void helpRowsCloseTheirImages() throws Exception {
        shadowOf(openWithTenantSettings("1001")).clickMenuItem(R.id.action_reader_help);
        HelpActivity help = AppTestSupport.open(AppTestSupport.nextStartedActivity());
        GridView grid = (GridView) help.findViewById(R.id.grid_view);
        // mNumRefs is a private field of AssetManager, read by reflection.
        Field openAssets = AssetManager.class.getDeclaredField("mNumRefs");
        openAssets.setAccessible(true);
        int before = openAssets.getInt(help.getAssets());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every row is bound with no recycled view; afterwards the count must equal the one
            // taken before.
            grid.getAdapter().getView(i, null, grid);
        }
        assertEquals(before, openAssets.getInt(help.getAssets()));
    }
}
