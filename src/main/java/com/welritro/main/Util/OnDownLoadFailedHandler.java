/*
 * Calls the stored listener's onFailed for every message it receives and ignores the message
 * contents; it is built with no Looper argument, so it runs on the looper of the thread that
 * constructed it.
 */
package com.welritro.main.Util;

import android.os.Handler;
import android.os.Message;

class OnDownLoadFailedHandler extends Handler {
	final DownloadApk.OnDownLoadFailedListener listener;
	OnDownLoadFailedHandler(DownloadApk.OnDownLoadFailedListener listener) {
		this.listener = listener;
	}
	@Override
	public void handleMessage(Message msg) {
		this.listener.onFailed();
	}
}
