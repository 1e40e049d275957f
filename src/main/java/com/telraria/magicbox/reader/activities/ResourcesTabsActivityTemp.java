/*
 * Shows the reader's resource categories as a row of tab buttons and loads the chosen category
 * into the reader through ReaderMenuHelper1. init reads the category titles from the running
 * ReaderLaunchActivity. It builds one button per known title, tags each with a category id from 0
 * to 7, and loads the first tab. After that, onClick and getResourcesItemData restyle the buttons
 * and set readerAct.currentMenuOption before asking the helper to load that category. When the
 * portrait_only resource is false, an Assessment tab comes first, and picking an entry in its list
 * turns the reader to that assessment's page. A radio toggle between all and teacher resources
 * reloads the current category with two flags, which checkVisibilityOfToggleButtons can clear
 * depending on the login.
 */
package com.telraria.magicbox.reader.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.adapters.ReaderTextAdapter;

import java.util.ArrayList;

/**
 * Launcher class for displaying Resources Tabs.
 */
public class ResourcesTabsActivityTemp extends BaseActivity implements View.OnClickListener {

    /**
     * These public static handles are filled in init and onCreate from the latest instance, so
     * creating another instance of this activity replaces them.
     */
    public static ResourcesTabsActivityTemp activity;
    public static ListView listViewAssessments;
    public static ReaderTextAdapter textsListViewAdapter;
    public static AssessmentAdapter assessmentsListViewAdapter;
    public static RelativeLayout mToggleLayout;
    /**
     * The static variable to set the selected sort choice by user
     */
    public static int sorting = 2;

    /**
     * The static variable to set the selected button
     */
    public static int current_button;

    /**
     * The text view shown for assessments
     */
    public static TextView noAssessmentsText;
    /**
     * The buttons created for each resource tab
     */
    public static Button[] dynamicButtons;
    /**
     * Shows All Resources option button
     */
    public RadioButton allResourcesRadioButton;
    /**
     * Shows Teacher Resources option button
     */
    public RadioButton teacherResourcesRadioButton;
    /**
     * Radio group for toggle button view
     */
    public RadioGroup radioGroup;
    /**
     * Tab labels in button order: tabs.get(i) is the text of dynamicButtons[i], and onClick
     * depends on that index match when it resets every button's icon.
     */
    public ArrayList<String> tabs;
    public LinearLayout dynamicButtonsLinearLayout;
    /**
     * These flags are passed to every ReaderMenuHelper1.setTextDataOption call. The radio toggle
     * sets one of them true, and checkVisibilityOfToggleButtons clears both whenever it hides the
     * toggle. isTeacherResourcesEnable starts false as a Java field default.
     */
    public boolean isTeacherResourcesEnable;
    public boolean isAllResourcesEnable = false;
    /**
     * Category id of the last chosen tab, using the same 0 to 7 scheme as the button tags. The
     * radio toggle reloads this id. It starts at 0, or under portrait_only, where there is no
     * Assessment tab, at the id of the first tab, which init loads.
     */
    public int resourceItemId = 0;
    /**
     * The running reader screen, read from the static ReaderLaunchActivity.readerLaunchActivity in
     * init. init dereferences it at once through listTitleData, so that static field must be set
     * before this activity is created.
     */
    private ReaderLaunchActivity readerAct;

