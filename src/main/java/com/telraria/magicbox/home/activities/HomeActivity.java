package com.telraria.magicbox.home.activities;

import android.os.Bundle;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

public class HomeActivity extends BaseActivity {

    public static HomeActivity homeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = this;
        setContentView(R.layout.activity_home);
        setupToolbar(getString(R.string.app_name), false);
    }
}
