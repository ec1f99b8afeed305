/*
 * Drives the app's deal, product, preview, gallery and partner-booking screens under Robolectric
 * against a local backend that Host starts and restarts. Each test starts the app, opens a screen
 * with an intent, taps views, polls the main looper until a text, toast or dialog appears, and
 * checks queued intents, the local database or the server's answers. backendWith rewrites the deal
 * data and restarts the backend, which drops the server session, so tests that need a user call
 * login again after it. Static state lives across tests in the same JVM: lastClick,
 * OnekeyShare.picked and the Constance fields.
 */
package com.welritro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.welritro.main.Activity.BookActivity;
import com.welritro.main.Activity.BookInfoActivity;
import com.welritro.main.Activity.CityInfoActivity;
import com.welritro.main.Activity.ImageViewActivity;
import com.welritro.main.Activity.LoginActivity;
import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.MyChatActivity;
import com.welritro.main.Activity.PreviewInfoActivity;
import com.welritro.main.Activity.ProductInfoActivity;
import com.welritro.main.Activity.WebActivity;
import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverRequest;
import com.welritro.main.Widget.BookItem;
import com.welritro.main.Widget.BookingSegmentView;
import com.welritro.main.Widget.CreditView;
import com.welritro.main.Widget.ProgressAsyncImageView;
import com.welritro.main.Widget.StaySegmentView;
import com.welritro.main.Widget.ViewPage;
import com.welritro.main.Widget.WeilverInfoSelectItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import loki.soft.android.widget.AsyncImageView.AsyncImageLoaderManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deal, product, preview, gallery and partner-booking screens, started as the app or the host starts them. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {
	/**
	 * Time of the last tap, in wall-clock milliseconds; it is static and never reset, so spacing
	 * carries over from one test to the next, and its initial zero lets the very first tap go
	 * through at once.
	 */
	static long lastClick;

	/**
	 * Runs before every test; clearing the queued started intents means started() and
	 * peekNextStartedActivity only see intents this test caused.
	 */
	@Before
	public void startApp() {
		Host.startApp();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * picked is static and set by the share tests; clearing it keeps a platform chosen in one test
	 * from deciding the next test's share.
	 */
	@After
	public void reset() {
		OnekeyShare.picked = null;
	}

	/** A tap; the screens take one tap a second. */
	static void tap(View v) {
		// Waits until more than 1100 ms have passed since the previous tap, giving up after 2000
		// ms; the result is not asserted, so a tap can still go through early if the wait times
		// out.
		Host.idleUntil(() -> System.currentTimeMillis() - lastClick > 1100, 2000);
		// performClick returns false when the view has no click listener, so this fails on a view
		// that ignores taps.
		assertTrue(v.performClick());
		lastClick = System.currentTimeMillis();
		// The condition never holds, so this call ends only at its 100 ms limit, letting posted
		// work from the click run before the test goes on.
		Host.idleUntil(() -> false, 100);
	}

	static <T extends Activity> T open(Class<T> c, String wleid) {
		// Every deal screen here reads the deal id from the "wleid" extra; the intent names the
		// class explicitly.
		return Host.launch(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("wleid", wleid));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shows(Activity a, int id, String s) {
		// Polls up to ten seconds for an exact match of the whole text, so a price such as "￥2999"
		// must match its currency sign and digits exactly.
		return Host.idleUntil(() -> text(a, id).equals(s), 10000);
	}

	static String screen(View v) {
		return Host.texts(v);
	}

	static Intent started(Class<?> c) {
		// Takes the next queued intent off the queue, so a second call sees the one after it; it
		// fails when nothing was started or the component is another activity.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static boolean toast(String s) {
		// Compares with the latest toast only, so an older toast with the same text still counts
		// if no newer one replaced it.
		return Host.idleUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void confirm(String msg) {
		// Waits for a showing dialog whose message view holds exactly msg, then presses its
		// confirm button; any other dialog, or a different message, fails the assertion after ten
		// seconds.
		assertTrue(Host.idleUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.WeilverAlertDialogMessage) != null
				&& msg.equals(((TextView) dialog().findViewById(R.id.WeilverAlertDialogMessage)).getText().toString()), 10000));
		dialog().findViewById(R.id.WeilverAlertDialogConfirm).performClick();
	}

	/** Logs the seeded user in (again, after a backend restart: the wait is for the new authkey). */
	static void login() {
		String old = Constance.authkey;
		// Goes straight through the app's login request rather than the login screen; the null
		// callback means only Constance shows when it is done.
		PageRequest.loginPhone(RuntimeEnvironment.getApplication(), "13800000000", "123456", null);
		// Comparing with the old key keeps a key left from before a backend restart from ending
		// the wait early.
		assertTrue(Host.idleUntil(() -> Constance.isLogin() && !Constance.authkey.isEmpty() && !Constance.authkey.equals(old), 10000));
	}

	/** Restarts the backend with deals' fields changed: wleid, field, value, … (value null: the deal gone). */
	static void backendWith(Object... change) throws Exception {
		// The change arguments come in triples; for example backendWith("10001", "stock", 0,
		// "10002", "stock", 0) visits j = 0 and j = 3 for each deal.
		JSONObject data = Host.backendData();
		JSONArray deals = data.getJSONArray("deals"), kept = new JSONArray();
		for (int i = 0; i < deals.length(); i++) {
			JSONObject d = deals.getJSONObject(i);
			boolean gone = false;
			// The assignment to gone runs only for a triple whose wleid matches; a null value
			// marks the deal to drop, any other value is written into that field.
			for (int j = 0; j < change.length; j += 3)
				if (d.getString("wleid").equals(change[j]) && !(gone = change[j + 2] == null))
					d.put((String) change[j + 1], change[j + 2]);
			// A dropped deal is left out of the new array, so backendWith("10004", null, null)
			// rebuilds the list without 10004.
			if (!gone)
				kept.put(d);
		}
		data.put("deals", kept);
		// The property is set only around the restart and cleared right after it, so it does not
		// stay set for later restarts.
		System.setProperty("stub.data", Host.dataFile(data));
		Host.startBackend();
		System.clearProperty("stub.data");
	}

	/**
	 * Walks the tree depth first and collects only VISIBLE instances, but still searches inside
	 * hidden groups, so a visible view under a GONE parent is returned too.
	 */
	static <T extends View> List<T> find(View v, Class<T> c) {
		List<T> l = new ArrayList<>();
		if (c.isInstance(v) && v.getVisibility() == View.VISIBLE)
			l.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(find(((ViewGroup) v).getChildAt(i), c));
		return l;
	}

	static WeilverInfoActivity deal(String wleid, String price) {
		// Waiting for the expected price means the deal details have arrived before the test looks
		// at anything else on the screen.
		WeilverInfoActivity a = open(WeilverInfoActivity.class, wleid);
		assertTrue(shows(a, R.id.WeilverInfoActivityTotalPrice, price));
		return a;
	}

	// ---- deal detail ----

	@Test
	public void dealShowsItsCheapestDateWithStock() {
		// Opening 10002 lands on the 10001 departure: the screen shows 10001's price of ￥2999, and
		// the first date row carries wleid 10001.
		WeilverInfoActivity a = deal("10002", "￥2999");
		String s = screen(a.getWindow().getDecorView());
		for (String t : new String[]{"曼谷5日自由行", "上海出发", "免签", "03-08", "￥ 3199", "东方航空MU541", "立即预订"})
			assertTrue(t + " in " + s, s.contains(t));
		assertTrue(a.findViewById(R.id.WeilverInfoActivityBook).isClickable());
		// the date row holds the date shown, marked
		WeilverInfoSelectItemView shown = a.findViewById(R.id.WeilverInfoSelectViewItem1st);
		assertEquals("10001", shown.getWleid());
		// The marked row's date text has this exact colour; an unmarked row would show some other
		// colour.
		assertEquals(0xfffa6767, ((TextView) shown.findViewById(R.id.WeilverInfoSelectItemDate)).getCurrentTextColor());
	}

	@Test
	public void dealWithWrongIdClosesAndSoldOutDealGreysBook() throws Exception {
		// An unknown id makes the screen show a toast and finish by itself.
		WeilverInfoActivity a = open(WeilverInfoActivity.class, "99999");
		assertTrue(toast("该产品已下架:10001"));
		assertTrue(a.isFinishing());
		// The restart also drops any session, which this test does not need.
		backendWith("10004", "stock", 0);
		WeilverInfoActivity b = deal("10004", "￥2399");
		assertTrue(shows(b, R.id.WeilverInfoActivityBook, "卖光了"));
		// A deal with no stock keeps its price but the book button is no longer clickable and the
		// free-visa row is hidden.
		assertFalse(b.findViewById(R.id.WeilverInfoActivityBook).isClickable());
		assertEquals(View.GONE, b.findViewById(R.id.WeilverInfoActivityFreeVisa).getVisibility());
	}

	// ---- departure date ----

	@Test
	public void switchesOnlyToDatesWithStock() throws Exception {
		WeilverInfoActivity a = deal("10001", "￥2999");
		// The second row is 10002's date, so the price changes to its ￥3199 while the row list
		// still shows the 03-01 date.
		tap(a.findViewById(R.id.WeilverInfoSelectViewItem2nd));
		assertTrue(shows(a, R.id.WeilverInfoActivityTotalPrice, "￥3199"));
		assertTrue(screen(a.findViewById(R.id.WeilverInfoActivitySelectView)).contains("03-01"));
		// With 10001 out of stock, its row is labelled sold out on 10002's screen.
		backendWith("10001", "stock", 0);
		WeilverInfoActivity b = deal("10002", "￥3199");
		assertTrue(Host.idleUntil(() -> screen(b.findViewById(R.id.WeilverInfoActivitySelectView)).contains("卖光了"), 10000));
		tap(b.findViewById(R.id.WeilverInfoSelectViewItem1st));
		// Waits a full second so a price change, if any, would have time to show before the check.
		Host.idleUntil(() -> false, 1000);
		assertEquals("￥3199", text(b, R.id.WeilverInfoActivityTotalPrice));
	}

	// ---- segments, info sections, destination city ----

	@Test
	public void segmentDialogInfoSectionsAndCityGuide() {
		WeilverInfoActivity a = deal("10008", "￥5999");
		// Tapping the segment view opens a dialog with one BookingSegmentView per group; group
		// two's text begins with its date, weekday, route, duration, time, airport and flight
		// number.
		tap(a.findViewById(R.id.WeilverInfoActivityMainSegmentView));
		assertTrue(Host.idleUntil(() -> dialog() != null && dialog().isShowing(), 5000));
		List<BookingSegmentView> groups = find(dialog().getWindow().getDecorView(), BookingSegmentView.class);
		assertEquals(3, groups.size());
		assertTrue(screen(groups.get(1)).startsWith("2\n04-13\n周六\n东京-首尔\n02h20m\n14:00\n东京机场\nKE704"));
		dialog().dismiss();
		View price = a.findViewById(R.id.WeilverInfoOtherInfoPriceDetail);
		// The price-detail button toggles its panel: the first click shows it, the second hides
		// it.
		a.findViewById(R.id.WeilverInfoOtherInfoPriceBtn).performClick();
		assertEquals(View.VISIBLE, price.getVisibility());
		a.findViewById(R.id.WeilverInfoOtherInfoPriceBtn).performClick();
		assertEquals(View.GONE, price.getVisibility());
		a.findViewById(R.id.WeilverInfoOtherInfoDesBtn).performClick();
		View des = a.findViewById(R.id.WeilverInfoOtherInfoDesDetail);
		assertEquals("东京\n首尔\n", screen(des));
		((ViewGroup) des).getChildAt(1).findViewById(R.id.DesCityViewName).performClick();
		assertEquals("SEL", started(CityInfoActivity.class).getStringExtra("code"));
	}

	// ---- favourite ----

	@Test
	public void favouriteLoggedOutStaysOnTheDevice() {
		WeilverInfoActivity a = deal("10004", "￥2399");
		// Captures the counter first, so the test checks the change rather than an absolute value
		// left over from earlier tests.
		int num = Constance.favouriteNum;
		tap(a.findViewById(R.id.WeilverInfoActivityFavourite));
		assertTrue(toast("添加收藏成功"));
		// With nobody logged in, the favourite lives only in the local database and the counter.
		assertTrue(DatabaseManager.getDatabaseManager(a).isFavourited("10004"));
		assertEquals(num + 1, Constance.favouriteNum);
		tap(a.findViewById(R.id.WeilverInfoActivityFavourite));
		assertTrue(toast("取消收藏成功"));
		assertFalse(DatabaseManager.getDatabaseManager(a).isFavourited("10004"));
		assertEquals(num, Constance.favouriteNum);
	}

	static int fans(String wleid) throws Exception {
		// Asks the server directly with a plain request, without the app's UI, and reads
		// message.favouritecount.
		return new WeilverRequest("/product/detail.json", new String[]{"wleid"}, new String[]{wleid}, WeilverRequest.TYPE_WEILV_REQUEST).getJson()
				.getJSONObject("message").getInt("favouritecount");
	}

	@Test
	public void favouriteLoggedInGoesToTheServer() throws Exception {
		login();
		WeilverInfoActivity a = deal("10004", "￥2399");
		tap(a.findViewById(R.id.WeilverInfoActivityFavourite));
		assertTrue(toast("添加收藏成功"));
		// The server's count goes from 0 to 1 and back, which shows the logged-in favourite
		// reached the server and not just the device.
		assertEquals(1, fans("10004"));
		assertTrue(DatabaseManager.getDatabaseManager(a).isFavourited("10004"));
		tap(a.findViewById(R.id.WeilverInfoActivityFavourite));
		assertTrue(toast("取消收藏成功"));
		assertEquals(0, fans("10004"));
	}

	static boolean alerting(String wleid) throws Exception {
		// Same detail call as fans, but with TYPE_WEILV_TOKEN_POST_REQUEST, and reads
		// message.isalerting.
		return new WeilverRequest("/product/detail.json", new String[]{"wleid"}, new String[]{wleid}, WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST).getJson()
				.getJSONObject("message").getBoolean("isalerting");
	}

	/** Taps the deal screen's bell and the first button of the popup it shows (on a month tile first, if given). */
	static void bell(WeilverInfoActivity a, int month) {
		tap(a.findViewById(R.id.WeilverInfoActivitySubscribe));
		// The bell opens a popup window, not a dialog, so its views are reached through the latest
		// popup's content view.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Passing 0 skips the month tile and presses the popup button alone.
		if (month != 0)
			pop.findViewById(month).performClick();
		pop.findViewById(R.id.popup_button_text).performClick();
	}

	@Test
	public void alertLoggedInGoesToTheServer() throws Exception {
		login();
		WeilverInfoActivity a = deal("10004", "￥2399");
		bell(a, R.id.subscribeMonthSelect1);
		assertTrue(toast("订阅成功"));
		assertTrue(alerting("10004"));
		// Pressing the popup button again with no tile, while an alert exists, removes the alert.
		bell(a, 0);
		assertTrue(toast("取消订阅成功"));
		assertFalse(alerting("10004"));
		bell(a, R.id.subscribeMonthSelect3);
		assertTrue(toast("订阅成功"));
		// Page 5 of MainActivity lists the alerts with their count in the header text.
		MainActivity m = Host.launch(MainActivity.class, new Intent().putExtra(MainActivity.PARAM, 5));
		assertTrue(Host.idleUntil(() -> screen(m.getWindow().getDecorView()).contains("已订阅(1)"), 10000));
		android.widget.ListView l = (android.widget.ListView) m.findViewById(R.id.LowSubscribeViewListView);
		// Calls the list's long-click listener directly on the first row instead of sending a
		// touch gesture; the confirm button then deletes the alert both on screen and on the
		// server.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, 0);
		dialog().findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		assertTrue(toast("删除成功"));
		assertTrue(screen(m.getWindow().getDecorView()).contains("已订阅(0)"));
		assertFalse(alerting("10004"));
	}

	@Test
	public void loginHandsTheGuestsFavouritesAlertAndCityToTheServer() throws Exception {
		WeilverInfoActivity a = deal("10004", "￥2399");
		// Everything up to the login is done as a guest: two favourites, one alert and one
		// followed city.
		tap(a.findViewById(R.id.WeilverInfoActivityFavourite));
		bell(a, R.id.subscribeMonthSelect1);
		assertTrue(toast("订阅成功"));
		tap(deal("10001", "￥2999").findViewById(R.id.WeilverInfoActivityFavourite));
		assertTrue(toast("添加收藏成功"));
		CityInfoActivity c = Host.launch(CityInfoActivity.class, new Intent().putExtra("code", "BKK"));
		assertTrue(Host.idleUntil(() -> screen(c.getWindow().getDecorView()).contains("曼谷"), 10000));
		tap(c.findViewById(R.id.CityInfoActivityFocus));
		// Read without waiting, since tap has already idled the looper after the click.
		assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());

		LoginActivity l = Host.launch(LoginActivity.class, null);
		// Logs in through the login screen itself, which closes when it is done.
		AccountTest.type(l, R.id.LoginActivityUsername, "13800000000");
		AccountTest.type(l, R.id.LoginActivityPassword, "123456");
		tap(l.findViewById(R.id.LoginActivityLogin));
		assertTrue(Host.idleUntil(l::isFinishing, 10000));
		MainActivity m = Host.launch(MainActivity.class, new Intent().putExtra(MainActivity.PARAM, MainActivity.PAGE_FAVOURITE));
		ViewGroup rows = (ViewGroup) m.findViewById(R.id.MyFavouriteViewListView);
		// Both guest favourites appear in the favourites list after login, each id between
		// newlines in the screen text.
		assertTrue(Host.idleUntil(() -> rows.getChildCount() == 2, 10000));
		String s = screen(rows);
		assertTrue(s, s.contains("\n10004\n") && s.contains("\n10001\n"));
		assertTrue(alerting("10004"));
		// The followed city reached the server too, read through DestinationsTest.
		assertEquals("true|1", DestinationsTest.followed("BKK"));
	}

	// ---- share ----

	@Test
	public void shareDealAndLogInWhileSharing() {
		WeilverInfoActivity a = deal("10004", "￥2399");
		// Setting picked chooses the platform without the share sheet; a Wechat share only shows a
		// toast and leaves the user logged out.
		OnekeyShare.picked = Wechat.NAME;
		tap(a.findViewById(R.id.WeilverInfoActivityShare));
		assertTrue(toast("转发成功"));
		assertFalse(Constance.isLogin());
		// With a token stored for that platform, sharing through it also logs the user in, which
		// sets the matching Constance flag.
		Host.hasToken(SinaWeibo.NAME, "s1", "用户s1");
		OnekeyShare.picked = SinaWeibo.NAME;
		tap(a.findViewById(R.id.WeilverInfoActivityShare));
		assertTrue(Host.idleUntil(() -> Constance.sinaLogined, 10000));
		// Logging out between the two shares clears the first platform's flag, which the last
		// assertion checks.
		WeilverLogin.logout(a, null);
		Host.hasToken(QZone.NAME, "q1", "用户q1");
		OnekeyShare.picked = QZone.NAME;
		tap(a.findViewById(R.id.WeilverInfoActivityShare));
		assertTrue(Host.idleUntil(() -> Constance.qqLogined, 10000));
		assertFalse(Constance.sinaLogined);
	}

	// ---- chat and guarantee ----

	@Test
	public void chatAboutTheDealAndGuaranteeInfo() {
		WeilverInfoActivity a = deal("10004", "￥2399");
		// The phone button opens the chat screen with the deal's page address as its "url" extra.
		tap(a.findViewById(R.id.WeilverInfoActivityPhone));
		assertEquals("http://m.travel-app.example/product/10004", started(MyChatActivity.class).getStringExtra("url"));
		// The credit view opens a dialog holding exactly one visible CreditView.
		tap(a.findViewById(R.id.CommonCreditView));
		assertTrue(dialog().isShowing());
		assertEquals(1, find(dialog().getWindow().getDecorView(), CreditView.class).size());
	}

	// ---- book ----

	@Test
	public void bookAsksToLogInThenOpensTheOrderForm() {
		WeilverInfoActivity a = deal("10004", "￥2399");
		// Logged out, booking shows a toast and starts the login screen instead of the order form.
		tap(a.findViewById(R.id.WeilverInfoActivityBook));
		assertTrue(toast("预订请先登录"));
		started(LoginActivity.class);
		login();
		tap(a.findViewById(R.id.WeilverInfoActivityBook));
		// The order form starts after the server answers, so the test waits for an intent to be
		// queued before taking it.
		assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		Intent i = started(BookInfoActivity.class);
		assertEquals("10004", i.getStringExtra("wleid"));
		// getIntExtra falls back to 0, so 5 shows the deal's stock was passed on.
		assertEquals(5, i.getIntExtra("stock", 0));
	}

	@Test
	public void bookAfterPriceRiseAsksAndWithoutStockShowsSoldOut() throws Exception {
		WeilverInfoActivity a = deal("10004", "￥2399");
		// The backend now charges ￥2599 while the open screen still shows ￥2399; login is needed
		// again because the restart dropped the session.
		backendWith("10004", "price", 2599);
		login();
		tap(a.findViewById(R.id.WeilverInfoActivityBook));
		// Confirming the price-change dialog goes on to the order form.
		confirm("价格已从￥2399变动为￥2599\n是否继续下单？");
		assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		assertEquals("10004", started(BookInfoActivity.class).getStringExtra("wleid"));
		backendWith("10004", "stock", 0);
		login();
		tap(a.findViewById(R.id.WeilverInfoActivityBook));
		assertTrue(shows(a, R.id.WeilverInfoActivityBook, "卖光了"));
		// Once stock is gone, booking only changes the button text and starts nothing.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
	}

	@Test
	public void bookWithLostSessionOrGoneDealCloses() throws Exception {
		login();
		WeilverInfoActivity a = deal("10004", "￥2399");
		// Restarting the backend without changes drops the session, so booking makes the screen
		// finish with result 20005 and log the user out.
		Host.startBackend();
		tap(a.findViewById(R.id.WeilverInfoActivityBook));
		assertTrue(Host.idleUntil(a::isFinishing, 10000));
		assertEquals(20005, shadowOf(a).getResultCode());
		assertFalse(Constance.isLogin());
		login();
		WeilverInfoActivity b = deal("10004", "￥2399");
		// With the deal removed from the backend, booking shows a dialog and, after confirm,
		// finishes with RESULT_REFRESH.
		backendWith("10004", null, null);
		login();
		tap(b.findViewById(R.id.WeilverInfoActivityBook));
		confirm("嘀嗒！\n该线路被外星人抓走了！");
		assertTrue(b.isFinishing());
		assertEquals(WeilverInfoActivity.RESULT_REFRESH, shadowOf(b).getResultCode());
	}

	// ---- product ----

	@Test
	public void productShowsBooksAndShares() throws Exception {
		ProductInfoActivity a = open(ProductInfoActivity.class, "10001");
		assertTrue(shows(a, R.id.ProductInfoActivityPrice, "￥2999"));
		String s = screen(a.getWindow().getDecorView());
		for (String t : new String[]{"上海-曼谷-上海", "2030-03-01", "5天", "立即预订"})
			assertTrue(t + " in " + s, s.contains(t));
		OnekeyShare.picked = Wechat.NAME;
		tap(a.findViewById(R.id.ProductInfoActivityShare));
		assertTrue(toast("转发成功"));
		// A price change on the product screen asks the same way as on the deal screen before
		// starting the order form.
		backendWith("10001", "price", 3099);
		login();
		tap(a.findViewById(R.id.ProductInfoActivityBook));
		confirm("价格已从￥2999变动为￥3099\n是否继续下单？");
		assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		Intent i = started(BookInfoActivity.class);
		assertEquals("10001", i.getStringExtra("wleid"));
	}

	@Test
	public void productGoneOrSoldOutAndBackWithLoginNudge() throws Exception {
		ProductInfoActivity gone = open(ProductInfoActivity.class, "10002");
		// Opening 10002 here fails, and the toast ends with "error10001".
		assertTrue(toast("该产品已下架error10001"));
		assertTrue(gone.isFinishing());
		tap(gone.findViewById(R.id.ProductInfoActivityFavourite)); // no deal loaded: nothing to favourite, no crash
		// Both deals out of stock; the product screen then shows sold out on the book button and a
		// fixed text in place of the price.
		backendWith("10001", "stock", 0, "10002", "stock", 0);
		ProductInfoActivity a = open(ProductInfoActivity.class, "10001");
		assertTrue(shows(a, R.id.ProductInfoActivityBook, "卖光了"));
		assertEquals("君生我未生，我生君已老", text(a, R.id.ProductInfoActivityPrice));
		DatabaseManager db = DatabaseManager.getDatabaseManager(a);
		for (String id : new String[]{"10004", "10006"})
			db.addSubscribe(Constance.weilverList.getWeilver(id), "");
		// The first back press does not close the screen: it shows a dialog counting the two
		// alerts and starts the login screen on confirm.
		tap(a.findViewById(R.id.ProductInfoActivityBack));
		assertFalse(a.isFinishing());
		confirm("已订阅了2条低价信息\n登录后,收藏线路永久保存，同步到其他设备");
		started(LoginActivity.class);
		// The second back press closes the screen, so the prompt appears only once.
		tap(a.findViewById(R.id.ProductInfoActivityBack));
		assertTrue(a.isFinishing());
	}

	// ---- preview ----

	@Test
	public void previewListsUpcomingProductsOrClosesOnFailure() {
		// The preview screen takes its image and text from the IMAGE and CONTENT extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PreviewInfoActivity.class).putExtra("IMAGE", "/img/preview.jpg").putExtra("CONTENT", "巴黎早春特价");
		PreviewInfoActivity a = Host.launch(PreviewInfoActivity.class, i);
		View list = a.findViewById(R.id.PreviewInfoActivityProductListLayout);
		assertTrue(Host.idleUntil(() -> ((ViewGroup) list).getChildCount() == 2, 10000));
		// Two product rows, each listing its route and its text.
		assertEquals("广州-新加坡-广州\n新加坡亲子季\n北京-巴黎-北京\n巴黎早春特价\n", screen(list));
		assertEquals("巴黎早春特价", text(a, R.id.PreviewInfoActivityContent));
		assertTrue(Host.headerSpringsBack(a, R.id.PreviewInfoActivityScroll, R.id.PreviewInfoActivityTopImageLayout));
		// With the backend stopped, the product request fails and the screen shows a network toast
		// ending in "error-1", then finishes.
		stub.backend.BackendStub.stop();
		PreviewInfoActivity b = Host.launch(PreviewInfoActivity.class, i);
		assertTrue(toast("网络好像不太给力哦error-1"));
		assertTrue(b.isFinishing());
	}

	// ---- gallery ----

	static void touch(View v, float from, float to) {
		// A DOWN at x = from and an UP at x = to, both at y = 100 and 50 ms apart, with no MOVE
		// events between them.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 100, 0));
	}

	static int shownPoint(Activity a) {
		ViewGroup points = (ViewGroup) a.findViewById(R.id.imageViewActivityPointLayout);
		for (int i = 0; i < points.getChildCount(); i++)
			if (shadowOf(((android.widget.ImageView) points.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.sc_pic_on)
				return i;
		return -1;
	}

	@Test
	public void galleryFromProductSwipesSavesAndCloses() {
		// loki's file cache is a fixed path on this machine, named by URL: a file an older run left for the same port would be shown
		AsyncImageLoaderManager.clearImageCache();
		ProductInfoActivity p = open(ProductInfoActivity.class, "10001");
		assertTrue(shows(p, R.id.ProductInfoActivityPrice, "￥2999"));
		StaySegmentView stay = find(p.getWindow().getDecorView(), StaySegmentView.class).get(0);
		// the thumbnail loads through the app's loader from the stand-in: its photo, 64x40 sky blue
		ProgressAsyncImageView thumb = find(stay, ProgressAsyncImageView.class).get(0);
		// Polls until the thumbnail holds a bitmap 64 pixels wide, meaning the loaded photo
		// replaced any placeholder.
		assertTrue(Host.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64, 10000));
		Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		// Masking with 0xffffff drops alpha; (32, 20) is the centre of the 64 by 40 bitmap.
		assertEquals("40 42a5f5", shown.getHeight() + " " + Integer.toHexString(shown.getPixel(32, 20) & 0xffffff));
		thumb.performClick();
		Intent i = started(ImageViewActivity.class);
		// The gallery is started with three image addresses and opened here from that same intent.
		assertEquals(3, i.getStringArrayExtra("images").length);
		ImageViewActivity a = Host.launch(ImageViewActivity.class, i);
		View pages = a.findViewById(R.id.imageViewPageImageLayout);
		assertEquals(0, shownPoint(a));
		// Dragging from 300 to 100 moves to page 1; two drags back from 100 to 300 return to page
		// 0, the second one staying put at the first page.
		touch(pages, 300, 100);
		assertEquals(1, shownPoint(a));
		touch(pages, 100, 300);
		touch(pages, 100, 300);
		assertEquals(0, shownPoint(a));
		// the host draws the page, which shows the picture
		ViewPage vp = find(a.getWindow().getDecorView(), ViewPage.class).get(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		assertTrue(Host.idleUntil(() -> {
			a.getWindow().getDecorView().draw(canvas);
			// Drawing the decor view lets the page load; the check is for the very same drawable
			// object the thumbnail holds.
			return vp.getShowDrawable() == thumb.getDrawable();
		}, 10000));
		// the app saves to the fixed path /sdcard/Weilver; what the test made there is removed again
		File dir = new File("/sdcard/Weilver");
		// Records whether the folder and its parent already existed, so cleanup removes only what
		// this test created.
		boolean had = dir.getParentFile().exists(), hadDir = dir.exists();
		a.findViewById(R.id.imageViewActivitySave).performClick();
		assertEquals("图片已成功保存到weilver目录中", ShadowToast.getTextOfLatestToast());
		// Takes files named with 14 digits plus .jpg and changed within the last minute, leaving
		// older saved pictures aside.
		File[] saved = dir.listFiles((d, n) -> n.matches("\\d{14}\\.jpg") && new File(d, n).lastModified() > System.currentTimeMillis() - 60000);
		assertTrue(saved != null && saved.length > 0);
		assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		for (File f : saved)
			f.delete();
		if (!hadDir)
			dir.delete();
		if (!had)
			dir.getParentFile().delete();
		// A touch with no movement closes the gallery.
		touch(pages, 200, 200);
		assertTrue(a.isFinishing());
	}

	// ---- partner booking ----

	@Test
	public void bookActivityShowsCodePriceAndBooksWithPartner() {
		// Empties the shared deal list first, so this screen starts with no deals there.
		Constance.weilverList.clear();
		BookActivity a = open(BookActivity.class, "10004");
		assertTrue(shows(a, R.id.BookActivityLastPrice, "2399"));
		assertTrue(text(a, R.id.BookActivityLastPriceTime).startsWith("价格更新于"));
		// Waits until the four fields together are not all zeros; "0000" and "" match "0*", "0010"
		// does not.
		assertTrue(Host.idleUntil(() -> !(text(a, R.id.BookActivityK) + text(a, R.id.BookActivityH) + text(a, R.id.BookActivityT) + text(a, R.id.BookActivityO)).matches("0*"), 10000));
		List<BookItem> items = find(a.getWindow().getDecorView(), BookItem.class);
		assertEquals(1, items.size());
		assertTrue(screen(items.get(0)).contains("2399"));
		assertTrue(screen(items.get(0)).contains("首尔\n13:00\n")); // the arrival time, with no day mark for a same-day arrival
		// The drop button is clicked before the item, and the item then opens the web screen with
		// the partner address in "url" and its title in "name".
		a.findViewById(R.id.BookActivityDrop).performClick();
		items.get(0).performClick();
		Intent i = started(WebActivity.class);
		assertEquals("http://t.travel.example/transfer.html?id=10004&puid=1", i.getStringExtra("url"));
		assertEquals("预订", i.getStringExtra("name"));
	}
}
