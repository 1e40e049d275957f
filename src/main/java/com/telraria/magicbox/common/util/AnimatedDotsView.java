/*
 * Draws from zero to three filled dots in a row, adding one every 400 ms and going back to none
 * after three. startAnimation posts a Runnable that reposts itself on the view's handler.
 * clearAnimation removes that Runnable, sets the count back to zero and redraws the view empty.
 */
package com.telraria.magicbox.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots that appear one after another while something is being processed.
 */
public class AnimatedDotsView extends View {

    private static final int MAX_DOTS = 3;
    private static final long STEP_MILLIS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dots;
    private boolean stop = true;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The count cycles 0, 1, 2, 3, 0: with MAX_DOTS at 3, the modulus is 4.
            dots = (dots + 1) % (MAX_DOTS + 1);
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public AnimatedDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
    }

    public void startAnimation() {
        stop = false;
        // Removing any pending step first means that calling start twice does not run two loops,
        // which would make the dots advance twice as fast.
        removeCallbacks(step);
        post(step);
    }

    public boolean isStop() {
        return stop;
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        stop = true;
        removeCallbacks(step);
        dots = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height, so each dot is half the view's height across. Dot
        // centres are 3 radii apart, which leaves a gap of one radius between dots.
        float radius = getHeight() / 4f;
        for (int i = 0; i < dots; i++) {
            canvas.drawCircle(radius + i * 3 * radius, getHeight() / 2f, radius, paint);
        }
    }
}
