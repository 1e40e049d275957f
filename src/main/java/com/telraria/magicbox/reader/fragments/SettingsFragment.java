/*
 * Shows a reader settings dialog with one-page and two-page layout toggles and three switches for
 * auto page turn, word highlighting and hotspots. The switch values live in static ReaderConstants
 * flags, so they persist between dialog openings, and onDestroy passes all three to the
 * CallBackSetting callback. Toggle changes are applied at once through
 * ReaderMenuHelper.changePageView. The global AppConstants.isResetClicked records whether anything
 * was changed, and the Reset action does nothing while it is false.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.interfaces.CallBackSetting;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

/**
 * Create it through newInstance, which records the instance in settingsDialogFragInstance.
 */
public class SettingsFragment extends DialogFragment {

    private View rootView;
    public ReaderLaunchActivity readerLaunchActivity;
    public Activity activity;
    public TextView mReset;
    private TextView mSettings;
    private FrameLayout mLayout;
    private ToggleButton mOnePageToggleButton;
    private ToggleButton mTwoPageToggleButton;
    private SwitchCompat switchTurnPageAutoSMIL,switchShowHotspots;
    private SwitchCompat switchHighlightWordSMIL;
    public static SettingsFragment settingsDialogFragInstance;
    /**
     * Set to the host in onAttach, then replaced by any child fragment attached later. Whichever
     * was assigned last receives the flags in onDestroy.
     */
    public CallBackSetting callback;

