package com.telraria.magicbox.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.MyNotesListViewAdapter1;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderMenuHelper1;

/**
 * A tab of MyNotesTabsActivity: the reader's My notes list, which ReaderMenuHelper's option for
 * the selected tab fills as ReaderMenuHelper1 fills MyNotesTabsActivityTemp's; a row moves the
 * reader to its page.
 */
public class MyNotesListingFragment extends Fragment {

    /** The one adapter of the tabs' lists, over the list that the selected tab's option filled. */
    public static MyNotesListViewAdapter1 myNotesListViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ReaderLaunchActivity readerAct = ReaderLaunchActivity.readerLaunchActivity;
        View view = inflater.inflate(R.layout.fragment_my_notes_listing, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.textView));
        listView.setAdapter(myNotesListViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View rowItemView, int position, long rowItemId) {
                ReaderMenuHelper1.onMenuItemSelect(readerAct, position);
                getActivity().finish();
            }
        });
        return view;
    }
}
