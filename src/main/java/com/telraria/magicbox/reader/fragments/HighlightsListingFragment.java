package com.telraria.magicbox.reader.fragments;

import android.support.v4.app.Fragment;

/**
 * The highlights tab of MyNotesTabsActivity: the book's highlights listed and opened as
 * ReaderMenuHelper's options give them.
 */
public class HighlightsListingFragment extends Fragment {
}
