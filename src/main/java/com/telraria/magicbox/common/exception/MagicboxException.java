/*
 * Uncaught-exception handler that relaunches the app after a crash. It schedules StartupActivity
 * with a crash extra through AlarmManager, finishes the given activity and then ends the process.
 */
package com.telraria.magicbox.common.exception;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.activities.StartupActivity;

public class MagicboxException implements Thread.UncaughtExceptionHandler {

	private Activity activity;

	public MagicboxException(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Intent intent = new Intent(activity, StartupActivity.class);
		intent.putExtra("crash", true);
		// Clearing the task makes the relaunch start in a fresh task instead of resuming the
		// crashed activity stack.
		intent.addFlags(
		Intent.FLAG_ACTIVITY_CLEAR_TOP |
		Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(MagicBoxApp.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		// Restart the app shortly after the process is killed
		AlarmManager mgr = (AlarmManager) MagicBoxApp.appContext.getSystemService(Context.ALARM_SERVICE);
		// RTC counts in wall-clock milliseconds and does not wake a sleeping device.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
		activity.finish();
		// Status 2 ends the process at once, so nothing after this line runs.
		System.exit(2);

	}

}
