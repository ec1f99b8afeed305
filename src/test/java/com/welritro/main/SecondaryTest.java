/*
 * Robolectric tests that drive the app's secondary screens, its background service, push intents
 * and broadcast receivers against the backend stub and the ShareSDK platform classes. Most tests
 * first start the app through Host, so its tables and MainActivity exist. They then launch one
 * screen, tap views with click() and read the result from toasts, dialogs, started intents or
 * Constance fields. The helpers drain the main looper after each action, so posted work has run
 * before anything is asserted. tearDown undoes sign-ins and the data-file override, so static
 * state does not carry from one test to the next.
 */
package com.welritro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.welritro.main.Activity.AboutActivity;
import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.NewGuideActivity;
import com.welritro.main.Activity.OpinionActivity;
import com.welritro.main.Activity.WebActivity;
import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.Page.AddAlertApi;
import com.welritro.main.NewActivity.SettingActivity;
import com.welritro.main.NewActivity.TestActivity;
import com.welritro.main.Receiver.WeilverPayReceiver;
import com.welritro.main.Receiver.WeilverReceiver;
import com.welritro.main.Service.WeilverService;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverShare;
import com.welritro.main.Widget.GifView;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendStub;

/** Guide, settings, about, feedback, web and test pages, the service, the receivers and push. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeilverProApplication.class)
public class SecondaryTest {

	/**
	 * ShareSDK keeps one Platform per name for the whole process, so every platform a test can
	 * sign in is reset here. The stub.data path that some tests set is also dropped, so later
	 * tests use the default backend data.
	 */
	@After
	public void tearDown() {
		for (String p : new String[] { SinaWeibo.NAME, Renren.NAME, Wechat.NAME }) {
			Host.signsIn(p, null, null);
		}
		System.clearProperty("stub.data");
	}

	static void idle() {
		// Runs the tasks already queued on the main looper, so handlers and callbacks posted by
		// the last action have finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		// The looper is drained after the click, so toasts, dialogs and started intents that the
		// click posts are visible to the next assertion.
		a.findViewById(id).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog shown last. */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void confirm(Dialog d) {
		// Taps the confirm button of the app's alert dialog layout, then drains the looper so the
		// dialog's action (a started call, a debug switch) has run.
		d.findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the app as the launcher does, so its tables exist, and waits for MainActivity. */
	static MainActivity startApp() {
		return Host.startApp();
	}

	static Intent next() {
		// Removes and returns the oldest started-activity intent not yet taken. Each call consumes
		// one, which is why tests call it once just to discard an intent they do not check.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void key(Activity a, int code) {
		// Sends a full press, down then up, since the activity may react on either event; the
		// looper is drained after the up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	// ---- guide ----

	@Test
	public void guideLastPageButtonOpensMainAndGuideIsMarkedSeen() {
		MainActivity m = startApp();
		// startApp leaves the guide still to be shown; opening the guide screen clears the flag at
		// once, before any page is seen.
		assertTrue(Constance.showGuide);
		NewGuideActivity g = Host.launch(NewGuideActivity.class, null);
		assertFalse(Constance.showGuide);
		// Four pages give four indicator dots, and the leave button stays hidden until the last
		// page.
		assertEquals(4, ((ViewGroup) g.findViewById(R.id.GuideActivityPointGroup)).getChildCount());
		assertEquals(g.getString(R.string.GUIDE_TITLE_1), text(g, R.id.GuideActivityTitle));
		View button = g.findViewById(R.id.GuideActivityButton);
		assertNotEquals(View.VISIBLE, button.getVisibility());
		((ViewPager) g.findViewById(R.id.GuideActivityGuidePages)).setCurrentItem(3);
		Host.run(1000);
		assertEquals(g.getString(R.string.GUIDE_TITLE_4), text(g, R.id.GuideActivityTitle));
		assertEquals(g.getString(R.string.GUIDE_TEXT_4), text(g, R.id.GuideActivityText));
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The tap finishes the guide and starts a new MainActivity, so the top activity must be an
		// instance other than the one from startApp.
		assertTrue(g.isFinishing());
		assertTrue(Host.runUntil(() -> Host.top instanceof MainActivity && Host.top != m, 10000));
	}

	// ---- settings ----

	@Test
	public void settingsBindWhileLoggedOutLogsInThenUnbindAndLogout() {
		startApp();
		SettingActivity s = Host.launch(SettingActivity.class, null);
		next(); // the departure city screen that the first run asks for
		assertEquals(View.GONE, s.findViewById(R.id.SettingActivityLogout).getVisibility());
		assertEquals(s.getString(R.string.BIND_SINA), text(s, R.id.SettingActivitySinaName));
		// nobody signs in: nothing changes
		click(s, R.id.SettingActivityBindSina);
		// The platform's db holds no token, so authorize() answers onCancel and the label stays
		// the bind prompt.
		assertEquals(s.getString(R.string.BIND_SINA), text(s, R.id.SettingActivitySinaName));
		assertFalse(Constance.isLogin());

		// Once a sign-in is set up for Weibo, authorize() completes, so the same tap logs in and
		// shows the nickname, the unbind button and the logout row.
		Host.signsIn(SinaWeibo.NAME, "5001", "微博驴友");
		click(s, R.id.SettingActivityBindSina);
		// Login finishes asynchronously, so the test waits for the logout row before reading the
		// rest.
		assertTrue(Host.runUntil(() -> s.findViewById(R.id.SettingActivityLogout).getVisibility() == View.VISIBLE, 10000));
		assertTrue(Constance.sinaLogined);
		assertEquals(s.getString(R.string.LOGIN_SUCCESS), toast());
		assertEquals("微博驴友", text(s, R.id.SettingActivitySinaName));
		assertEquals(View.VISIBLE, s.findViewById(R.id.SettingActivityUnbindSina).getVisibility());

		Host.signsIn(Renren.NAME, "77", "人人驴友");
		click(s, R.id.SettingActivityBindRR);
		assertEquals("人人驴友", text(s, R.id.SettingActivityRRName));
		click(s, R.id.SettingActivityUnbindRR);
		assertEquals(s.getString(R.string.BIND_RR), text(s, R.id.SettingActivityRRName));
		assertEquals(View.GONE, s.findViewById(R.id.SettingActivityUnbindRR).getVisibility());

		// the bind callbacks name the platform being bound or unbound
		StringBuilder codes = new StringBuilder();
		WeilverShare.OnBindListener l = new WeilverShare.OnBindListener() {
			public void onPreBind(int platform) {
				codes.append(" pre").append(platform);
			}

			public void onFinishBind(int platform) {
				codes.append(" bound").append(platform);
			}

			public void onFinishUnBind(int platform) {
				codes.append(" unbound").append(platform);
			}
		};
		// Renren is still signed in, so bindRR reports pre3 then bound3, and changeBindRR on that
		// bound account reports unbound3. bindWX after the WeChat sign-in adds pre4 bound4, which
		// gives the exact string checked below.
		WeilverShare.bindRR(s, l);
		idle();
		WeilverShare.changeBindRR(s, l);
		Host.signsIn(Wechat.NAME, "88", "微信驴友");
		WeilverShare.bindWX(s, l);
		idle();
		assertEquals(" pre3 bound3 unbound3 pre4 bound4", codes.toString());

		click(s, R.id.SettingActivityUnbindSina);
		assertEquals(s.getString(R.string.BIND_SINA), text(s, R.id.SettingActivitySinaName));
		// Logout clears the login, shows its own toast and hides the logout row.
		click(s, R.id.SettingActivityLogout);
		assertFalse(Constance.isLogin());
		assertEquals(s.getString(R.string.LOGOUT_SUCCESS), toast());
		assertEquals(View.GONE, s.findViewById(R.id.SettingActivityLogout).getVisibility());
	}

	@Test
	public void settingsRowsOpenFeedbackAndAboutAndClearTheCache() {
		MainActivity m = startApp();
		// Waits until deal 10001 is cached. Its absence after the clear then shows the cache was
		// emptied, not that it was never filled.
		assertTrue(Host.runUntil(() -> Constance.weilverList.getWeilver("10001") != null, 10000));
		SettingActivity s = Host.launch(SettingActivity.class, null);
		// Discards the first-run departure city intent, as in the bind test.
		next();
		click(s, R.id.SettingActivityOpinion);
		// Each row starts one activity; the intents are read in the order the rows were tapped.
		assertEquals(OpinionActivity.class.getName(), next().getComponent().getClassName());
		click(s, R.id.SettingActivityAbout);
		assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
		click(s, R.id.SettingActivityClearCache);
		assertEquals(s.getString(R.string.CLEAR_CACHE_SUCCESS), toast());
		assertNull(Constance.weilverList.getWeilver("10001"));
	}

	// ---- about ----

	@Test
	public void aboutRowsAndNewVersionDialog() {
		startApp();
		AboutActivity a = Host.launch(AboutActivity.class, null);
		// weibo: bind first, then post
		Host.signsIn(SinaWeibo.NAME, "5002", "微博驴友");
		click(a, R.id.AboutActivitySendWeibo);
		// Posting needs a bound account, so after the tap Weibo reads as bound.
		assertTrue(WeilverShare.sinaWeiboIsBinded(a));
		// wechat hint, then WeChat
		click(a, R.id.AboutActivitySendWeixin);
		// The hint dialog comes first; the WeChat package is started only when the dialog is
		// confirmed.
		Dialog d = dialog();
		assertEquals(a.getString(R.string.SEND_WEIXIN_HINT),
				((TextView) d.findViewById(R.id.WeilverAlertDialogMessage)).getText().toString());
		confirm(d);
		assertEquals("com.tencent.mm", next().getComponent().getPackageName());
		// e-mail
		click(a, R.id.AboutActivitySendEmail);
		// The started intent carries the real send intent in EXTRA_INTENT, as a chooser does.
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(a.getString(R.string.WEILVER_EMAIL), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// service line
		click(a, R.id.AboutActivityCallPhone);
		// The call is started only after the dialog is confirmed.
		confirm(dialog());
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getDataString().startsWith("tel:"));
		// new version
		click(a, R.id.AboutActivityCheckNewVersion);
		// d is the WeChat hint dialog. The check answers asynchronously, so the wait needs a
		// newer, showing dialog whose message starts with the version text.
		assertTrue(Host.runUntil(() -> dialog() != d && dialog().isShowing()
				&& dialog().findViewById(R.id.WeilverAlertDialogMessage) != null
				&& ((TextView) dialog().findViewById(R.id.WeilverAlertDialogMessage)).getText().toString().startsWith("新版本3.7.0"), 10000));
	}

	@Test
	public void aboutUpToDateAndFailedCheck() throws Exception {
		// The backend data is copied with a latest version that the app does not treat as newer.
		// It is written to a file and named in stub.data before startApp, so the backend serves
		// it.
		JSONObject data = Host.backendData();
		data.getJSONObject("version").put("latest", "3.6.5").put("text", "已是最新版本");
		System.setProperty("stub.data", Host.dataFile(data));
		startApp();
		AboutActivity a = Host.launch(AboutActivity.class, null);
		click(a, R.id.AboutActivityCheckNewVersion);
		// The server's own text comes back as the toast.
		assertTrue(Host.runUntil(() -> "已是最新版本".equals(toast()), 10000));
		// With the backend stopped, the same check fails and the generic request-failed toast
		// shows instead.
		BackendStub.stop();
		click(a, R.id.AboutActivityCheckNewVersion);
		assertTrue(Host.runUntil(() -> a.getString(R.string.REQUEST_FAILED).equals(toast()), 10000));
	}

	@Test
	public void aboutVolumeKeysSwitchDebug() {
		startApp();
		AboutActivity a = Host.launch(AboutActivity.class, null);
		// Logging is turned on and debug off before the key sequence. Logging is turned back off
		// at the end because Constance is static and shared with later tests.
		Constance.log = true;
		Constance.debug = false;
		// Volume down then volume up opens the passphrase dialog; only key-down events are sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		Dialog d = dialog();
		// The passphrase field is the first child of the dialog's content layout.
		EditText pass = (EditText) ((ViewGroup) d.findViewById(R.id.WeilverAlertDialogContentLayout)).getChildAt(0);
		pass.setText("YOUR_DEBUG_PASSPHRASE");
		confirm(d);
		assertTrue(Constance.debug);
		assertEquals("debug now is true", toast());
		// The reverse order, up then down, turns debug off at once, with no dialog to confirm.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(Constance.debug);
		Constance.log = false;
	}

	// ---- feedback ----

	@Test
	public void feedbackRefusesEmptySendsOnceClearsOnSuccessShowsCodeOnFailure() {
		// Only the backend is started; the feedback screen is launched without the main screen.
		Host.startBackend();
		OpinionActivity o = Host.launch(OpinionActivity.class, null);
		EditText opinion = o.findViewById(R.id.OpinionActivityOpinion);
		// With the opinion empty, the send is refused with a toast and nothing reaches the stub.
		click(o, R.id.OpinionActivityConfirm);
		assertEquals(o.getString(R.string.NO_OPINION), toast());

		opinion.setText("希望多些海岛线路");
		((EditText) o.findViewById(R.id.OpinionActivityEmail)).setText("a@b.example");
		// the second tap comes before the answer reaches the looper
		o.findViewById(R.id.OpinionActivityConfirm).performClick();
		o.findViewById(R.id.OpinionActivityConfirm).performClick();
		// The first tap shows the sending toast. The second tap, made while that request is open,
		// adds no second submission, as the count of 1 shows.
		assertEquals(o.getString(R.string.OPION_SENDING), toast());
		assertTrue(Host.runUntil(() -> o.getString(R.string.SEND_SUCCESS).equals(toast()), 10000));
		// A successful send empties the opinion field, and the stub has recorded the content and
		// the email.
		assertEquals("", opinion.getText().toString());
		assertEquals(1, BackendStub.feedback().size());
		assertEquals("希望多些海岛线路", BackendStub.feedback().get(0).optString("content"));
		assertEquals("a@b.example", BackendStub.feedback().get(0).optString("email"));

		// the server refuses blank content
		opinion.setText("   ");
		click(o, R.id.OpinionActivityConfirm);
		// The failure toast starts with the failure text and carries the server's error code. The
		// field keeps its text and the stub stores nothing new.
		assertTrue(Host.runUntil(() -> toast().startsWith(o.getString(R.string.SEND_FAILED)), 10000));
		assertTrue(toast().contains("10020"));
		assertEquals("   ", opinion.getText().toString());
		assertEquals(1, BackendStub.feedback().size());
	}

	// ---- web page ----

	@Test
	public void webPageLoadsUrlWithTitleNavigatesAndIgnoresTaobaoLinks() {
		// The deal address has a query of its own, so it must be percent-encoded whole inside the
		// wrapper URL: ?, = and & become %3F, %3D and %26.
		Intent i = new Intent().putExtra("url", "http://deal.example/42?id=7&from=app").putExtra("name", "特价详情");
		WebActivity w = Host.launch(WebActivity.class, i);
		WebView web = w.findViewById(R.id.WebActivityWeb);
		// the address goes to the wrapper page whole, its own query included
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?p=android&url=http%3A%2F%2Fdeal.example%2F42%3Fid%3D7%26from%3Dapp"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "taobao://item/1"));
		// The non-http link is claimed (true) but not loaded: the last loaded URL is still the
		// wrapper page.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("%3Fid%3D7%26from%3Dapp"));
		// a link loads in the same view; the title comes back when the page has loaded
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// The override loads an http link itself, unwrapped, and returns true.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://deal.example/43"));
		assertEquals("http://deal.example/43", shadowOf(web).getLastLoadedUrl());
		idle();
		// The title from the name extra appears once the looper has run the page-loaded callback.
		assertEquals("特价详情", text(w, R.id.WebActivityTitle));
		// the engine's history holds both pages
		shadowOf(web).pushEntryToHistory("http://deal.example/42");
		shadowOf(web).pushEntryToHistory("http://deal.example/43");
		// Each toolbar button calls the matching WebView method exactly once.
		click(w, R.id.WebActivityPageBack);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		click(w, R.id.WebActivityPageForward);
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		click(w, R.id.WebActivityPageRefresh);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		click(w, R.id.WebActivityBack);
		// The back button finishes the screen rather than going back in the page.
		assertTrue(w.isFinishing());
	}

	// ---- test page ----

	@Test
	public void testPageShowsGifAndVolumeKeysStepProgress() throws Exception {
		TestActivity t = Host.launch(TestActivity.class, null);
		// The first child of the content frame must be the GifView.
		View content = ((ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof GifView);
		assertEquals(View.VISIBLE, content.getVisibility());
		// the theme gives the GifView its GIF, a 24x24 one (Movie, which plays it on a device, is inert under Robolectric)
		TypedArray gif = t.obtainStyledAttributes(null, R.styleable.GifView, R.attr.gifViewStyle, 0);
		// Decoding the theme's GIF resource as a bitmap is enough to check its frame width.
		assertEquals(24, BitmapFactory.decodeResource(t.getResources(), gif.getResourceId(R.styleable.GifView_gif, 0)).getWidth());
		// Two steps up and one down must leave the progress bar at 10. The bar is read by
		// reflection, first progressImageView and then its progressBar field.
		key(t, KeyEvent.KEYCODE_VOLUME_UP);
		key(t, KeyEvent.KEYCODE_VOLUME_UP);
		key(t, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(10, ((ProgressBar) field(field(t, "progressImageView"), "progressBar")).getProgress());
	}

	// ---- service ----

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, not its superclasses, so the
		// field must be declared there; setAccessible opens private fields.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void serviceLocatesOnceAndPollsWakeup() throws Exception {
		// Creating the service starts location and the alert poll thread; idle lets the location
		// result arrive.
		WeilverService s = Robolectric.buildService(WeilverService.class).create().get();
		idle();
		// The client has delivered a city and is already stopped, so the service locates once
		// instead of tracking.
		assertEquals("北京市", Constance.mLocationClient.getLastKnownLocation().getCity());
		assertFalse(Constance.mLocationClient.isStarted());
		// The poll thread is private, so it is read by reflection in order to wake it.
		Thread poll = (Thread) field(s, "getAlertListThread");
		assertTrue(poll.isAlive());
		// the app has not been opened for a week and is not in the foreground
		Constance.quit = true;
		// 7 × 24 × 3600 × 1000 ms is 604 800 000 ms, one week before now, formatted the way the
		// app stores the date.
		Constance.lastOpenDate = Constance.SDF_YYMMDD.format(new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
		poll.interrupt(); // the sleep ends early, as when its time is up
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		// One reminder is posted, and the round records today as the last open date, which is what
		// keeps the next round quiet.
		assertTrue(Host.runUntil(() -> shadowOf(nm).size() == 1, 5000));
		Notification n = shadowOf(nm).getNotification(0);
		assertTrue(shadowOf(n).getContentText().toString().length() > 0);
		assertEquals(Constance.SDF_YYMMDD.format(new Date()), Constance.lastOpenDate);
		// opened today: no reminder
		nm.cancelAll();
		poll.interrupt();
		// Gives the woken thread time to finish its round before the count is read.
		Host.run(500);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void serviceAlertNotificationOpensAlertsPage() throws Exception {
		startApp();
		// An alert needs a login, so the test logs in by phone and idles until the login holds.
		PageRequest.loginPhone(RuntimeEnvironment.getApplication(), "13800000000", "123456", null);
		assertTrue(Host.idleUntil(Constance::isLogin, 10000));
		// The alert on deal 10001 is added through the API directly, with Host.call running the
		// request.
		AddAlertApi add = new AddAlertApi(RuntimeEnvironment.getApplication());
		add.setWleid("10001");
		add.setTime("2030-03");
		Host.call(add, add::getData);
		// The service is created after the alert exists, so its poll rounds see the subscription.
		WeilverService s = Robolectric.buildService(WeilverService.class).create().get();
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		Thread poll = (Thread) field(s, "getAlertListThread");
		Constance.quit = true;
		poll.interrupt(); // a round of the poll: nothing cheaper yet
		// The first round loads the single subscription. The extra 500 ms of idling, whose
		// condition never holds, lets any notification from that round arrive, and none does.
		assertTrue(Host.idleUntil(() -> Constance.subscribeList.size() == 1, 10000));
		Host.idleUntil(() -> false, 500);
		assertEquals(null, shadowOf(nm).getNotification(10001));
		BackendStub.setPrice("10002", 2899); // the route's other date is now cheaper than when the alert was set
		poll.interrupt();
		// After the second round, a notification appears under id 10001.
		assertTrue(Host.idleUntil(() -> shadowOf(nm).getNotification(10001) != null, 10000));
		Notification n = shadowOf(nm).getNotification(10001);
		assertEquals("您订阅的上海-曼谷-上海线路更新低价啦~快来点击查看吧~", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// Tapping it opens MainActivity with PARAM 5. The subscription now remembers 10002 as the
		// deal last alerted, and the new-subscription flag is set.
		assertEquals(5, open.getIntExtra(MainActivity.PARAM, 0));
		assertTrue(Constance.havNewSubscribe);
		assertEquals("10002", Constance.subscribeList.get(0).lastAlertWleid);
		// Logs out so the login does not stay in static state for later tests.
		WeilverLogin.logout(s, null);
	}

	// ---- push ----

	static int mainListSize() {
		// Counts the cached deals under the first tag in tagList.
		return Constance.weilverList.getList(Constance.weilverList.tagList[0].name).size();
	}

	@Test
	public void pushedRefreshReloadsMainList() throws Exception {
		MainActivity m = startApp();
		assertTrue(Host.idleUntil(() -> mainListSize() > 0, 10000));
		// a deal the server gets later
		JSONObject data = Host.backendData();
		// Copies the first deal, gives it wleid 10010 and a later createtime, and appends it. The
		// result is then served through stub.data and a restarted backend.
		data.getJSONArray("deals").put(new JSONObject(data.getJSONArray("deals").getJSONObject(0).toString()).put("wleid", "10010").put("createtime", "2025-01-10 10:00:00"));
		System.setProperty("stub.data", Host.dataFile(data));
		Host.startBackend();
		// the push reaches the running screen as a new intent
		android.app.Instrumentation in = new android.app.Instrumentation();
		// Pause, new intent, resume is the order the framework uses when a running activity gets a
		// new intent. The custom_content with refresh true makes the screen reload its list.
		in.callActivityOnPause(m);
		in.callActivityOnNewIntent(m, new Intent(m, MainActivity.class).putExtra("custom_content", "{\"refresh\":true}"));
		in.callActivityOnResume(m);
		// The reload is proven when the appended deal 10010 shows up under the first tag.
		assertTrue(Host.idleUntil(() -> Constance.weilverList.getList(Constance.weilverList.tagList[0].name).stream().anyMatch(w -> "10010".equals(w.wleid)), 10000));
		m.finish(); // leaves no list for the next test
	}

	@Test
	public void pushedDealOpensInDealScreen() {
		startApp();
		// The push payload names only a wleid. The screen fetches that deal, and its text is found
		// by scanning every text under the decor view.
		WeilverInfoActivity w = Host.launch(WeilverInfoActivity.class, new Intent().putExtra("custom_content", "{\"wleid\":\"10003\"}"));
		assertTrue(Host.runUntil(() -> Host.texts(w.getWindow().getDecorView()).contains("东京"), 10000));
	}

	// ---- receivers ----

	@Test
	public void receiversGetTheirActions() {
		// Each action must resolve first to the expected manifest receiver. Sending the broadcast
		// and draining the looper then runs that receiver's onReceive, which must not throw.
		Context app = RuntimeEnvironment.getApplication();
		Intent wx = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(wx).get(0) instanceof WeilverPayReceiver);
		app.sendBroadcast(wx);
		idle();
		Intent pay = new Intent(Constance.WX_PAY_Action);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(pay).get(0) instanceof WeilverReceiver);
		app.sendBroadcast(pay);
		idle();
	}
}
