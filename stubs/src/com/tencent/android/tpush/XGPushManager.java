// Stand-in for Tencent XG push: lets the app's code run; it registers nowhere and receives no push.
// onActivityStarted() reports the notification an activity was opened from the way the real SDK
// does, but reads it from the activity's intent: the String extra "custom_content" (the custom
// content of that notification), once: a later start of the same intent gives null, as it does
// with no such extra.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	public static void registerPush(Context context) {
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String s = activity.getIntent() == null ? null
				: activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (s != null)
			activity.getIntent().removeExtra(EXTRA_CUSTOM_CONTENT);
		return s == null ? null : new XGPushClickedResult(s);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
