package com.telraria.magicbox.reader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.SettingsFragment;
import com.telraria.magicbox.reader.interfaces.CallBackSetting;

/**
 * className : SettingsActivity
 * <P>
 * Description : This activity class is used for the settings of the reader
 */
public class SettingsActivity extends BaseActivity implements CallBackSetting {
    private Button mDone;
    private boolean isTurnPageAutoSMIL;
    private boolean isHighlightWordSMIL;
    private boolean isShowHotspots = false;
    Intent in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(getResources().getString(R.string.title_activity_settings), true);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));

        in = getIntent();
        // The settings apply as they change: the reader is told so (code 3) whenever this screen closes.
        setResult(ReaderConstants.KEY_READER_SETTING, in);

        init();

        SettingsFragment settingsFragment = new SettingsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_frame, settingsFragment, "Settings")
                .commit();
    }

    /**
     * init() - This method will initialize the custom actionbar items
     */
    public void init() {
        //custom Actionbar field initialization
        mDone = (Button) findViewById(R.id.button_done);
        mDone.setVisibility(View.GONE);
    }

    /**
     * @param isTurnPageAutoSMIL    Page automatically turn when SMIL played
     * @param isHighlightWordSMIL   TTS highlighted word changes
     * @param isShowHotspots        Hotspots will be changed
     */
    @Override
    public void callBackSettingCount(boolean isTurnPageAutoSMIL, boolean isHighlightWordSMIL, boolean isShowHotspots) {

        this.isTurnPageAutoSMIL = isTurnPageAutoSMIL;
        this.isHighlightWordSMIL = isHighlightWordSMIL;
        this.isShowHotspots = isShowHotspots;
        AppLogs.e("Setting Activity isTurnPageAutoSMIL :" + isTurnPageAutoSMIL +
                ", isHighlightWordSMIL :" + isHighlightWordSMIL + ", isShowHotspots :" + isShowHotspots);

    }
}
