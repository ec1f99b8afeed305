// Stand-in for the DianJin ad/offer-wall SDK: lets the app's code run; it shows and pays nothing.
package com.bodong.dianjinweb;

import android.content.Context;

public class DianJinPlatform {

	public static void destory(Context context) {
	}
}
