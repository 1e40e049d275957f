/*
 * Loads an image from a file path through ImageCache on a background thread. Then, on the UI
 * thread, it sets the image on whichever of the two views still exists. The weak references let a
 * view be freed if its screen closes before loading ends.
 */
package com.telraria.magicbox.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Reads an image file off the UI thread, then shows it in the image view, or as the button's background.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<Button> buttonReference;

    public BitmapWorkerTask(ImageView imageView, Button button) {
        imageViewReference = new WeakReference<>(imageView);
        buttonReference = new WeakReference<>(button);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first path is used; a null path gives no image.
        return params[0] == null ? null : ImageCache.getImageBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A file that is missing or can't be decoded leaves both views as they were.
        if (bitmap == null) {
            return;
        }
        ImageView imageView = imageViewReference.get();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        Button button = buttonReference.get();
        if (button != null) {
            // A view that has been freed, or was never given, is skipped, so the image reaches
            // only the views that still exist.
            button.setBackground(new BitmapDrawable(button.getResources(), bitmap));
        }
    }
}
