package com.telraria.magicbox.reader.fragments;

import android.support.v4.app.Fragment;

/**
 * The collaborations tab of MyNotesTabsActivity: the book's collaborations listed and opened as
 * ReaderMenuHelper's options give them.
 */
public class CollaborationsListingFragment extends Fragment {
}
