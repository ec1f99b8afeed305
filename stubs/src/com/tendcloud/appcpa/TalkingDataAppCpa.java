// Stand-in for TalkingData ad tracking: lets the app's code run; it records and sends nothing.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {

	public static void init(Context context, String appId, String channel) {
	}
}
