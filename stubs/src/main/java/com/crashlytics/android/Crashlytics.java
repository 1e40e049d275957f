/*
 * Stand-in for Crashlytics, which no registry reachable here serves: the kit that Fabric.with starts.
 * It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
