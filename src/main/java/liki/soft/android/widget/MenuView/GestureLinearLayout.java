/*
 * Sorts each touch gesture as horizontal or vertical, and hands every event to one stored touch
 * listener. The first move beyond MOVE pixels along the stronger axis fixes the state until the
 * next touch down. A horizontal state makes onInterceptTouchEvent return true, so child views stop
 * getting the rest of that gesture.
 */
package liki.soft.android.widget.MenuView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 手势滑动布局
 */
public class GestureLinearLayout extends LinearLayout {

	/**
	 * Reset to STATE_NONE on each single-pointer touch down.
	 */
	int state = STATE_NONE;// 当前状态
	static final int STATE_NONE = 0; // 未定状态
	static final int STATE_INTERCEPT = 1; // 拦截事件状态
	static final int STATE_NOT_INTERCEPT = 2; // 不拦截事件状态
	static final int STATE_STAY = 3;

	private float lastDownX, lastDownY;
	public int MOVE = 50; // 偏离距离

	public GestureLinearLayout(Context context) {
		super(context);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Child views receive the event first. The value returned to the parent is decided below,
		// not by this call.
		super.dispatchTouchEvent(event);
		boolean result = true;
		// The stored listener sees every event of the gesture, so it can track a drag to its end.
		if (onTouchListener != null) {
			onTouchListener.onTouch(this, event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() == 1) {
				changeState(STATE_NONE);
				lastDownX = event.getX();
				lastDownY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_INTERCEPT || state == STATE_NOT_INTERCEPT);
			else {
				float deltaX = Math.abs(event.getX() - lastDownX);
				float deltaY = Math.abs(event.getY() - lastDownY);
				// For example, dx 60 and dy 20 gives intercept, and dx 30 and dy 70 gives
				// not-intercept. Both below 50 gives STAY, which is checked again on the next
				// move.
				if (deltaX > MOVE && deltaX > deltaY) {
					changeState(STATE_INTERCEPT);
				} else if (deltaY > MOVE && deltaY > deltaX) {
					changeState(STATE_NOT_INTERCEPT);
				} else
					changeState(STATE_STAY);
			}
			if (state == STATE_INTERCEPT)
				result = false;
			else
				result = true;
			break;

		case MotionEvent.ACTION_UP:
			if (state == STATE_INTERCEPT)
				result = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;

		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		super.onInterceptTouchEvent(event);
		// Once state is STATE_INTERCEPT, the ViewGroup dispatch in super sends children a cancel
		// and keeps later events for this view.
		return state == STATE_INTERCEPT;
	}

	private View.OnTouchListener onTouchListener;

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		onTouchListener = l;
	}

	private void changeState(int state) {
		this.state = state;
	}

}
