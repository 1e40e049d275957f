package com.telraria.magicbox.authentication.activities;

import android.os.Bundle;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

public class SSOActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
