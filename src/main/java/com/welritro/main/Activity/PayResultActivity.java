/*
 * Shows the outcome of a payment and routes the user onward. The RESULT int extra must be
 * RESULT_SUCCESS or RESULT_FAILED, and the order id, start, destination and total price strings
 * come with it. setView switches between the success and failure layouts. Close and both
 * order-info buttons open OrderDetailActivity for the order id, the retry button opens PayActivity
 * with it, and each path finishes this screen.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.R;

public class PayResultActivity extends WeilverActivity implements
		View.OnClickListener {

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 2;

	private TextView title;
	private TextView text;
	private TextView orderId;
	private TextView start;
	private TextView destinations;
	private TextView totalPrice;
	private View close;
	private View successOrderInfo;
	private View failedOrderInfo;
	private View successContent;
	private View failedContent;
	private View failedPay;

	private ImageView image;
	private boolean isPaySuccessed = false;

	private String sOrderId;
	private String sStart;
	private String sDes;
	private String sTotalPrice;

	protected boolean needLogin = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		getIntentParams();
		findView();
		setView();
		setListener();
	}

	/**
	 * Key of the int extra that must hold RESULT_SUCCESS or RESULT_FAILED.
	 */
	public static final String RESULT = "RESULT";

	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent.getDataString() != null) {
		} else {
			// getInt yields 0 when the key is absent; 0 matches neither constant, so that case
			// reaches the error toast.
			int res = intent.getExtras().getInt(RESULT);
			if (res == RESULT_SUCCESS || res == RESULT_FAILED) {
				this.isPaySuccessed = (res == RESULT_SUCCESS) ? true : false;
				this.sOrderId = intent.getExtras().getString("OrderId");
				this.sStart = intent.getExtras().getString("Start");
				this.sDes = intent.getExtras().getString("Destination");
				this.sTotalPrice = intent.getExtras().getString("TotalPrice");

				// Returning here skips the error toast and finish below.
				return;
			}
		}
		// Reached with a data URI or an unknown result value; the rest of onCreate still runs
		// after finish, with the string fields left null.
		Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
		this.finish();
	}

	private void findView() {
		title = (TextView) findViewById(R.id.PayResultActivityTitle);
		text = (TextView) findViewById(R.id.PayResultActivityText);
		orderId = (TextView) findViewById(R.id.PayResultActivityOrderId);
		start = (TextView) findViewById(R.id.PayResultActivityStart);
		destinations = (TextView) findViewById(R.id.PayResultActivityDestinatons);
		totalPrice = (TextView) findViewById(R.id.PayResultActivityTotalPrice);

		close = (findViewById(R.id.PayResultActivityClose));
		successOrderInfo = (findViewById(R.id.PayResultActivitySuccessOrderInfo));
		failedOrderInfo = (findViewById(R.id.PayResultActivityFailedOrderInfo));
		failedPay = (findViewById(R.id.PayResultActivityFailedPay));

		image = (ImageView) findViewById(R.id.PayResultActivityImage);
		successContent = findViewById(R.id.PayResultSuccessContent);
		failedContent = findViewById(R.id.PayResultFailedContent);
	}

	private void setView() {
		if (isPaySuccessed) {
			title.setText("支付成功");
			text.setText("支付已完成");
			image.setImageResource(R.drawable.finishpay);

			successContent.setVisibility(View.VISIBLE);
			failedContent.setVisibility(View.GONE);

			// Order details are filled only on success; the failure layout shows none of them.
			orderId.setText(sOrderId);
			start.setText(sStart);
			destinations.setText(sDes);
			totalPrice.setText(sTotalPrice);

		} else {
			title.setText("支付失败");
			text.setText("支付失败");
			image.setImageResource(R.drawable.failpay);

			successContent.setVisibility(View.GONE);
			failedContent.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		close.setOnClickListener(this);
		successOrderInfo.setOnClickListener(this);
		failedOrderInfo.setOnClickListener(this);
		failedPay.setOnClickListener(this);
	}

	@Override
	public boolean shoudLogin() {
		return needLogin;
	}

	@Override
	public void onClick(View v) {
		// Close also leads to the order details rather than back to the previous screen.
		if (close == v || successOrderInfo == v
				|| failedOrderInfo == v) {
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("OrderId", sOrderId);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			this.finish();
		}
		// Retry passes the same order id back to PayActivity and removes this screen.
		if (failedPay == v) {
			Intent intent = new Intent(PayResultActivity.this,
					PayActivity.class);
			intent.putExtra("OrderId", sOrderId);
			this.startActivity(intent);
			this.finish();
		}
	}

}
