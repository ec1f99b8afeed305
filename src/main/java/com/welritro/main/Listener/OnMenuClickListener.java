/*
 * Ties View.OnClickListener to a menu role and adds no methods of its own.
 */
package com.welritro.main.Listener;

import android.view.View;

public interface OnMenuClickListener extends View.OnClickListener {
	// 重写View的onClick方法
	@Override
	public void onClick(View v);
}
