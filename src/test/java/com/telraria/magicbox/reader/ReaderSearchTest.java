package com.telraria.magicbox.reader;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderSearchActivity;
import com.telraria.magicbox.reader.adapters.SearchRecyclerViewAdapter;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching the book from the reader's menu: the search screen on phones, the dialog on tablets. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSearchTest {

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
    }

    /** The query is kept in a static: the next tests of this sandbox start without one. */
    @After
    public void clearQuery() {
        AppConstants.readerSearchString = "";
    }

    private static ReaderSearchActivity openSearch(ReaderLaunchActivity reader) {
        shadowOf(reader).clickMenuItem(R.id.action_reader_search);
        Intent intent = AppTestSupport.nextStartedActivity();
        assertEquals(ReaderSearchActivity.class.getName(), intent.getComponent().getClassName());
        return AppTestSupport.open(intent);
    }

    /** The hits as the list shows them: "text|page". */
    private static String hits(RecyclerView list) throws Exception {
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        StringBuilder hits = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            hits.append(((TextView) row.findViewById(R.id.searchText)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.pageNumber)).getText()).append('\n');
        }
        return hits.toString();
    }

    /** A word found on two pages lists each place with its page; a tap closes the search and moves there, highlighted. */
    @Test
    public void searchListsHitsAcrossPagesAndMovesToOne() throws Exception {
        placeBook("1001");
        ReaderLaunchActivity reader = open("1001").get();
        ReaderSearchActivity search = openSearch(reader);
        ((EditText) search.findViewById(R.id.search)).setText("The");
        assertEquals("the hills to the sea.|1\narry water from the hills to the sea.|1\nthe earth folds and lifts.|2\n"
                + "the highest mountain rises almost nine kilometres above the sea. say in your own words how mountains form.|2\n",
                hits(search.searchRecyclerView));

        search.searchRecyclerView.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(search.isFinishing());
        assertEquals(1, reader.pager.getCurrentItem());
        assertEquals("javascript:highlightAllOccurencesOfString('the',1);",
                shadowOf(reader.adapter.getFragment(0).readerWebView).getLastLoadedUrl());
    }

    /** Fewer than three letters: the app's message on the search key and no list; a query with '(' and '%' is matched as text. */
    @Test
    public void searchNeedsThreeLettersAndTakesQueriesAsText() throws Exception {
        File page4 = new File(placeBook("1001"), "OPS/page4.xhtml");
        String text = new String(Files.readAllBytes(page4.toPath()), StandardCharsets.UTF_8);
        Files.write(page4.toPath(), text.replace("rain in", "rain (under 10% of a forest's) in").getBytes(StandardCharsets.UTF_8));
        ReaderLaunchActivity reader = open("1001").get();
        ReaderSearchActivity search = openSearch(reader);
        EditText query = (EditText) search.findViewById(R.id.search);

        query.setText("ri");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Type at least 3 characters to search.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.searchRecyclerView.getVisibility());

        query.setText("(under 10%");
        assertEquals("(under 10% of a forest's) in a year.|4\n", hits(search.searchRecyclerView));
    }

    /** On a tablet the search is a dialog over the reader, searched by the same code; a tap dismisses it and moves. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void searchDialogOnTabletsMovesToAHit() throws Exception {
        placeBook("1002");
        ReaderLaunchActivity reader = open("1002").get();
        shadowOf(reader).clickMenuItem(R.id.action_reader_search);
        shadowOf(Looper.getMainLooper()).idle();
        ReaderSearchFragment dialog = (ReaderSearchFragment) reader.getSupportFragmentManager().findFragmentByTag("Search");
        dialog.searchTextview.setText("island");
        assertEquals("in. a small boat came to the island with bread, oil and letters for the keeper.|3\n",
                hits(ReaderSearchFragment.searchRecyclerView));
        assertTrue(ReaderSearchFragment.searchRecyclerView.getAdapter() instanceof SearchRecyclerViewAdapter);

        ReaderSearchFragment.searchRecyclerView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(dialog.isAdded());
        assertEquals(2, reader.pager.getCurrentItem());
    }

    /** The dialog sits at the screen's top right: a tap in the query's text keeps it, a tap on its clear icon empties it. */
    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void tapInTheDialogsQueryKeepsIt() throws Exception {
        placeBook("1002");
        ReaderLaunchActivity reader = open("1002").get();
        shadowOf(reader).clickMenuItem(R.id.action_reader_search);
        shadowOf(Looper.getMainLooper()).idle();
        EditText query = ((ReaderSearchFragment) reader.getSupportFragmentManager().findFragmentByTag("Search")).searchTextview;
        query.setText("island");
        shadowOf(Looper.getMainLooper()).idle();
        int[] inWindow = new int[2];
        query.getLocationInWindow(inWindow);
        // On the screen, where the tap's raw x counts from, the dialog's window ends at the screen's right edge.
        int left = reader.getResources().getDisplayMetrics().widthPixels - query.getRootView().getWidth() + inWindow[0];
        for (int x : new int[]{10, query.getWidth() - 5}) {
            MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + x, 5, 0);
            up.offsetLocation(-left, 0);
            query.dispatchTouchEvent(up);
            assertEquals(x == 10 ? "island" : "", query.getText().toString());
        }
    }
}
