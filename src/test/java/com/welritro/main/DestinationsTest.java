/*
 * Robolectric tests that drive the app's destination screens against a backend that Host starts:
 * city and country details, search, departure-city choice, the followable-city list and the
 * nationality picker. Each test opens an activity through an intent, polls its flattened view
 * text, taps views, and checks the activities started, toasts, dialogs, result codes and the app's
 * SQLite file. startApp runs before each test and leaves the queue of started activities empty.
 * That way tap and tapRow return only what the test's own clicks start. login and followed reach
 * server-side follow state, which the guest paths keep in the local database instead.
 */
package com.welritro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.welritro.main.Activity.AddFollowCityActivity;
import com.welritro.main.Activity.CityInfoActivity;
import com.welritro.main.Activity.CountryInfoActivity;
import com.welritro.main.Activity.CountrySelectActivity;
import com.welritro.main.Activity.SearchActivity;
import com.welritro.main.Activity.SelectCityActivity;
import com.welritro.main.Activity.WebActivity;
import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.CityModel;
import com.welritro.main.DataType.CountryType;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.CityDetailApi;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Widget.LoadMoreView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendStub;

/**
 * Robolectric supplies the Android framework classes, so activities, dialogs, toasts and the main
 * looper here are shadows the test can inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationsTest {
	@Before
	public void startApp() {
		// Constance holds static state, so this flag is cleared before every test rather than left
		// as an earlier test set it.
		Constance.followLoginShowed = false;
		Host.startApp();
		// Startup may launch activities of its own; discarding them here means the first
		// getNextStartedActivity in a test returns what a tap started, not a leftover.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * kv is read as alternating key and value, all strings: open(CityInfoActivity.class, "code",
	 * "BKK") puts the extra code=BKK. No pairs gives a bare intent, and an odd count throws on the
	 * missing value.
	 */
	static <T extends Activity> T open(Class<T> c, String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return Host.launch(c, i);
	}

	static String screen(Activity a) {
		// Assertions in this file treat the result as each visible text followed by a newline,
		// e.g. "曼谷\n泰国\n".
		return Host.texts(a.getWindow().getDecorView());
	}

	static boolean shows(Activity a, String s) {
		// Polls rather than reads once, because screen content arrives from the backend later; a
		// timeout returns false so the assertTrue fails instead of hanging.
		return Host.runUntil(() -> screen(a).contains(s), 10000);
	}

	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" when no dialog was shown or the latest one is dismissed, so contains checks
		// fail plainly rather than throwing. Only the most recent dialog is seen.
		return d == null || !d.isShowing() ? "" : Host.texts(d.getWindow().getDecorView());
	}

	/** Taps the view and returns the activity it asked the host to start, or null. */
	static Intent tap(View v) {
		v.performClick();
		// Idling runs work the click posted to the main thread before the started-activity queue
		// is read; getNextStartedActivity removes what it returns, so each tap sees its own
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent tapRow(ListView lv, int pos) {
		// No row view is passed and the position doubles as the id, which suffices for list
		// listeners that go by position.
		lv.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Builds every row with a null convertView and ends each with '|', so one row "曼谷","泰国"
		// gives "曼谷\n泰国\n|" and an empty adapter gives "".
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(Host.texts(lv.getAdapter().getView(i, null, lv))).append('|');
		return sb.toString();
	}

	static String started(Intent i, Class<?> c, String extra) {
		// Fails when the tap started nothing, then checks the exact target class before reading
		// the extra, which is null if that key is absent.
		assertNotNull(i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i.getStringExtra(extra);
	}

	static String db(String sql) {
		// Opens the file the app itself writes, read-only, so a check cannot change what the app
		// later reads; the handle is closed in finally on every call.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getFilesDir() + "/weilverDB.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		try {
			// stringForQuery returns the first column of the first row, so queries here select a
			// single value such as a count.
			return DatabaseUtils.stringForQuery(d, sql, null);
		} finally {
			d.close();
		}
	}

	static DatabaseManager dbm() {
		return DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication());
	}

	static void login() {
		// The null last argument means no callback; completion is detected by polling the saved
		// login flag below, for up to 15000.
		PageRequest.loginPhone(RuntimeEnvironment.getApplication(), "13800000000", "123456", null);
		// saved too, since every screen's resume loads the saved state
		assertTrue(Host.runUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("com_weibo_sdk_android", 0).getBoolean("phoneLogined", false), 15000));
	}

	/** The server's answer for the city, as the user sees it: "isfollowed|followscount". */
	static String followed(String code) {
		CityDetailApi api = new CityDetailApi(RuntimeEnvironment.getApplication());
		api.setCityCode(code);
		// cityInfo is read right after Host.call, so this relies on it returning once getData has
		// filled the answer; a fresh CityDetailApi per call keeps earlier answers out.
		Host.call(api, api::getData);
		return api.cityInfo.isFollowed + "|" + api.cityInfo.followsCount;
	}

	@Test
	public void cityShowsDetailsWeatherNotesRoutesAndMap() {
		CityInfoActivity a = open(CityInfoActivity.class, "code", "BKK");
		// shows short-circuits, so the intro is only awaited after the high temperature has
		// appeared.
		assertTrue(shows(a, "H:34°") && shows(a, "佛寺与夜市之城"));
		String s = screen(a);
		assertTrue(s, s.contains("曼谷\n泰国\n") && s.contains("L:26°") && s.contains("晴") && s.contains("佛寺与夜市之城") && s.contains("曼谷三日吃喝玩乐攻略"));
		assertTrue(Host.headerSpringsBack(a, R.id.CityInfoActivityScroll, R.id.CityInfoActivityTopImageLayout));
		// the details land in the local database through the write queue
		assertTrue(Host.runUntil(() -> "佛寺与夜市之城".equals(db("select BriefIntro from bd_city where CityCode='BKK'")), 12000));

		ViewGroup notes = a.findViewById(R.id.CityInfoActivityTravelNoteList);
		// The first note opens its own page by id, BKK1, while the more button opens the city
		// guide.
		assertTrue(started(tap(notes.getChildAt(0)), WebActivity.class, "url").endsWith("/web/note/BKK1"));
		assertTrue(started(tap(a.findViewById(R.id.CityInfoActivityTravelNoteMore)), WebActivity.class, "url").endsWith("/web/guide/BKK"));

		tap(a.findViewById(R.id.CityInfoActivityRouteTab));
		assertTrue(shows(a, "￥2999"));
		s = screen(a);
		// The route tab replaces the notes: the guide title must be gone once fares from two
		// departure cities show.
		assertTrue(s, s.contains("上海3月") && s.contains("广州3月") && s.contains("含税") && !s.contains("曼谷三日吃喝玩乐攻略"));
		LoadMoreView more = a.findViewById(R.id.CityInfoActivityRouteMore);
		tap(more);
		// One tap on load-more is expected to exhaust the routes, after which the view reports no
		// more pages.
		assertTrue(Host.runUntil(more::isNoMore, 10000));
		ViewGroup fares = ((ViewGroup) a.findViewById(R.id.CityInfoActivityRouteList)).getChildAt(0).findViewById(R.id.cityListItemViewList);
		// A fare row inside the first route opens WeilverInfoActivity with wleid 10009.
		assertEquals("10009", started(tap(fares.getChildAt(0)), WeilverInfoActivity.class, "wleid"));

		tap(a.findViewById(R.id.CityInfoActivityMapTab));
		WebView map = a.findViewById(R.id.CityInfoActivityWebView);
		// The map URL carries the city's lat 13.75, lot 100.50 and Chinese name; the loaded URL is
		// the failure message.
		assertTrue(shadowOf(map).getLastLoadedUrl(), shadowOf(map).getLastLoadedUrl().endsWith("/map.php?lat=13.75&lot=100.50&cnname=曼谷"));
	}

	@Test
	public void cityFollowUnfollowAndLoginNudgeOnBack() {
		CityInfoActivity a = open(CityInfoActivity.class, "code", "BKK");
		assertTrue(shows(a, "曼谷"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.CityInfoActivityFocus).getVisibility());
		tap(a.findViewById(R.id.CityInfoActivityFocus));
		// As a guest the follow is checked at once, without polling: the toast and the database
		// row are in place right after the tap.
		assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(dbm().isFollowed("BKK"));
		CityInfoActivity b = open(CityInfoActivity.class, "code", "TYO");
		assertTrue(shows(b, "东京"));
		tap(b.findViewById(R.id.CityInfoActivityFocus));
		tap(b.findViewById(R.id.CityInfoActivityBack));
		// Back after following two cities is held by a dialog that counts them, and the screen
		// stays open.
		assertTrue(dialog(), dialog().contains("已关注了2个城市"));
		assertFalse(b.isFinishing());
		// a guest's follow state comes from the local database: the city opens followed
		CityInfoActivity c = open(CityInfoActivity.class, "code", "BKK");
		assertTrue(shows(c, "曼谷"));
		tap(c.findViewById(R.id.CityInfoActivityFocus));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dbm().isFollowed("BKK"));
		tap(c.findViewById(R.id.CityInfoActivityBack));
		// After the unfollow this back press finishes the screen rather than being held by the
		// dialog.
		assertTrue(c.isFinishing());
		// logged in, follow and unfollow go through the server, and what it answers later follows them
		login();
		CityInfoActivity d = open(CityInfoActivity.class, "code", "SEL");
		assertTrue(shows(d, "首尔"));
		tap(d.findViewById(R.id.CityInfoActivityFocus));
		// Logged in, the answer is awaited; the previous toast was the unfollow text, so this wait
		// cannot pass on a stale toast.
		assertTrue(Host.runUntil(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A fresh server query shows one follower: "true|1".
		assertEquals("true|1", followed("SEL"));
		// A new instance is opened so its follow state comes from the server's answer, not from
		// the previous screen.
		CityInfoActivity e = open(CityInfoActivity.class, "code", "SEL");
		assertTrue(shows(e, "首尔"));
		tap(e.findViewById(R.id.CityInfoActivityFocus));
		assertTrue(Host.runUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Unfollowing returns the count to zero, "false|0".
		assertEquals("false|0", followed("SEL"));
	}

	@Test
	public void cityNotServedOrUnknownCloses() {
		CityInfoActivity a = open(CityInfoActivity.class, "code", "CNX");
		// CNX exists but gets a dialog; confirming it closes the screen.
		assertTrue(Host.runUntil(() -> dialog().contains("无法获取城市信息"), 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		assertTrue(a.isFinishing());
		CityInfoActivity b = open(CityInfoActivity.class, "code", "XXX");
		assertTrue(Host.runUntil(b::isFinishing, 10000));
		// An unknown code closes without a dialog, with a toast ending in error code 10002.
		assertEquals("获取城市失败，请稍后重试:10002", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countryShowsDetailsCitiesGuideAndMap() throws Exception {
		CountryInfoActivity a = open(CountryInfoActivity.class, "code", "TH");
		assertTrue(shows(a, "普吉岛"));
		String s = screen(a);
		// The time-zone offset shows between spaces, " +7:00 ", and each city row shows its name
		// above a price such as 2699.
		assertTrue(s, s.contains("泰国") && s.contains("Thailand") && s.contains("1泰铢=5人民币") && s.contains("泰语") && s.contains(" +7:00 ") && s.contains("曼谷\n2699"));
		ViewGroup rows = a.findViewById(R.id.CountryInfoActivityCityList);
		// City rows are nested groups: row 0, its first cell, that cell's first child.
		assertEquals("BKK", started(tap(((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildAt(0)), CityInfoActivity.class, "code"));
		// The strategy tab opens WebActivity on the country guide instead of switching content in
		// place.
		assertTrue(started(tap(a.findViewById(R.id.CountryInfoActivityStrategyTab)), WebActivity.class, "url").endsWith("/web/guide/TH"));
		tap(a.findViewById(R.id.CountryInfoActivityMapTab));
		WebView map = a.findViewById(R.id.CountryInfoActivityWebView);
		assertTrue(shadowOf(map).getLastLoadedUrl().endsWith("/map.php?lat=13.75&lot=100.50&cnname=泰国"));
		assertTrue(Host.headerSpringsBack(a, R.id.CountryInfoActivityScroll, R.id.CountryInfoActivityTopImageLayout));

		CountryInfoActivity b = open(CountryInfoActivity.class, "code", "XX");
		assertTrue(Host.runUntil(b::isFinishing, 10000));
		// An unknown country closes with a toast ending in errorcode 10003.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(errorcode:10003)"));

		// a zone with minutes: India's clock runs 5:30 ahead of GMT
		JSONObject data = Host.backendData();
		data.getJSONArray("countries").put(new JSONObject("{countrycode: IN, cnname: 印度, enname: India, continent: 亚洲, continent_code: AS, timezone: '5:30', capital: DEL}"));
		data.getJSONArray("cities").put(new JSONObject("{citycode: DEL, name: 新德里, countrycode: IN, lat: '28.61', lot: '77.21'}"));
		// The property is set only around Host.startBackend and cleared in finally, so later
		// backend starts do not pick up this data even if the start throws.
		System.setProperty("stub.data", Host.dataFile(data));
		try {
			Host.startBackend();
		} finally {
			System.clearProperty("stub.data");
		}
		SimpleDateFormat india = new SimpleDateFormat("HH:mm");
		india.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
		// The clock is read before and after opening, and either is accepted, since a minute may
		// turn over between them: 09:59 before and 10:00 after both pass.
		String before = india.format(new Date());
		CountryInfoActivity c = open(CountryInfoActivity.class, "code", "IN");
		assertTrue(shows(c, "India"));
		s = screen(c);
		assertTrue(s, s.contains(before + " +5:30 ") || s.contains(india.format(new Date()) + " +5:30 "));
	}

	@Test
	public void searchHotListsLocalSearchHistoryAndOpen() {
		SearchActivity a = open(SearchActivity.class);
		assertTrue(shows(a, "济州岛"));
		// The hot countries are listed in this order.
		assertTrue(screen(a).contains("泰国\n日本\n韩国\n法国"));
		assertEquals("BKK", started(tap(a.findViewById(R.id.searActivityCity1)), CityInfoActivity.class, "code"));
		assertEquals("TH", started(tap(a.findViewById(R.id.searchCountryRowSearchCountryView1)), CountryInfoActivity.class, "code"));

		EditText in = a.findViewById(R.id.searchActivityInput);
		ListView lv = a.findViewById(R.id.searchActivityListView);
		in.setText("曼");
		// A lone "曼" lists nothing, while the pinyin "mangu" lists Bangkok above its country.
		assertEquals("", rows(lv));
		in.setText("mangu");
		assertEquals("曼谷\n泰国\n|", rows(lv));
		assertEquals("BKK", started(tapRow(lv, 0), CityInfoActivity.class, "code"));
		in.setText("日本");
		assertEquals("日本\n|", rows(lv));
		assertEquals("JP", started(tapRow(lv, 0), CountryInfoActivity.class, "code"));
		in.setText("明洞");
		// A place match shows its city names above the place and country.
		assertEquals("首尔·汉城\n明洞,韩国\n|", rows(lv));

		// the opened results are kept (through the write queue) and listed when the input is empty
		assertTrue(Host.runUntil(() -> "2".equals(db("select count(*) from search")), 12000));
		in.setText("");
		assertTrue(rows(lv), rows(lv).contains("日本\n|") && rows(lv).contains("曼谷\n泰国\n|") && rows(lv).endsWith("|清除搜索记录\n|"));
		// The last row is the clear-history entry; tapping it empties the table and leaves only
		// that row.
		tapRow(lv, lv.getAdapter().getCount() - 1);
		assertEquals("清除搜索记录\n|", rows(lv));
		assertEquals("0", db("select count(*) from search"));
	}

	@Test
	public void searchAsksServerWhenNothingMatchesLocally() {
		SearchActivity a = open(SearchActivity.class);
		assertTrue(shows(a, "济州岛"));
		EditText in = a.findViewById(R.id.searchActivityInput);
		ListView lv = a.findViewById(R.id.searchActivityListView);
		in.requestFocus();
		in.setText("芭提雅");
		// Calls the activity's editor handler with the search action, as the keyboard's search key
		// would.
		a.onEditorAction(in, EditorInfo.IME_ACTION_SEARCH, null);
		assertTrue(Host.runUntil(() -> rows(lv).contains("曼谷"), 10000));
		// With no local match the server suggests an airport city near the query, with its
		// distance.
		assertEquals("曼谷\n距芭提雅约150公里\n|", rows(lv));
		assertTrue(screen(a), screen(a).contains("为您推荐\"芭提雅\"附近的机场城市"));
		in.setText("卢浮宫");
		a.onEditorAction(in, EditorInfo.IME_ACTION_SEARCH, null);
		assertTrue(Host.runUntil(() -> rows(lv).contains("卢浮宫"), 10000));
		assertEquals("卢浮宫\n巴黎,法国\n|", rows(lv));
		// A server-found place opens its city, Paris (PAR).
		assertEquals("PAR", started(tapRow(lv, 0), CityInfoActivity.class, "code"));
		in.setText("zzzz");
		a.onEditorAction(in, EditorInfo.IME_ACTION_SEARCH, null);
		View none = a.findViewById(R.id.SearchActivityNoSearchResultLayout);
		// A query the server cannot match shows the no-result layout with an empty list.
		assertTrue(Host.runUntil(() -> none.getVisibility() == View.VISIBLE, 10000));
		assertEquals("", rows(lv));
	}

	@Test
	public void searchClosesWhenTheHotListFails() {
		// The backend is stopped before opening, so the hot-list request fails and the screen
		// closes with a toast.
		BackendStub.stop();
		SearchActivity a = open(SearchActivity.class);
		assertTrue(Host.runUntil(a::isFinishing, 10000));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取列表失败，请稍后再试"));
	}

	@Test
	public void departureCityFromLocationCacheAndServer() {
		// the host starts the app's service, which asks the location stand-in for a fix
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Builds and creates the service from the intent the host started, then idles so its
		// startup work runs.
		org.robolectric.Robolectric.buildService(com.welritro.main.Service.WeilverService.class, svc).create();
		shadowOf(Looper.getMainLooper()).idle();
		// with the server away, the cached departure cities show
		BackendStub.stop();
		SelectCityActivity c = open(SelectCityActivity.class);
		assertTrue(shows(c, "成都"));
		// With no server the list comes from the cache, in the order shown.
		assertTrue(screen(c), screen(c).contains("上海\n北京\n广州\n") && screen(c).contains("杭州\n成都\n"));
		Host.startBackend();
		SelectCityActivity a = open(SelectCityActivity.class);
		ViewGroup local = a.findViewById(R.id.SelectCityActivityLocalCityList);
		// Read without waiting: the located city row already reads 北京 when the screen opens.
		assertEquals("北京\n", Host.texts(local));
		// the server's list replaces the cached one, in the database too
		assertTrue(Host.runUntil(() -> screen(a).contains("广州") && !screen(a).contains("成都"), 10000));
		// The server list lacks Chengdu, and its stored departorder drops to "0".
		assertTrue(Host.runUntil(() -> "0".equals(db("select departorder from bd_city where CityCode='CTU'")), 12000));
		tap(((ViewGroup) local.getChildAt(0)).getChildAt(0));
		assertTrue(a.isFinishing());
		assertEquals(SelectCityActivity.RESULT_LOCATION_SUCCESS_CHANGED, shadowOf(a).getResultCode());
		// Picking the located city reports a change and stores its code, PEK.
		assertEquals("PEK", Constance.location);
		SelectCityActivity b = open(SelectCityActivity.class);
		assertTrue(shows(b, "广州"));
		// The second entry of the first hot row; choosing it after PEK was stored reports no
		// change.
		tap(((ViewGroup) ((ViewGroup) b.findViewById(R.id.SelectCityActivityHotCityList)).getChildAt(0)).getChildAt(1));
		assertEquals(SelectCityActivity.RESULT_LOCATION_SUCCESS_NOCHANGED, shadowOf(b).getResultCode());
	}

	@Test
	public void departureCityFromTheGeocoderOrDefault() throws Exception {
		// This static client is cleared before the screen opens, so the located city comes from
		// the GPS position set below.
		Constance.mLocationClient = null;
		// Port 0 lets the system choose a free port, read back for the proxy setting.
		HttpServer geo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StringBuilder asked = new StringBuilder();
		String[] city = {"广州市"};
		geo.createContext("/", x -> {
			asked.append(x.getRequestURI()).append(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// city[0] is an array slot so the test can change the answer between screens; the
			// reply reads {"status":0,"result":{"addressComponent":{"city":"广州市"}}}.
			byte[] b = ("{\"status\":0,\"result\":{\"addressComponent\":{\"city\":\"" + city[0] + "\"}}}").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		geo.start();
		// the host's network sends outside requests through its proxy: here, the geocoder stand-in
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + geo.getAddress().getPort());
		try {
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(23.13);
			fix.setLongitude(113.26);
			// Position 23.13, 113.26: the request must carry it as location=23.13%2C113.26, the
			// comma URL-encoded, and the shown name drops the trailing 市.
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
			SelectCityActivity a = open(SelectCityActivity.class);
			ViewGroup local = a.findViewById(R.id.SelectCityActivityLocalCityList);
			assertTrue(Host.runUntil(() -> Host.texts(local).equals("广州\n"), 10000));
			assertTrue(asked.toString(), asked.toString().contains("location=23.13%2C113.26"));
			tap(((ViewGroup) local.getChildAt(0)).getChildAt(0));
			// Picking Guangzhou stores its code, CAN.
			assertEquals("CAN", Constance.location);

			// a located city the app doesn't know: leaving puts the default city in place
			city[0] = "拉萨市";
			SelectCityActivity b = open(SelectCityActivity.class);
			ViewGroup there = b.findViewById(R.id.SelectCityActivityLocalCityList);
			assertTrue(Host.runUntil(() -> Host.texts(there).equals("拉萨\n"), 10000));
			tap(((ViewGroup) there.getChildAt(0)).getChildAt(0));
			assertEquals(SelectCityActivity.RESULT_LOCATION_SUCCESS_CHANGED, shadowOf(b).getResultCode());
			// Lhasa is shown as located, yet choosing it reports a change to Shanghai, SHA.
			assertEquals("SHA", Constance.location);
			assertEquals("上海", Constance.locationName);

			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
			// With no last known position the screen shows the failure text at once.
			assertTrue(screen(open(SelectCityActivity.class)).contains("定位失败"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			// Stops the server with no delay, after the proxy properties are cleared.
			geo.stop(0);
		}
	}

	@Test
	public void followableCitiesByLetterFollowAndDone() {
		AddFollowCityActivity a = open(AddFollowCityActivity.class);
		ListView lv = a.findViewById(R.id.AddFollowCityActivityListView);
		// Waits until the list holds more than 9 rows, the point at which it has been filled.
		assertTrue(Host.runUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 9, 10000));
		String r = rows(lv);
		assertTrue(r, r.startsWith("热门城市\n曼谷\n") && r.contains("|S\n首尔\n") && r.contains("|新加坡\n"));
		// 17 rows in all for this data.
		assertEquals(9 + 8, lv.getAdapter().getCount());
		a.onTouchingLetterChanged("P");
		// Touching letter P selects the first row under it, Paris.
		assertEquals("巴黎", ((CityModel) lv.getAdapter().getItem(lv.getSelectedItemPosition())).CityName);
		View row = lv.getAdapter().getView(0, null, lv);
		tap(row.findViewById(R.id.AddFollowCityItemFollow));
		assertTrue(dbm().isFollowed("BKK"));
		// A follow made here sets RESULT_FIRST_USER.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
		// Row 1 holds Tokyo, as the reopened list shows; two follows make cancel show the count
		// dialog.
		tap(lv.getAdapter().getView(1, null, lv).findViewById(R.id.AddFollowCityItemFollow));
		tap(a.findViewById(R.id.AddFollowCityActivityCancel));
		assertTrue(dialog(), dialog().contains("已关注了2个城市"));
		assertFalse(a.isFinishing());
		// reopened, a followed city shows followed in the hot group and in its letter group
		AddFollowCityActivity b = open(AddFollowCityActivity.class);
		ListView lb = b.findViewById(R.id.AddFollowCityActivityListView);
		assertTrue(Host.runUntil(() -> lb.getAdapter() != null && lb.getAdapter().getCount() > 9, 10000));
		r = rows(lb);
		// A followed city is marked in both the hot group and its letter group.
		assertTrue(r, r.contains("热门城市\n曼谷\n已关注\n|") && r.contains("|B\n曼谷\n已关注\n|") && r.contains("|T\n东京\n已关注\n|"));
		// logged in, follow and unfollow go through the server
		login();
		// In this data row 14 is Seoul; the same CityModel object is polled, since the tap changes
		// its isFollowed field.
		CityModel seoul = (CityModel) lb.getAdapter().getItem(14);
		assertEquals("SEL", seoul.cityCode);
		tap(lb.getAdapter().getView(14, null, lb).findViewById(R.id.AddFollowCityItemFollow));
		assertTrue(Host.runUntil(() -> seoul.isFollowed, 10000));
		assertEquals("true|1", followed("SEL"));
		tap(lb.getAdapter().getView(14, null, lb).findViewById(R.id.AddFollowCityItemFollow));
		assertTrue(Host.runUntil(() -> !seoul.isFollowed, 10000));
		assertEquals("false|0", followed("SEL"));
	}

	@Test
	public void nationalityHotThenAllFilterAndPick() throws Exception {
		CountrySelectActivity a = open(CountrySelectActivity.class);
		ListView lv = a.findViewById(R.id.ListActivityListView);
		// 26 rows for this data.
		assertEquals(12 + 14, lv.getAdapter().getCount());
		assertTrue(rows(lv), rows(lv).startsWith("热\n") && rows(lv).contains("|A\n澳大利亚\n|"));
		// one country, one code: the hot rows give the codes of the full list
		Map<String, String> codes = new HashMap<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			CountryType c = (CountryType) lv.getAdapter().getItem(i);
			// computeIfAbsent keeps the first code seen for a name, so a country listed both among
			// the hot rows and under its letter must carry the same code in both.
			assertEquals(c.name, codes.computeIfAbsent(c.name, k -> c.code), c.code);
		}
		assertEquals("GB", codes.get("英国"));
		EditText in = a.findViewById(R.id.ListActivityInput);
		in.setText("日");
		// "日" filters down to Japan under its letter header R.
		assertEquals("R\n日本\n|", rows(lv));
		tapRow(lv, 0);
		assertEquals(CountrySelectActivity.RESULT_SELECTED, shadowOf(a).getResultCode());
		// The picked country comes back as a JSON string holding name and code.
		JSONObject t = new JSONObject(shadowOf(a).getResultIntent().getStringExtra("CountryType"));
		assertEquals("日本", t.getString("name"));
		assertEquals("JP", t.getString("code"));
		CountrySelectActivity b = open(CountrySelectActivity.class);
		b.findViewById(R.id.ListActivityBack).performClick();
		// The back button returns RESULT_CANCEL without a selection.
		assertEquals(CountrySelectActivity.RESULT_CANCEL, shadowOf(b).getResultCode());
	}
}
