package com.telraria.magicbox.reader.fragments;

import android.support.v4.app.Fragment;

/**
 * The bookmarks tab of MyNotesTabsActivity: the book's bookmarks listed and opened as
 * ReaderMenuHelper's options give them.
 */
public class BookmarksListingFragment extends Fragment {
}
