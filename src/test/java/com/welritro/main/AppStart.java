package com.welritro.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import java.time.Duration;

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
		Host.startApp();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		System.out.println("Shows: " + Host.top.getClass().getName() + " (" + Host.top.getApplication().getClass().getSimpleName() + ")");
		System.out.println(Host.texts(Host.top.getWindow().getDecorView()));
	}
}
