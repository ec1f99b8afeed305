/*
 * Receives broadcasts and reads each intent's action, but takes no further step with it.
 */
package com.welritro.main.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WeilverReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
	}
}
