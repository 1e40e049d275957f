package com.telraria.magicbox.reader.drawingTool;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

/**
 * Starts dragging the drawing tool when it is touched; the page (ReaderFragment.onDrag) moves it
 * where it is dropped, by the drag's local state "drawingtool".
 */
public class DrawingToolDragHandler implements View.OnTouchListener {

    private final ReaderLaunchActivity readerAct;

    public DrawingToolDragHandler(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), "drawingtool", 0);
            return true;
        }
        return false;
    }
}
