package com.fenvero.edgemanagement.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class RestartApp {

	/**
	 * Starts the launcher activity again in a new task, clearing the current one, and ends this
	 * process: the system starts the app and its sticky service again in a new one.
	 */
	public static void restartThroughIntentCompatMakeRestartActivityTask(Activity activity) {
		Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		ComponentName componentName = launchIntent.getComponent();
		activity.startActivity(Intent.makeRestartActivityTask(componentName));
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
