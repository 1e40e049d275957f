/*
 * Lists the collaborations held in the activity's myNotesDataArray, read afresh on each call, so
 * it shows whatever ReaderMenuHelper1 last stored there; each row reuses the assessment row layout
 * with title and page.
 */
package com.telraria.magicbox.reader.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import org.json.JSONObject;

/**
 * The collaborations (nuclei) of a book in the My notes collaborations tab: the list that My notes
 * shows, each with its title and page ("index", 0-based).
 */
public class NucleiListAdapter extends BaseAdapter {

    private final ReaderLaunchActivity readerAct;

    public NucleiListAdapter(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;
    }

    @Override
    public int getCount() {
        // Counts the array the activity holds now, so when the listing is replaced by a new array
        // the count follows it.
        return readerAct.myNotesDataArray.length();
    }

    @Override
    public Object getItem(int position) {
        return readerAct.myNotesDataArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(readerAct).inflate(R.layout.assessment_list_row, parent, false);
        }
        // The stored index is 0-based, so the page column adds one: index 4 shows as page 5, and a
        // missing index reads as 0 and shows as 1.
        JSONObject nucleus = (JSONObject) getItem(position);
        ((TextView) convertView.findViewById(R.id.titleListingItem)).setText(nucleus.optString("title"));
        ((TextView) convertView.findViewById(R.id.pageNumber)).setText(String.valueOf(nucleus.optInt("index") + 1));
        return convertView;
    }
}
