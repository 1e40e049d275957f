/*
 * Shows the reader's saved items in a tab strip backed by a pager: bookmarks, highlights and
 * notes, plus collaborations when the portrait_only resource is false. onCreate calls init, which
 * builds the pager adapter and finds the views, then attaches the tabs to the pager, themes each
 * tab through the reader activity's theme parser, and wires two sort toggles. The toggles write a
 * sort code into the static sorting field and then call the ReaderMenuHelper option for the
 * visible page. Page changes re-theme every tab, update the reader's currentMenuOption and call
 * the matching helper. Every callback goes through the reader activity taken from a static field
 * on ReaderLaunchActivity.
 */
package com.telraria.magicbox.reader.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.fragments.BookmarksListingFragment;
import com.telraria.magicbox.reader.fragments.CollaborationsListingFragment;
import com.telraria.magicbox.reader.fragments.HighlightsListingFragment;
import com.telraria.magicbox.reader.fragments.NotesListingFragment;
import com.telraria.magicbox.reader.utils.CustomViewPager;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

import java.util.ArrayList;
import java.util.List;

public class MyNotesTabsActivity extends BaseActivity {
    /**
     * Created in setupViewPager; holds the page fragments in tab order, so adapter position and
     * tab index are the same number.
     */
    public ViewPagerAdapter adapter;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    public ToggleButton mPageNumberToggleButton, mDateToggleButton;

