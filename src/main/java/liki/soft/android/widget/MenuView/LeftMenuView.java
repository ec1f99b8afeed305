/*
 * Builds a full-screen frame that stacks a left menu panel under a content panel and slides the
 * content sideways to reveal or hide the menu. A drag on the content panel moves it with layout()
 * while the finger is down; on release it snaps back, and if the drag passed 200 pixels,
 * showLeftMenu is called. showLeftMenu either hands the decision to a registered listener or runs
 * a TranslateChangeThread that steps the content panel's translationX. Each new animation
 * interrupts the previous one if it is still running.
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

public class LeftMenuView extends FrameLayout {

	/**
	 * When a listener is registered, showLeftMenu passes the request to it and does no animation
	 * of its own.
	 */
	public interface OnShowLeftMenuListener {
		void showLeftMenu(boolean show);
	}

	/**
	 * Background thread that moves a view's translation from a start point to an end point in
	 * fixed steps, posting each position to a Handler so the view is only touched on the thread
	 * that called start.
	 */
	class TranslateChangeThread extends Thread {
		long duration = 500;
		final int unitTime = 20;
		long deltaTime;
		/**
		 * 0 means not yet run, 1 means running and 2 means finished or interrupted.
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

		/**
		 * Returns false only while already running; otherwise it stores the endpoints, builds the
		 * Handler and launches run via Thread.start.
		 */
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

			// 500 / 20 gives 25 steps, so a move from 0 to 300 advances 12 pixels every 20 ms.
			this.deltaTime = this.duration / this.unitTime;
			this.deltaX = (endX - startX) / this.deltaTime;
			this.deltaY = (endY - startY) / this.deltaTime;

			this.view = v;
			// Created here so it binds to the calling thread's Looper, which is the UI thread when
			// called from showLeftMenu.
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
			// The loop ends only when both coordinates equal their targets exactly, which the
			// clamping below guarantees after the last step.
			while (view != null
					&& (translateX != endX || translateY != endY)) {
				translateX += deltaX;
				translateY += deltaY;
				// The end value is fixed by direction, so the last step can't overshoot; for
				// example, 12 * 25 might sum to 300.0001 in float and is pinned to 300.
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

	public static final int LEFT_MENU_VISIBLE = 0x1;
	/**
	 * Bit flags; with bit 0x1 set the menu panel starts VISIBLE, otherwise GONE.
	 */
	int menuVisible = LEFT_MENU_VISIBLE;
	boolean menuShow = false;

	LinearLayout leftMenu;
	GestureLinearLayout centerLayout;
	SingleGesture gesture;
	int screenWidth;

	private OnShowLeftMenuListener onShowLeftMenuListener;

	private TranslateChangeThread menuShowThread;

	public LeftMenuView(Context context) {
		super(context);
		init();
	}

	public LeftMenuView(Context context, AttributeSet attrs) {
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

			// Horizontal distance added up over one gesture, reset on each touch down.
			float move;
			float x = 0;
			float y = 0;

			public void onTouchDown(View v, MotionEvent event) {
				move = 0;
			}

			public void onPress(View v, float distanceX, float distanceY) {

				x = v.getX();
				move += distanceX;
				// getX already includes the translation, so this works out to the layout left plus
				// the new distance.
				int nextX = (int) (x + distanceX - v.getTranslationX());

				// While the menu is hidden the panel can't be dragged left of 0, and the running
				// total is cleared so a drag the other way starts counting from zero.
				if (!menuShow && nextX < 0) {
					nextX = 0;
					move = 0;
				}

				v.layout(nextX, 0, nextX + screenWidth, v.getHeight());
			}

			public void onTouchUp(View v, MotionEvent event, float distanceX,
					float distanceY) {
				if (menuShow) {
					// Only a drag of more than 200 pixels flips the menu; shorter ones just snap
					// back.
					if (move < -200) {
						LeftMenuView.this.showLeftMenu(menuShow ? false : true);
					}
				} else {
					if (move > 200) {
						LeftMenuView.this.showLeftMenu(menuShow ? false : true);
					}
				}
				// Restores the layout position so only translationX, set by the animation, decides
				// where the panel rests.
				v.layout(0, 0, screenWidth, v.getHeight());
			}
		});
	}

	private void initView() {
		this.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		leftMenu = new LinearLayout(getContext());
		leftMenu.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		leftMenu.setGravity(Gravity.LEFT);
		leftMenu.setVisibility((menuVisible & LEFT_MENU_VISIBLE) > 0 ? View.VISIBLE
				: View.GONE);

		centerLayout = new GestureLinearLayout(getContext());
		centerLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		leftMenu.setBackgroundColor(Color.RED);
		centerLayout.setBackgroundColor(Color.GREEN);

		// FrameLayout draws later children on top, so the content panel covers the menu until it
		// is moved.
		this.addView(leftMenu);
		this.addView(centerLayout);

	}

	public void showLeftMenu(boolean show) {
		if (onShowLeftMenuListener != null) {
			onShowLeftMenuListener.showLeftMenu(show);
		} else {

			if (show) {
				float centerStartX = centerLayout.getLeft();
				// With a first menu child 240 pixels wide the content slides to 240; with no child
				// it slides a whole screen width.
				float centerEndX = leftMenu.getChildCount() > 0 ? leftMenu
						.getChildAt(0).getWidth() : this.screenWidth;
				// An earlier animation still running is stopped, and the new one starts from where
				// it left the view.
				if (menuShowThread != null && !menuShowThread.isDead())
					menuShowThread.interrupt();
				menuShowThread = new TranslateChangeThread();
				menuShowThread.start(centerLayout, centerStartX,
						centerEndX, 0, 0);
			} else {
				float centerStartX = centerLayout.getTranslationX();
				float centerEndX = 0;
				if (menuShowThread != null && !menuShowThread.isDead())
					menuShowThread.interrupt();
				menuShowThread = new TranslateChangeThread();
				menuShowThread.start(centerLayout, centerStartX,
						centerEndX, 0, 0);
			}

			// Only updated on the animated path; with a listener set the flag keeps its old value.
			menuShow = show;
		}
	}

	public LinearLayout getLeftLayout() {
		return this.leftMenu;
	}

	public LinearLayout getCenterLayout() {
		return this.centerLayout;
	}

	public void setOnShowLeftMenuListener(
			OnShowLeftMenuListener onShowLeftMenuListener) {
		this.onShowLeftMenuListener = onShowLeftMenuListener;
	}
}
