/*
 * A FrameLayout that stacks a left menu, a right menu and a center layout, with the center drawn
 * on top. A horizontal drag on the center moves it by translation and reveals one of the menus
 * under it. On release, distance thresholds decide whether that menu ends up open or closed.
 * Opening and closing are animated by a worker thread, which posts each step to a Handler that
 * sets the translation. The leftMenuShow and rightMenuShow flags are shared by the gesture code
 * and the public show methods.
 */
package liki.soft.android.widget.MenuView;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import loki.soft.android.Gesture.SingleGesture;

/**
 * 带左右菜单 <br>
 * 1. 滑动 <br>
 * 2. 软件触摸滑动 <br>
 * 3. 代码设置显示哪个菜单 <br>
 */
public class DoubleMenuView extends FrameLayout {
	/**
	 * Pixel distance the center must be offset, or dragged in total, before a menu opens on
	 * release.
	 */
	static final int OPEN_WIDTH = 200; // 打开距离
	static final int CLOSE_WIDTH = 200; // 关闭距离
	LinearLayout leftMenu, rightMenu;
	GestureLinearLayout centerLayout;
	/**
	 * Set by showLeftMenu or showRightMenu when the request is made, before the animation
	 * finishes, so a touch during the animation already sees the new state.
	 */
	boolean leftMenuShow = false, rightMenuShow = false;
	/**
	 * Display width in pixels, read once. It is the fallback menu width and the layout width
	 * restored on touch up.
	 */
	int screenWidth;

	private TranslateChangeThread menuShowThread;
	SingleGesture gesture;

	public DoubleMenuView(Context context) {
		super(context);
		init();
	}

	public DoubleMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public boolean isLeftMenuShow() {
		return leftMenuShow;
	}

	public boolean isRightMenuShow() {
		return rightMenuShow;
	}

	private void init() {
		screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

		initView();
		setGesture();
	}

	private void setGesture() {

		gesture = new SingleGesture();
		// GestureLinearLayout keeps this listener itself and calls it from dispatchTouchEvent, so
		// the gesture also sees events that land on child views.
		centerLayout.setOnTouchListener(gesture);
		centerLayout.setClickable(true);
		gesture.setOnSingleGestureListener(new SingleGesture.OnSingleGestureListener() {
			// Direction of the current drag. It is chosen on the first nonzero move of each touch
			// and kept until release.
			static final int NONE = 0;
			static final int SHOWLEFT = 1;
			static final int SHOWRIGHT = 2;
			static final int HIDELEFT = 3;
			static final int HIDERIGHT = 4;

			// Sum of all horizontal deltas since touch down. It is checked on release whatever
			// state was chosen.
			float x = 0, y = 0;
			int state = NONE;
			float move = 0;

			@Override
			public void onTouchDown(View v, MotionEvent event) {
				move = 0;
				state = NONE;
			}

			@Override
			public void onPress(View v, float moveDeltaX, float moveDeltaY) {
				// 界面动效处理
				if (moveDeltaX == 0)
					return;

				// With both menus closed, a rightward delta picks SHOWLEFT and makes the left menu
				// visible under the center, and a leftward delta picks SHOWRIGHT. With a menu
				// open, only a drag toward closing sets a hide state. Otherwise state stays NONE
				// and is checked again on the next move.
				if (state == NONE) {
					if (!leftMenuShow && !rightMenuShow) {
						if (moveDeltaX > 0) {
							state = SHOWLEFT;
							getLeftLayout().setVisibility(VISIBLE);
						} else {
							state = SHOWRIGHT;
							getRightLayout().setVisibility(VISIBLE);
						}
					} else {
						if (leftMenuShow) {
							if (moveDeltaX < 0)
								state = HIDELEFT;
						} else if (rightMenuShow) {
							if (moveDeltaX > 0)
								state = HIDERIGHT;
						}
					}
				}

				x = v.getX();
				move += moveDeltaX;
				// getX() is getLeft() plus the translation, so this equals the translation + moveDeltaX.
				// For example, translation 10 and delta 15 give translation 25.
				float translateX = x + moveDeltaX - v.getLeft();

				// While a menu is open the translation is not limited. With both closed, a drag
				// back past zero is pinned at 0 and move is reset: SHOWLEFT at translation 5 with
				// delta -12 gives -7, which becomes 0.
				if (leftMenuShow || rightMenuShow);
				else if (state == SHOWRIGHT && translateX > 0
						|| state == SHOWLEFT && translateX < 0) {
					move = translateX = 0;
				}
				v.setTranslationX(translateX);

			}

			@Override
			public void onTouchUp(View v, MotionEvent event, float moveDeltaX,
					float moveDeltaY) {
				// NONE returns at once, which skips both the accumulated-move check and the layout
				// reset below.
				switch (state) {
				case NONE:
					return;

				case HIDELEFT:
					// getCloseLeft is the menu width minus the current offset. With a 600 px menu,
					// an offset of 350 gives 250, which is over 200, so the menu closes. An offset
					// of 450 gives 150, so it stays open.
					if (getCloseLeft() > CLOSE_WIDTH)
						showLeftMenu(false);
					else
						showLeftMenu(true);

					break;
				case SHOWLEFT:
					// getOpenLeft is the current offset. For example, 250 is over 200, so the left
					// menu opens.
					if (getOpenLeft() > OPEN_WIDTH)
						showLeftMenu(true);
					else
						showLeftMenu(false);
					break;
				case HIDERIGHT:
					// getCloseRight returns 0, so this branch animates the right menu back open.
					// The accumulated-move check below can still close it.
					if (getCloseRight() > CLOSE_WIDTH)
						showRightMenu(false);
					else
						showRightMenu(true);

					break;
				// getOpenRight is the negated offset, so a center at -250 gives 250 and opens the
				// right menu.
				case SHOWRIGHT:
					if (getOpenRight() > OPEN_WIDTH)
						showRightMenu(true);
					else
						showRightMenu(false);
					break;

				}

				// A second decision based on move, using the flags the switch has just set. For
				// example, after HIDERIGHT reopens the right menu, a total move of 260 is over 200
				// and closes it.
				state = NONE;
				if (leftMenuShow) {
					if (move < -CLOSE_WIDTH)
						showLeftMenu(false);
				} else if (rightMenuShow) {
					if (move > CLOSE_WIDTH)
						showRightMenu(false);
				} else {
					if (Math.abs(move) > OPEN_WIDTH) {
						if (move > 0)
							showLeftMenu(true);
						else
							showRightMenu(true);
					}

				}
				// Puts the center back at left 0 with the screen width, so its position is carried
				// by the translation alone.
				v.layout(0, 0, screenWidth, v.getHeight());
			}
		});

	}

