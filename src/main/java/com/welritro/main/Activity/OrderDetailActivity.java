/*
 * Shows one order's details, fetched by its id, and lets the user pay, cancel it or open a chat.
 * onCreate reads the id from the launching intent, binds the views and hides the content. Each
 * onResume requests the order through OrderDetailApi, and refreshOrder fills the views and keeps
 * the result in the order field. Cancelling goes through a confirm dialog and OrderCancelApi, then
 * reloads the order. Paying starts PayActivity with the same id, and the following onResume
 * reloads the order.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.Coupon;
import com.welritro.main.DataType.Order;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.OrderCancelApi;
import com.welritro.main.Page.OrderDetailApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverChat;
import com.welritro.main.Widget.OrderDetailPasengerItem;
import com.welritro.main.Widget.OrderSegmentView;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;

import java.text.ParseException;

public class OrderDetailActivity extends WeilverActivity implements View.OnClickListener {

	/**
	 * Last order loaded by refreshOrder; cancelOrder reads its status to pick the follow-up after
	 * a cancel.
	 */
	private Order order;
	private TextView createTime,price, payTypeName, leftTime, status, orderId, phone, mail;
	View buttonLayout,buttonLine, cancel, pay, back, hotelBook,content,phoneBtn ;
	
	LinearLayout travelSegmentLayout;
	LinearLayout pasengerLayout;
	/**
	 * Request code passed to startActivityForResult when PayActivity is opened from the pay
	 * button.
	 */
	public static final int REQUEST_PAY = 101;
	View payTypeLayout;
	
	View couponLayout;
	TextView couponName;
	View discountLayout;
	TextView discountPrice;
	
	/**
	 * Value returned by shoudLogin; true unless changed.
	 */
	protected boolean needLogin = true;
	@Override
	public boolean shoudLogin() {
		return needLogin;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		getIntentParams();
		findView();
		setView();
		setListener();
	}
	
	private String sOrderId;
	/**
	 * Only an intent with no data string and a non-null "OrderId" extra is accepted; any other
	 * intent shows a toast and finishes. finish only schedules closing, so onCreate still goes on
	 * to findView, setView and setListener.
	 */
	private void getIntentParams() {
		boolean illegal = true;
		Intent in = getIntent();
		if(in.getDataString()== null){
			sOrderId=in.getExtras().getString("OrderId");
			illegal =sOrderId==null;
		}
		if (illegal) {
			Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private void findView() {
		back = findViewById(R.id.OrderDetailActivityBack);
		price = (TextView) findViewById(R.id.OrderDetailActivityPrice);
		payTypeName = (TextView) findViewById(R.id.OrderDetailActivityPayTypeName);
		leftTime = (TextView) findViewById(R.id.OrderDetailActivityPayLeftTime);
		orderId=(TextView) findViewById(R.id.OrderDetailActivityOrderId);
		payTypeLayout = findViewById(R.id.OrderDetailActivityPayTypeLayout);
		payTypeName=(TextView) findViewById(R.id.OrderDetailActivityPayTypeName);
        buttonLayout = findViewById(R.id.OrderDetailActivityButtonLayout);
        pay = findViewById(R.id.OrderDetailActivityButtonPay);
        cancel = findViewById(R.id.OrderDetailActivityButtonCancel);
  
        travelSegmentLayout = (LinearLayout) findViewById(R.id.OrderDetailActivityTravelSegmentLayout);
        pasengerLayout = (LinearLayout) findViewById(R.id.OrderDetailActivityPasengerLayout);

        hotelBook = findViewById(R.id.OrderDetailActivityHotel);
        status = (TextView) findViewById(R.id.OrderDetailActivityStatusName);
        content=findViewById(R.id.OrderDetailActivityContent);
        phone=(TextView) findViewById(R.id.OrderDetailActivityPhoneNumber);
        mail=(TextView) findViewById(R.id.OrderDetailActivityEMail);
        buttonLine=findViewById(R.id.OrderDetailActivityButtonLine);
        phoneBtn = findViewById(R.id.OrderDetailActivityPhone);
        couponLayout = findViewById(R.id.OrderDetailActivityCouponLayout);
        couponName = (TextView) findViewById(R.id.OrderDetailActivityCouponName);
        createTime = (TextView) findViewById(R.id.OrderDetailActivityCreateTime);
        discountLayout = findViewById(R.id.OrderDetailActivityDiscountLayout);
        discountPrice = (TextView) findViewById(R.id.OrderDetailActivityDiscountPrice);
	}
	private void setView() {
		// The content stays invisible until a successful load makes it visible, and the coupon and
		// discount rows stay hidden unless refreshOrder finds data for them.
		content.setVisibility(View.INVISIBLE);
		couponLayout.setVisibility(View.GONE);
		discountLayout.setVisibility(View.GONE);
	}
	private void setListener() {
		back.setOnClickListener(this);
		cancel.setOnClickListener(this);
		pay.setOnClickListener(this);
		hotelBook.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getOrderDetail(sOrderId);
	}
	
	/**
	 * Hides the content and shows the progress dialog while the request runs. On success the
	 * parsed order is shown. On failure, code 20005 returns RELOGIN to the caller and any other
	 * code shows a toast; both then close the screen.
	 */
	private void getOrderDetail(String id) {
		content.setVisibility(View.INVISIBLE);
		showProgressDialog(null);
        OrderDetailApi api = new OrderDetailApi(this);
        api.setOrderId(id);
        api.setOnGetDataListener(new OnGetDataListener() {
			@Override
			public void onGetDataSuccess(API api, String data) {
				refreshOrder(((OrderDetailApi)api).order);
				content.setVisibility(View.VISIBLE);
				hideProgressDialog();
			}
			@Override
			public void onGetDataFailed(int code, String msg) {
				if(code==20005){
					setResult(RELOGIN);
					finish();
				}else{
					Toast.makeText(OrderDetailActivity.this, msg+"error"+code, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
        api.getData();
	}
	
	@Override
	public void onClick(View v) {
		// The checks are independent ifs, but v is a single view, so at most one branch runs per
		// click.
		if(v == back){
			setResult(RESULT_CANCELED);
			finish();
		}
		if(v == cancel){
			showCancelDialog();
		}
    	if(v == pay){
    		Intent i = new Intent(this, PayActivity.class);
    		i.putExtra("OrderId", sOrderId);
    		startActivityForResult(i, REQUEST_PAY);
    	}
    	if(v == phoneBtn){
    		showCallPhoneDialog();
    	}
	}
	
	private void showCallPhoneDialog() {
		WeilverChat.startChat(this, null);
	}

	private WeilverAlertDialog priceChangeDialog;
	/**
	 * The confirm button's listener cancels the order and then dismisses this same dialog, which
	 * is why the dialog is kept in a field.
	 */
	private void showCancelDialog() {
		log("cancel click");
		WeilverAlertDialogBuilder pdb = new WeilverAlertDialogBuilder(this);
		String msg = "确定取消订单";
		priceChangeDialog = pdb.showWeilverAlertDialog(msg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder();
				priceChangeDialog.dismiss();
			}
		} , new boolean[] { false });
	}
	
	WeilverAlertDialog payBack;
	/**
	 * Shows a single-button notice that cannot be dismissed by touching outside. Its "好的" button
	 * closes it and reloads the order, so the refreshed status appears only after the user
	 * acknowledges the refund message.
	 */
	private void showPayBackDialogAndRefresh() {
		payBack = WeilverAlertDialogBuilder.get(this).getWeilverAlertDialog();
		payBack.setCanceledOnTouchOutside(false);
		payBack.setCancelVisibility(View.GONE, "", null);
		payBack.setConfirmVisibility(View.VISIBLE, "好的", 
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payBack.dismiss();
				getOrderDetail(sOrderId);
			}
		});
		payBack.setMsg("退款将在24小时内返回你的账户");
		payBack.show();
	}
	
	/**
	 * After a successful cancel, an order whose last loaded status was 1 first shows the refund
	 * notice, which then reloads the order; any other status reloads at once. A failure shows a
	 * toast and leaves the screen as it is.
	 */
	private void cancelOrder() {
		showProgressDialog(null);
		OrderCancelApi api = new OrderCancelApi(this);
        api.setOrderId(sOrderId);
        api.setOnGetDataListener(new OnGetDataListener() {
			@Override
			public void onGetDataSuccess(API api, String data) {
				if(order.status==1){
					showPayBackDialogAndRefresh();
				}else {
					getOrderDetail(sOrderId);
				}
				hideProgressDialog();
			}			
			@Override
			public void onGetDataFailed(int code, String msg) {
				Toast.makeText(OrderDetailActivity.this, msg+"error"+code, Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		});
        api.getData();
	}
	
	private void refreshOrder(Order order) {
		// A null order leaves the views and the order field unchanged.
		if(order==null){
			return;
		}
		this.order = order;
		price.setText("￥" + order.totalPrice);
        status.setText(order.statusName);
        orderId.setText(order.orderId);
        // Pay type is hidden when either field is null or is the literal text "null" in any letter
        // case.
        if(order.pay_type ==null || order.pay_typeName==null || "null".equalsIgnoreCase(order.pay_typeName) || "null".equalsIgnoreCase(order.pay_type)){
        	payTypeLayout.setVisibility(View.GONE);
        }else{
        	payTypeLayout.setVisibility(View.VISIBLE);
        	payTypeName.setText(order.pay_typeName);
        }
        
        // Status 0 shows the buttons including pay; status 1 keeps the button bar but hides pay
        // and its divider line; any other status hides the whole bar.
        if (order.status == 0) {
			buttonLayout.setVisibility(View.VISIBLE);
			buttonLine.setVisibility(View.VISIBLE);
			pay.setVisibility(View.VISIBLE);
        } else if (order.status == 1) {
			buttonLayout.setVisibility(View.VISIBLE);
			buttonLine.setVisibility(View.GONE);
			pay.setVisibility(View.GONE);
		} else {
			buttonLayout.setVisibility(View.GONE);
        }
        
        phone.setText(order.phoneNumber);
        // The mail text is only overwritten with a real address, so a null or "null" value leaves
        // whatever text the view already had.
        if(order.contactEMail != null && !"null".equalsIgnoreCase(order.contactEMail) ){
        	mail.setText(order.contactEMail);
        }
        
        
        refreshTravelSegmentList(order.travelSegmentList);
        refreshPasengerList(order.travelerList);
        int time = order.getLeftMin();
		// A value of 0 or more is shown as minutes left before the automatic cancel; a negative
		// value hides the row.
		if (time >= 0) {
			leftTime.setText(time + "分钟后订单状态自动取消");
		}else{
			leftTime.setVisibility(View.GONE);
		}
		
		// Re-formats createTime from the Constance.sdf pattern into SDF_yy_mm_dd; if parsing fails
		// the exception is printed and the previous text stays.
		try {
			createTime.setText(Constance.SDF_yy_mm_dd.format(Constance.sdf.parse(order.createTime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setCoupon(order.couponList);
		// Both discounts are summed; for example 10 and 5 show "￥15" and make the row visible,
		// while a sum of 0 keeps it hidden.
		int discount = order.discount+order.paymentDiscount;
		discountPrice.setText("￥"+discount);
		if(discount>0){
			discountLayout.setVisibility(View.VISIBLE);
		}else {
			discountLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Joins the non-null coupon titles with "+": titles A, null, B build "A+B+", and the trailing
	 * "+" is removed to give "A+B". If every entry is null, the row is still shown with empty
	 * text.
	 */
	private void setCoupon(Coupon[] couponList) {
		if(couponList == null || couponList.length == 0){
			couponLayout.setVisibility(View.GONE);
			return;
		}
		else{
			couponLayout.setVisibility(View.VISIBLE);
		}
		StringBuffer name = new StringBuffer();
		for(int i = 0; i < couponList.length; i ++){
			if(couponList[i] == null){
				continue;
			}
			name.append(couponList[i].title).append("+");
		}
		if(name.length()>0){
			name.deleteCharAt(name.length()-1);
		}
		couponName.setText(name.toString());		
	}

	/**
	 * Rebuilds the list from scratch, one OrderDetailPasengerItem per traveller, so repeated
	 * reloads never duplicate rows.
	 */
	private void refreshPasengerList(Pasenger[] travelerList) {
		this.pasengerLayout.removeAllViews();
		if (travelerList != null) {
			OrderDetailPasengerItem pi;
			for (int i = 0; i < travelerList.length; i++) {
				pi = new OrderDetailPasengerItem(this);
				pi.setPasenger(travelerList[i]);
				this.pasengerLayout.addView(pi);
			}
		}
	}
	private void refreshTravelSegmentList(TravelSegment[] sl) {
		this.travelSegmentLayout.removeAllViews();
		if (sl != null) {
			log(""+sl.length);
			int segLevel = 1;
			OrderSegmentView sv = null;
			TravelSegment perSeg = null;
			for (int i = 0; i < sl.length; i++) {
				// a "T" segment continues the current view; anything else starts a new one
				if ("T".equals(sl[i].segmentType)
						&& sv != null) {
				}else{
					// Each new view gets the next level number starting at 1. perSeg is reset so
					// the first segment of a view has no previous segment. For segment types F, T,
					// F, view 1 holds segments 0 and 1 (segment 1 receives segment 0 as its
					// previous) and view 2 holds segment 2.
					sv = new OrderSegmentView(this,segLevel++,getDesPointNum(sl));
					perSeg = null;
					this.travelSegmentLayout.addView(sv);
				}
				sv.addSegment(sl[i],perSeg);
				perSeg = sl[i];
			}
			// Exactly two views are labelled as outbound "去程" and return "回程"; other counts keep
			// their default labels.
			if(this.travelSegmentLayout.getChildCount()==2){
				((OrderSegmentView)this.travelSegmentLayout.getChildAt(0)).setIndexString("去程");
				((OrderSegmentView)this.travelSegmentLayout.getChildAt(1)).setIndexString("回程");
			}
		} else {
			log("travelSegmentList is null");
		}
	}
	
	/**
	 * Counts segments whose arriveType is not "T", ignoring case and skipping the last segment.
	 * For arrive types T, F, X only index 1 counts, giving 1. The same total is passed to every
	 * OrderSegmentView.
	 */
	private int getDesPointNum(TravelSegment[] sl) {
		int des = 0;
		if (sl != null) {
			for (int i = 0; i < sl.length-1; i++) {
				if(!"T".equalsIgnoreCase(sl[i].arriveType)){
					des++;
				}
			}
		}
		return des;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
