/*
 * Drives the app's main screen end to end under Robolectric, against BackendStub. Each test opens
 * the app through start and Host.startApp, then acts by tapping shown texts, dragging, sending
 * keys or sensor events, or feeding activity results by hand. It then waits with until or idle,
 * which run the main looper and the app's threads until a condition holds or 15 s pass. The
 * helpers find, tap, screen and dialog read the view tree by visible text, so assertions check
 * what a person would see. Tests share static state (Constance, the ShareSDK platforms,
 * OnekeyShare.picked), so clearLists empties the deal lists after each test, and tests that set a
 * platform or the picked share target undo it in finally.
 */
package com.welritro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.Activity.SelectCityActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Page.AddFavouriteApi;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.AddOrderApi;
import com.welritro.main.Page.PreOrderApi;
import com.welritro.main.Page.TravelerApi;
import com.welritro.main.Page.TravelerListApi;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Widget.MainListItem;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendStub;

/** The main screen as the app opens it (LoadingActivity → MainActivity), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeilverProApplication.class, qualifiers = "h3000dp")
public class MainScreenTest {
	/**
	 * Route texts of two deals. start waits for BKK on the 上海 list, and TYO shows once 北京 is
	 * picked.
	 */
	static final String BKK = "上海-曼谷-上海", TYO = "北京-东京-北京";

	/** Opens the app on the main screen; unless keepCity, the user backs out of the first-run city screen. */
	static MainActivity start(boolean keepCity) {
		// startApp starts BackendStub afresh and waits for the version-check dialog, so each test
		// begins on a new backend with that dialog already up.
		MainActivity m = Host.startApp();
		if (!keepCity) {
			// Taking the city request off both the started queue and the for-result queue keeps
			// Host.runUntil from launching SelectCityActivity later. It also keeps that request
			// from turning up as the first next() in a test.
			next();
			shadowOf(m).getNextStartedActivityForResult();
		}
		// The first list is in once the BKK route shows. The half second after it lets answers
		// still arriving and layout passes run before the test acts.
		until(() -> screen(m).contains(BKK));
		idle(500);
		return m;
	}

	/**
	 * The deal lists are static: the next test's app starts with none, as a new process does. The
	 * backend stops first and answers still on their way land, so none fills the next test's list.
	 */
	@After
	public void clearLists() {
		BackendStub.stop();
		idle(500);
		Constance.weilverList.clear();
	}

	/** Runs the looper and the app's threads (starting no activity) until done holds. */
	static void until(BooleanSupplier done) {
		// On a time-out the message carries every text on the top activity's screen. That part is
		// empty while no activity has been launched.
		assertTrue("timed out: " + (Host.top == null ? "" : screen(Host.top)), Host.idleUntil(done, 15000));
	}

	static void idle(long ms) {
		// Waits on the wall clock, because the app's threads run in real time while Host.idleUntil
		// keeps the main looper moving in 50 ms steps.
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() > end);
	}

	static String screen(Activity a) {
		// One visible text per line. Callers match "\n"-framed parts to tell whole texts apart, as
		// the favourites checks do. Dialog windows are outside this decor view, so their texts are
		// read through dialog().
		return Host.texts(a.getWindow().getDecorView());
	}

	/** The shown view whose text is t. */
	static View find(View v, String t) {
		// A hidden view hides its whole subtree, as in Host.texts, so a text on a page that is not
		// shown can be neither found nor tapped.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Matches the whole text exactly. The first match in depth-first child order wins.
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
		// Climbs to the first ancestor with a click listener, so tapping a label inside a row or
		// menu entry clicks that row or entry.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	static void tap(Activity a, String t) {
		tap(a.getWindow().getDecorView(), t);
	}

	static Dialog dialog(String text) {
		// isShowing limits the search to dialogs still open. The text is matched as a substring,
		// so a leading part such as 确定取消订单 finds the whole message.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(text))
				return d;
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean key(Activity a, int code) {
		// Sends only the key-down. The return tells whether the activity took the key, which the
		// menu and forced-update checks assert.
		return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	static String started(Intent i) {
		// Class name relative to the app package, such as .Activity.LoginActivity. The intent must
		// name a component.
		return i.getComponent().getShortClassName();
	}

	static Intent next() {
		// Takes the next intent off the application's started-activity queue. A second call gives
		// a later one, or null once none are left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void login() {
		// Logs in through the app's own phone login with this number and password, against
		// BackendStub.
		PageRequest.loginPhone(RuntimeEnvironment.getApplication(), "13800000000", "123456", null);
		// saved too, since every screen's resume loads the saved state
		until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("com_weibo_sdk_android", 0).getBoolean("phoneLogined", false));
	}

	static void resume(Activity a) {
		// A pause followed by a resume reruns onResume. The tests use it after changing login,
		// city or sensors so that the screen picks up the change.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
	}

	/** The deal list on screen: the ViewPager's current page (its scroll is not animated here). */
	static ListView list(MainActivity m) {
		// Each page child sits at its page index times the pager width. The child whose left edge
		// equals currentItem × width is the page in view: with width 720 and item 2, that is the
		// child at left 1440. The result is null while that page has no view yet.
		ViewPager vp = (ViewPager) m.findViewById(R.id.MainTagWeilvListViewPager);
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth())
				return (ListView) vp.getChildAt(i);
		return null;
	}

	static int rows(MainActivity m) {
		// Counts only visible MainListItem children. The refresh header and any other row types
		// are left out.
		int n = 0;
		ListView l = list(m);
		for (int i = 0; l != null && i < l.getChildCount(); i++)
			n += l.getChildAt(i) instanceof MainListItem && l.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		return n;
	}

	/** The wleids of the deals that the deal list on screen holds, in order. */
	static String ids(MainActivity m) {
		String s = "";
		// Reads the adapter rather than the child views, so rows scrolled off screen are counted
		// too. Items that are not a Weilver, such as header entries, are skipped.
		for (int i = 0; i < list(m).getAdapter().getCount(); i++)
			if (list(m).getAdapter().getItem(i) instanceof Weilver)
				s += ((Weilver) list(m).getAdapter().getItem(i)).wleid + " ";
		return s.trim();
	}

	static int page(MainActivity m) {
		// Index of the tag page in view. 0 is the first tag, and the deal-list test moves it to 1
		// and 2.
		return ((ViewPager) m.findViewById(R.id.MainTagWeilvListViewPager)).getCurrentItem();
	}

	static MotionEvent touch(int action, float x, float y) {
		// Down time is 0 for every event, so all events built here share one down time.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** A horizontal drag across the main screen at height y, from x to x2. */
	static void drag(MainActivity m, int x, int x2, int y) {
		// Dispatched from the root layout, so the event travels down the view tree as a real touch
		// would and reaches whichever view intercepts it or lies under it.
		View parent = m.findViewById(R.id.MainActivityPrarentLayout);
		parent.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		// Moves in 40 px steps toward x2, stopping at the last step not past it. From 300 to 40, d
		// runs −40 … −240, giving six moves to 260, 220, 180, 140, 100 and 60, then the up lands
		// at 40.
		for (int d = Integer.signum(x2 - x) * 40; Math.abs(d) <= Math.abs(x2 - x); d += Integer.signum(x2 - x) * 40)
			parent.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + d, y));
		parent.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x2, y));
	}

	// ---- the deal list ----

	@Test
	@Config(application = WeilverDemoApplication.class)
	public void dealListLoadsPerTagAndSorts() {
		// The method's @Config swaps in WeilverDemoApplication for this test only, overriding the
		// class's application.
		MainActivity m = start(false);
		// Waits for the end-of-list text, so all of the city's deals are in before their order is
		// checked.
		until(() -> screen(m).contains("没有更多了"));
		assertEquals(1, ((ViewGroup) m.findViewById(R.id.MainActivityFrontLayout)).getChildCount()); // one deal list
		assertEquals("10001 10002 10004 10006 10008", ids(m)); // the deals from 上海, newest first
		tap(m, "最新");
		// The sort menu is a popup window outside the activity's view tree, so its own content
		// view is searched.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(popup, "价格从高到低");
		until(() -> "10008 10002 10001 10004 10006".equals(ids(m)));
		assertEquals("价格从高到低", ((TextView) m.findViewById(R.id.MainTagWeilvListViewSortText)).getText().toString());
		// Tapping a tag label turns the pager to that tag's page. Its list loads on its own, so
		// rows are counted only inside a wait.
		tap(m, "说走就走");
		until(() -> rows(m) == 4);
		tap(m, "海岛控");
		until(() -> page(m) == 2); // it has none from 上海
		tap(m, "说走就走");
		until(() -> rows(m) == 4);
		drag(m, 300, 40, 1000); // a left swipe on the list turns to the next tag
		until(() -> page(m) == 2);
		drag(m, 40, 300, 1000); // a right swipe turns back
		until(() -> page(m) == 1 && rows(m) == 4);
		drag(m, 40, 300, 1000);
		until(() -> page(m) == 0 && rows(m) == 5);
		// leftMenuShow is read directly: none of the swipes between tags may have opened the menu.
		assertFalse(m.leftMenuShow);
		drag(m, 40, 300, 1000); // on the first tag it opens the menu
		until(() -> shown(m, true));
		// Opening the menu leaves the pager on the first tag.
		assertEquals(0, page(m));
	}

	@Test
	public void pullToRefreshAddsNewerDealsAndLoadMoreTheOlder() {
		MainActivity m = start(false);
		ListView l = list(m);
		// Constance.weilverList holds the shown lists by tag. Removing the newest deal and the two
		// oldest gives the pull and the load-more something to bring back.
		LinkedList<Weilver> shown = Constance.weilverList.getList("全部精选");
		shown.removeFirst();
		for (int i = 0; i < 2; i++)
			shown.removeLast();
		((BaseAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		idle(300);
		// Five deals minus the three removed leaves two rows.
		assertEquals(2, rows(m));
		assertFalse(screen(m).contains(BKK));
		// Touches go to the list itself: down at y 10, then moves every 60 px to 600, a pull of
		// 590 px.
		l.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
		for (int y = 60; y <= 600; y += 60)
			l.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y));
		l.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 600));
		// Five rows and the end text return only once all three removed deals are back in the
		// list.
		until(() -> rows(m) == 5 && screen(m).contains("没有更多了"));
		assertEquals("10001 10002 10004 10006 10008", ids(m));
	}

	@Test
	@Config(application = WeilverDemoApplication.class)
	public void aPullAnsweredAfterTurningToAnotherTagStillClosesItsHeader() {
		MainActivity m = start(false);
		until(() -> screen(m).contains("没有更多了"));
		ListView l = list(m);
		l.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
		for (int y = 60; y <= 600; y += 60)
			l.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y));
		l.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 600));
		// The header is looked up inside the list that was pulled. The test keeps hold of it after
		// the pager turns away.
		TextView tips = (TextView) l.findViewById(R.id.refreshText);
		assertEquals("奋力加载中...", tips.getText().toString());
		tap(m, "说走就走"); // before the answer
		until(() -> page(m) == 1 && rows(m) == 4);
		// The answer lands after the turn and must still reset this list's header text.
		until(() -> "下拉就可以刷新".equals(tips.getText().toString()));
	}

	// ---- open a deal ----

	@Test
	public void dealRowsOpenTheirScreen() {
		MainActivity m = start(false);
		// Finds the row by its route text and climbs to its MainListItem, which is what takes the
		// click.
		View row = find(m.getWindow().getDecorView(), BKK);
		while (!(row instanceof MainListItem))
			row = (View) row.getParent();
		row.performClick();
		Intent i = next();
		assertEquals("com.welritro.main.Activity.WeilverInfoActivity", i.getComponent().getClassName());
		assertEquals("10001", i.getStringExtra("wleid"));
		list(m).getChildAt(2).performClick(); // header, 10001, then 10002: image only, a tap does nothing
		assertNull(next());
		Constance.location = "CAN"; // 广州 picked: 10005 (type T) and 10009
		Constance.save(m);
		// Request code 2 is the city request, as departureCity shows by feeding back the city
		// screen's own result on it. The reload happens on the resume that follows.
		shadowOf(m).callOnActivityResult(2, 2, null);
		resume(m);
		// 10005 comes first here, so child 1 below, the first after the header, is the 10005 row.
		until(() -> "10005 10009".equals(ids(m)));
		for (int k = 0; k < 2; k++) { // the same address each time
			list(m).getChildAt(1).performClick();
			i = next();
			assertEquals("com.welritro.main.Activity.WebActivity", i.getComponent().getClassName());
			// On failure the message is the url itself.
			assertTrue(i.getStringExtra("url"), i.getStringExtra("url").endsWith("/web/sin.html?platform=android"));
		}
	}

	// ---- activity banner ----

	@Test
	public void activityBannerShowsOpensAndCloses() {
		MainActivity m = start(false);
		View banner = m.findViewById(R.id.MainListViewActiveLayout);
		// The banner shows only once its data is in and it has been laid out, so both are waited
		// for.
		until(() -> banner.isShown() && banner.getHeight() > 0);
		banner.performClick();
		Intent i = next();
		assertEquals("com.welritro.main.Activity.WebActivity", i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url").endsWith("/web/spring.html"));
		assertEquals("春季特惠，下单立减", i.getStringExtra("name"));
		m.findViewById(R.id.MainListViewActiveClose).performClick();
		until(() -> !banner.isShown());
	}

	// ---- update check ----

	@Test
	public void updateDialogDownloadsAndHandsTheApkToTheInstaller() throws Exception {
		MainActivity m = start(false);
		// The update dialog is already up, since startApp waited for it.
		Dialog d = dialog("检测到新版本");
		d.findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		assertFalse(d.isShowing());
		assertEquals("开始下载文件微驴儿.apk", ShadowToast.getTextOfLatestToast());
		Intent[] i = new Intent[1];
		// The intent is stored inside the lambda because next() removes it from the queue, and the
		// one that ended the wait is needed below.
		until(() -> (i[0] = next()) != null);
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		// the file the stand-in serves at update_url, not an answer of its API
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/web/weilver-3.7.0.apk")), Files.readAllBytes(Paths.get(i[0].getData().getPath())));
		assertFalse(Constance.checkVersion);
	}

	@Test
	public void forcedUpdateHoldsTheScreenAndAFailedDownloadTellsTheUser() throws Exception {
		// Changes a copy of the backend data: the minimum version is raised and the activity ends
		// in the past.
		JSONObject data = Host.backendData();
		data.getJSONObject("version").put("min", "9.0.0");
		data.getJSONObject("activity").put("end", "2000-01-01 00:00:00");
		// The property is needed only while start brings the backend up. finally clears it so no
		// later backend start reads this data.
		System.setProperty("stub.data", Host.dataFile(data));
		MainActivity m;
		try {
			m = start(false);
		} finally {
			System.clearProperty("stub.data");
		}
		Dialog d = dialog("当前版本过旧，请更新后使用");
		// No cancel button, so the user cannot set the forced update aside.
		assertFalse(d.findViewById(R.id.WeilverAlertDialogCancel).isShown());
		assertFalse(m.findViewById(R.id.MainListViewActiveLayout).isShown()); // no activity running
		// Back is taken but asks nothing about leaving, so the screen cannot be left with the
		// update pending.
		assertTrue(key(m, KeyEvent.KEYCODE_BACK));
		assertNull(dialog("不再看看么"));
		// With the backend stopped, the download cannot be fetched and fails.
		stub.backend.BackendStub.stop();
		d.findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		until(() -> "下载失败，请前往http://m.dealapp.example手动下载".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog stays up after a failed download, so the user can try again.
		assertTrue(d.isShowing());
		d.dismiss();
		// Dismissing the forced-update dialog finishes the activity.
		until(m::isFinishing);
	}

	// ---- left menu ----

	@Test
	public void leftMenuOpensAndClosesAndItsRowsShowTheirPages() {
		MainActivity m = start(false);
		drag(m, 40, 300, 1000); // drag right on the deal list (its first tag)
		until(() -> shown(m, true));
		// Each tap of the menu button toggles the menu. Two open-and-close rounds check that it
		// does not stick.
		m.findViewById(R.id.MainListViewMenu).performClick();
		until(() -> shown(m, false));
		m.findViewById(R.id.MainListViewMenu).performClick();
		until(() -> shown(m, true));
		m.findViewById(R.id.MainListViewMenu).performClick();
		until(() -> shown(m, false));
		m.findViewById(R.id.MainListViewMenu).performClick();
		until(() -> shown(m, true));
		drag(m, 200, 40, 1500); // drag left on the menu
		until(() -> shown(m, false));
		m.showLeftMenu(true, null);
		until(() -> shown(m, true));
		// Back closes an open menu rather than asking to leave.
		key(m, KeyEvent.KEYCODE_BACK);
		until(() -> shown(m, false));
		// Menu rows swap the front page in place. Each wait checks both the new page's text and
		// that the old page's text is gone.
		tap(m, "我的收藏");
		until(() -> screen(m).contains("还没有收藏") && !screen(m).contains(BKK));
		tap(m, "设置");
		until(() -> screen(m).contains("意见反馈") && !screen(m).contains("还没有收藏"));
		tap(m, "低价提醒");
		until(() -> screen(m).contains("已订阅(0)"));
		tap(m, "首页");
		until(() -> screen(m).contains(BKK) && !screen(m).contains("已订阅(0)"));
		// While logged out, each of these rows starts LoginActivity and the deal list stays
		// showing.
		for (String row : new String[] { "我的订单", "常旅客信息", "联系人信息" }) {
			tap(m, row); // logged out: these rows ask to log in
			assertEquals(".Activity.LoginActivity", started(next()));
		}
		assertTrue(screen(m).contains(BKK));
	}

	/** Whether the left menu is open (the front page moved right and halved) or closed. */
	static boolean shown(MainActivity m, boolean open) {
		View front = m.findViewById(R.id.MainActivityFrontLayout);
		// Requires the exact 160 px translation and a scale within 0.001 of its end value, so a
		// frame partway through the animation does not count.
		boolean done = m.leftMenuShow == open && front.getTranslationX() == (open ? 160 : 0) && Math.abs(front.getScaleX() - (open ? 0.5f : 1)) < 0.001;
		if (done)
			idle(100); // the animation thread ends a frame after its last step
		return done;
	}

	// ---- user header ----

	@Test
	public void userHeaderShowsTheLoginStateAndLogsInWhenTapped() {
		MainActivity m = start(false);
		// The resume makes the header read the logged-out state.
		resume(m);
		assertEquals("登录", text(m, R.id.MainActivityUserName));
		m.findViewById(R.id.MainActivityLogin).performClick();
		// LoginActivity is started for a result with request code 1, which the
		// callOnActivityResult below answers.
		assertEquals(1, shadowOf(m).getNextStartedActivityForResult().requestCode);
		assertEquals(".Activity.LoginActivity", started(next()));
		login();
		shadowOf(m).callOnActivityResult(1, 0, null); // LoginActivity answers 0 when logged in
		resume(m);
		assertEquals("测试用户", text(m, R.id.MainActivityUserName));
		assertTrue(m.findViewById(R.id.MainActivityDefaultHead).isShown()); // no picture: the plain head
		m.findViewById(R.id.MainActivityLogin).performClick();
		// Tapping the header while logged in starts nothing.
		assertNull(next());
	}

	// ---- departure city ----

	@Test
	public void departureCityOpensOnFirstRunAndThePickShowsAndReloads() {
		// keepCity leaves the first-run city request queued, so the runUntil below launches
		// SelectCityActivity from it.
		MainActivity m = start(true);
		assertTrue(Host.runUntil(() -> Host.top instanceof SelectCityActivity, 15000));
		Activity city = Host.top;
		until(() -> find(city.getWindow().getDecorView(), "北京") != null);
		tap(city, "北京");
		// Tapping a city finishes the city screen with a result.
		assertTrue(city.isFinishing());
		// The result is handed to MainActivity by hand; Host launches activities but delivers no
		// results.
		shadowOf(m).callOnActivityResult(2, shadowOf(city).getResultCode(), null);
		idle(300);
		// After the result no rows show until the resume reloads the list.
		assertEquals(0, rows(m));
		resume(m);
		until(() -> "10003 10007".equals(ids(m))); // the deals from 北京 only
		assertTrue(screen(m).contains(TYO) && !screen(m).contains(BKK));
		assertEquals("北京", text(m, R.id.MainListViewLocationText));
		m.findViewById(R.id.MainListViewLocation).performClick();
		assertEquals(".Activity.SelectCityActivity", started(next()));
		resume(m); // not the first run any more: it does not open by itself
		assertNull(next());
	}

	// ---- jobs 8-10: the user's pages ----

	@Test
	public void ordersPageListsOpensAndCancelsTheUsersOrders() {
		MainActivity m = start(false);
		login();
		// Builds an order directly through the app's API classes: a traveller ZHANG SAN, the
		// traveller list for its id, a pre-order for 10001, then the order. Each Host.call fails
		// the test on an error answer.
		TravelerApi t = new TravelerApi(m);
		t.value[2] = "ZHANG";
		t.value[3] = "SAN";
		Host.call(t, t::getData);
		TravelerListApi tl = new TravelerListApi(m);
		Host.call(tl, tl::getData);
		PreOrderApi pre = new PreOrderApi(m);
		pre.setWleid("10001");
		Host.call(pre, pre::getData);
		AddOrderApi add = new AddOrderApi(m);
		// Uses the pre-order id and the first listed traveller's id from the earlier answers.
		add.setBookingInfo(pre.preorderId, "13800000000", "2999", "" + tl.pasengerArray[0].travelerId);
		Host.call(add, add::getData);
		tap(m, "我的订单");
		ListView l = (ListView) m.findViewById(R.id.OrderListViewListView);
		until(() -> l.getChildCount() == 1 && screen(m).contains("待支付") && !screen(m).contains(BKK));
		// A row tap opens the order, passing the id from the AddOrderApi answer.
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(add.orderId, next().getStringExtra("OrderId"));
		l.getChildAt(0).findViewById(R.id.OrderListItemViewCancel).performClick();
		dialog("确定取消订单").findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		until(() -> screen(m).contains("已取消") && !screen(m).contains("待支付"));
	}

	@Test
	public void travellersPageListsAddsEditsAndDeletes() {
		MainActivity m = start(false);
		login();
		tap(m, "常旅客信息");
		ListView l = (ListView) m.findViewById(R.id.PasengerListActivityListView);
		until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the first load is in
		m.findViewById(R.id.PasengerListActivityNewPasenger).performClick();
		Intent i = next();
		assertEquals(".Activity.PasengerEditActivity", started(i));
		// The new-traveller button sends MODE 1; the edit button below sends 2.
		assertEquals(1, i.getIntExtra("MODE", 0));
		TravelerApi t = new TravelerApi(m); // what the editor saves
		t.value[2] = "LI";
		t.value[3] = "SI";
		Host.call(t, t::getData);
		// The editor itself is not run. The traveller is saved through TravelerApi and the
		// editor's result is fed back, which makes the page reload.
		shadowOf(m).callOnActivityResult(MainActivity.REQUEST_EDIT_PASENGER, 1, null);
		until(() -> l.getChildCount() == 1 && screen(m).contains("LI"));
		l.getChildAt(0).findViewById(R.id.PasengerListItemEdit).performClick();
		i = next();
		assertEquals(2, i.getIntExtra("MODE", 0));
		assertTrue(i.getStringExtra("pasenger").contains("LI"));
		// A long click on a row asks whether to delete it.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, 0);
		dialog("删除该旅客信息？").findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		until(() -> l.getChildCount() == 0 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contactPageLoadsSavesAndRefusesAWrongPhone() {
		MainActivity m = start(false);
		login();
		tap(m, "联系人信息");
		EditText name = (EditText) m.findViewById(R.id.PersonalInfoViewNameInput), phone = (EditText) m.findViewById(R.id.PersonalInfoViewPhoneInput);
		until(() -> "测试用户".equals(name.getText().toString()) && "13800000000".equals(phone.getText().toString()));
		// A ten-digit number is refused at once with a toast, before any request is sent.
		phone.setText("1390000000");
		m.findViewById(R.id.PersonalInfoViewSave).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		name.setText("王五");
		phone.setText("13900000000");
		m.findViewById(R.id.PersonalInfoViewSave).performClick();
		until(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The page is left and reopened with the name field cleared, so the filled fields show it
		// reloaded the saved values.
		tap(m, "首页");
		name.setText("");
		tap(m, "联系人信息");
		until(() -> "王五".equals(name.getText().toString()) && "13900000000".equals(phone.getText().toString()));
	}

	// ---- favourites ----

	@Test
	public void favouritesPageListsOpensAndDeletesFavourites() {
		MainActivity m = start(false);
		LinkedList<Weilver> deals = Constance.weilverList.getList("全部精选");
		// Two favourites are stored locally while logged out.
		DatabaseManager.getDatabaseManager(m).addFavourite(deals.get(0));
		DatabaseManager.getDatabaseManager(m).addFavourite(deals.get(2));
		tap(m, "我的收藏");
		ViewGroup rows = (ViewGroup) m.findViewById(R.id.MyFavouriteViewListView);
		until(() -> rows.getChildCount() == 2 && !screen(m).contains("还没有收藏"));
		// each row is filled from its deal: route, price, days and code
		String s = screen(m);
		// Route texts on this page use " + " where the main list has "  +  ", so the expected
		// route is converted first.
		for (Weilver w : List.of(deals.get(0), deals.get(2)))
			assertTrue(s, s.contains(w.getMainListRoute().replace("  +  ", " + ") + "\n￥" + w.price + "\n") && s.contains(w.travelDays + "日行程\n含税\n" + w.wleid + "\n"));
		rows.getChildAt(0).findViewById(R.id.FavouriteWeilverItem).performClick();
		// The row order is not fixed, so the other deal is worked out from whichever one opened.
		String first = next().getStringExtra("wleid"), other = first.equals(deals.get(0).wleid) ? deals.get(2).wleid : deals.get(0).wleid;
		assertTrue(first.equals(deals.get(0).wleid) || first.equals(deals.get(2).wleid));
		longPress(rows.getChildAt(0).findViewById(R.id.FavouriteWeilverItem));
		dialog("删除本条收藏").findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		until(() -> rows.getChildCount() == 1);
		assertFalse(DatabaseManager.getDatabaseManager(m).isFavourited(first));
		assertTrue(DatabaseManager.getDatabaseManager(m).isFavourited(other));
		// logged in, the favourites kept on the server are listed (one added from elsewhere), and a delete reaches it
		login();
		AddFavouriteApi add = new AddFavouriteApi(m);
		add.setWleid(deals.get(1).wleid);
		Host.call(add, add::getData);
		// Going to the home page and back reloads the favourites page.
		m.findViewById(R.id.MainActivityMain).performClick();
		m.findViewById(R.id.MainActivityFavourite).performClick();
		// One row only: the server's favourite is listed, and the locally kept one is not.
		until(() -> rows.getChildCount() == 1 && screen(m).contains("\n" + deals.get(1).wleid + "\n"));
		longPress(rows.getChildAt(0).findViewById(R.id.FavouriteWeilverItem));
		dialog("删除本条收藏").findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		until(() -> rows.getChildCount() == 0 && screen(m).contains("还没有收藏"));
	}

	/** Holds a finger on the view past the long-press time and lifts it: only the long press may act. */
	static void longPress(View v) {
		// Down and up at the same point a second apart, longer than Android's default long-press
		// timeout, so the long press fires. An intent left in the queue afterwards means the click
		// ran as well.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		idle(1000);
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		idle(200);
		assertNull("the long press also opened the deal", next());
	}

	// ---- low-price alerts ----

	@Test
	public void alertsPageCountsOpensDeletesAndShakeClearsTheOvertime() {
		MainActivity m = start(false);
		SensorManager sm = (SensorManager) m.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's SensorManager has no accelerometer until one is added. The resume lets the
		// screen pick it up.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		resume(m);
		// the deal screen's bell sets an alert for a month the user picks (logged out: kept locally)
		WeilverInfoActivity w = Host.launch(WeilverInfoActivity.class, new Intent().putExtra("wleid", "10004"));
		until(() -> screen(w).contains("￥2399"));
		w.findViewById(R.id.WeilverInfoActivitySubscribe).performClick();
		idle(100);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The second month button in the subscribe popup.
		popup.findViewById(R.id.subscribeMonthSelect2).performClick();
		tap(popup, "确定");
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		// the picker offers only months to come, so an alert runs out only with time: this one is written as it would stand
		DatabaseManager.getDatabaseManager(m).addSubscribe(Constance.weilverList.getWeilver("10001"), "2020-1");
		tap(m, "低价提醒");
		// One alert still in force and one run out.
		until(() -> screen(m).contains("已订阅(1)") && screen(m).contains("已过期(1)"));
		ListView l = (ListView) m.findViewById(R.id.LowSubscribeViewListView);
		until(() -> l.getChildCount() == 1);
		assertTrue(screen(m).contains("上海-首尔-上海"));
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals("10004", next().getStringExtra("wleid"));
		assertEquals("10004", DatabaseManager.getDatabaseManager(m).getSubscribeList().get(0).lastViewedWleid);
		assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, 0)); // taken, so the release opens no deal behind the dialog
		dialog("删除本条订阅").findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		until(() -> screen(m).contains("已订阅(0)"));
		// An x acceleration of 20 counts as a shake, as the clear on the overdue tab below shows.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { 20, 0, 0 }).setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
		idle(200);
		assertTrue(screen(m).contains("已过期(1)")); // the subscribed tab: a shake clears nothing
		tap(m, "已过期(1)");
		until(() -> l.getChildCount() == 1 && l.getChildAt(0).findViewById(R.id.subScribeViewTag).getVisibility() == View.VISIBLE); // the overdue badge
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { 20, 0, 0 }).setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
		until(() -> screen(m).contains("已过期(0)"));
		// The clear also vibrates for 200 ms.
		assertEquals(200, shadowOf((Vibrator) m.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(DatabaseManager.getDatabaseManager(m).getSubscribeList().isEmpty());
	}

	// ---- share the app ----

	@Test
	public void sharingTheAppCountsSharesAndLogsInThroughWeibo() {
		MainActivity m = start(false);
		// Kept so finally can remove the Weibo account the test logs in with.
		Platform sina = ShareSDK.getPlatform(m, SinaWeibo.NAME);
		try {
			tap(m, "分享应用"); // the dialog is closed without sharing
			idle(1000);
			assertEquals(0, Constance.shareCount);
			OnekeyShare.picked = Wechat.NAME; // logged out: counted here
			tap(m, "分享应用");
			until(() -> Constance.shareCount == 1);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			// Gives Weibo a saved token, so the share logs in as uid 77 without a sign-in page.
			Host.hasToken(SinaWeibo.NAME, "77", "微博达人");
			OnekeyShare.picked = SinaWeibo.NAME; // logged out on Weibo: logs in with that account
			tap(m, "分享应用");
			until(() -> Constance.sinaLogined && "微博达人".equals(text(m, R.id.MainActivityUserName)));
			assertEquals(2, Constance.shareCount); // the login hands this share's count to the server
			tap(m, "分享应用");
			until(() -> Constance.shareCount == 3); // logged in: the server keeps the count
		} finally {
			// Resetting picked and removing the account keep later tests from sharing or logging
			// in through this platform.
			OnekeyShare.picked = null;
			sina.removeAccount();
		}
	}

	@Test
	public void aQZoneShareIsCountedOnce() {
		MainActivity m = start(false);
		Platform qzone = ShareSDK.getPlatform(m, QZone.NAME);
		Host.hasToken(QZone.NAME, "88", "空间达人");
		OnekeyShare.picked = QZone.NAME;
		try {
			tap(m, "分享应用"); // logged out: logs in with that account, which carries this share's count
			until(() -> Constance.qqLogined && "空间达人".equals(text(m, R.id.MainActivityUserName)));
			assertEquals(1, Constance.shareCount);
			tap(m, "分享应用"); // logged in: the server counts it, once
			until(() -> Constance.shareCount == 2);
			// The second of wait checks that no second count for the same share arrives late.
			idle(1000);
			assertEquals(2, Constance.shareCount);
		} finally {
			OnekeyShare.picked = null;
			qzone.removeAccount();
		}
	}

	// ---- settings page ----

	@Test
	public void settingsPageRowsLeadWhereTheyShould() {
		MainActivity m = start(false);
		tap(m, "设置");
		until(() -> screen(m).contains("关于我们"));
		// Logged out, the page has no logout row.
		assertFalse(screen(m).contains("退出登录"));
		tap(m, "意见反馈");
		assertEquals(".Activity.OpinionActivity", started(next()));
		tap(m, "关于我们");
		assertEquals(".Activity.AboutActivity", started(next()));
		tap(m, "新浪微博");
		assertEquals(".NewActivity.SettingActivity", started(next()));
		tap(m, "清除缓存");
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		login();
		// The resume makes the page show the logged-in rows.
		resume(m);
		tap(m, "退出登录");
		assertEquals(".NewActivity.SettingActivity", started(next()));
		tap(m, "返回");
		// The page's back row returns to the open menu.
		until(() -> shown(m, true));
	}

	// ---- exit and debug menu ----

	@Test
	public void backAsksBeforeLeavingAndTheDebugMenuOffersItsPages() {
		MainActivity m = start(false);
		assertTrue(key(m, KeyEvent.KEYCODE_MENU)); // swallowed unless debug
		// Item 4 shows a dialog that its ok button closes, item 1 starts TestActivity, and item 5
		// asks for a wleid.
		shadowOf(m).clickMenuItem(4);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.WhatsNewViewOk).performClick();
		assertFalse(d.isShowing());
		shadowOf(m).clickMenuItem(1);
		assertEquals(".NewActivity.TestActivity", started(next()));
		shadowOf(m).clickMenuItem(5);
		d = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) d.findViewById(R.id.WeilverAlertDialogContentLayout)).getChildAt(0)).setText("10003");
		d.findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		// The entered wleid opens its deal for a result on request code 3.
		assertEquals(3, shadowOf(m).getNextStartedActivityForResult().requestCode);
		assertEquals("10003", next().getStringExtra("wleid"));
		key(m, KeyEvent.KEYCODE_BACK);
		dialog("不再看看么？%>_<%").findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		assertTrue(m.isFinishing());
		// Leaving through the dialog also empties the deal lists.
		assertTrue(Constance.weilverList.getList("全部精选").isEmpty());
	}

	// ---- results from child screens ----

	@Test
	public void childResultsOpenTheOrderOrAskToLogInAgain() {
		MainActivity m = start(false);
		// A BOOK_FINISH result with an OrderId opens OrderDetailActivity for a result on request
		// code 201.
		shadowOf(m).callOnActivityResult(3, WeilverActivity.BOOK_FINISH, new Intent().putExtra("OrderId", "1001"));
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(201, r.requestCode);
		assertEquals("1001", r.intent.getStringExtra("OrderId"));
		assertEquals(".Activity.OrderDetailActivity", started(next()));
		shadowOf(m).callOnActivityResult(3, WeilverActivity.BOOK_FAILED, new Intent());
		assertNull(next()); // no order id: nothing to open
		login();
		// RELOGIN logs the user out, shows a toast, and starts LoginActivity with RELOGIN as its
		// request code.
		shadowOf(m).callOnActivityResult(5, WeilverActivity.RELOGIN, null);
		assertFalse(Constance.isLogin());
		assertEquals("登录状态异常，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(WeilverActivity.RELOGIN, shadowOf(m).getNextStartedActivityForResult().requestCode);
		assertEquals(".Activity.LoginActivity", started(next()));
	}
}
