/*
 * Robolectric tests for booking a deal: the order form, picking and removing travellers, coupon
 * codes and totals, submitting, the traveller list and ID type picker, payment with its WeChat
 * callback, and the order detail screen. Before each test the app starts and logs in by phone, and
 * the test waits until the login is saved to preferences. Some helpers create data through the
 * app's API classes (traveller, order); others drive screens (form, pick, pay, detail).
 * Host.startNext and answer move between activities, because under Robolectric a started activity
 * is only recorded and a result is not delivered by itself. BackendStub provides deal 10001,
 * coupon codes, stock and payment state, and markPaid or stop change its answers partway through a
 * test.
 */
package com.welritro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.welritro.main.Activity.BookInfoActivity;
import com.welritro.main.Activity.IdTypeSelectActivity;
import com.welritro.main.Activity.LoginActivity;
import com.welritro.main.Activity.OrderDetailActivity;
import com.welritro.main.Activity.PasengerEditActivity;
import com.welritro.main.Activity.PasengerListActivity;
import com.welritro.main.Activity.PayActivity;
import com.welritro.main.Activity.PayResultActivity;
import com.welritro.main.Activity.ProductInfoActivity;
import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.Order;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.Page.AddOrderApi;
import com.welritro.main.Page.OrderDetailApi;
import com.welritro.main.Page.PreOrderApi;
import com.welritro.main.Page.TravelerApi;
import com.welritro.main.Page.TravelerListApi;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.wxapi.WXPayEntryActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * The logged-in phone, which the form is also expected to fill in as the contact phone.
	 */
	static final String PHONE = "13800000000";
	Application app;
	/**
	 * The deal screen that form opened last. The test keeps it so the order form's result can be
	 * handed back to it.
	 */
	WeilverInfoActivity deal;

	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		Host.startApp();
		// a screen the app asked for (the first run's city choice) would load the saved state
		// while the login is half done
		shadowOf(app).clearNextStartedActivities();
		// No handler is passed, so the wait below watches the saved preference instead.
		PageRequest.loginPhone(app, PHONE, "123456", null);
		// saved too, since every screen's resume loads the saved state
		assertTrue(Host.runUntil(() -> app.getSharedPreferences("com_weibo_sdk_android", 0).getBoolean("phoneLogined", false), 15000));
	}

	// ---- helpers ----

	/** Saves a traveller through the app's TravelerApi; returns it as the server answered. */
	Pasenger traveller(String last, String idType) throws Exception {
		// The fields use the server's JSON names and are parsed into a Pasenger. Only the last
		// name and the ID type change between calls.
		Pasenger p = Pasenger.parse(new JSONObject().put("lastname", last).put("firstname", "MEI").put("id_type", idType).put("id_typename", "护照")
				.put("id_number", "E1234").put("countryname", "中国").put("countrycode", "CN").put("gender", "female").put("birth", "1990-01-02"));
		TravelerApi api = new TravelerApi(app);
		api.setPasenger(p);
		Host.call(api, api::getData);
		// Read back from the list because the server assigns travelerId. If several travellers
		// share a last name, the first match is returned.
		return list(last);
	}

	Pasenger list(String last) {
		TravelerListApi api = new TravelerListApi(app);
		Host.call(api, api::getData);
		for (Pasenger p : api.pasengerArray)
			if (p.lastName.equals(last))
				return p;
		// null when no traveller has that last name.
		return null;
	}

	/** An unpaid order for deal 10001 and one traveller, placed through the app's APIs. */
	String order() throws Exception {
		Pasenger p = traveller("LI", "P");
		PreOrderApi pre = new PreOrderApi(app);
		pre.setWleid("10001");
		Host.call(pre, pre::getData);
		AddOrderApi add = new AddOrderApi(app);
		// 2999 is passed as the booking price, the deal's price in these tests.
		add.setBookingInfo(pre.preorderId, PHONE, "2999", "" + p.travelerId);
		add.setEMail("li@example.com");
		return Host.call(add, add::getData).orderId;
	}

	/** Opens deal 10001 and books it; the cached price is set to price first if not null. */
	BookInfoActivity form(String price) {
		deal = Host.launch(WeilverInfoActivity.class, new Intent().putExtra("wleid", "10001"));
		// Booking needs the deal's full detail in the cache, so the test waits for isDetail and
		// not just for the entry.
		assertTrue(Host.runUntil(() -> Constance.weilverList.getWeilver("10001") != null && Constance.weilverList.getWeilver("10001").isDetail(), 10000));
		click(deal, R.id.WeilverInfoActivityBook);
		// Idles the main looper in 50 ms steps until the Book click has started an activity or 10
		// seconds have passed.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end;)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The price is set after the click but before the form starts, so the form sees a cached
		// price that differs from the server's.
		if (price != null)
			Constance.weilverList.getWeilver("10001").latestPrice = price;
		BookInfoActivity f = (BookInfoActivity) Host.startNext();
		// The phone field filling in shows that the form has loaded the user.
		assertTrue(Host.runUntil(() -> ((TextView) f.findViewById(R.id.BookInfoActivityPhoneInput)).length() > 0, 10000));
		return f;
	}

	/** Waits for the form's first coupon. */
	static void coupon(BookInfoActivity f) {
		// The coupon text becoming visible shows that the price check has answered.
		assertTrue(Host.runUntil(() -> f.findViewById(R.id.BookInfoActivityCouponText).getVisibility() == View.VISIBLE, 10000));
	}

	static String texts(Activity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs the work it posted, so any toast or dialog it causes exists
		// for the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText() {
		// Gives empty text when there is no dialog or no message view, so polls can call it before
		// any dialog appears.
		TextView m = dialog() == null ? null : dialog().findViewById(R.id.WeilverAlertDialogMessage);
		return m == null ? "" : m.getText().toString();
	}

	static void confirm() {
		dialog().findViewById(R.id.WeilverAlertDialogConfirm).performClick();
	}

	/** Hands the finished child's result to its caller, as the host would. */
	static void answer(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent to the caller through its shadow, using the
		// child's own intent as the request.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// The caller becomes Host.top again, so later helpers act on it.
		Host.top = caller;
	}

	/** Puts travellers on the form through the traveller list, as the user picks them. */
	void pick(BookInfoActivity f, int... rows) {
		coupon(f); // the price check, which sets the traveller limit, has answered
		click(f, R.id.BookInfoActivityAddPasenger);
		PasengerListActivity l = (PasengerListActivity) Host.startNext();
		ListView lv = l.findViewById(R.id.PasengerListActivityListView);
		// Waits until the list has at least as many rows as there are picks; for example, pick(f,
		// 0, 1) waits for two rows.
		assertTrue(Host.runUntil(() -> lv.getChildCount() > rows.length - 1, 10000));
		for (int r : rows)
			lv.getChildAt(r).findViewById(R.id.PasengerListItemCheck).performClick();
		click(l, R.id.PasengerListActivityConfirm);
		answer(f, l);
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	// ---- order form ----

	@Test
	public void orderFormShowsSegmentsPriceTipsContactAndFirstCoupon() {
		BookInfoActivity f = form(null);
		coupon(f);
		// Deal 10001 has two segments.
		assertEquals(2, ((ViewGroup) f.findViewById(R.id.BookInfoActivitySegmentList)).getChildCount());
		assertEquals("2999", ((TextView) f.findViewById(R.id.BookActivityTotalPrice)).getText().toString());
		String tips = ((TextView) f.findViewById(R.id.BookInfoActivityTips)).getText().toString();
		// The tips must contain the text of the PAY_TIME string resource, not the bare key.
		assertTrue(tips, tips.contains(f.getString(R.string.PAY_TIME)) && !tips.contains("PAY_TIME"));
		assertEquals(PHONE, ((EditText) f.findViewById(R.id.BookInfoActivityPhoneInput)).getText().toString());
		assertEquals("新用户立减100元", ((TextView) f.findViewById(R.id.BookInfoActivityCouponText)).getText().toString());
	}

	@Test
	public void priceRiseOnResumeAsksToGoOnAndShowsTheNewPrice() {
		// The cached price of 2899 is below the server's 2999, so the form finds a price rise.
		BookInfoActivity f = form("2899");
		assertTrue(Host.runUntil(() -> dialogText().contains("是否继续下单"), 10000));
		assertTrue(dialogText(), dialogText().contains("变动为￥"));
		confirm();
		// After confirming, the form shows the new price.
		assertEquals("￥2999", ((TextView) f.findViewById(R.id.BookActivityTotalPrice)).getText().toString());
		assertFalse(f.isFinishing());
	}

	// ---- travellers on the order ----

	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {Phone._ID, Phone.NUMBER});
			c.addRow(new Object[] {1, "+86 139-0000-1111"});
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void travellersArePickedRemovedAndContactPhoneComesFromContacts() throws Exception {
		traveller("WANG", "P");
		traveller("ZHAO", "P");
		BookInfoActivity f = form(null);
		// Picks the first two rows.
		pick(f, 0, 1);
		TextView count = f.findViewById(R.id.BookActivityPasengerCount);
		assertEquals("共2人", count.getText().toString());
		assertTrue(texts(f).contains("WANG/MEI"));
		ViewGroup rows = f.findViewById(R.id.BookInfoActivityPasengerList);
		((ViewGroup) rows.getChildAt(0)).getChildAt(0).findViewById(list("WANG").travelerId).performClick();
		// Removing a traveller asks for confirmation first.
		confirm();
		assertEquals("共1人", count.getText().toString());

		// Registers the provider under the contacts authority, so the app's lookup after the pick
		// reaches it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		click(f, R.id.BookInfoActivityContact);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result points at row 1 under the URI that the pick intent asked for.
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));
		// The number +86 139-0000-1111 comes back as the 11 digits 13900001111, with the prefix,
		// spaces and dashes gone.
		assertEquals("13900001111", ((EditText) f.findViewById(R.id.BookInfoActivityPhoneInput)).getText().toString());
	}

	@Test
	public void formOpenedFromAProductTakesTravellersUpToTheServersStock() {
		// Opened from the product screen, the form takes its traveller limit from the server's
		// stock, which is 10 here.
		ProductInfoActivity pi = Host.launch(ProductInfoActivity.class, new Intent().putExtra("wleid", "10001"));
		TextView price = pi.findViewById(R.id.ProductInfoActivityPrice);
		assertTrue(Host.runUntil(() -> price.getText().toString().contains("2999"), 10000));
		click(pi, R.id.ProductInfoActivityBook);
		assertTrue(Host.runUntil(() -> Host.top instanceof BookInfoActivity, 10000));
		BookInfoActivity f = (BookInfoActivity) Host.top;
		coupon(f);
		click(f, R.id.BookInfoActivityAddPasenger);
		assertEquals(10, nextStarted().getIntExtra("MAX_NUM", 0));
	}

	// ---- coupon code, price breakdown and total ----

	@Test
	public void couponCodeLowersTheTotalAndBadCodesAreRefused() throws Exception {
		traveller("WANG", "P");
		BookInfoActivity f = form(null);
		coupon(f);
		TextView total = f.findViewById(R.id.BookInfoActivityPriceCount);
		assertEquals("￥0", total.getText().toString()); // no traveller: 0 - 100 floors at 0
		pick(f, 0);
		// With one traveller: 2999 - 100 = 2899.
		assertEquals("￥2899", total.getText().toString());
		EditText code = f.findViewById(R.id.BookInfoActivityCouponInput);
		// An empty code is refused at once with a toast.
		click(f, R.id.BookInfoActivityCouponBt);
		assertEquals("请输入优惠代码", toast());
		code.setText("NOSUCH");
		click(f, R.id.BookInfoActivityCouponBt);
		assertTrue(Host.runUntil(() -> "优惠代码无效".equals(toast()), 10000));
		// After a refused code the field stays editable and the total stays the same.
		assertTrue(code.isEnabled());
		assertEquals("￥2899", total.getText().toString());
		code.setText("SPRING50");
		click(f, R.id.BookInfoActivityCouponBt);
		// An accepted code locks the input.
		assertTrue(Host.runUntil(() -> !code.isEnabled(), 10000));
		assertEquals("已成功抵扣50元", toast());
		// Then 2899 - 50 = 2849.
		assertEquals("￥2849", total.getText().toString());

		click(f, R.id.BookInfoActivityPriceDetailBtn);
		String detail = Host.texts(f.findViewById(R.id.BookingInfoActivityPriceDetail));
		// The breakdown shows the unit price times the number of travellers, and both coupons
		// summed: 100 + 50 = 150.
		assertTrue(detail, detail.contains("￥2999") && detail.contains("x1人") && detail.contains("- ￥150") && detail.contains("新用户立减100元+春季优惠50元"));
	}

	// ---- submit ----

	@Test
	public void submitChecksThenAddsTheOrderAndOpensPayment() throws Exception {
		traveller("WANG", "P");
		BookInfoActivity f = form(null);
		coupon(f);
		EditText phone = f.findViewById(R.id.BookInfoActivityPhoneInput), mail = f.findViewById(R.id.BookInfoActivityMailInput);
		click(f, R.id.BookInfoActivityNext);
		// The toasts show the checks run in order: travellers, then phone, then e-mail.
		assertEquals("请至少选择一个乘机人", toast());
		pick(f, 0);
		// A ten-digit number starting with 2 is refused.
		phone.setText("2380000000");
		click(f, R.id.BookInfoActivityNext);
		assertEquals("请输入正确的手机号", toast());
		phone.setText(PHONE);
		mail.setText("wang.example.com");
		click(f, R.id.BookInfoActivityNext);
		assertEquals("请输入正确的邮箱", toast());
		mail.setText("wang@example.com");
		click(f, R.id.BookInfoActivityNext);
		assertTrue(Host.runUntil(() -> Host.top instanceof PayActivity, 10000));
		String id = Host.top.getIntent().getStringExtra("OrderId");
		OrderDetailApi d = new OrderDetailApi(app);
		d.setOrderId(id);
		Host.call(d, d::getData);
		assertEquals("wang@example.com", d.order.contactEMail);
		assertEquals("WANG", d.order.travelerList[0].lastName);
		// One coupon is saved with the order.
		assertEquals(1, d.order.couponList.length);

		BookInfoActivity again = form(null); // the next form is filled from this order
		assertTrue(texts(again).contains("WANG/MEI"));
		assertEquals("wang@example.com", ((EditText) again.findViewById(R.id.BookInfoActivityMailInput)).getText().toString());
	}

	@Test
	public void expiredLoginOnSubmitGoesBackToLogin() throws Exception {
		traveller("WANG", "P");
		BookInfoActivity f = form(null);
		coupon(f);
		pick(f, 0);
		((EditText) f.findViewById(R.id.BookInfoActivityMailInput)).setText("wang@example.com");
		// The backend never issued this key, so the submit answers 20005.
		Constance.authkey = "expired";
		click(f, R.id.BookInfoActivityNext);
		assertTrue(Host.runUntil(f::isFinishing, 10000));
		// The form finishes with 20005 as its result code, for its caller to act on.
		assertEquals(20005, shadowOf(f).getResultCode());
		assertFalse(Constance.isLogin());
		// Handing the 20005 result to the deal screen makes it open login.
		answer(deal, f);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// ---- traveller list ----

	@Test
	public void travellerListSelectsUpToMaxAddsAndEdits() throws Exception {
		Pasenger wang = traveller("WANG", "P");
		traveller("ZHAO", "P");
		// WANG starts out selected, and MAX_NUM allows one pick.
		PasengerListActivity l = Host.launch(PasengerListActivity.class,
				new Intent().putExtra("MODEL", 1).putExtra("SELECTED_IDS", new int[] {wang.travelerId}).putExtra("MAX_NUM", 1));
		ListView lv = l.findViewById(R.id.PasengerListActivityListView);
		assertTrue(Host.runUntil(() -> lv.getChildCount() == 2, 10000));
		assertTrue(texts(l), texts(l).contains("WANG/MEI") && texts(l).contains("护照 E1234"));
		// Checking ZHAO while WANG is still checked goes over the limit of 1, so confirm is
		// refused with a toast.
		lv.getChildAt(1).findViewById(R.id.PasengerListItemCheck).performClick();
		click(l, R.id.PasengerListActivityConfirm);
		assertEquals("最大乘机人数:1", toast());
		// Unchecking row 0 leaves only ZHAO selected.
		lv.getChildAt(0).findViewById(R.id.PasengerListItemCheck).performClick();
		click(l, R.id.PasengerListActivityConfirm);
		// Result 1 carries the picks as strings under pasengerArray in the data bundle.
		assertEquals(1, shadowOf(l).getResultCode());
		String[] picked = shadowOf(l).getResultIntent().getBundleExtra("data").getStringArray("pasengerArray");
		assertEquals(1, picked.length);
		assertTrue(picked[0].contains("ZHAO"));

		click(l, R.id.PasengerListActivityNewPasenger);
		assertEquals(PasengerEditActivity.MODE_NEW, nextStarted().getIntExtra("MODE", 0));
		lv.getChildAt(0).findViewById(R.id.PasengerListItemEdit).performClick();
		Intent edit = nextStarted();
		assertEquals(PasengerEditActivity.MODE_EDIT, edit.getIntExtra("MODE", 0));
		assertTrue(edit.getStringExtra("pasenger").contains("WANG"));
	}

	@Test
	public void travellerListLoggedOutAsksToLogIn() {
		WeilverLogin.logout(app, null);
		PasengerListActivity l = Host.launch(PasengerListActivity.class, new Intent().putExtra("MODEL", 1));
		// Opening while logged out shows a toast and finishes at once with 20005.
		assertEquals("请先登录", toast());
		assertEquals(20005, shadowOf(l).getResultCode());
		assertTrue(l.isFinishing());
	}

	// ---- traveller form and ID type picker ----

	@Test
	public void travellerFormRefusesMissingFieldsAndSavesOnTheServer() throws Exception {
		PasengerListActivity l = Host.launch(PasengerListActivity.class, new Intent().putExtra("MODEL", 1));
		Host.run(500);
		click(l, R.id.PasengerListActivityNewPasenger);
		PasengerEditActivity e = (PasengerEditActivity) Host.startNext();
		((EditText) e.findViewById(R.id.PasengerEditActivityLastNameInput)).setText("SUN");
		// The toasts show the required fields are checked one at a time: first name, then ID
		// number, then birthday.
		click(e, R.id.PasengerEditAcitivityFinish);
		assertEquals("名不能为空", toast());
		((EditText) e.findViewById(R.id.PasengerEditActivityFirstNameInput)).setText("LI");
		click(e, R.id.PasengerEditActivityIdSelect);
		IdTypeSelectActivity ids = (IdTypeSelectActivity) Host.startNext();
		ListView lv = ids.findViewById(R.id.ListActivityListView);
		// Five ID types are offered, and the third is picked.
		assertTrue(Host.runUntil(() -> lv.getChildCount() == 5, 10000));
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		answer(e, ids);
		assertEquals("台胞证", ((TextView) e.findViewById(R.id.PasengerEditActivityIdTypeName)).getText().toString());
		click(e, R.id.PasengerEditAcitivityFinish);
		assertEquals("证件号不能为空", toast());
		((EditText) e.findViewById(R.id.PasengerEditActivityIdNumInput)).setText("310101");
		click(e, R.id.PasengerEditActivityMaleBtn);
		click(e, R.id.PasengerEditAcitivityFinish);
		assertEquals("生日不能为空", toast());
		click(e, R.id.PasengerEditActivityBirthSelect);
		// Confirming the date dialog without changes takes its default date.
		confirm();
		assertEquals("1989-01-26", ((TextView) e.findViewById(R.id.PasengerEditActivityBirth)).getText().toString());
		click(e, R.id.PasengerEditActivityCountrySelect);
		Intent country = nextStarted();
		assertEquals("com.welritro.main.Activity.CountrySelectActivity", country.getComponent().getClassName());
		// Result code 2 carries the chosen country as JSON.
		shadowOf(e).receiveResult(country, 2, new Intent().putExtra("CountryType", "{\"name\":\"泰国\",\"code\":\"TH\",\"index\":\"0\"}"));
		click(e, R.id.PasengerEditAcitivityFinish);
		assertTrue(Host.runUntil(e::isFinishing, 10000));
		answer(l, e);
		ListView list = l.findViewById(R.id.PasengerListActivityListView);
		// Back on the list, the saved traveller appears after the reload.
		assertTrue(Host.runUntil(() -> list.getChildCount() == 1, 10000));
		Pasenger p = list("SUN");
		assertEquals("TBZ|台胞证|310101|male|1989-01-26|TH|泰国", p.id_type + "|" + p.id_typeName + "|" + p.id_number + "|" + p.gender + "|" + p.birth + "|" + p.countryCode + "|" + p.countryName);
	}

	@Test
	public void idTypePickerChecksTheTravellersTypeAndReturnsThePick() throws Exception {
		// saved with a new traveller's default type, HZ
		Pasenger wang = traveller("WANG", "HZ");
		IdTypeSelectActivity ids = Host.launch(IdTypeSelectActivity.class, new Intent().putExtra("TravelerId", wang.travelerId));
		ListView lv = ids.findViewById(R.id.ListActivityListView);
		assertTrue(Host.runUntil(() -> lv.getChildCount() == 5, 10000));
		// The traveller's saved type, here in row 0, is the one marked as checked.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.IdTypeItemViewChecked).getVisibility());
		assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.IdTypeItemViewChecked).getVisibility());
		assertTrue(texts(ids).contains("护照\nE1234"));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		// Picking a row finishes with RESULT_SELECTED and the type as JSON.
		assertEquals(IdTypeSelectActivity.RESULT_SELECTED, shadowOf(ids).getResultCode());
		assertTrue(shadowOf(ids).getResultIntent().getStringExtra("IdType").contains("\"code\":\"GATXZ\""));
	}

	// ---- payment and its result ----

	PayActivity pay(String id) {
		PayActivity p = Host.launch(PayActivity.class, new Intent().putExtra("OrderId", id));
		ViewGroup methods = p.findViewById(R.id.PayActivityPaymentListView);
		// Waits for the three payment methods, then idles a further 300 ms.
		assertTrue(Host.runUntil(() -> methods.getChildCount() == 3, 10000));
		Host.run(300);
		return p;
	}

	@Test
	public void paymentShowsTheOrderAndWeChatOrUnionPayAnswersFailed() throws Exception {
		String id = order();
		PayActivity p = pay(id);
		String t = texts(p);
		assertTrue(t, t.contains("曼谷5日自由行") && t.contains("LI/MEI") && t.contains(PHONE) && t.contains(id) && t.contains("分钟内完成付款"));
		assertTrue(t, t.contains("微信支付") && t.contains("银联支付") && t.contains("支付宝"));
		// a rise found at Pay (the order as loaded at 2899, the deal at 2999 now) asks once; going on, the next Pay pays
		((Order) ReflectionHelpers.getField(p, "order")).productLatestPrice = "2899";
		// The lowered price makes this Pay click find a rise and ask first.
		click(p, R.id.PayActivityPayBtn);
		assertTrue(Host.runUntil(() -> dialogText().contains("变动为￥2999"), 10000));
		confirm();
		assertEquals("￥2999", ((TextView) p.findViewById(R.id.PayActivityTicketInfoPriceAndCount)).getText().toString());
		// WeChat, first in the list, is chosen; the WeChat stand-in answers that nothing was paid
		click(p, R.id.PayActivityPayBtn);
		assertTrue(Host.runUntil(() -> Host.top instanceof PayResultActivity, 10000));
		// -203 is the result code for a failed payment, and the order id is sent back with it.
		assertEquals(-203, shadowOf(p).getResultCode());
		assertEquals(id, shadowOf(p).getResultIntent().getStringExtra("OrderId"));
		assertTrue(texts(Host.top).contains("支付失败"));

		p = pay(id);
		ViewGroup list = p.findViewById(R.id.PayActivityPaymentListView);
		// Picks the second method, UnionPay.
		list.getChildAt(1).performClick();
		Host.run(500);
		assertEquals("2989", ((TextView) p.findViewById(R.id.PayActivityTotalPrice)).getText().toString()); // UnionPay takes 10 off
		click(p, R.id.PayActivityPayBtn);
		assertTrue(Host.runUntil(() -> Host.top instanceof PayResultActivity, 10000));
		assertEquals(-203, shadowOf(p).getResultCode());
		OrderDetailApi d = new OrderDetailApi(app);
		d.setOrderId(id);
		Host.call(d, d::getData);
		// The order now records UnionPay but still has status 0.
		assertEquals("UNIONPAY|0", d.order.pay_type + "|" + d.order.status);

		PayResultActivity r = (PayResultActivity) Host.top;
		// The retry button starts a new pay screen for the same order.
		click(r, R.id.PayResultActivityFailedPay);
		Intent retry = nextStarted();
		assertEquals(PayActivity.class.getName(), retry.getComponent().getClassName());
		assertEquals(id, retry.getStringExtra("OrderId"));
		// a price rise confirmed while the server can't be reached: the screen is usable again
		PayActivity p2 = pay(id);
		((Order) ReflectionHelpers.getField(p2, "order")).productLatestPrice = "2899";
		click(p2, R.id.PayActivityPayBtn);
		assertTrue(Host.runUntil(() -> dialogText().contains("变动为￥2999"), 10000));
		// With the backend stopped, the request sent on confirm fails with the network error -1.
		BackendStub.stop();
		confirm();
		assertTrue(Host.idleUntil(() -> "网络好像不太给力哦error-1".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The progress dialog is closed, so the screen can be used again.
		assertFalse(((Dialog) ReflectionHelpers.getField(p2, "progressDialog")).isShowing());
	}

	void wechatAnswers(int code) {
		WXPayEntryActivity w = Host.launch(WXPayEntryActivity.class, new Intent());
		// A response whose type is 5 and whose errCode is the given code, delivered straight to
		// the entry activity, which must then finish.
		BaseResp resp = new BaseResp() {
			public int getType() {
				return 5;
			}
		};
		resp.errCode = code;
		w.onResp(resp);
		assertTrue(w.isFinishing());
	}

	@Test
	public void wechatCallbackPaysOnlyWhenTheOrderQueryAnswersPaid() throws Exception {
		String id = order();
		PayActivity p = pay(id);
		// the user leaves WeChat without paying (-2): the dialog shown at Pay goes, and the screen stays
		p.showProgressDialog(null);
		wechatAnswers(-2);
		Host.run(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(p.isFinishing());
		// WeChat answers paid, but the order query answers unpaid: the payment failed
		wechatAnswers(0);
		assertTrue(Host.runUntil(() -> Host.top instanceof PayResultActivity, 10000));
		assertEquals(-203, shadowOf(p).getResultCode());
		// The failed pay screen is destroyed before the next one opens.
		new Instrumentation().callActivityOnDestroy(p);
		BackendStub.markPaid(id);
		p = pay(id);
		// Pay on an order whose payment the server no longer lets change: the refusal leaves Pay usable
		click(p, R.id.PayActivityPayBtn);
		// Error 10063 arrives as a toast with the code appended, and the Pay button stays
		// clickable.
		assertTrue(Host.idleUntil(() -> "订单状态不允许修改error10063".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(p.findViewById(R.id.PayActivityPayBtn).isClickable());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		wechatAnswers(0);
		assertTrue(Host.runUntil(() -> Host.top instanceof PayResultActivity, 10000));
		// -202 is the result code for a successful payment.
		assertEquals(-202, shadowOf(p).getResultCode());
		assertEquals(id, shadowOf(p).getResultIntent().getStringExtra("OrderId"));
		PayResultActivity r = (PayResultActivity) Host.top;
		assertTrue(texts(r), texts(r).contains("支付成功") && texts(r).contains(id) && texts(r).contains("上海 2030-03-01") && texts(r).contains("曼谷"));
		// Closing the result screen opens the order detail for the same order.
		click(r, R.id.PayResultActivityClose);
		Intent detail = nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("OrderId"));
		// once closed, the pay screen takes no more answers from WeChat
		new Instrumentation().callActivityOnDestroy(p);
		// An always-false condition just idles for 1.5 seconds; after that, nothing has been
		// started.
		wechatAnswers(0);
		Host.idleUntil(() -> false, 1500);
		assertNull(nextStarted());
	}

	// ---- order detail ----

	OrderDetailActivity detail(String id) {
		OrderDetailActivity d = Host.launch(OrderDetailActivity.class, new Intent().putExtra("OrderId", id));
		// The content becomes visible once the order has loaded.
		assertTrue(Host.runUntil(() -> d.findViewById(R.id.OrderDetailActivityContent).getVisibility() == View.VISIBLE, 10000));
		return d;
	}

	@Test
	public void orderDetailShowsTheOrderAndPaidOrdersCancelWithRefundNotice() throws Exception {
		String id = order();
		OrderDetailActivity d = detail(id);
		String t = texts(d);
		assertTrue(t, t.contains("待支付") && t.contains("LI/MEI") && t.contains(PHONE) && t.contains("li@example.com") && t.contains("去程") && t.contains("回程"));
		// Only an unpaid order shows the Pay button.
		assertTrue(d.findViewById(R.id.OrderDetailActivityButtonPay).isShown());
		click(d, R.id.OrderDetailActivityButtonPay);
		assertEquals(id, nextStarted().getStringExtra("OrderId"));

		BackendStub.markPaid(id);
		d = detail(id);
		assertTrue(texts(d).contains("已支付"));
		assertFalse(d.findViewById(R.id.OrderDetailActivityButtonPay).isShown());
		click(d, R.id.OrderDetailActivityButtonCancel);
		// Cancelling asks for confirmation first.
		assertEquals("确定取消订单", dialogText());
		confirm();
		// A copy of d that does not change, for the lambdas below, because d itself is reassigned.
		OrderDetailActivity d2 = d;
		assertTrue(Host.runUntil(() -> dialogText().contains("退款将在24小时内返回你的账户"), 10000));
		confirm();
		assertTrue(Host.runUntil(() -> texts(d2).contains("已取消"), 10000));
		// A cancelled order shows no action buttons.
		assertFalse(d2.findViewById(R.id.OrderDetailActivityButtonLayout).isShown());
	}
}
