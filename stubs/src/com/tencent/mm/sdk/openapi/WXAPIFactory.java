// Stand-in for the WeChat SDK (WeChat Pay): lets the app's code run; it reaches no WeChat app and
// pays nothing. The handle it makes answers as if WeChat were installed, but a request sent to it
// is never paid: sendReq() hands the app's wxapi.WXPayEntryActivity a failed answer (errCode -1)
// of the request's type at once, as WeChat does when a payment is not made, and handleIntent()
// passes that answer to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.putExtra("stub.wx.type", req.getType()).putExtra("stub.wx.errCode", -1)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("stub.wx.type"))
					return false;
				final int type = intent.getIntExtra("stub.wx.type", 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra("stub.wx.errCode", -1);
				resp.errStr = "未支付";
				handler.onResp(resp);
				return true;
			}
		};
	}
}
