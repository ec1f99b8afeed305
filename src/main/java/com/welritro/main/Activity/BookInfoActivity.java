/*
 * Runs the booking-details screen for one product, looked up by wleid in Constance.weilverList. It
 * lays out the product's travel segments and fills in passengers and contact details from the last
 * order. It keeps the passenger count and total price in step with latestPrice and the two coupon
 * slots, then places the order. onCreate requests a pre-order id and the last-order data, and
 * every onResume rechecks the price and then loads the system coupon. Next validates the form,
 * rechecks the price and then calls addOrder, which waits for preorderId. finish() is overridden
 * to ask for confirmation, so paths that must close at once call super.finish().
 */
package com.welritro.main.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.Coupon;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Page.API;
import com.welritro.main.Page.AddOrderApi;
import com.welritro.main.Page.BookingInfoApi;
import com.welritro.main.Page.CouponGetApi;
import com.welritro.main.Page.CouponListApi;
import com.welritro.main.Page.LastOrderTravelListApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.PreOrderApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.BookInfoPasengerView;
import com.welritro.main.Widget.BookingSegmentView;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoActivity extends WeilverActivity implements OnClickListener {
	/**
	 * Product id; comes from the "wleid" extra, or from the text after "wleid=" in the launching
	 * data URI.
	 */
	private String wleid;
	/**
	 * Per-passenger price used for every total and sent with the order; refreshBookingInfo only
	 * ever raises it.
	 */
	private int latestPrice;
	private View back, addPasenger, next, contact;
	private TextView totalPrice, pasengerCount, tips, couponText, couponBtn;
	private LinearLayout segmentList, pasengerList;
	private TextView priceCount;
	private EditText phoneInput, mailInput, couponInput;
	private Weilver weilver;
	/**
	 * Two discount slots: systemCoupon (slot 0) comes from the coupon list, userCoupon (slot 1)
	 * from a code typed in; both are subtracted from the total.
	 */
	private Coupon systemCoupon, userCoupon;
	private ScrollView scrollView;
	private View creditView;
	/**
	 * Null until the PreOrderApi callback succeeds; addOrder keeps polling until it is set.
	 */
	private String preorderId = null;
	/**
	 * Set by a failed pre-order request so that addOrder requests a new id instead of polling
	 * forever.
	 */
	private boolean preOrderFailed = false;
	private WeilverAlertDialog deleteDialog;
	protected boolean needLogin = false;
	private View priceDetailBtn, priceDetail, priceDetailCouponLayout;
	private TextView priceDetailPrice, priceDetailNum;
	private TextView priceDetailCouponPrice, priceDetailCouponName;
	private ImageView arrowImg;
	/**
	 * maxTravelerNum is 0 until the first price check succeeds, so until then the add-passenger
	 * button only shows the limit toast.
	 */
	private int stock, maxTravelerNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_info);
		getIntentParams();
		// A null weilver means getIntentParams has already called super.finish; returning here
		// skips view setup, which would dereference weilver.
		if (weilver == null) {
			return;
		}
		// This dialog is hidden by the callbacks of getDefaultUserInfo and of getCouponList.
		showProgressDialog(null);
		findView();
		setView();
		setListener();
		getDefaultUserInfo();
		// The pre-order id is requested at creation so that it is usually ready by the time Next
		// is pressed.
		getPreOrderId(false);
	}

	private void getPreOrderId(final boolean book) {
		PreOrderApi api = new PreOrderApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String response) {
				preorderId = ((PreOrderApi) api).preorderId;
			}

			@Override
			public void onGetDataFailed(int errorCode, String message) {
				// finish() here is the overridden one, so the user sees the exit confirmation
				// rather than an immediate close.
				Toast.makeText(BookInfoActivity.this, "创建预订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
				preOrderFailed = true;
				finish();
			}
		});
		api.getData();
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		// Two launch paths: extras set by an in-app caller, or a data URI carrying the id.
		if (intent.getDataString() == null) {
			wleid = intent.getExtras().getString("wleid");
			stock = intent.getExtras().getInt("stock");
		} else {
			String url = intent.getDataString();
			wleid = url.substring(url.indexOf("wleid=") + 6);
		}
		weilver = Constance.weilverList.getWeilver(wleid);
		if (weilver == null) {
			// super.finish bypasses the exit confirmation, since there is nothing to book.
			super.finish();
			return;
		}
		// Integer.parseInt throws NumberFormatException if the stored price is not a plain
		// integer.
		latestPrice = Integer.parseInt(weilver.latestPrice);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, e.g. back from the passenger list or the pay screen,
		// so the price is rechecked each time.
		checkPrice();
	}

	private void checkPrice() {
		showProgressDialog(null);
		BookingInfoApi api = new BookingInfoApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String response) {
				// The coupon list is loaded whether or not retCode is 0, and its callbacks close
				// the progress dialog opened above.
				if (((BookingInfoApi) api).retCode == 0) {
					refreshBookingInfo(((BookingInfoApi) api).message);
				}
				getCouponList();
			}

			@Override
			public void onGetDataFailed(int errorCode, String message) {
				Toast.makeText(BookInfoActivity.this, message + "error" + errorCode, Toast.LENGTH_SHORT).show();
				if (errorCode == 20005) {
					setResult(RELOGIN);
				}
				// Any failure closes the screen at once, without the exit confirmation.
				BookInfoActivity.super.finish();
			}
		});
		api.getData();
	}

	/**
	 * Only a price rise is acted on; a drop keeps the older, higher latestPrice. maxTravelerNum is
	 * reset from the server's stock on every check.
	 */
	private void refreshBookingInfo(BookingInfoApi.Message message) {
		int newLatestPrice = Integer.parseInt(message.productPrice);

		maxTravelerNum = message.stock;

		if (newLatestPrice > latestPrice) {
			// The dialog is built before latestPrice is updated, so getPrice(latestPrice) still
			// shows the old total.
			showPriceChangeDialog(newLatestPrice);
			latestPrice = newLatestPrice;

			totalPrice.setText("￥" + Integer.toString(latestPrice));
			priceDetailPrice.setText("￥" + Integer.toString(latestPrice));

			// Recomputes the total and counts with the new unit price.
			onPasengerChanged();
		}
	}

	private void showPriceChangeDialog(int newLatestPrice) {
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(this);
		// The dialog compares totals, not unit prices: with 2 passengers, 500 rising to 600 and a
		// 50 coupon, it reads 950 to 1150.
		String message = "机票价格变动，价格已从￥" + getPrice(latestPrice) + "变动为￥" + getPrice(newLatestPrice) + "\n"
				+ "是否继续下单？";
		// The first listener dismisses the dialog and keeps the booking; the second closes the
		// screen without confirmation.
		priceChangeDialog = builder.showWeilverAlertDialog(message, new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceChangeDialog.dismiss();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookInfoActivity.super.finish();
			}
		}, new boolean[] { false });
	}

	/**
	 * Same arithmetic as getTotalPrice for any unit price p, but without the floor at zero.
	 */
	private int getPrice(int p) {
		int price = 0;
		price += getPasengerCount() * p;
		if (systemCoupon != null) {
			price -= systemCoupon.discount;
		}
		if (userCoupon != null) {
			price -= userCoupon.discount;
		}
		return price;
	}

	/**
	 * One listener shared by every passenger's delete button; deletePasenger matches the clicked
	 * view's id against each passenger's travelerId.
	 */
	private OnClickListener deleteClickListener;

	private void findView() {
		back = findViewById(R.id.BookInfoActivityBack);
		addPasenger = findViewById(R.id.BookInfoActivityAddPasenger);
		segmentList = (LinearLayout) findViewById(R.id.BookInfoActivitySegmentList);
		pasengerList = (LinearLayout) findViewById(R.id.BookInfoActivityPasengerList);
		totalPrice = (TextView) findViewById(R.id.BookActivityTotalPrice);
		pasengerCount = (TextView) findViewById(R.id.BookActivityPasengerCount);
		tips = (TextView) findViewById(R.id.BookInfoActivityTips);
		next = findViewById(R.id.BookInfoActivityNext);
		priceCount = (TextView) findViewById(R.id.BookInfoActivityPriceCount);
		phoneInput = (EditText) findViewById(R.id.BookInfoActivityPhoneInput);
		mailInput = (EditText) findViewById(R.id.BookInfoActivityMailInput);
		contact = findViewById(R.id.BookInfoActivityContact);
		scrollView = (ScrollView) findViewById(R.id.BookInfoActivityScrollView);
		creditView = findViewById(R.id.CommonCreditView);
		couponText = (TextView) findViewById(R.id.BookInfoActivityCouponText);
		couponInput = (EditText) findViewById(R.id.BookInfoActivityCouponInput);
		couponBtn = (TextView) findViewById(R.id.BookInfoActivityCouponBt);
		priceDetailBtn = findViewById(R.id.BookInfoActivityPriceDetailBtn);
		priceDetail = findViewById(R.id.BookingInfoActivityPriceDetail);
		priceDetailCouponLayout = findViewById(R.id.BookingInfoActivityPriceDetailCouponLayout);
		priceDetailPrice = (TextView) findViewById(R.id.BookingInfoActivityPriceDetailLatestPrice);
		priceDetailNum = (TextView) findViewById(R.id.BookingInfoActivityPriceDetailNum);
		priceDetailCouponPrice = (TextView) findViewById(R.id.BookingInfoActivityPriceDetailCouponPrice);
		priceDetailCouponName = (TextView) findViewById(R.id.BookingInfoActivityPriceDetailCouponName);
		arrowImg = (ImageView) findViewById(R.id.BookINfoActivityDetailArrow);
	}

	private void setView() {
		if (weilver != null && weilver.travelSegmentList != null) {
			segmentList.removeAllViews();
			BookingSegmentView bsv = null;
			int index = 1;
			TravelSegment preSegment = null;
			for (int i = 0; i < weilver.travelSegmentList.length; i++) {
				// Consecutive "T" segments join the current block; any other type, or a "T" with
				// no block yet, starts a new numbered block. For types A, T, T, B this gives block
				// 1 (A, T, T) and block 2 (B).
				if ("T".equals(weilver.travelSegmentList[i].segmentType) && bsv != null) {
					bsv.addSegment(weilver.travelSegmentList[i], preSegment);
					preSegment = weilver.travelSegmentList[i];
				} else {
					bsv = new BookingSegmentView(this, index++);
					segmentList.addView(bsv);
					// preSegment is handed to each block so that a segment can be shown relative
					// to the one before it.
					bsv.addSegment(weilver.travelSegmentList[i], preSegment);
					preSegment = weilver.travelSegmentList[i];
				}
			}
		}
		totalPrice.setText(weilver.latestPrice);
		priceDetailPrice.setText("￥" + weilver.latestPrice);

		String tips = getResources().getString(R.string.Tips);
		// The PAY_TIME placeholder in the tips text becomes the pay-time string in red. Newlines
		// become <br /> because Html.fromHtml does not keep plain line breaks.
		String time = "<font color=red>" + getResources().getString(R.string.PAY_TIME) + "</font>";
		tips = tips.replace("PAY_TIME", time);
		tips = tips.replaceAll("\n", "<br />");
		this.tips.setText(Html.fromHtml(tips));
		phoneInput.clearFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The system-coupon line stays hidden until getCouponList fills slot 0, and the price
		// detail starts collapsed.
		couponText.setVisibility(View.GONE);
		setDetailShow(View.GONE);
	}

	private void setListener() {
		deleteClickListener = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(BookInfoActivity.this);
				deleteDialog = builder.showWeilverAlertDialog("真的不带我去么%>_<%", new OnClickListener() {

					@Override
					public void onClick(View v1) {
						// The passenger is hidden rather than removed, and the totals are then
						// recomputed.
						deleteDialog.dismiss();
						deletePasenger(v.getId());
						onPasengerChanged();
					}
				}, new boolean[] { true });
			}
		};
		back.setOnClickListener(this);
		addPasenger.setOnClickListener(this);
		next.setOnClickListener(this);
		contact.setOnClickListener(this);
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					// 200 ms after the phone input gains focus, the scroll view is moved to a
					// fixed offset of 230 px.
					new Handler() {
					}.postDelayed(new Runnable() {

						@Override
						public void run() {
							scrollView.scrollTo(0, 230);
						}
					}, 200);
				}
			}
		});
		creditView.setOnClickListener(this);
		couponBtn.setOnClickListener(this);
		priceDetailBtn.setOnClickListener(this);
		priceDetail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs rather than else-ifs; each view matches at most one of them.
		if (v == back) {
			finish();
		}
		if (v == creditView) {
			showCredit();
		}
		if (v == addPasenger) {
			// Compares the visible passengers against the server's stock limit before opening the
			// selector.
			if (getSelectPasengerIds().length >= maxTravelerNum) {
				Toast.makeText(this, "最大乘机人数" + maxTravelerNum, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, PasengerListActivity.class);
				intent.putExtra("MODEL", 1);
				// The current selection and limit go to the list screen; its answer arrives in
				// onActivityResult under REQUEST_PASENGER_SELECT.
				intent.putExtra("SELECTED_IDS", getSelectPasengerIds());
				intent.putExtra("MAX_NUM", maxTravelerNum);
				startActivityForResult(intent, REQUEST_PASENGER_SELECT);
			}
		}
		if (v == next) {
			if (check()) {
				WeilverStatistics.onEvent(this, "fillinfo");
				WeilverStatistics.onEvent(this, "完成乘机信息填写");
				next();
			}
		}
		if (v == contact) {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, REQUEST_PHONE_GET);
		}
		if (v == couponBtn) {
			// An enabled input means no user coupon is applied yet, so the button submits the
			// code. When disabled, a coupon is applied and the button clears slot 1.
			couponChange(couponInput.isEnabled());
		}
		if (v == priceDetailBtn) {
			if (priceDetail.getVisibility() == View.GONE) {
				setDetailShow(View.VISIBLE);
			} else {
				setDetailShow(View.GONE);
			}
		}
		if (v == priceDetail) {
			setDetailShow(View.GONE);
		}
	}

	/**
	 * Any value other than VISIBLE or GONE is ignored.
	 */
	private void setDetailShow(int visible) {
		if (visible == View.VISIBLE) {
			priceDetail.setVisibility(View.VISIBLE);
			arrowImg.setImageResource(R.drawable.arrow);
		} else if (visible == View.GONE) {
			priceDetail.setVisibility(View.GONE);
			arrowImg.setImageResource(R.drawable.arrow2);
		}
	}

	private void couponChange(boolean request) {
		if (request) {
			addCoupon();
		} else {
			addUserCoupon(null, 1);
		}
	}

	private void addCoupon() {
		if (couponInput.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入优惠代码", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog(null);
			CouponGetApi api = new CouponGetApi(this);
			api.setWleid(wleid);
			api.setCode(couponInput.getText().toString());
			api.setOnGetDataListener(new OnGetDataListener() {

				@Override
				public void onGetDataSuccess(API api, String response) {
					// The returned coupon goes through addUserCoupon in slot 1, which rejects it
					// if it has no usable code.
					addUserCoupon(((CouponGetApi) api).coupon, 1);
					hideProgressDialog();

				}

				@Override
				public void onGetDataFailed(int errorCode, String message) {
					hideProgressDialog();
				}
			});
			api.getData();
		}
	}

	/**
	 * num selects the slot: 0 for the system coupon, 1 for the user coupon. Any other num changes
	 * neither slot but still recomputes the totals.
	 */
	private void addUserCoupon(Coupon coupon, int num) {
		if (coupon == null) {
			Coupon nullCoupon = null;
			switch (num) {
			case 0:
				systemCoupon = nullCoupon;
				couponText.setVisibility(View.GONE);
				break;
			case 1:
				userCoupon = nullCoupon;
				couponBtn.setText("提交使用");
				couponInput.setEnabled(true);
				couponInput.setText("");
				couponInput.setTextColor(getResources().getColor(R.color.NOMAL_TEXT_COLOR));
				break;

			default:
				break;
			}
		} else {
			// A coupon whose code is null, empty or the text "null" is rejected. The recursive
			// call clears the slot and recomputes, and the return stops a second recompute.
			if (coupon.code == null || coupon.code.length() == 0 || "null".equalsIgnoreCase(coupon.code)) {
				Toast.makeText(this, "优惠代码无效", Toast.LENGTH_SHORT).show();
				addUserCoupon(null, num);
				return;
			}
			if (num == 1) {
				userCoupon = coupon;
				Toast.makeText(this, "已成功抵扣" + coupon.discount + "元", Toast.LENGTH_SHORT).show();
				couponInput.setText(coupon.title);
				couponInput.setTextColor(Color.parseColor("#f54e55"));
				couponBtn.setText("换个优惠代码");
				couponInput.setEnabled(false);
			} else if (num == 0) {
				systemCoupon = coupon;
				couponText.setText(coupon.title);
				couponText.setVisibility(View.VISIBLE);
			}
		}
		// Every path ends here, so the detail row and the total always reflect both slots.
		onCouponChanged();
		onPasengerChanged();
	}

	private void onCouponChanged() {
		priceDetailCouponLayout.setVisibility(View.VISIBLE);
		if (systemCoupon != null && userCoupon != null) {
			// With both coupons, the discounts are summed and the titles joined with "+", e.g. 30
			// and 20 show "- ￥50".
			priceDetailCouponPrice.setText("- ￥" + (systemCoupon.discount + userCoupon.discount));
			priceDetailCouponName.setText(systemCoupon.title + "+" + userCoupon.title);
		} else if (systemCoupon != null) {
			priceDetailCouponPrice.setText("- ￥" + systemCoupon.discount);
			priceDetailCouponName.setText(systemCoupon.title);
		} else if (userCoupon != null) {
			priceDetailCouponPrice.setText("- ￥" + userCoupon.discount);
			priceDetailCouponName.setText(userCoupon.title);
		} else {
			priceDetailCouponLayout.setVisibility(View.GONE);
		}
	}

	private void getDefaultUserInfo() {
		showProgressDialog(null);
		LastOrderTravelListApi api = new LastOrderTravelListApi(this);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String response) {
				// Clearing first keeps the passengers returned by the server from being added
				// twice.
				clearPasenger();
				Pasenger[] pasengerList = ((LastOrderTravelListApi) api).pasengerList;

				if (pasengerList != null && pasengerList.length > 0) {
					for (Pasenger pasenger : pasengerList) {
						addPasenger(pasenger);
					}
				}

				onPasengerChanged();
				String phoneNum = ((LastOrderTravelListApi) api).contactPhoneNumber;
				// Contact fields are overwritten only when the server returns a non-empty value.
				if (phoneNum != null && phoneNum.length() > 0) {
					phoneInput.setText(phoneNum);
				}
				String email = ((LastOrderTravelListApi) api).contactEmail;
				if (email != null && email.length() > 0) {
					mailInput.setText(email);
				}
				hideProgressDialog();
			}

			@Override
			public void onGetDataFailed(int errorCode, String message) {
				hideProgressDialog();
			}
		});
		api.getData();
	}

	private void getCouponList() {
		CouponListApi api = new CouponListApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String response) {
				// The first coupon in the list fills slot 0; a null result clears that slot, as a
				// failed request does.
				addUserCoupon(((CouponListApi) api).getFirstCoupon(), 0);
				hideProgressDialog();
			}

			@Override
			public void onGetDataFailed(int errorCode, String message) {
				addUserCoupon(null, 0);
				hideProgressDialog();
			}
		});
		api.getData();
	}

	private boolean check() {
		if (getPasengerCount() == 0) {
			Toast.makeText(this, "请至少选择一个乘机人", Toast.LENGTH_SHORT).show();
			return false;
		}
		String phoneNum = phoneInput.getText().toString();
		if ("".equals(phoneNum)) {
			Toast.makeText(this, "请填写联系手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Only the length of 11 and a leading '1' are checked.
		if (phoneNum.length() != 11 || phoneNum.charAt(0) != '1') {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		String email = mailInput.getText().toString();
		if (email.length() == 0) {
			Toast.makeText(this, "请填写联系邮箱", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The only email check is that it contains "@".
		if (email.indexOf("@") < 0) {
			Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void next() {
		showProgressDialog(null);
		BookingInfoApi api = new BookingInfoApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String response) {
				// The order goes ahead only if the server price is not above latestPrice.
				// Otherwise refreshBookingInfo shows the change, raises latestPrice, and the user
				// must press Next again.
				if (latestPrice >= Integer.parseInt(((BookingInfoApi) api).message.productPrice)) {
					addOrder();
				} else {
					hideProgressDialog();
					refreshBookingInfo(((BookingInfoApi) api).message);
				}
			}

			@Override
			public void onGetDataFailed(int errorCode, String message) {
				Toast.makeText(BookInfoActivity.this, message + "error" + errorCode, Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				// For other error codes the screen stays open so that the user can retry.
				if (errorCode == 20005) {
					setResult(RELOGIN);
					BookInfoActivity.super.finish();
				}
			}
		});
		api.getData();
	}

	/**
	 * The order is only placed once preorderId has been set by the PreOrderApi callback. Until
	 * then this method calls itself again every second.
	 */
	private void addOrder() {
		if (preorderId != null) {
			AddOrderApi api = new AddOrderApi(this);
			// The unit price sent is latestPrice, together with the comma-joined ids of the
			// visible passengers.
			api.setBookingInfo(preorderId, phoneInput.getText().toString(), Integer.toString(latestPrice),
					getTravlerIds());
			api.setEMail(mailInput.getText().toString());
			if (systemCoupon != null || userCoupon != null) {
				api.setCoupon(systemCoupon, userCoupon);
			}
			api.setOnGetDataListener(new OnGetDataListener() {

				@Override
				public void onGetDataSuccess(API api, String response) {
					// Both coupon slots are cleared before the pay screen opens, so the form is
					// reset when the user comes back.
					addUserCoupon(null, 0);
					addUserCoupon(null, 1);
					String orderId = ((AddOrderApi) api).orderId;
					Intent intent = new Intent(BookInfoActivity.this, PayActivity.class);
					intent.putExtra("OrderId", orderId);
					startActivityForResult(intent, REQUEST_PAY);
					hideProgressDialog();
				}

				@Override
				public void onGetDataFailed(int errorCode, String message) {
					Toast.makeText(BookInfoActivity.this, message + "error" + errorCode, Toast.LENGTH_SHORT).show();
					hideProgressDialog();
					if (errorCode == 20005) {
						setResult(RELOGIN);
						BookInfoActivity.super.finish();
					}
				}
			});
			api.getData();
		} else if (preOrderFailed) {
			// The pre-order request failed; ask for it again and let the user press next again.
			preOrderFailed = false;
			hideProgressDialog();
			Toast.makeText(this, "创建预订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
			getPreOrderId(true);
		} else {
			// The pre-order id is not there yet; retry in a second, on this thread, where the
			// API's Handler can be built.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					addOrder();
				}
			}, 1000);
		}
	}

	private String getTravlerIds() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pasengerList.getChildCount(); i++) {
			if (pasengerList.getChildAt(i).getVisibility() == View.VISIBLE) {
				sb.append(((BookInfoPasengerView) pasengerList.getChildAt(i)).pasenger.travelerId);
				sb.append(",");
			}
		}
		if (sb.length() > 0) {
			// Drops the trailing comma: visible ids 3 and 7 give "3,7", and no passengers give "".
			sb.delete(sb.lastIndexOf(","), sb.length());
		}
		return sb.toString();
	}

	private void clearPasenger() {
		pasengerList.removeAllViews();
	}

	private void addPasenger(Pasenger pasengerData) {
		BookInfoPasengerView pasenger = new BookInfoPasengerView(this, pasengerData);
		pasengerList.addView(pasenger);
		// The shared listener lets any row's delete button find its passenger by id.
		pasenger.getDelete().setOnClickListener(deleteClickListener);
		onPasengerChanged();
	}

	private void onPasengerChanged() {
		int pasengerNum = getPasengerCount();
		// Refreshes the total and both passenger-count labels from the visible rows and the
		// current coupons.
		priceCount.setText("￥" + Integer.toString(getTotalPrice()));
		pasengerCount.setText("共" + pasengerNum + "人");
		priceDetailNum.setText("x" + pasengerNum + "人");
	}

	private int getTotalPrice() {
		// Example: 2 passengers at 500 with coupons of 30 and 20 give 950; discounts above the
		// subtotal give 0.
		int price = getPasengerCount() * latestPrice;
		if (systemCoupon != null) {
			price -= systemCoupon.discount;
		}
		if (userCoupon != null) {
			price -= userCoupon.discount;
		}
		if (price < 0) {
			price = 0;
		}
		return price;
	}

	private int getPasengerCount() {
		int pasengerNum = 0;
		for (int i = 0; i < pasengerList.getChildCount(); i++) {
			// Deleted passengers stay in the layout as hidden views, so only visible children are
			// counted.
			if (pasengerList.getChildAt(i).getVisibility() == View.VISIBLE) {
				pasengerNum += 1;
			}
		}
		return pasengerNum;
	}

	/**
	 * Request codes that tell apart the passenger list, pay screen and contact picker results in
	 * onActivityResult.
	 */
	public static final int REQUEST_PASENGER_SELECT = 1;
	public static final int REQUEST_PAY = 2;
	public static final int REQUEST_PHONE_GET = 3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 1 from the passenger list rebuilds the rows from JSON strings; a malformed
		// entry is skipped after its stack trace is printed.
		if (requestCode == REQUEST_PASENGER_SELECT && resultCode == 1) {
			clearPasenger();
			Bundle bundle = data.getBundleExtra("data");
			String[] array = bundle.getStringArray("pasengerArray");
			if (array != null) {
				for (String json : array) {
					try {
						addPasenger(Pasenger.parse(new JSONObject(json)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				onPasengerChanged();
			}
		}
		if (requestCode == REQUEST_PHONE_GET && RESULT_OK == resultCode) {
			Uri contactData = data.getData();
			// The cursor is moved to the first row before reading, since getContactPhone reads the
			// current row.
			Cursor c = managedQuery(contactData, null, null, null, null);
			c.moveToFirst();
			String phoneNum = getContactPhone(c);
			if (phoneNum != null) {
				// "+86" is removed, then every non-digit, e.g. "+86 138-0000-0000" becomes
				// "13800000000".
				phoneNum = phoneNum.replace("+86", "");
				phoneNum = phoneNum.replaceAll("[^0-9]*", "");
				phoneInput.setText(phoneNum + "");
			}
		}
		if (requestCode == REQUEST_PAY) {
			// A booking outcome from the pay screen is passed on to this screen's caller with its
			// data, and the screen closes without confirmation.
			if (resultCode == BOOK_FINISH || resultCode == BOOK_FAILED) {
				setResult(resultCode, data);
				super.finish();
			}
		}
	}

	/**
	 * Any failure, including a missing number column, returns "". That empty string then clears
	 * the phone input.
	 */
	private String getContactPhone(Cursor cursor) {
		String phoneNumber = "";
		try {
			int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			phoneNumber = cursor.getString(phoneColumn);
		} catch (Exception e) {
		}
		return phoneNumber;
	}

	private void deletePasenger(int id) {
		for (int i = 0; i < pasengerList.getChildCount(); i++) {
			// Hides every row whose travelerId equals the given id; hidden rows are then ignored
			// by the count, the id string and the selection array.
			if (((BookInfoPasengerView) pasengerList.getChildAt(i)).pasenger.travelerId == id) {
				pasengerList.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	private int[] getSelectPasengerIds() {
		LinkedList<Integer> list = new LinkedList<Integer>();
		for (int i = 0; i < pasengerList.getChildCount(); i++) {
			if (pasengerList.getChildAt(i).getVisibility() == View.VISIBLE) {
				list.add(((BookInfoPasengerView) pasengerList.getChildAt(i)).pasenger.travelerId);
			}
		}
		// Copies the list into an int[] so that it can be sent as an intent extra.
		int idArray[] = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			idArray[i] = list.get(i);
		}
		return idArray;
	}

	@Override
	public boolean shoudLogin() {
		return needLogin;
	}

	WeilverAlertDialog exitDialog;
	WeilverAlertDialog priceChangeDialog;

	@Override
	public void finish() {
		// The dialog is built on first use and shown again after that; only its confirm button
		// calls the real finish. Every call to finish() in this class, such as the back button or
		// a pre-order failure, goes through it.
		if (exitDialog == null) {
			exitDialog = WeilverAlertDialogBuilder.get(this).showWeilverAlertDialog("确定放弃预订？", new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					BookInfoActivity.super.finish();
				}
			}, new boolean[] { true });
		} else {
			exitDialog.show();
		}
	}
}