    /**
     * Method which is called automatically when activity instance is created
     *
     * @param savedInstanceState bundle containing activity instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources_scrollable_tabs);
        setupToolbar(getResources().getString(R.string.title_activity_resources), true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        // init must run before the code below: it assigns readerAct, listViewAssessments and
        // radioGroup and builds dynamicButtons, and all of these are used next.
        init();

        // Only when portrait_only is false is there an Assessment tab, so only then does the
        // assessments list get an adapter and click handling.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            assessmentsListViewAdapter = new AssessmentAdapter(readerAct);
            listViewAssessments.setAdapter(assessmentsListViewAdapter);
            listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    getResources().getBoolean(R.bool.portrait_only);
                    // Move to the assessment's page after the activity has closed
                    Handler mHandler = new Handler();
                    // The Handler is created on the UI thread and posts to its looper, so the page
                    // move runs about 500 ms later, after finish below has already been called. It
                    // works through readerAct, not through this activity.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // pageNum is stored as text and treated as one-based: an entry
                                // holding "12" moves the reader to index 11. A missing key or
                                // non-numeric text throws, the exception is printed, and the page
                                // stays as it was.
                                int pageNum = Integer.parseInt
                                        (readerAct.assessmentData.get(position).getString("pageNum"));
                                readerAct.moveToPage(pageNum - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);

                    // The activity closes at once; the queued runnable still runs when the delay
                    // ends, because it only needs readerAct and the position.
                    ResourcesTabsActivityTemp.this.finish();

                }
            });
            // In this mode tabs.get(0) is Assessment, so button 0 gets its selected look to match
            // the Assessment option that init has already set up.
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                    ResourcesTabsActivityTemp.dynamicButtons[0], 0, R.drawable
                            .reader_resources_tab_assessment_selected, true);
        }
        // Each choice sets one flag, swaps the two radio backgrounds and reloads the last chosen
        // category. For ids other than 0, getResourcesItemData calls
        // checkVisibilityOfToggleButtons, which may clear both flags again before they reach the
        // helper.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radioButton_AllResources:
                        isAllResourcesEnable = true;
                        isTeacherResourcesEnable = false;
                        allResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_on);
                        teacherResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_off);
                        getResourcesItemData(resourceItemId);
                        break;
                    case R.id.radioButton_TeacherResources:
                        isAllResourcesEnable = false;
                        isTeacherResourcesEnable = true;
                        allResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_off);
                        teacherResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_on);
                        getResourcesItemData(resourceItemId);
                        break;

                }
            }
        });

    }

    /**
     * Keeps the tab row centered whichever orientation the new configuration reports.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dynamicButtonsLinearLayout.setGravity(Gravity.CENTER);
        } else {
            dynamicButtonsLinearLayout.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Maps current_button to a reader menu option: 0 gives bookmarks, 1 highlights and 2 notes.
     * Any other value does nothing.
     */
    public void callTab() {
        if (ResourcesTabsActivityTemp.current_button == 0) {
            ReaderMenuHelper1.setBookmarksOption(readerAct);
        }
        if (ResourcesTabsActivityTemp.current_button == 1) {
            ReaderMenuHelper1.setHighlightOption(readerAct);
        }
        if (ResourcesTabsActivityTemp.current_button == 2) {
            ReaderMenuHelper1.setNotesOption(readerAct);
        }
    }

    /**
     * Methods for initializing the member variables
     */
    public void init() {
        // tabs is rebuilt from empty on every init, so no labels carry over from a previous
        // instance.
        tabs = new ArrayList<>();
        // Publishes this instance through the static activity field.
        activity = this;
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        mToggleLayout = (RelativeLayout) findViewById(R.id.layout_toggle_buttons);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        allResourcesRadioButton = (RadioButton) findViewById(R.id.radioButton_AllResources);
        teacherResourcesRadioButton = (RadioButton) findViewById(R.id.radioButton_TeacherResources);
        noAssessmentsText = (TextView) findViewById(R.id.textView);
        listViewAssessments = (ListView) findViewById(R.id.viewpager);
        // When portrait_only is false, Assessment is always the first tab and the toggle starts
        // hidden, because Assessment is shown first. Under portrait_only there is no Assessment
        // tab, and resourceItemId starts at the Text id 1 until the first tab is loaded below.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            mToggleLayout.setVisibility(View.GONE);
            tabs.add("Assessment");

        } else {
            resourceItemId = 1;
        }
        // Titles are matched case-insensitively, but the canonical spelling is stored, and tabs
        // follow the order of listTitleData. For example, ["Video", "text", "Quiz"] gives
        // Assessment, Video, Text when portrait_only is false. "Quiz" matches no name and gets no
        // tab, and a title that appears twice gets two tabs.
        for (int i = 0; i < readerAct.listTitleData.size(); i++) {
            if (readerAct.listTitleData.get(i).equalsIgnoreCase("Text")) {
                tabs.add("Text");
            }
            if (readerAct.listTitleData.get(i).equalsIgnoreCase("Image")) {
                tabs.add("Image");
            }

            if (readerAct.listTitleData.get(i).equalsIgnoreCase("Audio")) {
                tabs.add("Audio");
            }
            if (readerAct.listTitleData.get(i).equalsIgnoreCase("Video")) {
                tabs.add("Video");
            }
            if (readerAct.listTitleData.get(i).equalsIgnoreCase("Document")) {
                tabs.add("Document");
            }

            if (readerAct.listTitleData.get(i).equalsIgnoreCase("Animation")) {
                tabs.add("Animation");
            }

            if (readerAct.listTitleData.get(i).equalsIgnoreCase("Web Link")) {
                tabs.add("Web Link");
            }


        }

