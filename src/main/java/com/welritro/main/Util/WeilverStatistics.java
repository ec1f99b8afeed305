/*
 * Sends app analytics to two SDKs: Flurry gets session starts and ends plus custom events, and
 * Umeng's MobclickAgent gets activity resume and pause. The event and resume/pause wrappers do
 * nothing while Constance.debug is set, but init, onStart and onStop call Flurry in every build.
 * The Context parameters of the onEvent overloads are not used.
 */
package com.welritro.main.Util;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WeilverStatistics {

	public static void init(Context context) {
		// Location reporting is switched off before the agent is initialised.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
	}

	public static void onResume(Activity activity) {
		if (!Constance.debug) {
			MobclickAgent.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		if (!Constance.debug) {
			MobclickAgent.onPause(activity);
		}
	}

	public static void onEvent(Context context, String event) {
		if (!Constance.debug) {
			FlurryAgent.onEvent(event);
		}
	}

	public static void onEvent(Context context, String title, String event) {
		if (!Constance.debug) {
			// Builds a one-entry map keyed by title, so the title is both the event name and the
			// parameter name, e.g. ("cityfocus", "Paris") yields event cityfocus with
			// {cityfocus=Paris}.
			Map map = new HashMap<String, String>();
			map.put(title, event);
			FlurryAgent.onEvent(title, map);
		}
	}

	public static void onEvent(Context context, String title, Map event) {
		if (!Constance.debug) {
			FlurryAgent.onEvent(title, event);
		}
	}

	public static void onStart(Context context) {
		FlurryAgent.onStartSession(context);
	}

	public static void onStop(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
