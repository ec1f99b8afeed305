package com.welritro.main;

import static org.junit.Assert.assertTrue;

import com.welritro.main.Activity.LoadingActivity;
import com.welritro.main.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: runs the app from its launcher against the backend stand-in and
 * prints the activity that shows and the texts on its screen. -Dapp=demo starts the demo build.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	@Config(application = WeilverProApplication.class)
	public void pro() {
		if (!"demo".equals(System.getProperty("app")))
			start();
	}

	@Test
	@Config(application = WeilverDemoApplication.class)
	public void demo() {
		if ("demo".equals(System.getProperty("app")))
			start();
	}

	static void start() {
		Host.startBackend();
		Host.launch(LoadingActivity.class, null);
		assertTrue(Host.runUntil(() -> Host.top instanceof MainActivity, 15000));
		Host.run(3000);
		System.out.println("Shows: " + Host.top.getClass().getName());
		System.out.println(Host.texts(Host.top.getWindow().getDecorView()));
	}
}
