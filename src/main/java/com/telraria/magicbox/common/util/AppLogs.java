/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into "null", and the
 * forms without a tag log under "MagicBox".
 */
package com.telraria.magicbox.common.util;

import android.util.Log;

public class AppLogs {

    public static final String TAG = "MagicBox";

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(int message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
