/*
 * Shows a confirmation screen before an audio note is recorded, with the note's title, caption and
 * time limit taken from the intent. Starting the recording hands off to the running
 * ReaderLaunchActivity, reached through its static instance, which opens the recorder dialog for
 * ReaderWebInterface.contentNoteDataBean; this screen then closes. On devices where portrait_only
 * is false it appears as a fixed-size dialog with a close button, and elsewhere as a full screen
 * with a back arrow. The close, back and cancel controls all just finish the activity.
 */
package com.telraria.magicbox.reader.contentNotes.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

public class ContentNotesRecordingActivity extends BaseActivity {

    private TextView titleTextview;
    private TextView recordLimitTextView;
    private ImageView backImageView;
    private ImageView closeButton;
    private Button startRecordingButton, cancelRecordingButton;
    private TextView captionTextview;
    /**
     * Taken from ReaderLaunchActivity's static field in init, so that activity must already exist
     * when this screen opens.
     */
    public ReaderLaunchActivity readerLaunchActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title window feature are set before super.onCreate and
        // setContentView, because Android applies them only if they are set that early.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            setTheme(R.style.DialogActivityTheme);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_recording);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        init();
        // Runs after init, because init is what assigns readerLaunchActivity; if the static
        // instance were null, this call would throw.
        readerLaunchActivity.runTimePermissions();
    }

    public void init() {
        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        titleTextview = (TextView) findViewById(R.id.textviewTitle);
        captionTextview = (TextView) findViewById(R.id.textView_no_caption);
        recordLimitTextView = (TextView) findViewById(R.id.recording_limit);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        startRecordingButton = (Button) findViewById(R.id.recording_start);
        cancelRecordingButton = (Button) findViewById(R.id.recording_cancel);


        // The caption extra is trimmed below without a null check, so the launching intent must
        // supply "caption".
        String caption = getIntent().getStringExtra("caption");
        String title = getIntent().getStringExtra("title");
        String recordLimit = getIntent().getStringExtra("record_limit");
        titleTextview.setText(title);
        captionTextview.setText(AppUtil.getXMLEscapedString(caption.trim()));
        // The caption shown is the getDBOptimizedString form of the trimmed caption, which
        // replaces the text set on the line above.
        captionTextview.setText(AppUtil.getDBOptimizedString(caption.trim()));
        // With a record_limit of "5", the label reads as the rec_time_limit string, then "5", then
        // the minutes string, joined by spaces.
        recordLimitTextView.setText(getResources().getString(R.string.rec_time_limit) + " " + recordLimit + " " + getResources().getString(R.string.minutes));

        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {

            // On dialog-style screens the window is sized to 450 by 350 dp, which comes to 900 by
            // 700 pixels at a density of 2.0.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = (int) (dipToPixels(350));
            lp.width = (int) (dipToPixels(450));
            getWindow().setAttributes(lp);


            // Only one of the close and back controls is made visible, but both get the same
            // finish listener below.
            closeButton.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.black));
        } else {
            backImageView.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.white));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If opening the recorder dialog throws, the exception is only printed and finish
                // is skipped, so this screen stays open.
                try {
                            readerLaunchActivity.showAudioRecorderDialog(ReaderWebInterface.contentNoteDataBean);


                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Converts dp to pixels by scaling with the display density; for example, 350 dp at a density
     * of 1.5 gives 525 pixels.
     */
    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
