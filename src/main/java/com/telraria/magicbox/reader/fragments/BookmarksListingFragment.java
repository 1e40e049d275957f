package com.telraria.magicbox.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraria.magicbox.reader.activities.MyNotesListViewAdapter1;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

/**
 * The bookmarks tab of MyNotesTabsActivity, the one shown first (no page selection lists it):
 * it makes the tabs' adapter and lists the book's bookmarks.
 */
public class BookmarksListingFragment extends MyNotesListingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myNotesListViewAdapter = new MyNotesListViewAdapter1(ReaderLaunchActivity.readerLaunchActivity);
        ReaderMenuHelper.setBookmarksOption(ReaderLaunchActivity.readerLaunchActivity);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
