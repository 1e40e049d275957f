package com.telraria.magicbox.common.util;

import android.os.CountDownTimer;

/**
 * Runs the garbage collector on every tick, and starts again when it finishes, for as long as the
 * process runs: the reader's pages hold large bitmaps and web views.
 */
public class MemoryClear extends CountDownTimer {

    public MemoryClear(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        System.gc();
        System.gc();
    }

    @Override
    public void onFinish() {
        start();
    }
}
