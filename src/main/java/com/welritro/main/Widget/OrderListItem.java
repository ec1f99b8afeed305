/*
 * Renders one order row and handles its two actions: pay opens PayActivity for a result, and
 * cancel asks for confirmation before calling the cancel API. setOrder must run before either
 * click, since both read the stored order's id. After a cancel succeeds the hosting MainActivity
 * refreshes, and the progress dialog shown at the start is hidden in either outcome. The context
 * is cast to Activity, WeilverActivity and MainActivity, so it must be all three.
 */
package com.welritro.main.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.PayActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.DataType.Order;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.OrderCancelApi;
import com.welritro.main.R;

public class OrderListItem extends LinearLayout {

	public OrderListItem(Context context) {
		super(context);
		initView();
	}

	TextView ticketType;
	TextView status;
	TextView routing;
	TextView price;
	TextView dTime;
	TextView pasenger;
	TextView cancel;
	TextView pay;

	View payLayout;
	TextView leftTime;

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_order_list_item, this);
		ticketType = (TextView) findViewById(R.id.OrderListItemViewTicketType);
		status = (TextView) findViewById(R.id.OrderListItemViewStatus);
		routing = (TextView) findViewById(R.id.OrderListItemViewRouting);
		price = (TextView) findViewById(R.id.OrderListItemViewPrice);
		dTime = (TextView) findViewById(R.id.OrderListItemViewDTime);
		pasenger = (TextView) findViewById(R.id.OrderListItemViewPasenger);
		cancel = (TextView) findViewById(R.id.OrderListItemViewCancel);
		pay = (TextView) findViewById(R.id.OrderListItemViewPay);

		payLayout = findViewById(R.id.OrderListItemViewPayLayout);
		leftTime = (TextView) findViewById(R.id.OrderListItemViewPayTimeLeft);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCancelDialog();
			}
		});

		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pay();
			}
		});
	}

	private void pay() {
		Intent intent = new Intent(getContext(), PayActivity.class);
		// Request code 6 lets the activity's onActivityResult tell this pay launch apart from
		// others.
		intent.putExtra("OrderId", order.orderId);
		((Activity) getContext()).startActivityForResult(intent, 6);
	}

	private WeilverAlertDialog priceChangeDialog;

	private void showCancelDialog() {
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(
				getContext());
		String message = "确定取消订单";

		// The dialog is kept in a field so the confirm callback can dismiss it, and cancellation
		// starts before the dismiss.
		priceChangeDialog = builder.showWeilverAlertDialog(message,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cancelOrder();
						priceChangeDialog.dismiss();
					}
				}, new boolean[] { false });
	}

	private void cancelOrder() {
		((WeilverActivity) getContext()).showProgressDialog(null);
		OrderCancelApi api = new OrderCancelApi(getContext());
		api.setOrderId(order.orderId);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String str) {
				
				((MainActivity) getContext()).refresh();
				
				((MainActivity) getContext()).hideProgressDialog();
			}

			@Override
			public void onGetDataFailed(int errorCode, String str) {
				// The failure toast joins the server text, the literal word error and the numeric
				// code.
				Toast.makeText(getContext(), str + "error" + errorCode,
						Toast.LENGTH_SHORT).show();
				((MainActivity) getContext()).hideProgressDialog();
			}
		});
		api.getData();
	}

	private Order order;

	public void setOrder(Order order) {
		if (order != null) {
			this.order = order;
			status.setText(order.statusName);
			routing.setText(order.title);
			price.setText("￥" + order.totalPrice);
			dTime.setText(order.dTime);
			// The traveller text reads last/first name, with a count suffix only for two or more
			// travellers; a count of 3 appends 等3人.
			pasenger.setText(order.traveler_lastname + "/"
					+ order.traveler_firstname
					+ (order.travelerCount > 1 ? (" 等" + order.travelerCount + "人")
							: ""));

			// Only status 0 shows the pay area; other statuses use GONE, so the area takes no
			// space.
			if (order.status == 0) {
				payLayout.setVisibility(View.VISIBLE);
			} else {
				payLayout.setVisibility(View.GONE);
			}

			// Remaining minutes are filled in for every status, even when the pay area is hidden.
			leftTime.setText(Integer.toString(order.getLeftMin()));
		}
	}

}
