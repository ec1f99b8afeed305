// Stand-in for New Relic app monitoring: lets the app's code run; it records and sends nothing.
package com.newrelic.agent.android;

import android.content.Context;

public class NewRelic {

	public static NewRelic withApplicationToken(String token) {
		return new NewRelic();
	}

	public void start(Context context) {
	}
}
