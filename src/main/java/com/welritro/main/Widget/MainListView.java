/*
 * Builds the main list screen: a menu button, two header tabs, a tag list, a location area and an
 * activity banner that can be collapsed. One onClick handles the clicks of all of them. setActive
 * fills the banner with either a remotely loaded image or plain text. For an image, a
 * ScalAnimation thread reveals the banner by stepping its bottom margin on the UI thread, and the
 * close button runs the same animation in reverse and then hides it. Menu handling casts the
 * Context to MainActivity and animation callbacks cast it to WeilverActivity, so the hosting
 * activity must satisfy both casts.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.WebActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.DataType.Active;
import com.welritro.main.Listener.OnMenuClickListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import loki.soft.android.widget.AsyncImageView.AsyncImageLoader;
import loki.soft.android.widget.AsyncImageView.AsyncImageView;

public class MainListView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Holds the result of inflate with a non-null parent, which is this view itself rather than a
	 * separate child.
	 */
	View layout;
	/* 头部的两个按钮 */
	TextView recommend,followed;
	/* 菜单 */
	ImageView menu;
	/* 列表 */
	MainTagWeilvListView listView;
	/* 定位视图 */
	public View locationButton;
	public TextView locationText;
	
	/* 菜单点击事件 */
	private OnMenuClickListener onMenuClickListener;
	
	private AsyncImageView activeImage;
	private TextView activeTitle;
	private View activeClose, activeLayout;
	private ViewPager listViewPager;
	
	public MainListView(Context context) {
		super(context);
		// Forces the view to fill its parent whatever the XML attributes say.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}
	
	public MainListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}
	
	/**
	 * Inflating must come first, because every findViewById below searches the inflated children.
	 */
	private void init() {
		layout = LayoutInflater.from(getContext()).inflate(R.layout.view_main_list, this);
		menu = (ImageView) findViewById(R.id.MainListViewMenu);
		recommend = (TextView) findViewById(R.id.MainListViewRecommend);
		followed = (TextView) findViewById(R.id.MainListViewFollowed);
		listView = (MainTagWeilvListView) findViewById(R.id.MainListViewListView);
		locationButton = findViewById(R.id.MainListViewLocation);
		locationText = (TextView) findViewById(R.id.MainListViewLocationText);
		activeLayout = findViewById(R.id.MainListViewActiveLayout);
		activeClose = findViewById(R.id.MainListViewActiveClose);
		activeTitle = (TextView) findViewById(R.id.MainListViewActiveTitle);
		activeImage = (AsyncImageView) findViewById(R.id.MainListViewActiveImage);
		
		menu.setOnClickListener(this);
		recommend.setOnClickListener(this);
		followed.setOnClickListener(this);
		// Registers this view on itself so a tap on empty space reaches the v == this branch of
		// onClick and closes an open left menu.
		setOnClickListener(this);
		activeClose.setOnClickListener(this);
		// The banner stays hidden until setActive decides there is something to show.
		activeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The menu and close checks form one if/else chain, but the v == this test is separate and is
	 * evaluated on every click.
	 */
	public void onClick(View v) {
		if (v == menu) {
			((MainActivity) getContext()).showLeftMenu(!((MainActivity) getContext()).leftMenuShow, null);
		}else if (v == activeClose) {
			// Keeps the x scale at 1 and moves the y scale from 1 to 0 over 500 ms, so the bottom
			// margin goes from 0 to minus the measured height before onFinish hides the banner.
			ScalAnimation anim = new ScalAnimation(activeLayout,
					activeLayout.getMeasuredWidth(), activeLayout.getMeasuredHeight(), 1, 1, 1, 0, 500, new OnAnimListener() {
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFirstStep() {
						}
						
						@Override
						public void onFinish() {
							((WeilverActivity)getContext()).runOnUiThread(new Runnable() {
								public void run() {
									activeLayout.setVisibility(View.GONE);
								}
							});
							
						}
					});
			anim.start();
		}
		if (v == this) {
			if (((MainActivity) getContext()).leftMenuShow) {
				((MainActivity) getContext()).showLeftMenu(false, null);
			}
		}
	}
	
	public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
		this.onMenuClickListener = onMenuClickListener;
	}
	
	public void notifyDataSetChanged() {
		listView.getAdapter().notifyDataSetChanged();
	}
	/* 请空列表 */
	public void clearList() {
		listView.clearList();
	}
	
	/**
	 * Every visibility change, including to GONE, also reloads the list.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		refresh();
	};
	
	public void refresh() {
		listView.refresh();
	}
	
	public void setNewMenu(boolean newMenu) {
		if (newMenu || Constance.firstMenu) {
			menu.setImageResource(R.drawable.menu_white);
		}else {
			menu.setImageResource(R.drawable.menu_white);
		}
	}
	
	boolean selectedFollowed;
	
	boolean touchAble = true;
	
	public void setTouchAble(boolean touchAble) {
		this.touchAble = touchAble;
	}
	
	/**
	 * Returning true when touchAble is false takes touch events away from all child views and
	 * hands them to this view's own touch handling.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !touchAble;
	}
	
	/**
	 * Returns an empty string when the list view was not found.
	 */
	public String getCurTagName() {
		if (listView != null){
			return listView.getCurTagName();
		}
		return "";
	}
	String lastActiveId;
	/**
	 * Hides the banner first, so a null active or one with haveActivity false leaves it hidden. A
	 * non-null image_url selects the animated image path, and otherwise the text is shown at once.
	 */
	public void setActive(final Active active) {
		activeLayout.setVisibility(View.GONE);
		if (active != null&&active.haveActivity) {
			if (active.image_url != null) {
				activeTitle.setVisibility(View.GONE);
				activeImage.setVisibility(View.VISIBLE);
				activeImage.setOnImageLoadListener(new AsyncImageLoader.OnImageLoadListener() {
					@Override
					public void onUpdate(int progress) {
					}
					
					@Override
					public void onFinish(final Drawable drawable) {
						// A Handler built here posts to the looper of the current thread, so the
						// sizing runs after this callback returns.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								int width = getResources().getDisplayMetrics().widthPixels;
								// Keeps the image aspect ratio at full screen width; for example a
								// 1080 px screen and a 720x240 image give a height of 360.
								final int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activeImage.getLayoutParams();
								lp.width = LayoutParams.MATCH_PARENT;
								lp.height = height;
								activeImage.setLayoutParams(lp);
								activeImage.setImageDrawable(drawable);
								activeLayout.setVisibility(View.VISIBLE);
								
								// Moves the y scale from 0 to 1, taking the bottom margin from
								// minus the height up to 0.
								ScalAnimation anim = new ScalAnimation(activeLayout,
										getResources().getDisplayMetrics().widthPixels, height, 1, 1, 0, 1, 500, new OnAnimListener() {
											@Override
											public void onStart() {
												((WeilverActivity)getContext()).runOnUiThread(new Runnable() {
													public void run() {
														activeLayout.setVisibility(View.GONE);
													}
												});
											}
											
											@Override
											public void onFirstStep() {
												((WeilverActivity)getContext()).runOnUiThread(new Runnable() {
													public void run() {
														activeLayout.setVisibility(View.VISIBLE);
													}
												});
											}
											
											@Override
											public void onFinish() {
											}
										});
								anim.start();
							}
						}, 0);
					}
					
					@Override
					public void onFaild() {
					}
					
					@Override
					public void onCancel() {
					}
				});
				activeImage.setImage(active.image_url);
				
			}else {
				activeTitle.setVisibility(View.VISIBLE);
				activeTitle.setText(active.text);
				activeImage.setVisibility(View.GONE);
				activeLayout.setVisibility(View.VISIBLE);
			}
			// Opens WebActivity with the link and the banner text as the url and name extras.
			if (active.link != null) {
				activeLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), WebActivity.class);
						intent.putExtra("url", active.link);
						intent.putExtra("name", active.text);
						getContext().startActivity(intent);
					}
				});
			} else {
				// Clears the listener so a link from an earlier banner does not stay clickable.
				activeLayout.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * 内容摘要：动画监听器<br>
	 */
	public interface OnAnimListener{
		
		/**
		 * 功能描述：动画开始前<br>
		 */
		void onStart();
		/**
		 * 功能描述：动画第一步<br>
		 */
		void onFirstStep();
		/**
		 * 功能描述：动画结束<br>
		 */
		void onFinish();
	}
	
	/**
	 * 内容摘要：放大动画，控制view<br>
	 */
	public class ScalAnimation extends Thread{
		
		/**
		 * The view whose bottom margin is animated, or null, in which case the constructor sets
		 * duration to 0 and no steps run.
		 */
		View view;
		
		/**
		 * Full width and height that the scale factors multiply.
		 */
		int x,y;
		
		float duration, fX, tX, fY, tY;
		
		/**
		 * Change of each scale per millisecond.
		 */
		float dX, dY;
		
		long time;
		
		OnAnimListener listener;
		/**
		 * 功能描述：控制view
		 */
		public ScalAnimation(View animView,
				int x, int y, float fromX, float toX, float fromY, float toY, int duration, OnAnimListener listener) {
			super();
			if (animView != null) {
				this.view = animView;
				this.x = x;
				this.y = y;
				this.fX = fromX;
				this.tX = toX;
				this.fY = fromY;
				this.tY = toY;
				// A duration of zero or less falls back to 500 ms.
				if (duration > 0) {
					this.duration = duration;
				}else {
					this.duration = 500;
				}
				
				this.dX = (tX - fX) / this.duration;
				this.dY = (tY - fY) / this.duration;
			}else {
				this.duration = 0;
			}
			this.listener = listener;
		}
		
		/**
		 * Runs on its own thread. It fires onStart, then steps about every 20 ms until the
		 * duration has elapsed, then fires onFinish.
		 */
		public void run() {
			if (listener != null) {
				listener.onStart();
			}
			
			time = System.currentTimeMillis();
			boolean flag = false;
			
			while (duration > 0) {
				long curTime = System.currentTimeMillis();
				// Once the elapsed time passes the duration, it applies the end scales exactly and
				// stops.
				if (curTime - time > duration) {
					setSize((int)(x*tX), (int)(y*tY));
					break;
				}
				
				if (curTime - time <= 0) {
					setSize((int)(x*fX), (int)(y*fY));
				}else {
					// Example for the y scale: height 300, y from 0 to 1 over 500 ms gives dY =
					// 0.002; at 250 ms the scale is 0.5, so y = 150 and the margin is -150.
					setSize((int)(x*(fX+dX*(curTime - time)/duration)), (int)(y*(fY+dY*(curTime - time))));
				}
				// onFirstStep fires once, after the first size has been posted.
				if(!flag){
					if (listener != null) {
						listener.onFirstStep();
					}
					flag = true;
				}
				try {
					sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the loop early, but onFinish still fires.
					break;
				}
			}
			
			if (listener != null) {
				listener.onFinish();
			}
			
		}
		
		/**
		 * Only y is used: it sets the bottom margin to y minus the full height, and it does this
		 * on the UI thread of the view's WeilverActivity.
		 */
		public void setSize(final int x, final int y) {
			
			((WeilverActivity)view.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					if(view.getLayoutParams()!=null){
						LayoutParams lp = (LayoutParams)view.getLayoutParams();
						lp.setMargins(0, 0, 0, y - ScalAnimation.this.y);
						view.setLayoutParams(lp);	
					}
				}
			});
		}
	}

}