	/**
	 * The menu width is the width of its first child. With no child it is the full screen width,
	 * so the center slides entirely aside.
	 */
	private int getLeftMenuWidth() {
		return leftMenu.getChildCount() > 0 ? leftMenu.getChildAt(0).getWidth()
				: screenWidth;

	}

	private int getRightMenuWidth() {
		return rightMenu.getChildCount() > 0 ? rightMenu.getChildAt(0)
				.getWidth() : screenWidth;
	}

	/**
	 * Current horizontal offset of the center (left edge plus translation). It is positive when
	 * the center has moved right.
	 */
	private int getOpenLeft() {
		return centerLayout.getLeft() + (int) centerLayout.getTranslationX();
	}

	private int getOpenRight() {
		return -centerLayout.getLeft() - (int) centerLayout.getTranslationX();
	}

	private int getCloseLeft() {
		return getLeftMenuWidth() - centerLayout.getLeft()
				- (int) centerLayout.getTranslationX();
	}

	private int getCloseRight() {
		return 0;
	}

	private void initView() {
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		leftMenu = new LinearLayout(getContext());
		leftMenu.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leftMenu.setGravity(Gravity.LEFT);
		leftMenu.setVisibility(GONE);

		rightMenu = new LinearLayout(getContext());
		rightMenu.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rightMenu.setGravity(Gravity.RIGHT);
		rightMenu.setVisibility(GONE);

		centerLayout = new GestureLinearLayout(getContext());
		centerLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leftMenu.setBackgroundColor(Color.RED);
		centerLayout.setBackgroundColor(Color.GREEN);
		rightMenu.setBackgroundColor(Color.BLUE);

		// Later children draw on top, so the center covers both menus. Both menus start GONE, and
		// onPress makes one of them visible.
		addView(leftMenu);
		addView(rightMenu);
		addView(centerLayout);
	}

