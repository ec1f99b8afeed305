/*
 * Callback reporting whether a count went up or down, and for which type.
 */
package com.welritro.main.MyInterface;

public interface OnNumChangedListener {
	 public void onNumChanged(boolean increase, int type);
}
