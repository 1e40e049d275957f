/*
 * Shows the app name, its version and a link that opens URL_POWERED_BY in another app through
 * ACTION_VIEW. When R.bool.portrait_only is false, the screen is a dialog-themed 450 by 450 dp
 * window with a close button and a black title. Otherwise it is a full screen with a back arrow
 * and a white title. Both buttons finish the activity.
 */
package com.telraria.magicbox.home.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.AppUtil;

public class AboutActivity extends BaseActivity {

    private ImageView backImageView, closeButton;
    private TextView titleTextview, versionTextview, poweredByTextview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature must be set before super.onCreate and setContentView,
        // or they have no effect on the window.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            setTheme(R.style.DialogActivityTheme);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        init();
    }

    public void init() {
        titleTextview = (TextView) findViewById(R.id.textviewTitle);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        versionTextview = (TextView) findViewById(R.id.textView_version);
        poweredByTextview = (TextView) findViewById(R.id.textView_poweredBy);

        // Builds the title from two strings joined by one space, for example "About" + " " + the
        // app name.
        titleTextview.setText(getResources().getString(R.string.about) + " " + getResources().getString(R.string.app_name));
        versionTextview.setText(getResources().getString(R.string.text_version) + " " + AppUtil.getAppVersionName());

        poweredByTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webConstantInstance.URL_POWERED_BY));
                startActivity(browserIntent);
            }
        });


        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Converts 450 dp to pixels and truncates the result: at density 2.0 the window is 900
            // by 900 px.
            params.height = (int) dipToPixels(450f);
            params.width = (int) dipToPixels(450f);
            getWindow().setAttributes(params);

            closeButton.setVisibility(View.VISIBLE);
            // A black title is used on the dialog window and a white title on the full screen.
            titleTextview.setTextColor(getResources().getColor(R.color.black));
        } else {
            backImageView.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.white));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * applyDimension multiplies by the display density and returns an unrounded float, unlike
     * UIUtil.dpToPx, which rounds.
     */
    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

}
