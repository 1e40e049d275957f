/*
 * Plays the video path from the intent in a VideoView with standard media controls, starting right
 * away; the "discription" extra is not read here.
 */
package com.telraria.magicbox.products.activities;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

/**
 * Plays a video of a book (extras "video_path", "title", "discription").
 */
public class ProductVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_video);
        setupToolbar(getIntent().getStringExtra("title"), true);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The controller gives play, pause and seek controls when the video is tapped.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("video_path"));
        // start may come before the video is ready; VideoView begins playback once it has prepared
        // the source.
        videoView.start();
    }
}
