// Stand-in for the WeChat SDK (WeChat Pay): lets the app's code run; it reaches no WeChat app and
// pays nothing. The handle it makes behaves as on a device without WeChat: isWXAppInstalled(),
// isWXAppSupportAPI() and registerApp() answer false, sendReq() delivers nothing and answers false
// (so a pay request is never paid), and handleIntent() finds no WeChat response in any intent and
// calls no handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