    public static SettingsFragment newInstance() {
        settingsDialogFragInstance = new SettingsFragment();
        return settingsDialogFragInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("SettingsFragment", "on create");
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.activity = act;
        Log.e("SettingsFragment", "on attach");
        // The host must implement CallBackSetting, otherwise attaching throws a RuntimeException.
        if (!(activity instanceof CallBackSetting)) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement Callback");
        }
        callback = (CallBackSetting) activity;
    }

    /**
     * Called when a child fragment is attached to this fragment.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // An attached child that does not implement CallBackSetting makes this cast throw
        // ClassCastException.
        callback = (CallBackSetting)childFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        String deviceDensity = AppUtil.getDeviceDensityId();
        Log.d("Display :", activity.getResources().getInteger(R.integer.SETTINGS_WIDTH) + " Density :" + deviceDensity);

        // Density ids "4", "5" and "6" get the fixed SETTINGS_WIDTH; all other densities keep the
        // default width.
        if (deviceDensity.equals(String.valueOf(5)) || deviceDensity.equals(String.valueOf(4))) {
            if (getDialog() == null)
                return;
            int width = activity.getResources().getInteger(R.integer.SETTINGS_WIDTH);

            getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else if (deviceDensity.equals(String.valueOf(6))) {
            if (getDialog() == null)
                return;
            int width = activity.getResources().getInteger(R.integer.SETTINGS_WIDTH);

            getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        // init has to run first because it binds the view fields that the listeners below use.
        init();
        
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            TypedValue tv = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
            // With RIGHT gravity, x is measured in from the right edge. If the action bar is 112
            // px, the dialog sits 75 px from the right and 90 px from the top.
            lp.x = 75;
            lp.y = actionBarHeight-22;
            dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
            dialogWindow.setAttributes(lp);
       }



        // A click marks that settings have changed and unchecks the opposite toggle, so at most
        // one layout toggle stays on.
        mOnePageToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.isResetClicked = true;
                mTwoPageToggleButton.setChecked(false);
            }
        });

        mTwoPageToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.isResetClicked = true;
                mOnePageToggleButton.setChecked(false);
            }
        });

        // Suppose two-page is checked while one-page is on. The two-page listener unchecks
        // one-page, whose listener calls changePageView with 0, and then the two-page id is
        // applied, so the two-page id is the last value sent.
        mOnePageToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTwoPageToggleButton.setChecked(false);
                    ReaderMenuHelper.changePageView(readerLaunchActivity,R.id.toggleButton_one_page);
                } else {
                    ReaderMenuHelper.changePageView(readerLaunchActivity,0);
                }
            }
        });

        mTwoPageToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mOnePageToggleButton.setChecked(false);
                    ReaderMenuHelper.changePageView(readerLaunchActivity,R.id.toggleButton_two_page);
                } else {
                    ReaderMenuHelper.changePageView(readerLaunchActivity,0);
                }
            }
        });

        // Reset only works after a change has been recorded. It clears both toggles, returns to
        // mode 0, and sets all three flags and switches to true.
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppConstants.isResetClicked){
                mOnePageToggleButton.setChecked(false);
                mTwoPageToggleButton.setChecked(false);
                ReaderMenuHelper.changePageView(readerLaunchActivity,0);

                ReaderConstants.isTurnPageAutoSMIL = true;
                ReaderConstants.isShowHotspots = true;
                ReaderConstants.isHighlightWordSMIL = true;

                    switchTurnPageAutoSMIL.setChecked(true);
                    switchHighlightWordSMIL.setChecked(true);
                    switchShowHotspots.setChecked(true);

                // This line must stay after the setChecked calls, because their listeners set
                // isResetClicked back to true.
                AppConstants.isResetClicked = false;
                }
            }
        });

        return rootView;
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogs.e("Setting Fragment isTurnPageAutoSMIL :"+ ReaderConstants.isTurnPageAutoSMIL+
                        "isHighlightWordSMIL :"+ReaderConstants.isHighlightWordSMIL+
        "isShowHotspots :"+ ReaderConstants.isShowHotspots);
        // Hands the final values of the three flags to whichever callback was assigned last.
        callback.callBackSettingCount(ReaderConstants.isTurnPageAutoSMIL,ReaderConstants.isHighlightWordSMIL,ReaderConstants.isShowHotspots);
    }

    public void init() {
        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        mReset = (TextView) rootView.findViewById(R.id.textView_reset);
        mSettings = (TextView) rootView.findViewById(R.id.textView_settings);
        mLayout = (FrameLayout)rootView.findViewById(R.id.frameLayout);
        mOnePageToggleButton = (ToggleButton) rootView.findViewById(R.id.toggleButton_one_page);
        mTwoPageToggleButton = (ToggleButton) rootView.findViewById(R.id.toggleButton_two_page);

        switchTurnPageAutoSMIL =(SwitchCompat) rootView.findViewById(R.id.switch_turnPageAuto);
        switchHighlightWordSMIL = (SwitchCompat)rootView.findViewById(R.id.switch_highlightWord);
        switchShowHotspots = (SwitchCompat)rootView.findViewById(R.id.switch_showHotspots);
        LinearLayout llEmpty = (LinearLayout)rootView.findViewById(R.id.ll_empty);
        // The llEmpty section is shown only when the product has SMIL data.
        if (NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).isSMILPresent(readerLaunchActivity.productID)) {
            llEmpty.setVisibility(View.VISIBLE);
        }else
            llEmpty.setVisibility(View.GONE);

        // On the first opening, all three settings start as true and the first-time flag is
        // cleared; later openings restore the stored flags. These setChecked calls happen before
        // any listener is attached, so they do not mark a change.
        if (ReaderConstants.INITIALIZE_FIRST_TIME_OF_SETTING){
            switchTurnPageAutoSMIL.setChecked(true);
            switchHighlightWordSMIL.setChecked(true);
            switchShowHotspots.setChecked(true);

            ReaderConstants.isTurnPageAutoSMIL = true;
            ReaderConstants.isHighlightWordSMIL = true;
            ReaderConstants.isShowHotspots = true;

            ReaderConstants.INITIALIZE_FIRST_TIME_OF_SETTING = false;
        }else {
            switchTurnPageAutoSMIL.setChecked(ReaderConstants.isTurnPageAutoSMIL);
            switchHighlightWordSMIL.setChecked(ReaderConstants.isHighlightWordSMIL);
            switchShowHotspots.setChecked(ReaderConstants.isShowHotspots);
        }
        switchTurnPageAutoSMIL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.isResetClicked = true;
                ReaderConstants.isTurnPageAutoSMIL = isChecked;

            }
        });
        switchHighlightWordSMIL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.isResetClicked = true;
                ReaderConstants.isHighlightWordSMIL = isChecked;

            }
        });

        switchShowHotspots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.isResetClicked = true;
                ReaderConstants.isShowHotspots = isChecked;

            }
        });


        // Portrait-only layouts hide the frame and the settings label.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            mLayout.setVisibility(View.GONE);
            mSettings.setVisibility(View.GONE);
        }
        // 0: normal, 1: single page, 2: two pages
        switch (readerLaunchActivity.pageViewMode) {
            case 0:

                mOnePageToggleButton.setChecked(false);
                mTwoPageToggleButton.setChecked(false);
                break;
            case 1:
                mOnePageToggleButton.setChecked(true);

                break;
            case 2:
                mTwoPageToggleButton.setChecked(true);

                break;
            // Any other mode leaves both toggles as the layout defined them.
            default:
                break;
        }
    }


}
