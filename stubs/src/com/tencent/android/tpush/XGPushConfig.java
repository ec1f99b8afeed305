// Stand-in for Tencent XG push settings: lets the app's code run; there is no push service.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}
}
