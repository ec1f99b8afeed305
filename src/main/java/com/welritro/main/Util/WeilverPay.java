package com.welritro.main.Util;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welritro.main.DataType.Order;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.WXPayApi;

/**
 * Pays an order with one payment service: type 1 Alipay, 2 UnionPay, 3 WeChat Pay. WeChat Pay asks
 * the server for the pay request (WXPayApi) and hands it to the WeChat SDK; its result comes back
 * through WXPayEntryActivity's broadcast, and only a failure to start it reaches onPayFailed here.
 * No Alipay or UnionPay SDK is in the build, so those answer onPayFailed at once.
 */
public class WeilverPay {

	public interface OnPayListener {
		void onPrePay();

		void onPaySuccess(String msg);

		void onPayFailed(String errorState, String msg);
	}

	private Activity activity;
	private int type;
	private Order order;
	private OnPayListener listener;

	public WeilverPay(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	public void setPayInfo(Order order) {
		this.order = order;
	}

	public void setOnPayListener(OnPayListener listener) {
		this.listener = listener;
	}

	public void pay() {
		listener.onPrePay();
		if (type != 3) {
			listener.onPayFailed("-1", "暂不支持该支付方式");
			return;
		}
		final WXPayApi api = new WXPayApi(activity);
		api.setOrderId(order.orderId);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API a, String msg) {
				IWXAPI wx = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
				wx.registerApp("YOUR_WECHAT_APP_ID");
				if (api.payReq == null || !wx.sendReq(api.payReq)) {
					listener.onPayFailed("-1", "未能启动微信支付");
				}
			}

			@Override
			public void onGetDataFailed(int code, String msg) {
				listener.onPayFailed(Integer.toString(code), msg);
			}
		});
		api.getData();
	}
}
