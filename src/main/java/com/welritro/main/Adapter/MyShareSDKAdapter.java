/*
 * Customizes the ShareSDK third-party login authorization page by setting its title bar background
 * colour and hiding the ShareSDK logo.
 */
package com.welritro.main.Adapter;

import android.graphics.Color;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 用于第三方登录授权页面
 */
public class MyShareSDKAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		getTitleLayout().setBackgroundColor(Color.parseColor("#33ccb7"));
		hideShareSDKLogo();
	}
}
