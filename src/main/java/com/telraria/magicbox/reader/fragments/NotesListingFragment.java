package com.telraria.magicbox.reader.fragments;

import android.support.v4.app.Fragment;

/**
 * The notes tab of MyNotesTabsActivity: the book's notes listed and opened as
 * ReaderMenuHelper's options give them.
 */
public class NotesListingFragment extends Fragment {
}
