/*
 * Opens the audio path from the intent, prepares it synchronously and starts it when the screen is
 * created. The player lasts as long as the activity and is released when it is destroyed.
 */
package com.telraria.magicbox.products.activities;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

import java.io.IOException;

/**
 * Plays an audio of a book (extras "audio_path", "audio_name").
 */
public class ProductAudioActivity extends BaseActivity {

    /**
     * One player per activity instance; it must not be used after onDestroy releases it.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_audio);
        setupToolbar(getIntent().getStringExtra("audio_name"), true);
        try {
            mediaPlayer.setDataSource(getIntent().getStringExtra("audio_path"));
            // prepare blocks the main thread until the source is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
