/*
 * Single no-argument callback, named for signalling a timeout.
 */
package com.welritro.main.Listener;

public interface OnTimeOutListener {
	public void onTimeOut();
}
