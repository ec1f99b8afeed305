/*
 * Runs a four-page swipe guide that leads to the main screen, and marks the guide as seen as soon
 * as it is created. onCreate looks up the views, attaches the listeners, then builds the pages,
 * indicator dots and adapter; setView must run after findView because it uses the views found
 * there. Selecting a page recolors the dots, cross-fades that page's title and text through
 * showText, and reveals the enter button with an animation only on the last page. The pageViews,
 * imageViews, title and text arrays are shared by index, so they must all stay the same length.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Widget.TouchLayout;

import java.util.ArrayList;

public class NewGuideActivity extends WeilverActivity {

	private LayoutInflater inflater;
	
	private TouchLayout	touchGroup;
	private View 				button;
	
	private TextView			titleView;
	private TextView			textView;
	
	private View				hint;
	
	private String[]			title;
	private String[]			text;
	
	private ViewPager 	  	viewPager;
	private ViewGroup	  	viewPoints;
	private ArrayList<View>	pageViews;
	
	private ImageView   	imageView;
	private ImageView[] 	imageViews;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		inflater = LayoutInflater.from(this);
		findView();
		setListener();
		setView();
		// The flag is cleared and passed to Constance.save on creation, not when the button is
		// pressed, so it is already cleared even if the user leaves before reaching the last page.
		Constance.showGuide = false;
		Constance.save(this);
	}



	/**
	 *  find view
	 */
	private void findView() {
		touchGroup = (TouchLayout) findViewById(R.id.GuideActivityTouchLayout);
		viewPager = (ViewPager)findViewById(R.id.GuideActivityGuidePages);
		button = findViewById(R.id.GuideActivityButton);
		titleView = (TextView) findViewById(R.id.GuideActivityTitle);
		textView = (TextView) findViewById(R.id.GuideActivityText);
		viewPoints = (ViewGroup)findViewById(R.id.GuideActivityPointGroup);
		hint = findViewById(R.id.GuideActivityHint);
	}

	/**
	 *  set listener
	 */
	private void setListener() {
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(NewGuideActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 *  set view
	 */
	private void setView() {
		touchGroup.setInnerTouchView(viewPager);
		// The button stays hidden until the last page is selected, where the show animation's
		// start callback makes it visible.
		button.setVisibility(View.INVISIBLE);
		
		pageViews = new ArrayList<View>();
		// Each page is inflated once with no parent; the adapter adds and removes these same
		// instances rather than creating new ones.
		pageViews.add(inflater.inflate(R.layout.viewpager_page1, null));
		pageViews.add(inflater.inflate(R.layout.viewpager_page2, null));
		pageViews.add(inflater.inflate(R.layout.viewpager_page3, null));
		pageViews.add(inflater.inflate(R.layout.viewpager_page4, null));
		
		imageViews = new ImageView[pageViews.size()];
		
		// showText reads titles and texts by page position, so their order must match the page
		// layouts above.
		title = new String[]{getResources().getString(R.string.GUIDE_TITLE_1),
							getResources().getString(R.string.GUIDE_TITLE_2),
							getResources().getString(R.string.GUIDE_TITLE_3),
							getResources().getString(R.string.GUIDE_TITLE_4)};
		
		text = new String[]{getResources().getString(R.string.GUIDE_TEXT_1),
							getResources().getString(R.string.GUIDE_TEXT_2),
							getResources().getString(R.string.GUIDE_TEXT_3),
							getResources().getString(R.string.GUIDE_TEXT_4)};
		
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			
			// Dot size scales with screen width on a 640-pixel base, overwriting the fixed 20x20
			// params set above: a 720-pixel-wide screen gives 720 * 20 / 640 = 22 pixels square
			// with 11-pixel side margins. Integer division truncates, so 480 gives 15 and 700
			// gives 21.
			int width = getResources().getDisplayMetrics().widthPixels * 20 / 640;
			imageViews[i].getLayoutParams().height = width;
			imageViews[i].getLayoutParams().width = width;
			((LinearLayout.LayoutParams)imageViews[i].getLayoutParams()).setMargins(width / 2, 0, width / 2, 0);
			imageViews[i].setScaleType(ImageView.ScaleType.CENTER);
			
			// Page 0 is shown first, so only its dot starts green.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.greenpoint);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.graypoint);
			}
			viewPoints.addView(imageViews[i]);
		}
		
		viewPager.setAdapter(new GuidePageAdapter());
	}

	/**
	 *  create button show animation
	 */
	@SuppressLint("NewApi")
	private Animation getButtonShowAnimation() {
		// After the show animation ends, the button hops 20 pixels up; a repeat count of 1 plays
		// the hop twice, and without fill-after it ends at its laid-out position.
		final Animation jumpAnim = new TranslateAnimation(0, 0, 0, -20);
		jumpAnim.setDuration(200);
		jumpAnim.setFillAfter(false);
		jumpAnim.setRepeatCount(1);
		
		Animation anim = AnimationUtils.loadAnimation(NewGuideActivity.this, R.anim.star_animation);
		anim.setDuration(400);
		anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				button.startAnimation(jumpAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The button is INVISIBLE at this point, so it is made visible here for the
				// animation to be seen.
				button.setVisibility(View.VISIBLE);
			}
		});
		return anim;
	}

	/**
	 * Serves the prebuilt pageViews list; each page view is itself returned as the item key, which
	 * is why isViewFromObject can compare by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {

		/**
		 * Removes the same instance that instantiateItem added, so the page can be added again
		 * when the pager returns to it.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}
		
		@Override
		public void finishUpdate(View arg0) {
			
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}
		
		/**
		 * Returning null means the adapter saves no state of its own.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View arg0) {
			
		}
		
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			
			// Index 3 is the last of the four pages; selecting any other page hides the button
			// again.
			if (position == 3) {
				Animation anim = getButtonShowAnimation();
				button.startAnimation(anim);
			} else 
				button.setVisibility(View.INVISIBLE);
			
			showText(position);
			
			// Each pass re-marks the selected dot green and grays any other dot, so after the loop
			// exactly one dot is green.
			for (int i = 0; i < imageViews.length; i ++) {  
				imageViews[position].setBackgroundResource(R.drawable.greenpoint);
			    if (position != i) {  
			    	imageViews[i].setBackgroundResource(R.drawable.graypoint);
			      } 
			  } 
		}
		
	}
	
	/**
	 *  show text under point
	 * @param position
	 */
	private void showText(final int position){
		// Fades the hint out over 200 ms, swaps the title and text only once the fade-out ends so
		// the change is not seen, then fades back in; fill-after holds the hint at alpha 0 between
		// the two animations.
		final AlphaAnimation showAnim = new AlphaAnimation(0, 1);
		showAnim.setFillAfter(true);
		showAnim.setDuration(200);
		AlphaAnimation hideAnim = new AlphaAnimation(1, 0);
		hideAnim.setFillAfter(true);
		hideAnim.setDuration(200);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				titleView.setText(title[position]);
				textView.setText(text[position]);
				hint.startAnimation(showAnim);
			}
		});
		hint.startAnimation(hideAnim);
	}
}
