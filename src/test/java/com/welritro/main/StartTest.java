/*
 * Checks that starting each app variant reaches the main screen with the tag list that variant
 * defines.
 */
package com.welritro.main;

import static org.junit.Assert.assertEquals;

import com.welritro.main.Util.Constance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Starts the app, then compares the tag count and then each name in order, so a missing or
	 * extra tag fails before any name is compared.
	 */
	private void startsMainWith(String... tags) {
		Host.startApp();
		assertEquals(tags.length, Constance.weilverList.tagList.length);
		for (int i = 0; i < tags.length; i++)
			assertEquals(tags[i], Constance.weilverList.tagList[i].name);
	}

	@Test
	@Config(application = WeilverProApplication.class)
	public void proStartReachesMainWithDefaultTags() {
		startsMainWith("全部精选");
	}

	@Test
	@Config(application = WeilverDemoApplication.class)
	public void demoStartReachesMainWithDemoTags() {
		startsMainWith("全部精选", "说走就走", "海岛控", "测试");
	}
}
