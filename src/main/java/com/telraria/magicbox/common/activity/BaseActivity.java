/*
 * Base for the app's screens. onCreate installs a MagicboxException, built around the new screen,
 * as the handler for uncaught exceptions. setupToolbar makes the layout's toolbar the action bar,
 * and the toolbar's home arrow acts as the back button.
 */
package com.telraria.magicbox.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.exception.MagicboxException;

/**
 * The app's screens: a crash restarts the app from the running screen, and the toolbar is set up alike.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is shared by every thread in the process, so each screen created
        // replaces the one installed by the previous screen and holds a reference to itself.
        Thread.setDefaultUncaughtExceptionHandler(new MagicboxException(this));
    }

    public void setupToolbar(String title, boolean showBack) {
        // Call after setContentView with a layout that has R.id.toolbar, because the action bar
        // calls below need it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled by showBack; returning true consumes the tap.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
