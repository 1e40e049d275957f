/*
 * Stand-in for Fabric's SDK, which no registry reachable here serves: Fabric.with(Context, Crashlytics)
 * starts nothing, and nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics crashlytics) {
    }
}
