/*
 * Calls the app's API classes and PageRequest directly, without screens, and checks what
 * BackendStub answers. It covers paging and sorting of recommendations, login and registration
 * codes, an order from pre-order to the payment query, and the 20005 answer to a bad key. Each
 * request installs a listener or a MyHandler that writes the outcome into the shared got and msg
 * fields. await then runs the looper until got is set, so requests must run one at a time. got
 * null means no answer yet, 0 means success, and any other value is the backend's error code.
 */
package com.welritro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welritro.main.DataType.Order;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Page.API;
import com.welritro.main.Page.AddOrderApi;
import com.welritro.main.Page.BookingInfoApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.OrderDetailApi;
import com.welritro.main.Page.PreOrderApi;
import com.welritro.main.Page.RecommendsApi;
import com.welritro.main.Page.TravelerApi;
import com.welritro.main.Page.TravelerListApi;
import com.welritro.main.Page.WxQueryOrderApi;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendStub;

/** The backend stand-in, reached through the app's own Page classes and PageRequest. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	private Context ctx;
	/**
	 * Set to null before each request, so an answer to an earlier request is not mistaken for this
	 * one.
	 */
	private Integer got;
	private String msg;

	/** The app starts as the host starts it (it sets up its database), then the tests call its Page classes. */
	@Before
	public void setUp() {
		Host.startApp();
		ctx = Host.top;
	}

	/** Sends the API call and runs the looper until its listener fires; returns the retcode (0 = success). */
	private int call(API api, Runnable getData) {
		got = null;
		api.setOnGetDataListener(new OnGetDataListener() {
			public void onGetDataSuccess(API a, String m) {
				got = 0;
			}

			public void onGetDataFailed(int code, String m) {
				msg = m;
				got = code;
			}
		});
		// The request starts only after the listener is installed, so even a fast answer is
		// caught.
		getData.run();
		return await();
	}

	/**
	 * Clears got before the request is sent, as call does.
	 */
	private MyHandler handler() {
		got = null;
		return new MyHandler(new PageRequest.SuccessCallback() {
			public void success() {
				got = 0;
			}
		}, new PageRequest.FailedCallback() {
			public void failed(int code, String m) {
				msg = m;
				got = code;
			}
		});
	}

	private int await() {
		// The test fails if no answer comes within 10 seconds. When the wait ends true, got is
		// set, so the unboxing below has a value.
		assertTrue(Host.runUntil(() -> got != null, 10000));
		return got;
	}

	private int login(String phone, String pass) {
		PageRequest.loginPhone(ctx, phone, pass, handler());
		return await();
	}

	@Test
	public void recommendsPageByNextStartTimeWithTagAndPriceOrder() {
		RecommendsApi first = new RecommendsApi(ctx);
		first.setOrderby("price_desc");
		first.setTag("SZJZ");
		assertEquals(0, call(first, first::getData));
		Weilver[] l = first.weilverList;
		assertTrue(l.length > 3);
		for (int i = 0; i < l.length; i++) {
			assertEquals("SZJZ", l[i].tagList[0].code);
			// Each price must be no higher than the one before it, which is what price_desc asks
			// for.
			assertTrue(i == 0 || Integer.parseInt(l[i - 1].price) >= Integer.parseInt(l[i].price));
		}
		RecommendsApi next = new RecommendsApi(ctx);
		next.setOrderby("price_desc");
		next.setTag("SZJZ");
		// Paging goes by createTime. Starting after the second item returns the rest, so the next
		// page has two items fewer and begins with the third.
		next.setNextStartTime(l[1].createTime);
		assertEquals(0, call(next, next::getData));
		assertEquals(l.length - 2, next.weilverList.length);
		assertEquals(l[2].wleid, next.weilverList[0].wleid);
	}

	@Test
	public void phoneLoginChecksPasswordAndRegisterChecksCode() {
		// A wrong password gives 10014, and while logged out the traveller list is refused with
		// 20005.
		assertEquals(10014, login("13800000000", "654321"));
		assertFalse(Constance.isLogin());
		TravelerListApi list = new TravelerListApi(ctx);
		assertEquals(20005, call(list, list::getData));

		assertEquals(0, login("13800000000", "123456"));
		assertTrue(Constance.isLogin());
		// A successful login stores a 32-character auth key.
		assertEquals(32, Constance.authkey.length());
		list = new TravelerListApi(ctx);
		assertEquals(0, call(list, list::getData));

		PageRequest.sendvcode("13900000001", "register", handler());
		assertEquals(0, await());
		String code = BackendStub.lastCode("13900000001");
		// Picks a code that surely differs from the real one: 111111 if the sent code is 000000,
		// otherwise 000000. The backend answers 10013.
		PageRequest.register("13900000001", code.equals("000000") ? "111111" : "000000", "abcdef", handler());
		assertEquals(10013, await());
		PageRequest.register("13900000001", code, "abcdef", handler());
		assertEquals(0, await());
		assertEquals(0, login("13900000001", "abcdef"));
		assertEquals("13900000001", Constance.userInfo.loginUserName);
	}

	@Test
	public void orderFromPreOrderToDetailStaysUnpaidUntilMarkedPaid() {
		assertEquals(0, login("13800000000", "123456"));
		Pasenger p = new Pasenger();
		p.lastName = "ZHANG";
		p.firstName = "SAN";
		p.id_type = "P";
		p.id_number = "E1234567";
		TravelerApi add = new TravelerApi(ctx);
		add.setPasenger(p);
		assertEquals(0, call(add, add::getData));
		TravelerListApi list = new TravelerListApi(ctx);
		assertEquals(0, call(list, list::getData));
		// The newly added traveller is taken as the last one in the list.
		int traveler = list.pasengerArray[list.pasengerArray.length - 1].travelerId;

		PreOrderApi pre = new PreOrderApi(ctx);
		pre.setWleid("10001");
		assertEquals(0, call(pre, pre::getData));
		BookingInfoApi info = new BookingInfoApi(ctx);
		info.setWleid("10001");
		assertEquals(0, call(info, info::getData));
		AddOrderApi order = new AddOrderApi(ctx);
		// The order takes the pre-order id, the contact phone, the booking price, and the
		// traveller id as a string.
		order.setBookingInfo(pre.preorderId, "13800000000", info.message.productPrice, "" + traveler);
		assertEquals(0, call(order, order::getData));

		OrderDetailApi detail = new OrderDetailApi(ctx);
		detail.setOrderId(order.orderId);
		assertEquals(0, call(detail, detail::getData));
		Order o = detail.order;
		assertEquals("10001", o.wleid);
		// Status 0 holds until the order is marked paid.
		assertEquals(0, o.status);
		assertEquals("ZHANG", o.travelerList[0].lastName);
		assertEquals(info.message.productPrice, o.totalPrice);
		assertTrue(o.travelSegmentList.length > 0);

		WxQueryOrderApi query = new WxQueryOrderApi(ctx);
		query.setOrderId(order.orderId);
		assertEquals(0, call(query, query::getData));
		assertEquals("NOTPAY", query.tradeState);
		// The query keeps answering NOTPAY until BackendStub.markPaid, then SUCCESS.
		BackendStub.markPaid(order.orderId);
		assertEquals(0, call(query, query::getData));
		assertEquals("SUCCESS", query.resultCode);
	}

	@Test
	public void wrongAuthkeyAnswers20005AndLogsOut() {
		assertEquals(0, login("13800000000", "123456"));
		// The backend never issued this key, so the next request answers 20005 and the app clears
		// its login.
		Constance.authkey = "wrong";
		OrderDetailApi detail = new OrderDetailApi(ctx);
		detail.setOrderId("1");
		assertEquals(20005, call(detail, detail::getData));
		assertEquals("用户身份验证失败，请重新登录", msg);
		assertFalse(Constance.isLogin());
		assertEquals("", Constance.authkey);
	}
}
