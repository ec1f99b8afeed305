// Stand-in for Flurry analytics: lets the app's code run; it records and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

	public static void setReportLocation(boolean report) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String event) {
	}

	public static void onEvent(String event, Map<String, String> params) {
	}
}
