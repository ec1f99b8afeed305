/*
 * Converts a Message bundle into a call to one of two callbacks. Worker threads build messages
 * with the getSuccessMessage and getFailedMessage factories and send them here, so the callbacks
 * run on this handler's thread. The bundle keys "isSuccess", "ERROR" and "MSG" must match between
 * the factories and handleMessage.
 */
package com.welritro.main.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MyHandler extends Handler {

	private PageRequest.SuccessCallback sc;

	private PageRequest.FailedCallback fc;

	public MyHandler(PageRequest.SuccessCallback successCallback,
			PageRequest.FailedCallback failedCallback) {

		this.sc = successCallback;
		this.fc = failedCallback;
	}

	@Override
	public void handleMessage(Message msg) {

		// A bundle without "isSuccess" reads as false, so it takes the failure path with Bundle
		// defaults: error code 0 and a null message.
		if (msg.getData().getBoolean("isSuccess")) {

			// Either callback may be null; in that case the message is dropped with no call made.
			if (sc != null)
				sc.success();
		} else {

			if (fc != null)
				fc.failed(msg.getData().getInt("ERROR"), msg.getData()
						.getString("MSG"));
		}
	}

	public Message getSuccessMessage() {

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSuccess", true);
		msg.setData(bundle);

		return msg;
	}

	public Message getFailedMessage(int errorCode, String errorMsg) {

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSuccess", false);
		bundle.putInt("ERROR", errorCode);
		bundle.putString("MSG", errorMsg);
		msg.setData(bundle);

		return msg;
	}

	/**
	 * Same as the two-argument form but stores an empty message, so the failure callback receives
	 * "" rather than null.
	 */
	public Message getFailedMessage(int errorCode) {

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSuccess", false);
		bundle.putInt("ERROR", errorCode);
		bundle.putString("MSG", "");
		msg.setData(bundle);

		return msg;
	}
}
