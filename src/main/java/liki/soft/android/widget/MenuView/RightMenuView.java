/*
 * Right-side twin of the left menu frame: a menu panel sits under a content panel, and the content
 * slides to negative x to reveal the menu's right edge. A drag on the content panel repositions it
 * through layout() while the finger is down, and on release it snaps back and may toggle the menu
 * once 200 pixels have been covered. showRightMenu starts a TranslateChangeThread that steps
 * translationX to the target, interrupting any animation still running. No listener hook exists,
 * so the animation always runs.
 */
package liki.soft.android.widget.MenuView;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import loki.soft.android.Gesture.SingleGesture;

public class RightMenuView extends FrameLayout {

	/**
	 * Steps a view's translation toward a target on a background thread and posts each position to
	 * a Handler, so the view itself is changed on the thread that called start.
	 */
	class TranslateChangeThread extends Thread {
		long duration = 500;
		final int unitTime = 20;
		long deltaTime;
		/**
		 * 0 means ready, 1 means running, 2 means done or interrupted.
		 */
		int state = 0;
		float startX, endX, startY, endY;
		float translateX, translateY;
		float deltaX, deltaY;

		View view;
		Handler handler;

		public boolean isReady() {
			return state == 0;
		}

		public boolean start(View v, float startX, float endX, float startY,
				float endY) {
			if (state == 1)
				return false;
			this.startX = startX;
			this.startY = startY;

			this.endX = endX;
			this.endY = endY;

			this.translateX = startX;
			this.translateY = startY;

			// 25 steps of 20 ms; moving from 0 to -240 changes the translation by -9.6 pixels per
			// step.
			this.deltaTime = this.duration / this.unitTime;
			this.deltaX = (endX - startX) / this.deltaTime;
			this.deltaY = (endY - startY) / this.deltaTime;

			this.view = v;
			// The no-argument Handler uses the calling thread's Looper, so handleMessage runs
			// where start was called.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					float x = msg.getData().getFloat("x");
					float y = msg.getData().getFloat("y");
					view.setTranslationX(x);
					view.setTranslationY(y);
				}
			};
			this.start();
			return true;
		}

		public void setTranslate(float x, float y) {
			Message msg = new Message();
			Bundle data = new Bundle();

			data.putFloat("x", x);
			data.putFloat("y", y);
			msg.setData(data);

			handler.sendMessage(msg);
		}

		@Override
		public void run() {
			state = 1;
			// Ends once both targets are hit exactly, which the direction-based clamps below
			// ensure.
			while (view != null
					&& (translateX != endX || translateY != endY)) {
				translateX += deltaX;
				translateY += deltaY;
				// For a leftward move the value is pinned once it drops below endX, so rounding in
				// the summed steps can't leave it short or past the target.
				if (endX > startX) {
					if (translateX > endX)
						translateX = endX;
				} else {
					if (translateX < endX)
						translateX = endX;
				}
				if (endY > startY) {
					if (translateY > endY)
						translateY = endY;
				} else {
					if (translateY < endY)
						translateY = endY;
				}
				setTranslate(translateX, translateY);
				try {
					sleep(unitTime);
				} catch (Exception ignore) {
					break;
				}
			}
			state = 2;
		}

		public boolean isDead() {
			return state == 2;
		}
	}

	public static final int RIGHT_MENU_VISIBLE = 0x1;
	int menuVisible = RIGHT_MENU_VISIBLE;
	boolean menuShow = false;

	LinearLayout rightMenu;
	GestureLinearLayout centerLayout;
	SingleGesture gesture;
	int screenWidth;

	private TranslateChangeThread menuShowThread;

	public RightMenuView(Context context) {
		super(context);
		init();
	}

	public RightMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public boolean isMenuShow() {
		return menuShow;
	}

	private void init() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		initView();
		setGesture();
	}

	private void setGesture() {
		gesture = new SingleGesture();
		centerLayout.setOnTouchListener(gesture);
		centerLayout.setClickable(true);
		gesture.setOnSingleGestureListener(new SingleGesture.OnSingleGestureListener() {

			float move;
			float x = 0;
			float y = 0;

			public void onTouchDown(View v, MotionEvent event) {
				move = 0;
			}

			public void onPress(View v, float distanceX, float distanceY) {

				x = v.getX();
				move += distanceX;
				int nextX = (int) (x + distanceX - v.getTranslationX());

				// While the menu is hidden the panel can't move right of 0, and the running total
				// restarts.
				if (!menuShow && nextX > 0) {
					nextX = 0;
					move = 0;
				}

				v.layout(nextX, 0, nextX + screenWidth, v.getHeight());
			}

			public void onTouchUp(View v, MotionEvent event, float distanceX,
					float distanceY) {
				if (menuShow) {
					// With the menu open, only a drag total above 200 closes it; with it closed,
					// only one below -200 opens it.
					if (move > 200) {
						RightMenuView.this.showRightMenu(menuShow ? false
								: true);
					}
				} else {
					if (move < -200) {
						RightMenuView.this.showRightMenu(menuShow ? false
								: true);
					}
				}
				// Snaps the layout back so the resting position comes only from translationX.
				v.layout(0, 0, screenWidth, v.getHeight());
			}
		});
	}

	private void initView() {
		this.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		rightMenu = new LinearLayout(getContext());
		rightMenu.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Right gravity keeps menu children at the right edge, the part uncovered when content
		// moves left.
		rightMenu.setGravity(Gravity.RIGHT);
		rightMenu.setVisibility((menuVisible & RIGHT_MENU_VISIBLE) > 0 ? View.VISIBLE
				: View.GONE);

		centerLayout = new GestureLinearLayout(getContext());
		centerLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		rightMenu.setBackgroundColor(Color.RED);
		centerLayout.setBackgroundColor(Color.GREEN);

		// The content panel is added last, so it is drawn over the menu.
		this.addView(rightMenu);
		this.addView(centerLayout);

	}

	public void showRightMenu(boolean show) {
		if (show) {
			float centerStartX = centerLayout.getLeft();
			// The target is negative: a first child 240 pixels wide gives -240, and an empty menu
			// gives a full negative screen width.
			float centerEndX = rightMenu.getChildCount() > 0 ? -rightMenu
					.getChildAt(0).getWidth() : -this.screenWidth;
			if (menuShowThread != null && !menuShowThread.isDead())
				menuShowThread.interrupt();
			menuShowThread = new TranslateChangeThread();
			menuShowThread.start(centerLayout, centerStartX, centerEndX, 0,
					0);
		} else {
			// Closing starts from the current translation, so a half-finished opening animation
			// reverses from where it stopped.
			float centerStartX = centerLayout.getTranslationX();
			float centerEndX = 0;
			// An animation still running is stopped before the new one starts.
			if (menuShowThread != null && !menuShowThread.isDead())
				menuShowThread.interrupt();
			menuShowThread = new TranslateChangeThread();
			menuShowThread.start(centerLayout, centerStartX, centerEndX, 0,
					0);
		}

		// Set right away, before the animation ends, so the gesture code already treats the new
		// state as current.
		menuShow = show;
	}

	public LinearLayout getRightLayout() {
		return this.rightMenu;
	}

	public LinearLayout getCenterLayout() {
		return this.centerLayout;
	}

}
