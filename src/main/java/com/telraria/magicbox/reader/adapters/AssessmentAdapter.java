/*
 * Lists the book's assessments by reading the activity's assessmentData on every call, so the rows
 * follow whatever that list holds when the view is refreshed.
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
 * The assessments of the book in the Resources assessment tab: title and page ("pageNum", 1-based).
 */
public class AssessmentAdapter extends BaseAdapter {

    private final ReaderLaunchActivity readerAct;

    public AssessmentAdapter(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;
    }

    @Override
    public int getCount() {
        return readerAct.assessmentData.size();
    }

    @Override
    public Object getItem(int position) {
        return readerAct.assessmentData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when there is no recycled view; a reused row has both texts set
            // again below, so no stale values remain.
            convertView = LayoutInflater.from(readerAct).inflate(R.layout.assessment_list_row, parent, false);
        }
        // The page is shown as stored, without the +1 that NucleiListAdapter applies to its
        // 0-based index.
        JSONObject assessment = readerAct.assessmentData.get(position);
        ((TextView) convertView.findViewById(R.id.titleListingItem)).setText(assessment.optString("title"));
        ((TextView) convertView.findViewById(R.id.pageNumber)).setText(assessment.optString("pageNum"));
        return convertView;
    }
}