    /**
     * Assigned in init from ReaderLaunchActivity's static field; every theme and menu call in this
     * activity goes through it.
     */
    private ReaderLaunchActivity readerAct;
    /**
     * Page 0 is selected at start and onPageSelected does not fire for it, so its tab is themed
     * in onCreate. Nothing reads this flag.
     */
    public static boolean isFragmentActive = false;
    /**
     * Static, so the code is shared by all instances and kept between openings of the screen: 2
     * when the date toggle is checked (the starting value), 1 when it is unchecked, 4 when the
     * page-number toggle is checked, 3 when it is unchecked.
     */
    public static int sorting = 2;
    /**
     * Static reference to the toggle container; assigned in init and cleared in onDestroy only
     * while it still points at this activity's view.
     */
    public static RelativeLayout mToggleLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scrollable_tabs);
        setupToolbar(getResources().getString(R.string.title_activity_my_notes), true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        // init must run first because it assigns tabLayout, viewPager, readerAct and both toggle
        // buttons, which every call below dereferences.
        this.init();

        if (getResources().getBoolean(R.bool.portrait_only)) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // setupWithViewPager creates one tab per adapter page, titled from getPageTitle, so the
        // adapter must already be set (done in init) and the tabs must exist before the theme
        // calls below address them by index.
        tabLayout.setupWithViewPager(viewPager);
        // Tab indices follow the addFrag order in setupViewPager: 0 bookmarks, 1 highlights, 2
        // notes, 3 collaborations.
        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 0, R.drawable.reader_bookmarks_selected_tab, true);
        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 1, R.drawable.reader_highlights_normal_tab, false);
        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 2, R.drawable.reader_notes_normal_tab, false);
        // Tab 3 exists only when portrait_only is false, the same condition under which
        // setupViewPager adds the fourth fragment.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 3, R.drawable.reader_colloboration_normal_tab, false);

        }

        // The click listeners only move the ic_name1_toggle indicator icon onto the pressed button
        // and clear it from the other. The sort code and backgrounds come from the checked-change
        // listeners. A ToggleButton flips its checked state before calling onClick, so the
        // checked-change listener runs first.
        mDateToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mPageNumberToggleButton.setCompoundDrawables(null, null, null, null);
                mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_name1_toggle, 0, 0, 0);
            }
        });


        mPageNumberToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_name1_toggle, 0, 0, 0);
                mDateToggleButton.setCompoundDrawables(null, null, null, null);


            }
        });
        // Both states of the date toggle paint the date background on and the page-number
        // background off; only the code differs. For example, unchecking it on the highlights page
        // sets sorting to 1 and then calls setHighlightOption(readerAct).
        mDateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLogs.e("PAGE " + viewPager.getCurrentItem());
                if (isChecked) {
                    sorting = 2;
                    // Only pages 0 to 2 lead to a helper call; on page 3 just sorting and the
                    // backgrounds change. sorting is always assigned before the helper runs.
                    if (viewPager.getCurrentItem() == 0)
                        ReaderMenuHelper.setBookmarksOption(readerAct);
                    if (viewPager.getCurrentItem() == 1)
                        ReaderMenuHelper.setHighlightOption(readerAct);
                    if (viewPager.getCurrentItem() == 2)
                        ReaderMenuHelper.setNotesOption(readerAct);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                } else {
                    sorting = 1;

                    if (viewPager.getCurrentItem() == 0)
                        ReaderMenuHelper.setBookmarksOption(readerAct);
                    if (viewPager.getCurrentItem() == 1)
                        ReaderMenuHelper.setHighlightOption(readerAct);
                    if (viewPager.getCurrentItem() == 2)
                        ReaderMenuHelper.setNotesOption(readerAct);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                }


            }
        });


        // Mirrors the date toggle: checked gives code 4 and unchecked gives 3, and both states
        // paint the page-number background on and the date background off.
        mPageNumberToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sorting = 4;

                    if (viewPager.getCurrentItem() == 0)
                        ReaderMenuHelper.setBookmarksOption(readerAct);
                    if (viewPager.getCurrentItem() == 1)
                        ReaderMenuHelper.setHighlightOption(readerAct);
                    if (viewPager.getCurrentItem() == 2)
                        ReaderMenuHelper.setNotesOption(readerAct);

                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);

                } else {
                    sorting = 3;

                    if (viewPager.getCurrentItem() == 0)
                        ReaderMenuHelper.setBookmarksOption(readerAct);
                    if (viewPager.getCurrentItem() == 1)
                        ReaderMenuHelper.setHighlightOption(readerAct);
                    if (viewPager.getCurrentItem() == 2)
                        ReaderMenuHelper.setNotesOption(readerAct);


                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                }
            }
        });

        // With swiping turned off in setupViewPager, this fires when a tab is tapped.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AppLogs.e("Tab selection on TabActivity :" + position);

                // Each case themes all four tabs, so the previously selected tab goes back to its
                // normal drawable. Cases 0 to 2 then record menu option 1, 2 or 3 on the reader
                // and call the matching helper, and case 3 calls setNucleiOption.
                switch (position) {
                    case 0:
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 0, R.drawable.reader_bookmarks_selected_tab, true);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 1, R.drawable.reader_highlights_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 2, R.drawable.reader_notes_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 3, R.drawable.reader_colloboration_normal_tab, false);

                        readerAct.currentMenuOption = 1;
                        ReaderMenuHelper.setBookmarksOption(readerAct);
                        break;

                    case 1:
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 0, R.drawable.reader_bookmarks_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 1, R.drawable.reader_highlights_selected_tab, true);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 2, R.drawable.reader_notes_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 3, R.drawable.reader_colloboration_normal_tab, false);

                        readerAct.currentMenuOption = 2;
                        ReaderMenuHelper.setHighlightOption(readerAct);

                        break;

                    case 2:
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 0, R.drawable.reader_bookmarks_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 1, R.drawable.reader_highlights_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 2, R.drawable.reader_notes_selected_tab, true);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 3, R.drawable.reader_colloboration_normal_tab, false);
                        readerAct.currentMenuOption = 3;
                        ReaderMenuHelper.setNotesOption(readerAct);

                        break;

                    case 3:
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 0, R.drawable.reader_bookmarks_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 1, R.drawable.reader_highlights_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 2, R.drawable.reader_notes_normal_tab, false);
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabLayout, 3, R.drawable.reader_colloboration_selected_tab, true);
                        ReaderMenuHelper.setNucleiOption(readerAct);
                        break;

                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {


            }

            // Only logs the scroll state; onPageScrolled above does nothing.
            @Override
            public void onPageScrollStateChanged(int state) {
                AppLogs.e("onPageScrollStateChanged :" + state);


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check matters because another instance's init may have overwritten this
        // static field. Clearing it only while it still refers to this activity's view leaves a
        // newer instance's reference in place and drops the one to this destroyed view.
        if (mToggleLayout == findViewById(R.id.layout_toggle_buttons)) {
            mToggleLayout = null;
        }
    }

    private void setupViewPager(CustomViewPager viewPager) {
        // Fresh fragments are created on every call. Their addFrag order fixes the tab indices
        // that onCreate and onPageSelected use.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new BookmarksListingFragment(), "Bookmarks");
        adapter.addFrag(new HighlightsListingFragment(), "Highlights");
        adapter.addFrag(new NotesListingFragment(), "Notes");
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            adapter.addFrag(new CollaborationsListingFragment(), "Collaborations");
        }
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);
        // Swiping between pages is disabled; pages change only through the tabs
        viewPager.beginFakeDrag();
        viewPager.setPagingEnabled(false);
    }

    public void init() {
        // ReaderLaunchActivity's static field must already be set when this screen opens, because
        // onCreate calls readerAct.readerThemeParser directly after init returns.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        // The pager gets its adapter here. tabLayout is only attached to it later in onCreate, so
        // looking up tabLayout after this call is fine.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mToggleLayout = (RelativeLayout) findViewById(R.id.layout_toggle_buttons);


        mDateToggleButton = (ToggleButton) findViewById(R.id.toggleButton_date);
        mPageNumberToggleButton = (ToggleButton) findViewById(R.id.toggleButton_pageNumber);
        // The page-number button starts with no compound drawable. The indicator icon appears on
        // it only after its click listener runs.
        mPageNumberToggleButton.setCompoundDrawables(null, null, null, null);
    }


    /**
     * Keeps two parallel lists that stay the same length because addFrag is the only code that
     * writes to them, so position i gives both a fragment and its tab title. getItem returns the
     * stored instance rather than a new one. Positions outside 0 to count-1 throw
     * IndexOutOfBoundsException from ArrayList.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends the fragment and its title in the same call so their indices stay aligned.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
