/*
 * Callback pair for a data request: success receives the API object and a message, and failure
 * receives a type code and a state string.
 */
package com.welritro.main.Page;

public interface OnGetDataListener {
	public void onGetDataSuccess(API api, String msg);
	public void onGetDataFailed(int type, String state);
}
