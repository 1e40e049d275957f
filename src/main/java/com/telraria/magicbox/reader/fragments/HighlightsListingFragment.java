package com.telraria.magicbox.reader.fragments;

/**
 * The highlights tab of MyNotesTabsActivity: the book's highlights, as ReaderMenuHelper's option
 * lists them when the tab is selected.
 */
public class HighlightsListingFragment extends MyNotesListingFragment {
}
