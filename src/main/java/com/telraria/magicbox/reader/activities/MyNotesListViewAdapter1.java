package com.telraria.magicbox.reader.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.magicbox.R;

import org.json.JSONObject;

/**
 * The rows of My notes: each bookmark, highlight or note of the open tab with its page number.
 */
public class MyNotesListViewAdapter1 extends BaseAdapter {

    private final ReaderLaunchActivity readerAct;

    public MyNotesListViewAdapter1(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;
    }

    @Override
    public int getCount() {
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
        JSONObject annotation = (JSONObject) getItem(position);
        String text = annotation.optString("body_text", annotation.optString("text"));
        ((TextView) convertView.findViewById(R.id.titleListingItem)).setText(text.isEmpty() ? annotation.optString("pageTitle") : text);
        ((TextView) convertView.findViewById(R.id.pageNumber)).setText(String.valueOf(annotation.optInt("index") + 1));
        return convertView;
    }
}
