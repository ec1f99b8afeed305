/*
 * Turns one view's raw touch events into click, double click, long click, fling and press
 * callbacks by running a small state machine over DOWN, MOVE and UP. Each DOWN, MOVE or UP is
 * first forwarded to the raw onTouchDown, onTouchMove or onTouchUp hook, and then the current
 * state decides which gesture callback fires. The offsets passed to callbacks are measured from
 * the last single-finger down point, not from the previous event. The return value
 * childTouchDisable tells the framework whether the event is consumed.
 */
package loki.soft.android.Gesture;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SingleGesture implements View.OnTouchListener {
	boolean log = false;
	boolean childTouchDisable = false;

	public void setOnSingleGestureListener(OnSingleGestureListener onSingleGestureListener) {
		this.onSingleGestureListener = onSingleGestureListener;
	}

	OnSingleGestureListener onSingleGestureListener;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Computed before the switch, so on MOVE and UP these hold the total offset from the down
		// point. On DOWN they hold old values and are not used.
		float dx = event.getX() - lastDownX;
		float dy = event.getY() - lastDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (onSingleGestureListener != null) {
				onSingleGestureListener.onTouchDown(v, event);
			}
			// Multi-pointer events still reach onTouchDown but leave the state and the down point
			// unchanged.
			if (event.getPointerCount() != 1) {
				break;
			}
			changeState(DOWN);
			lastDownTime = System.currentTimeMillis();
			lastDownX = event.getX();
			lastDownY = event.getY();
			if (log) {
				Log.e("LokiDebug", "down：" + lastDownX + "," + lastDownY);
			}
			lastMotionX = event.getX();
			lastMotionY = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			if (log) {
				Log.e("LokiDebug", "UP:" + event.getX() + "," + event.getY());
			}
			if (onSingleGestureListener != null) {
				onSingleGestureListener.onTouchUp(v, event, event.getX() - lastDownX, event.getY() - lastDownY);
			}
			if (log) {
				Log.e("LokiDebug", event.getPointerCount() + "");
			}
			if (event.getPointerCount() != 1) {
				break;
			}
			long time = System.currentTimeMillis();
			switch (state) {
			case DOWN:
				// Click and double click are timed separately. With a previous up at 800 ms, a
				// down at 1000 and an up at 1150, the 150 ms hold gives onClick and the 350 ms gap
				// since the last up also gives onDoubleClick, so the second tap of a double tap
				// fires both.
				if (time - lastDownTime < CLICK_TIME && onSingleGestureListener != null) {
					onSingleGestureListener.onClick(v);
				}
				if (time - lastUpTime < DOUBLE_CLICK_TIME && onSingleGestureListener != null) {
					onSingleGestureListener.onDoubleClick(v);
				}
				break;
			// A release during FLING reports a final onPress and then onFling.
			case FLING:
				if (onSingleGestureListener != null) {
					onSingleGestureListener.onPress(v, dx, dy);
				}
				if (onSingleGestureListener != null) {
					onSingleGestureListener.onFling(v, dx, dy);
				}
				break;
			case PRESS:
				if (onSingleGestureListener != null) {
					onSingleGestureListener.onPress(v, dx, dy);
				}
				break;
			case LONG_CLICK:
				if (onSingleGestureListener != null) {
					onSingleGestureListener.onLongClick(v);
				}
				break;
			}
			// Stored after the gesture is decided, so the next release measures its double-click
			// gap from this one.
			lastUpTime = time;

			changeState(UP);
			break;

		case MotionEvent.ACTION_MOVE:
			if (onSingleGestureListener != null) {
				onSingleGestureListener.onTouchMove(v, event);
			}
			switch (state) {
			case UP:
				// After a release, or before any down, moves are ignored and no onPress is sent.
				return childTouchDisable;
			case LONG_CLICK:
				if (Math.abs(dx) > MOVE || Math.abs(dy) > MOVE) {
					if (++fling_times > FLING_TIMES) {
						changeState(PRESS);
					} else {
						changeState(FLING);
					}
				}
				break;
			case DOWN:
				// The threshold is MOVE, 20 px on either axis from the down point. A still finger
				// becomes LONG_CLICK only when a MOVE event arrives after 500 ms, because nothing
				// else checks how long the finger has been held.
				if (Math.abs(dx) > MOVE || Math.abs(dy) > MOVE) {
					changeState(FLING);
					fling_times = 1;
				} else if (System.currentTimeMillis() - lastDownTime > LONG_CLICK_TIME) {
					changeState(LONG_CLICK);
					fling_times = 1;
				}
				break;
			case FLING:
				// fling_times starts at 1, so the fourth further move reaches 5 and upgrades FLING
				// to PRESS. A short drag released before that counts as a fling.
				fling_times++;
				if (fling_times >= FLING_TIMES) {
					changeState(PRESS);
				}
				break;
			}
			if (state == FLING || state == PRESS) {
				if (onSingleGestureListener != null) {
					onSingleGestureListener.onPress(v, dx, dy);
				}
			}
			lastMotionX = event.getX();
			lastMotionY = event.getY();
			break;

		// The state is left as it is; the next DOWN resets it.
		case MotionEvent.ACTION_CANCEL:

			break;
		}
		return childTouchDisable;
	}

	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int FLING = 2;
	public static final int PRESS = 3;
	public static final int LONG_CLICK = 4;

	int state = UP;
	long CLICK_TIME = 200;
	long DOUBLE_CLICK_TIME = 500;
	int MOVE = 20;
	int FLING_TIMES = 5;
	long LONG_CLICK_TIME = 500;
	long lastDownTime = 0;
	long lastUpTime = 0;
	int fling_times = 0;

	public static class OnSingleGestureListener {
		public void onTouchDown(View v, MotionEvent event) {
		};

		public void onTouchUp(View v, MotionEvent event, float dx, float dy) {
		};

		public void onTouchMove(View v, MotionEvent event) {
		};

		// click when up
		/** single click */
		public void onClick(View v) {
		};

		public void onLongClick(View obj) {
		};

		/** double click */
		public void onDoubleClick(View v) {
		};

		// fling after up
		public void onFling(View v, float dx, float dy) {
		};

		/**
		 * called while moving and when released after moving
		 */
		public void onPress(View v, float dx, float dy) {
		};

	}

	float lastDownX, lastDownY, lastMotionX, lastMotionY;

	private void changeState(int nextState) {
		onChangeState(state, nextState);
		state = nextState;
	}

	private void onChangeState(int before, int next) {
		if (log) {
			Log.e("LokiDebug", "state from" + before + " to " + next);
		}
	}
}
