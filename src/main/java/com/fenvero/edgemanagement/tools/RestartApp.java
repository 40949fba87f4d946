package com.fenvero.edgemanagement.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class RestartApp {

	/**
	 * Starts the launcher activity again in a new task, clearing the current one. The process
	 * stays; the restarted activity starts the service again.
	 */
	public static void restartThroughIntentCompatMakeRestartActivityTask(Activity activity) {
		Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		ComponentName componentName = launchIntent.getComponent();
		activity.startActivity(Intent.makeRestartActivityTask(componentName));
	}
}
