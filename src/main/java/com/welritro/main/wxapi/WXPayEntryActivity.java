/*
 * Receives WeChat SDK callbacks and turns a payment result into a broadcast inside the app. Both
 * onCreate and onNewIntent pass the launching intent to the SDK object, which then calls onReq or
 * onResp on this activity. onResp acts only on the pay response type: it sends the result code and
 * message under the action string and closes the screen.
 */
package com.welritro.main.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welritro.main.Activity.WeilverActivity;

public class WXPayEntryActivity extends WeilverActivity implements
		IWXAPIEventHandler {
	public static final String RESULT = "RESULT";

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 2;

	private IWXAPI api;
	private View successContent, failedContent;
	private View successOrderInfo, failedOrderInfo, failedPay;
	private ImageView image;
	private TextView destinations, start, totalPrice, orderId;
	private String sDes, sStart, sTotalPrice, sOrderId;
	private boolean isPaySuccessed = false;

	private View close;
	private TextView title, text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that a later getIntent() returns the one that just reused
		// this activity, not the one that first created it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("Weilver", "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response type
		if (resp.getType() == 5) {
			// Receivers registered for this action read the "code" and "message" extras. A
			// response of any other type leaves the activity open.
			Intent intent = new Intent();
			intent.setAction("com.weilver.www.wxpay");
			intent.putExtra("code", resp.errCode);
			intent.putExtra("message", resp.errStr);
			sendBroadcast(intent);

			finish();
		}
	}

	protected boolean needLogin = true;

	@Override
	public boolean shoudLogin() {
		return needLogin;
	}

}
