package com.telraria.magicbox.reader.fragments;

/**
 * The notes tab of MyNotesTabsActivity: the book's notes, as ReaderMenuHelper's option lists
 * them when the tab is selected.
 */
public class NotesListingFragment extends MyNotesListingFragment {
}
