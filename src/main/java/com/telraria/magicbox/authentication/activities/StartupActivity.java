/*
 * Decides at launch whether to open Splash, then finishes itself. After starting Crashlytics
 * through Fabric, it compares the running version name with the persisted one. On a mismatch it
 * clears the stored poll, profile image, notification and assignment data, and prepares a Splash
 * intent carrying the stored user name and password. It then opens Splash when
 * AppConstants.isAppUpgrade is set, when login details exist (with the hasExtras flag added), or
 * when needStartApp returns true.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class StartupActivity extends Activity {
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());

		try {
			if (!AppUtil.getAppVersionName().equals(PersistenceManager.getPersistVersionName(this))) {
				// A new app version: reset the stored data
				Context context = getApplicationContext();
				intent = new Intent(StartupActivity.this, Splash.class);
				intent.putExtra("username", PersistenceManager.getUserLoginDetails("userName"));
				intent.putExtra("password", PersistenceManager.getUserLoginDetails("password"));
				PersistenceManager.resetPollData(context);
				PersistenceManager.clearProfileImage(context);
				PersistenceManager.resetNotificationsData(context);
				PersistenceManager.resetAssignmentsData(context);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (AppConstants.isAppUpgrade) {
			if (intent == null) {
				intent = new Intent(this, Splash.class);
			}
			startActivity(intent);

		} else {
			// This branch builds a new intent, which drops any version-change extras, and its
			// hasExtras flag makes Splash open HomeActivity.
			if (PersistenceManager.isLoginDetailsPresent(getApplicationContext())) {
				intent = new Intent(this, Splash.class);
				intent.putExtra("hasExtras", "hasExtras");

				AppConstants.isLoginDetailsPresent = true;

				startActivity(intent);
			} else if (needStartApp() || AppConstants.isAppUpgrade) {
				System.out.println("StartupActivity.onCreate()----");
				if (intent == null) {
					intent = new Intent(this, Splash.class);
				}
				startActivity(intent);
			}
		}

		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true when the task list is empty, when no task has a base activity from this
	 * package, or when the first such task holds exactly one activity.
	 */
	private boolean needStartApp() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(1024);
		if (infos.isEmpty()) {
			return true;
		}
		String pkgNameofOurApp = getPackageName();
		for (int i = 0, size = infos.size(); i < size; i++) {
			ActivityManager.RunningTaskInfo info = infos.get(i);
			if (pkgNameofOurApp.equals(info.baseActivity.getPackageName())) {
				return info.numActivities == 1;
			}
		}

		return true;
	}

}
