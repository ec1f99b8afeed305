/*
 * Load-stage callbacks: before loading, success, finish, failure with an int error code, and a
 * count reported per type.
 */
package com.welritro.main.MyInterface;

public interface OnLoadListener {
	public void onPreLoad();

	public void onLoadSuccess();

	public void onFinishLoad();

	public void onLoadFailed(int error);

	public void onGetNum(int type, int num);
}
