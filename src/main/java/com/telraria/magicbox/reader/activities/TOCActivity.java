package com.telraria.magicbox.reader.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.adapters.TOCExpandableListAdapter;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * className TOCActivity
 * <P>
 * Description  This is a activity class which maintains table of contents in Dropdown menu
 * This dropdown list used to navigate among different contents and number of pages for each content
 */
public class TOCActivity extends BaseActivity {

    static public ExpandableListView expandableListView;
    static public TextView textViewNoToc;
    static public TOCExpandableListAdapter expandableListViewAdapter;
    public JSONArray expandableGroupArray = new JSONArray();
    public HashMap<JSONObject, JSONArray> expandableDict = new HashMap<JSONObject, JSONArray>();
    static public int lastExpandedPosition = -1;
    public ReaderLaunchActivity readerLaunchActivity;
    static public TOCActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);
        setupToolbar(getResources().getString(R.string.title_activity_toc), true);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        init();

        //For selecting reader menu option in TOC
        ReaderMenuHelper.setTOCSelect(readerLaunchActivity, this);


        //For Creating Reader option menu in TOC
        ReaderMenuHelper.setTOCOption(readerLaunchActivity, this);

        // This expandable will close automatically when you expand one
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (TOCActivity.lastExpandedPosition != -1
                        && groupPosition != TOCActivity.lastExpandedPosition) {
                    expandableListView.collapseGroup(TOCActivity.lastExpandedPosition);
                }

                TOCActivity.lastExpandedPosition = groupPosition;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer contents screen keeps its own.
        if (activity == this) {
            activity = null;
            expandableListView = null;
            textViewNoToc = null;
            expandableListViewAdapter = null;
        }
    }

    /**
     * init() - This method will initialize some common fields used in this class
     */
    public void init() {

        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;// For reader page option menu
        activity = TOCActivity.this;
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        textViewNoToc = (TextView) findViewById(R.id.textView_no_toc);

        // This means that the list has no group indicators.
        expandableListView.setGroupIndicator(null);
        expandableListViewAdapter = new TOCExpandableListAdapter(this, readerLaunchActivity);
        expandableListView.setAdapter(expandableListViewAdapter);


    }
}