	public void showLeftMenu(boolean show) {
		if (show) {
			float from = centerLayout.getTranslationX();
			// Moves the center right by the menu width, which uncovers the left menu.
			float to = getLeftMenuWidth();
			// A Thread can start only once, so each animation needs a new instance. A request made
			// while one is running stops it, and the new one starts from the current translation.
			if (menuShowThread != null && !menuShowThread.isDead())
				menuShowThread.interrupt();
			menuShowThread = new TranslateChangeThread();
			menuShowThread.start(centerLayout, from, to, 0, 0);

		} else {
			float from = centerLayout.getTranslationX();
			float to = 0;
			if (menuShowThread != null && !menuShowThread.isDead())
				menuShowThread.interrupt();
			menuShowThread = new TranslateChangeThread();
			menuShowThread.start(centerLayout, from, to, 0, 0);
		}
		leftMenuShow = show;
	}

	public void showRightMenu(boolean show) {
		if (show) {
			float from = centerLayout.getTranslationX();
			// A negative target moves the center left, which uncovers the right menu.
			float to = -getRightMenuWidth();
			if (menuShowThread != null && !menuShowThread.isDead())
				menuShowThread.interrupt();
			menuShowThread = new TranslateChangeThread();
			menuShowThread.start(centerLayout, from, to, 0, 0);

		} else {
			float from = centerLayout.getTranslationX();
			float to = 0;
			if (menuShowThread != null && !menuShowThread.isDead())
				menuShowThread.interrupt();
			menuShowThread = new TranslateChangeThread();
			menuShowThread.start(centerLayout, from, to, 0, 0);
		}
		rightMenuShow = show;
	}

	public LinearLayout getLeftLayout() {
		return leftMenu;
	}

	public LinearLayout getRightLayout() {
		return rightMenu;
	}

	public LinearLayout getCenterLayout() {
		return centerLayout;
	}

	/**
	 * 移动动画
	 */
	class TranslateChangeThread extends Thread {
		/**
		 * 开始终止值
		 */
		float startX, startY, endX, endY;
		/**
		 * Change per step on each axis, computed in start.
		 */
		float deltaX, deltaY;
		/**
		 * 移动总时长，单位为毫秒
		 */
		long duration = 500;
		/**
		 * 单位时长，单位为毫秒
		 */
		final int unitTime = 20;
		/**
		 * 0 means ready, 1 means running (set when run begins), 2 means finished.
		 */
		int state = 0;

		public TranslateChangeThread() {
			super();
		}

		/**
		 * 返回当前是否处于准备状态。
		 */
		public boolean isReady() {
			return state == 0;
		}

		/**
		 * 开始运动
		 */
		public boolean start(View v, float startX, float endX, float startY,
				float endY) {
			if (state == 1)
				return false;

			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
			translateX = startX;
			translateY = startY;
			// Number of steps: 500 / 20 = 25. Going from 0 to 600 gives a deltaX of 24 px per
			// step, so the end is reached in about 500 ms.
			long deltaTime = duration / unitTime;
			this.deltaX = (endX - startX) / deltaTime;
			this.deltaY = (endY - startY) / deltaTime;

			this.view = v;
			// The no-argument Handler binds to the Looper of the calling thread, the view's UI
			// thread. handleMessage therefore sets the translation there, while run only posts
			// values.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					float x, y;
					x = msg.getData().getFloat("x");
					y = msg.getData().getFloat("y");

					view.setTranslationX(x);
					view.setTranslationY(y);

				}
			};
			// Calls Thread's own start, which runs run() on a new thread.
			start();

			return true;
		}

		float translateX, translateY;
		View view;

		public void setTranslate(float x, float y) {
			// Each step goes to the handler as a new Message whose Bundle carries "x" and "y".
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putFloat("x", x);
			b.putFloat("y", y);
			msg.setData(b);

			handler.sendMessage(msg);
		}

		@Override
		public void run() {
			state = 1;

			// The loop ends when both coordinates equal their targets exactly. If from equals to,
			// the loop never runs and no step is posted.
			while (view != null && !(translateX == endX && translateY == endY)) {
				translateX += deltaX;
				translateY += deltaY;

				// 到达终点后结束
				if (endX > startX) {
					// Clamping to the target, in whichever direction the motion goes, makes the
					// last step land exactly on endX even when the float sums overshoot. That is
					// what lets the loop condition above end the loop.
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
					// An interrupt from a newer show request ends the loop here. If it arrives
					// between sleeps, the next sleep throws at once.
					Thread.sleep(unitTime);
				} catch (InterruptedException e) {
					break;
				}
			}
			// Marks the thread finished, also when a newer request stopped it.
			state = 2;
		}

		Handler handler;

		public boolean isDead() {
			return state == 2;
		}
	}
}
