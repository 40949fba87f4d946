package com.fenvero.edgemanagement;

import android.widget.Button;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start on this machine: Robolectric is the Android system. Launches MainActivity as the
 * launcher does, runs the service whenever the app starts or binds it, lets the app run
 * (-Dedge.run.seconds, default 5) and prints the page shown with its texts. -Dedge.agree=true
 * presses Agree on the agreement page as a user would. At the end the service stops the VirtualHere
 * client that it started. Not part of the test run: stubs/run-app.sh runs it with
 * `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		long millis = Long.getLong("edge.run.seconds", 5) * 1000;
		host.run(millis);
		print(activity);
		Button agree = activity.findViewById(R.id.agree_btn);
		if (Boolean.getBoolean("edge.agree") && agree != null) {
			System.out.println("== pressing Agree");
			agree.performClick();
			host.run(millis);
			print(activity);
		}
		host.service.get().doStopVirtualHere();
		controller.pause().stop().destroy();
	}

	private static void print(MainActivity activity) {
		Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.ll_container);
		System.out.println("== page: " + (page == null ? "none" : page.getClass().getSimpleName())
				+ (activity.isFinishing() ? " (activity finished)" : ""));
		System.out.print(AppHost.texts(activity.getWindow().getDecorView()));
		System.out.println("== end of page");
	}
}
