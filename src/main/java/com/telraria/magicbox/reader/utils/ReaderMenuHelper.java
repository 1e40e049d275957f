package com.telraria.magicbox.reader.utils;

import android.view.View;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderMenuHelper1;
import com.telraria.magicbox.reader.activities.TOCActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the reader's menu options do: contents, page view, and the My notes options of
 * MyNotesTabsActivity (which ReaderMenuHelper1 fills for both My notes screens, each with its own
 * sorting).
 */
public class ReaderMenuHelper {

    /** Marks contents as the reader's open menu option. */
    public static void setTOCSelect(ReaderLaunchActivity readerAct, TOCActivity tocActivity) {
        readerAct.currentMenuOption = ReaderConstants.TOC;
    }

    /** Lists the book's contents in the contents screen, or says that it has none. */
    public static void setTOCOption(ReaderLaunchActivity readerAct, TOCActivity tocActivity) {
        tocActivity.expandableGroupArray = new JSONArray();
        tocActivity.expandableDict.clear();
        for (int i = 0; i < readerAct.tocJSONArray.length(); i++) {
            JSONObject group = readerAct.tocJSONArray.optJSONObject(i);
            tocActivity.expandableGroupArray.put(group);
            tocActivity.expandableDict.put(group, readerAct.tocDict.get(group));
        }
        TOCActivity.expandableListViewAdapter.notifyDataSetChanged();
        TOCActivity.textViewNoToc.setVisibility(readerAct.tocJSONArray.length() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the page view: one page (the one-page toggle), two pages (the two-page toggle) or
     * automatic (0: two pages in landscape, one in portrait), and lays the book out again on the
     * page being read.
     */
    public static void changePageView(ReaderLaunchActivity readerAct, int toggleViewId) {
        int pageViewMode = toggleViewId == R.id.toggleButton_one_page ? 1 : toggleViewId == R.id.toggleButton_two_page ? 2 : 0;
        if (pageViewMode != readerAct.pageViewMode) {
            readerAct.relayoutPages(pageViewMode);
        }
    }

    public static void setBookmarksOption(ReaderLaunchActivity readerAct) {
        ReaderMenuHelper1.showMyNotes(readerAct, "bookmarks", MyNotesTabsActivity.sorting);
    }

    public static void setHighlightOption(ReaderLaunchActivity readerAct) {
        ReaderMenuHelper1.showMyNotes(readerAct, "highlights", MyNotesTabsActivity.sorting);
    }

    public static void setNotesOption(ReaderLaunchActivity readerAct) {
        ReaderMenuHelper1.showMyNotes(readerAct, "notes", MyNotesTabsActivity.sorting);
    }

    public static void setNucleiOption(ReaderLaunchActivity readerAct) {
        ReaderMenuHelper1.setNucleiOption(readerAct);
    }
}
