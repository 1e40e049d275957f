/*
 * Drags a popup window with the finger: a down event records where the finger is, and each move
 * adds the finger's travel to a running offset and moves the popup there.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

/**
 * Moves a popup window (the audio recorder) with the finger that drags its root view.
 */
public class PopupDragUtility implements View.OnTouchListener {

    private final PopupWindow popupWindow;
    /**
     * Raw screen coordinates of the last touch, and the popup's position; the offsets start at
     * zero and keep growing across gestures.
     */
    private int lastX, lastY, offsetX, offsetY;

    public PopupDragUtility(ReaderLaunchActivity readerAct, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetX += (int) event.getRawX() - lastX;
                offsetY += (int) event.getRawY() - lastY;
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // Width and height of -1 leave the popup's size unchanged.
                popupWindow.update(offsetX, offsetY, -1, -1);
                return true;
            default:
                return false;
        }
    }
}
