/*
 * Shows a content note's image full screen from a file path passed in the launching intent, under
 * a toolbar titled from the intent. A description passed in the intent is shown over the image,
 * and tapping the image toggles it. One boolean field tracks whether the description is visible,
 * and onResume reapplies it before attaching the tap handler.
 */
package com.telraria.magicbox.reader.contentNotes.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

import java.io.File;

public class ContentNotesImageActivity extends BaseActivity {


    private ImageView fullScreenImageView;
    private TextView descriptionTextview;
    private FrameLayout frameLayout;
    /**
     * True while the description text should be visible; set in onCreate and flipped by each tap
     * on the image.
     */
    private boolean descriptionVisibilty = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_image);


        setupToolbar(getIntent().getStringExtra("title"), true);

        init();
        // The extra key is spelled "discription", so the sender must use the same spelling or no
        // description is shown.
        if (getIntent().hasExtra("discription")) {
            descriptionTextview.setText(getIntent().getExtras().getString("discription"));
            descriptionVisibilty = true;
        } else {
            descriptionVisibilty = false;
            // Whatever visibility is set here, onResume runs after onCreate and sets it again from
            // the flag, so with no description the view ends up GONE.
            descriptionTextview.setVisibility(View.INVISIBLE);
        }

        // The "image_path" extra is needed here: with no such extra, the File constructor gets
        // null and throws.
        File imagefile = new File(getIntent().getStringExtra("image_path"));

        // If no file exists at that path, the image view stays empty and no error is shown.
        if (imagefile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
            fullScreenImageView.setImageBitmap(myBitmap);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applying the flag on every resume keeps the description shown or hidden as the user left
        // it before the activity was paused.
        descriptionTextview.setVisibility(descriptionVisibilty ? View.VISIBLE : View.GONE);
        fullScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descriptionVisibilty) {
                    descriptionVisibilty = false;
                    descriptionTextview.setVisibility(View.GONE);
                } else {
                    descriptionVisibilty = true;
                    descriptionTextview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void init() {
        fullScreenImageView = (ImageView) findViewById(R.id.imageView_contentNotes_image);
        frameLayout = (FrameLayout) findViewById(R.id.framLayout_audioDescription);
        descriptionTextview = (TextView) findViewById(R.id.textView_audioDescription);
    }


}
