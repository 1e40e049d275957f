/*
 * Shows the reader's bookmarks, highlights and notes, plus a Collaborations tab for some users, as
 * one list. A row of tab buttons is built at runtime, and two toggle buttons pick a sort order.
 * onCreate runs init first, which finds the views, builds the tabs, takes the reader activity from
 * ReaderLaunchActivity and loads the Bookmarks option. After that it sets the list adapter, the
 * tab styles and the toggle listeners. A tab tap goes to onClick, which restyles the tabs, records
 * the selection and hands the reader activity to ReaderMenuHelper1. A toggle tap changes the
 * static sorting and reloads the selected tab through callTab. The views and adapters sit in
 * static fields; init sets them and onDestroy clears them.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;

import java.util.ArrayList;

public class MyNotesTabsActivityTemp extends BaseActivity implements View.OnClickListener
{

    /**
     * Set in init; onDestroy compares against it so an older instance does not wipe statics a
     * newer one has set.
     */
    public static MyNotesTabsActivityTemp activity = null;

    /**
     * One button per tab, indexed the same as the tab labels; its length is 3 or 4 depending on
     * whether Collaborations was added.
     */
    public static Button[] dynamicButtons;

    public static ListView listView;

    public static MyNotesListViewAdapter1 myNotesListViewAdapter;
    public static NucleiListAdapter nucleiViewAdapter;

    private ReaderLaunchActivity readerAct;

    /**
     * Index of the selected tab, 0 to 3, kept in step with the button ids; callTab reads it to
     * reload the right option.
     */
    public int current_button=0;

    public static RelativeLayout mToggleLayout;
    public ToggleButton mDateToggleButton;
    public ToggleButton mPageNumberToggleButton;

    public static TextView textView;
    /**
     * An instance field, so each new activity starts with an empty list before init appends the
     * labels.
     */
    public ArrayList<String> tabs = new ArrayList<String>();

    /**
     * Sort code shared across instances: 1 or 2 from the date toggle, 3 or 4 from the page toggle.
     * The default 2 matches the date toggle's checked branch.
     */
    public static int sorting=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_tabs1);
        setupToolbar(getResources().getString(R.string.title_activity_my_notes),true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        // Must come before the adapter line, because init assigns readerAct, which the adapter is
        // built with.
        init();
        myNotesListViewAdapter = new MyNotesListViewAdapter1(readerAct);

        listView.setAdapter(myNotesListViewAdapter);
        // A tapped row's position is passed, with the reader activity, to
        // ReaderMenuHelper1.onMenuItemSelect.
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View rowItemView, int position, long rowItemId) {
                ReaderMenuHelper1.onMenuItemSelect(readerAct, position);
            }
        });
        // Marks Bookmarks as selected and the other tabs as normal, to match the option init
        // loaded.
        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0],0,R.drawable.reader_bookmarks_selected_tab,true);
        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[1],1,R.drawable.reader_highlights_normal_tab,false);
        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[2],2,R.drawable.reader_notes_normal_tab,false);
        // The same three checks that made init add a fourth tab, so dynamicButtons[3] exists
        // whenever this branch runs.
        if (TenantSettingsManager.getInstance().isCollaborationVisible()) {
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher()
                        || LoginDetailsManager.isIndividualTeacher()) {
                    readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[3], 3, R.drawable.reader_colloboration_normal_tab, false);
                }
            }
        }
        // Moves the indicator icon onto the date toggle and clears it from the page toggle; the
        // checked-change listener below also runs on the same tap.
        mDateToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageNumberToggleButton.setCompoundDrawables(null,null,null,null);
                mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_name1_toggle, 0, 0, 0);
            }
        });
        mPageNumberToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_name1_toggle, 0, 0, 0);
                mDateToggleButton.setCompoundDrawables(null,null,null,null);
            }
        });

        // Each tap flips the checked state, so repeated taps alternate sorting between 2 and 1.
        // Both branches set the same backgrounds, marking the date toggle as on.
        mDateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    sorting=2;
                    // Reloads whichever of the first three tabs is selected, using the new sorting
                    // value.
                    callTab();
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);

                } else{

                    sorting=1;
                    callTab();
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                }
            }
        });

        // Same pattern as the date toggle, alternating between 4 and 3 and marking the page toggle
        // as on.
        mPageNumberToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    sorting=4;
                    callTab();
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);

                } else{

                    sorting=3;
                    callTab();
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);

                }
            }
        });
    }
    /**
     * Lets the closed screen go. A newer instance keeps its own; the adapters go too, as the
     * lists' fillers use them only together with these views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
            dynamicButtons = null;
            listView = null;
            myNotesListViewAdapter = null;
            nucleiViewAdapter = null;
            mToggleLayout = null;
            textView = null;
        }
    }

    /**
     * Only tabs 0 to 2 are reloaded; with current_button at 3 nothing happens, and that tab hides
     * the toggles anyway.
     */
    public void callTab(){
        if(current_button == 0){
            ReaderMenuHelper1.setBookmarksOption(readerAct);
        }
        if(current_button == 1){
            ReaderMenuHelper1.setHighlightOption(readerAct);
        }
        if(current_button == 2){
            ReaderMenuHelper1.setNotesOption(readerAct);
        }
    }

    /**
     * Must run before anything reads readerAct or the static views.
     */
    public void  init(){
        activity = this;
        // Takes the reader from a static on ReaderLaunchActivity; every later theme and menu call
        // goes through this reference.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        mToggleLayout = (RelativeLayout) findViewById(R.id.layout_toggle_buttons);
        mDateToggleButton = (ToggleButton) findViewById(R.id.toggleButton_date);
        mPageNumberToggleButton = (ToggleButton) findViewById(R.id.toggleButton_pageNumber);
        // Leaves the indicator icon off the page toggle, so no toggle shows it until one is
        // tapped.
        mPageNumberToggleButton.setCompoundDrawables(null,null,null,null);
        textView = (TextView) findViewById(R.id.textView);
        listView = (ListView) findViewById(R.id.viewpager);

        tabs.add("Bookmarks");
        tabs.add("Highlights");
        tabs.add("Notes");
        // The Collaborations tab is added only when the tenant setting allows it, the device is
        // not portrait-only and the user has one of the four roles.
        if (TenantSettingsManager.getInstance().isCollaborationVisible()) {
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()) {
                    tabs.add("Collaborations");
                }
            }
        }
        // x is 3, or 4 with Collaborations.
        int x = tabs.size();

        dynamicButtons = new Button[x];

        LinearLayout ll = (LinearLayout) findViewById(R.id.tabs);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < x; i++) {
            dynamicButtons[i] = new Button(this);
            dynamicButtons[i].setText(tabs.get(i));
            // The id equals the tab index, 0 to 3, which is what the switch in onClick matches on.
            dynamicButtons[i].setId(i);
            dynamicButtons[i].setTextSize(15);
            dynamicButtons[i].setPadding(50, 0, 50, 0);
            dynamicButtons[i].setBackgroundColor(Color.TRANSPARENT);
            dynamicButtons[i].setOnClickListener(this);
            // Every button starts with the bookmarks icon; onCreate then restyles each one with
            // its own icon and state.
            dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.reader_bookmarks_normal_tab, 0, 0);
            dynamicButtons[i].setLayoutParams(lp);
            ll.addView(dynamicButtons[i]);
        }
        // Loads the Bookmarks option before onCreate has attached the list adapter.
        ReaderMenuHelper1.setBookmarksOption(readerAct);
    }

    @Override
    public void onClick(View v) {

        // Each case shows the selected icon on the tapped tab and normal icons on the rest, then
        // records the choice in both current_button and readerAct.currentMenuOption and calls the
        // matching ReaderMenuHelper1 option.
        switch (v.getId()) {
            case 0 :
                mToggleLayout.setVisibility(View.VISIBLE);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0],0,R.drawable.reader_bookmarks_selected_tab,true);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[1],1,R.drawable.reader_highlights_normal_tab,false);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[2],2,R.drawable.reader_notes_normal_tab,false);
                if (TenantSettingsManager.getInstance().isCollaborationVisible()) {
                    // Here the fourth button's presence is checked through the array length rather
                    // than the role checks used in init.
                    if (!getResources().getBoolean(R.bool.portrait_only) && dynamicButtons.length > 3) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[3], 3, R.drawable.reader_colloboration_normal_tab, false);
                    }
                }
                // The reader's menu option is 1 for Bookmarks, 2 for Highlights and 3 for Notes.
                readerAct.currentMenuOption = 1;
                current_button = 0;
                ReaderMenuHelper1.setBookmarksOption(readerAct);
                break;

            case 1 :
                mToggleLayout.setVisibility(View.VISIBLE);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0],0,R.drawable.reader_bookmarks_normal_tab,false);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[1],1,R.drawable.reader_highlights_selected_tab,true);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[2],2,R.drawable.reader_notes_normal_tab,false);
                if (TenantSettingsManager.getInstance().isCollaborationVisible()) {
                    if (!getResources().getBoolean(R.bool.portrait_only) && dynamicButtons.length > 3) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[3], 3, R.drawable.reader_colloboration_normal_tab, false);
                    }
                }
                readerAct.currentMenuOption = 2;
                current_button = 1;
                ReaderMenuHelper1.setHighlightOption(readerAct);
                break;
            case 2 :
                mToggleLayout.setVisibility(View.VISIBLE);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0],0,R.drawable.reader_bookmarks_normal_tab,false);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[1],1,R.drawable.reader_highlights_normal_tab,false);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[2],2,R.drawable.reader_notes_selected_tab,true);
                if (TenantSettingsManager.getInstance().isCollaborationVisible()) {
                    if (!getResources().getBoolean(R.bool.portrait_only) && dynamicButtons.length > 3) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[3], 3, R.drawable.reader_colloboration_normal_tab, false);
                    }
                }
                readerAct.currentMenuOption = 3;
                current_button = 2;
                ReaderMenuHelper1.setNotesOption(readerAct);
                break;
            case 3 :
                // The sort toggles are hidden for Collaborations, and callTab has no branch for
                // this tab.
                mToggleLayout.setVisibility(View.GONE);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0],0,R.drawable.reader_bookmarks_normal_tab,false);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[1],1,R.drawable.reader_highlights_normal_tab,false);
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[2],2,R.drawable.reader_notes_normal_tab,false);
                if (TenantSettingsManager.getInstance().isCollaborationVisible()) {
                    if (!getResources().getBoolean(R.bool.portrait_only) && dynamicButtons.length > 3) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[3], 3, R.drawable.reader_colloboration_selected_tab, true);
                    }
                }
                // Stores 3, the same value as Notes; only current_button, now 3, tells the two
                // tabs apart here.
                readerAct.currentMenuOption = 3;
                current_button = 3;
                // Collaborations loads through setNucleiOption rather than any of the three
                // options callTab uses.
                ReaderMenuHelper1.setNucleiOption(readerAct);
                break;
        }
    }


}
