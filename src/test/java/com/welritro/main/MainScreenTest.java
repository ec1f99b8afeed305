package com.welritro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritro.main.Activity.LoadingActivity;
import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Widget.MainListItem;

import java.time.Duration;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the app opens it (LoadingActivity → MainActivity), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeilverProApplication.class, qualifiers = "h3000dp")
public class MainScreenTest {
	static final String BKK = "上海-曼谷-上海", TYO = "北京-东京-北京";

	/** Opens the app on the main screen; unless keepCity, the user backs out of the first-run city screen. */
	static MainActivity start(boolean keepCity) {
		Host.startBackend();
		Host.launch(LoadingActivity.class, null);
		assertTrue(Host.runUntil(() -> Host.top instanceof MainActivity, 15000));
		MainActivity m = (MainActivity) Host.top;
		if (!keepCity)
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		until(() -> screen(m).contains(BKK));
		idle(500);
		return m;
	}

	/** Runs the looper and the app's threads (starting no activity) until done holds. */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + (Host.top == null ? "" : screen(Host.top)), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(10);
		}
	}

	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() > end);
	}

	static String screen(Activity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	/** The shown view whose text is t. */
	static View find(View v, String t) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), t);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Taps the shown text t: the nearest view that takes the click gets it. */
	static void tap(View root, String t) {
		View v = find(root, t);
		assertNotNull(t, v);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	static void tap(Activity a, String t) {
		tap(a.getWindow().getDecorView(), t);
	}

	static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(text))
				return d;
		return null;
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void login() {
		PageRequest.loginPhone(RuntimeEnvironment.getApplication(), "13800000000", "123456", null);
		until(Constance::isLogin);
	}

	static void resume(Activity a) {
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
	}

	/** The deal list on screen: the ViewPager's current page (its scroll is not animated here). */
	static ListView list(MainActivity m) {
		ViewPager vp = (ViewPager) m.findViewById(R.id.MainTagWeilvListViewPager);
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth())
				return (ListView) vp.getChildAt(i);
		return null;
	}

	static int rows(MainActivity m) {
		int n = 0;
		ListView l = list(m);
		for (int i = 0; l != null && i < l.getChildCount(); i++)
			n += l.getChildAt(i) instanceof MainListItem && l.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		return n;
	}

	/** A quick horizontal finger stroke across v. */
	static void swipe(View v, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 500, 0));
	}

	static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** Runs an API call of the app and returns its answer (fails on an error answer). */
	static <T extends API> T call(T api, Runnable get) {
		String[] r = new String[1];
		api.setOnGetDataListener(new OnGetDataListener() {
			public void onGetDataSuccess(API a, String data) {
				r[0] = "ok";
			}

			public void onGetDataFailed(int code, String msg) {
				r[0] = "failed " + code + " " + msg;
			}
		});
		get.run();
		until(() -> r[0] != null);
		assertEquals("ok", r[0]);
		return api;
	}

	// ---- job 1: the deal list ----

	@Test
	@Config(application = WeilverDemoApplication.class)
	public void dealListLoadsPerTagAndSorts() {
		MainActivity m = start(false);
		until(() -> screen(m).contains("没有更多了"));
		assertEquals(9, rows(m));
		assertTrue(screen(m).indexOf(BKK) < screen(m).indexOf(TYO));
		m.findViewById(R.id.MainTagWeilvListViewSortBtn).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(popup, "价格从高到低");
		until(() -> screen(m).contains(TYO) && screen(m).indexOf(TYO) < screen(m).indexOf(BKK));
		assertEquals("价格从高到低", ((TextView) m.findViewById(R.id.MainTagWeilvListViewSortText)).getText().toString());
		swipe(m.findViewById(R.id.MainTagWeilvListViewPager), 300, 20); // to 说走就走
		until(() -> rows(m) == 5);
		swipe(m.findViewById(R.id.MainTagWeilvListViewPager), 300, 20); // to 海岛控
		until(() -> rows(m) == 2);
		swipe(m.findViewById(R.id.MainTagWeilvListViewPager), 20, 300); // back to 说走就走
		until(() -> rows(m) == 5);
	}

	@Test
	public void pullToRefreshAddsNewerDealsAndLoadMoreTheOlder() {
		MainActivity m = start(false);
		ListView l = list(m);
		LinkedList<com.welritro.main.DataType.Weilver> shown = Constance.weilverList.getList("全部精选");
		shown.removeFirst();
		for (int i = 0; i < 4; i++)
			shown.removeLast();
		((BaseAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		idle(300);
		assertEquals(4, rows(m));
		assertFalse(screen(m).contains(BKK));
		l.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
		for (int y = 60; y <= 600; y += 60)
			l.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y));
		l.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 600));
		until(() -> rows(m) == 9 && screen(m).contains("没有更多了"));
		assertTrue(screen(m).indexOf(BKK) < screen(m).indexOf(TYO));
	}

	// ---- job 2: open a deal ----

	@Test
	public void dealRowsOpenTheirScreen() {
		MainActivity m = start(false);
		View row = find(m.getWindow().getDecorView(), BKK);
		while (!(row instanceof MainListItem))
			row = (View) row.getParent();
		row.performClick();
		Intent i = next();
		assertEquals("com.welritro.main.Activity.WeilverInfoActivity", i.getComponent().getClassName());
		assertEquals("10001", i.getStringExtra("wleid"));
		list(m).getChildAt(5).performClick(); // header, then 10001 … 10005 (type T)
		i = next();
		assertEquals("com.welritro.main.Activity.WebActivity", i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url"), i.getStringExtra("url").endsWith("/web/sin.html?platform=android"));
		list(m).getChildAt(2).performClick(); // 10002: image only, a tap does nothing
		assertNull(next());
	}

	// ---- job 3: activity banner ----

	@Test
	public void activityBannerShowsOpensAndCloses() {
		MainActivity m = start(false);
		View banner = m.findViewById(R.id.MainListViewActiveLayout);
		until(() -> banner.isShown() && banner.getHeight() > 0);
		banner.performClick();
		Intent i = next();
		assertEquals("com.welritro.main.Activity.WebActivity", i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url").endsWith("/web/spring.html"));
		assertEquals("春季特惠，下单立减", i.getStringExtra("name"));
		m.findViewById(R.id.MainListViewActiveClose).performClick();
		until(() -> !banner.isShown());
	}
}