        // One button per label; the array length equals tabs.size(), and both onClick and
        // getResourcesItemData iterate over the whole array.
        int btnNum = tabs.size();
        dynamicButtons = new Button[btnNum];

        dynamicButtonsLinearLayout = (LinearLayout) findViewById(R.id.tabs);
        // The same WRAP_CONTENT params object is shared by every button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < btnNum; i++) {
            dynamicButtons[i] = new Button(this);
            dynamicButtons[i].setText(tabs.get(i));
            // The one-argument setTextSize uses sp, while setPadding takes raw pixels, so the 50
            // px side padding does not change with screen density.
            dynamicButtons[i].setTextSize(15);
            dynamicButtons[i].setPadding(50, 0, 50, 0);
            dynamicButtons[i].setBackgroundColor(android.graphics.Color.TRANSPARENT);
            dynamicButtons[i].setOnClickListener(this);

            // The tag is the category id used throughout: 0 Assessment, 1 Text, 2 Image, 3 Audio,
            // 4 Video, 5 Document, 6 Animation, 7 Web Link. Only Assessment starts with its
            // selected icon, because it is the tab shown first whenever it exists.
            if (tabs.get(i).equalsIgnoreCase("Assessment")) {
                dynamicButtons[i].setTag(0);
                dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.reader_resources_tab_assessment_selected, 0, 0);
            } else if (tabs.get(i).equalsIgnoreCase("Text")) {
                dynamicButtons[i].setTag(1);
                dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.reader_resources_tab_text_normal, 0, 0);
            } else if (tabs.get(i).equalsIgnoreCase("Image")) {
                dynamicButtons[i].setTag(2);
                dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.reader_resources_tab_image_normal, 0, 0);
            } else if (tabs.get(i).equalsIgnoreCase("Audio")) {
                dynamicButtons[i].setTag(3);
                dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.reader_resources_tab_audio_normal, 0, 0);

            } else if (tabs.get(i).equalsIgnoreCase("Video")) {
                dynamicButtons[i].setTag(4);
                dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.reader_resources_tab_video_normal, 0, 0);

            } else if (tabs.get(i).equalsIgnoreCase("Document")) {
                dynamicButtons[i].setTag(5);
                dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.reader_resources_tab_document_normal, 0, 0);

            } else if (tabs.get(i).equalsIgnoreCase("Animation")) {
                dynamicButtons[i].setTag(6);
                dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.reader_resources_tab_animation_normal, 0, 0);

            } else if (tabs.get(i).equalsIgnoreCase("Web Link")) {
                dynamicButtons[i].setTag(7);
                dynamicButtons[i].setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.reader_resources_tab_link_normal, 0, 0);
            }
            dynamicButtons[i].setLayoutParams(params);
            dynamicButtonsLinearLayout.addView(dynamicButtons[i]);
        }
        // Under portrait_only the first tab is loaded at once by mapping its label back to its id;
        // for example, a first tab of "Audio" calls getResourcesItemData(3). With no tabs at all,
        // nothing is loaded and resourceItemId stays 1.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            if (tabs.size() > 0) {
                if (tabs.get(0).equalsIgnoreCase("Image")) {
                    getResourcesItemData(2);
                } else if (tabs.get(0).equalsIgnoreCase("Audio")) {
                    getResourcesItemData(3);
                } else if (tabs.get(0).equalsIgnoreCase("Video")) {
                    getResourcesItemData(4);
                } else if (tabs.get(0).equalsIgnoreCase("Text")) {
                    getResourcesItemData(1);
                } else if (tabs.get(0).equalsIgnoreCase("Web Link")) {
                    getResourcesItemData(7);
                } else if (tabs.get(0).equalsIgnoreCase("Document")) {
                    getResourcesItemData(5);
                } else if (tabs.get(0).equalsIgnoreCase("Animation")) {
                    getResourcesItemData(6);
                }


            }
        }

        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            //Setting up the reader options for first time only for Assessment
            ReaderMenuHelper1.setAssessmentOption(readerAct);
        }

    }

    /**
     * Shows the all/teacher toggle only for login type 1 users who are neither individual nor ecom
     * users, according to LoginDetailsManager. In every other case it hides the toggle and clears
     * both flags, so the next load passes false for each.
     */
    private void checkVisibilityOfToggleButtons() {
        if (MagicBoxApp.loginDetails.getLoginType() == 1) {

            if (!LoginDetailsManager.isIndividualUser() && !LoginDetailsManager.isEcomUser()) {
                mToggleLayout.setVisibility(View.VISIBLE);
            } else {
                mToggleLayout.setVisibility(View.GONE);
                isTeacherResourcesEnable = false;
                isAllResourcesEnable = false;
            }
        } else {
            mToggleLayout.setVisibility(View.GONE);
            isTeacherResourcesEnable = false;
            isAllResourcesEnable = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the tab buttons register this listener, each with an Integer tag from init, so the
        // cast unboxes a category id. The id is also kept as resourceItemId, which the radio
        // toggle reloads.
        resourceItemId = (int) v.getTag();
        int tag = resourceItemId;
        // Every tab is first reset to its normal icon through the theme parser, pairing
        // tabs.get(i) with dynamicButtons[i].
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).equalsIgnoreCase("Assessment")) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                        dynamicButtons[i], 0, R.drawable.reader_resources_tab_assessment_normal, false);
            } else if (tabs.get(i).equalsIgnoreCase("Image")) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                        dynamicButtons[i], 0, R.drawable.reader_resources_tab_image_normal, false);
            } else if (tabs.get(i).equalsIgnoreCase("Audio")) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                        dynamicButtons[i], 0, R.drawable.reader_resources_tab_audio_normal, false);
            } else if (tabs.get(i).equalsIgnoreCase("Video")) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                        dynamicButtons[i], 0, R.drawable.reader_resources_tab_video_normal, false);
            } else if (tabs.get(i).equalsIgnoreCase("Text")) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                        dynamicButtons[i], 0, R.drawable.reader_resources_tab_text_normal, false);
            } else if (tabs.get(i).equalsIgnoreCase("Web Link")) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                        dynamicButtons[i], 0, R.drawable.reader_resources_tab_link_normal, false);
            } else if (tabs.get(i).equalsIgnoreCase("Document")) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                        dynamicButtons[i], 0, R.drawable.reader_resources_tab_document_normal, false);
            } else if (tabs.get(i).equalsIgnoreCase("Animation")) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(
                        dynamicButtons[i], 0, R.drawable.reader_resources_tab_animation_normal, false);
            }

        }

        // Then the button whose tag equals the clicked id gets its selected icon; Integer.equals
        // compares values, so the boxed tag matches the int. Example: tabs Assessment, Text, Video
        // have tags 0, 1, 4. Clicking Video gives tag 4, the loop above sets all three to normal,
        // and this loop skips j = 0 and 1 and applies video_selected at j = 2.
        for (int j = 0; j < dynamicButtons.length; j++) {
            if (!dynamicButtons[j].getTag().equals(tag)) {
                continue;
            }
            if (dynamicButtons[j].getTag().equals(0)) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[j], 0,
                        R.drawable.reader_resources_tab_assessment_selected, true);
                break;
            } else if (dynamicButtons[j].getTag().equals(1)) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[j], 0,
                        R.drawable.reader_resources_tab_text_selected, true);
                break;
            } else if (dynamicButtons[j].getTag().equals(3)) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[j], 0,
                        R.drawable.reader_resources_tab_audio_selected, true);
                break;
            } else if (dynamicButtons[j].getTag().equals(4)) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[j], 0,
                        R.drawable.reader_resources_tab_video_selected, true);
                break;
            } else if (dynamicButtons[j].getTag().equals(5)) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[j], 0,
                        R.drawable.reader_resources_tab_document_selected, true);
                break;
            } else if (dynamicButtons[j].getTag().equals(6)) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[j], 0,
                        R.drawable.reader_resources_tab_animation_selected, true);
                break;
            } else if (dynamicButtons[j].getTag().equals(7)) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[j], 0,
                        R.drawable.reader_resources_tab_link_selected, true);
                break;
            } else if (dynamicButtons[j].getTag().equals(2)) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[j], 0,
                        R.drawable.reader_resources_tab_image_selected, true);
                break;
            }
        }

        // Sets readerAct.currentMenuOption to the id and loads that category. Assessment hides the
        // toggle and uses setAssessmentOption. Every other id first rechecks the toggle, so the
        // flags are current when they are passed to setTextDataOption along with the tab's label.
        switch ((int) v.getTag()) {
            case 0:
                mToggleLayout.setVisibility(View.GONE);
                readerAct.currentMenuOption = 0;
                ReaderMenuHelper1.setAssessmentOption(readerAct);
                break;

            case 1:
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 1;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                        "Text", isAllResourcesEnable, isTeacherResourcesEnable);

                break;

            case 2:
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 2;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                        "Image", isAllResourcesEnable, isTeacherResourcesEnable);


                break;

            case 3:
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 3;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                        "Audio", isAllResourcesEnable, isTeacherResourcesEnable);

                break;

            case 4:
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 4;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                        "Video", isAllResourcesEnable, isTeacherResourcesEnable);

                break;
            case 5:
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 5;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                        "Document", isAllResourcesEnable, isTeacherResourcesEnable);

                break;

            case 6:
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 6;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                        "Animation", isAllResourcesEnable, isTeacherResourcesEnable);

                break;

            case 7:
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 7;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                        "Web Link", isAllResourcesEnable, isTeacherResourcesEnable);

                break;
        }
    }


    /**
     * Loads the category fromMenuPosition (a category id, as the button tags) and highlights its
     * tab, button b. Nothing happens when no tab has that category.
     */
    public void getResourcesItemData(int fromMenuPosition) {
        // resourceItemId is stored before the search, so it changes even when no button carries
        // that id.
        resourceItemId = fromMenuPosition;
        // Only the matched button is restyled here; the other buttons keep whatever icons they
        // already have.
        for (int b = 0; b < dynamicButtons.length; b++) {
            if (dynamicButtons[b].getTag().equals(fromMenuPosition)) {
                int j = fromMenuPosition;
                // Id 0 hides the toggle and loads the Assessment option. When portrait_only is
                // false, it also selects the Assessment icon and sets currentMenuOption to 0.
                if (j == 0) {
                    mToggleLayout.setVisibility(View.GONE);
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        //Setting Text as first
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b], 0,
                                R.drawable.reader_resources_tab_text_selected, true);
                        readerAct.currentMenuOption = 1;
                        mToggleLayout.setVisibility(View.VISIBLE);

                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b], 0,
                                R.drawable.reader_resources_tab_assessment_selected, true);
                        readerAct.currentMenuOption = 0;
                    }
                    //Setting up the Reader Options
                    ReaderMenuHelper1.setAssessmentOption(readerAct);
                } else if (j == 2) {
                    // Ids 1 to 7 follow the same steps: recheck the toggle, select the tab's icon,
                    // set currentMenuOption to the id, and load the category with its label and
                    // the current flags. Both portrait_only branches apply the same icon.
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b], 0,
                                R.drawable.reader_resources_tab_image_selected, true);
                        readerAct.currentMenuOption = 2;
                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b], 0,
                                R.drawable.reader_resources_tab_image_selected, true);
                        readerAct.currentMenuOption = 2;

                    }

                    //Setting up the Reader Options
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                            "Image", isAllResourcesEnable, isTeacherResourcesEnable);

                } else if (j == 3) {

                    // Example: choosing All while resourceItemId is 3 sets isAllResourcesEnable,
                    // then reaches the Audio button here. If the login type is not 1, this check
                    // clears both flags, so Audio loads with false and false.
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b], 0,
                                R.drawable.reader_resources_tab_audio_selected, true);

                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b], 0,
                                R.drawable.reader_resources_tab_audio_selected, true);

                    }

                    readerAct.currentMenuOption = 3;

                    //Setting up the Reader Options
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption,
                            "Audio", isAllResourcesEnable, isTeacherResourcesEnable);

                } else if (j == 4) {
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_video_selected, true);

                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b], 0,
                                R.drawable.reader_resources_tab_video_selected, true);

                    }

                    readerAct.currentMenuOption = 4;

                    //Setting up the Reader Options
                    ReaderMenuHelper1.setTextDataOption(readerAct,
                            readerAct.currentMenuOption, "Video", isAllResourcesEnable,
                            isTeacherResourcesEnable);
                } else if (j == 1) {
                    // Text, id 1, is the category loaded first under portrait_only when Text heads
                    // listTitleData.
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_text_selected, true);


                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_text_selected, true);
                    }
                    readerAct.currentMenuOption = 1;

                    //Setting up the Reader Options
                    ReaderMenuHelper1.setTextDataOption(readerAct,
                            readerAct.currentMenuOption, "Text", isAllResourcesEnable,
                            isTeacherResourcesEnable);
                } else if (j == 7) {

                    // Web Link is passed to the helper as "Web Link", with the space, matching the
                    // label stored in tabs.
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {

                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_link_selected, true);


                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_link_selected, true);
                    }

                    readerAct.currentMenuOption = 7;

                    //Setting up the Reader Options
                    ReaderMenuHelper1.setTextDataOption(readerAct,
                            readerAct.currentMenuOption,
                            "Web Link", isAllResourcesEnable,
                            isTeacherResourcesEnable);
                } else if (j == 5) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_document_selected, true);
                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_document_selected, true);
                    }

                    readerAct.currentMenuOption = 5;

                    //Setting up the Reader Options
                    ReaderMenuHelper1.setTextDataOption(readerAct,
                            readerAct.currentMenuOption,
                            "Document", isAllResourcesEnable,
                            isTeacherResourcesEnable);


                } else if (j == 6) {
                    // Animation, id 6, loads like the others under the label "Animation"; no
                    // branch matches an id outside 0 to 7, so such an id only updates
                    // resourceItemId.
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {

                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_animation_selected, true);
                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[b],
                                0, R.drawable.reader_resources_tab_animation_selected, true);
                    }

                    readerAct.currentMenuOption = 6;

                    //Setting up the Reader Options
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.
                                    currentMenuOption, "Animation",
                            isAllResourcesEnable, isTeacherResourcesEnable);

                }


            }
        }
    }


}
