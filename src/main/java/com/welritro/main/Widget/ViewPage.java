/*
 * Implements a swipeable image pager on top of a LinearLayout, with a row of page dots, a caption
 * and a strip of city labels. The setData, setCitySights, setCountrySight and setImage methods
 * fill parallel arrays that share one index: imageViewArray, pointArray, viewpointArray and
 * imageLinks. setFirstImage can put an extra route-map page in front of them. onTouchEvent turns
 * horizontal swipes into moveLeft/moveRight, which move the showImage cursor one page at a time.
 * setChangeSize and setDefaultSize stretch the view and animate it back. saveShowImage writes the
 * shown page to a JPEG file.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welritro.main.Activity.CityInfoActivity;
import com.welritro.main.DataType.CountryInfo;
import com.welritro.main.DataType.Route;
import com.welritro.main.DataType.Sight;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewPage extends LinearLayout {
	/**
	 * Delay between resize animation frames: 1000 / 50 = 20 ms, so about 50 frames per second.
	 */
	private static final long STEP = 1000 / 50;
	/**
	 * Length of the setDefaultSize animation in ms; each frame's ratio is elapsed time divided by
	 * this.
	 */
	private static final long TIME = 1000;
	/**
	 * Holds one child per page; only the shown page is VISIBLE and the others are GONE.
	 */
	private LinearLayout imageLayout;
	/**图像页面数量*/
	private AsyncLoadImageView imageViewArray[];
	/**数组长度*/
	int imageNum;
	/**城市页面数量*/
	int cityNum;
	City[] cityList;
	/**图片链接*/
	private String[] imageLinks;
	/**无效*/
	private int showImage = -1;
	private TextView viewpoint;
	private LinearLayout buttomLayout;
	private LinearLayout pointLayout;
	/**
	 * One dot per image, at the same index as imageViewArray; the map's dot (firstPoint) is kept
	 * separately.
	 */
	private ImageView[] pointArray;
	private Drawable selectedPoint;
	private Drawable unSelectedPoint;
	private LayoutInflater inflater;
	private Sight[] sightList;
	private Route[] routeList;
	/**景点信息*/
	private String[] viewpointArray;
	float textSize_s = 10f;
	float textSize_l = 12f;

	private Activity activity;
	private TextView lastCity;
	private TextView firstCity;
	private TextView[] textViewArray;
	private int selectColor;
	private int unSelectColor;
	/**地图图片*/
	private AsyncLoadImageView firstImage;
	private String firstImageLink;
	private ImageView firstPoint;
	private Drawable firstSelectedPoint;
	private Drawable firstUnSelectedPoint;
	/**
	 * True while firstImage sits at index 0 of imageLayout and firstPoint at index 0 of
	 * pointLayout.
	 */
	boolean hasFirstImage = false;
	/**
	 * ScrollView that onTouchEvent asks not to intercept touches, so vertical scrolling does not
	 * take over a swipe.
	 */
	ScrollView parent;
	private LinearLayout buttomSet;
	private View space;
	private int width;
	private int height;
	/**
	 * Caption's left padding from the layout, used as the base when the caption is shifted during
	 * a resize.
	 */
	private int textLeftPadding;
	private static final int TYPE_CITY =1;
	private int clickType;
	public boolean imageClickable = true;
	boolean buttomLayoutVisibility = false;
	/**
	 * Does not call init; the public setters call it lazily through the inited check.
	 */
	public ViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the attribute constructors, this one builds the child views immediately.
	 */
	public ViewPage(Context context) {
		super(context);
		init();
	}
	/**
	 * Guards init so the layout is inflated only once per instance.
	 */
	boolean inited = false;
	public ViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/** 初始化定义 */
	public void init() {
		inflater = LayoutInflater.from(getContext());
		selectedPoint = getContext().getResources().getDrawable(R.drawable.page_dot);
		unSelectedPoint = getContext().getResources().getDrawable(R.drawable.current_page_dot);
		firstSelectedPoint = getContext().getResources().getDrawable(R.drawable.pic_location_on);
		firstUnSelectedPoint = getContext().getResources().getDrawable(R.drawable.sc_location);
		// Inflates R.layout.viewpage with this view as the root, so the children found below
		// belong to this view.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.viewpage, this);
		imageLayout = (LinearLayout) view.findViewById(R.id.ViewPageImageLayout);
		buttomLayout = (LinearLayout) view.findViewById(R.id.ViewPageButtomLayout);
		pointLayout = (LinearLayout) view.findViewById(R.id.ViewPagePointLayout);
		firstCity = (TextView) view.findViewById(R.id.ViewPageFirstCity);
		lastCity = (TextView) view.findViewById(R.id.ViewPageLastCity);
		space = (View) view.findViewById(R.id.viewPageSpace);
		space.setVisibility(GONE);
		buttomLayout.setVisibility(GONE);
		viewpoint = (TextView) findViewById(R.id.ViewPageViewpoint);
		viewpoint.setVisibility(GONE);
		// Highlight color for city labels; unSelectColor is restored on the first label when
		// moveLeft returns to the map.
		selectColor = Color.parseColor("#86C463");
		unSelectColor = getContext().getResources().getColor(R.color.TextDarkGray);
		buttomSet = (LinearLayout) findViewById(R.id.ViewPageButtomSet);
		inited = true;
		textLeftPadding = viewpoint.getPaddingLeft();
		//默认图片
		ImageView defailtImage = new ImageView(getContext());
		// Placeholder page shown until content arrives; each setter that calls
		// imageLayout.removeAllViews drops it.
		defailtImage.setImageResource(R.drawable.unload);
		defailtImage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		defailtImage.setScaleType(ScaleType.FIT_XY);
		imageLayout.addView(defailtImage);
	}
	
	/** 设置第一个图片，就是地图 */
	public void setFirstImage(Route[] routeList) {
		// Must run after setData, because setData clears imageLayout and pointLayout and resets
		// hasFirstImage, which would remove the map page again.
		if(!inited) {
			init();
		}
		// A null list leaves the current map page and routeList as they were.
		if(routeList==null) {
			return;
		}
		this.routeList=routeList;
		String link = getMapLink(routeList);
		this.firstImageLink = link;
		if (link == null) {
			if (hasFirstImage) {
				imageLayout.removeViewAt(0);
				pointLayout.removeViewAt(0);
				hasFirstImage = false;
			}
			return;
		}
		if (firstImage == null) {
			firstImage = new AsyncLoadImageView(getContext());
		}
		firstImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		firstImage.setScaleType(ScaleType.FIT_XY);
		firstImage.setVisibility(GONE);
		// The map goes to index 0 in both layouts, so sight pages and dots keep their relative
		// order behind it; it starts hidden.
		if (!hasFirstImage) {
			imageLayout.addView(firstImage, 0);
			if (firstPoint == null) {
				firstPoint = new ImageView(getContext());
				firstPoint.setImageDrawable(firstUnSelectedPoint);
			}
			pointLayout.addView(firstPoint, 0);
			hasFirstImage = true;
		}
		if (firstImage == null) {
			firstImage = new AsyncLoadImageView(getContext());
		}
		firstImage.setImage(link);
		firstImage.setUnshowLoadable(true, 1);
		firstImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		firstImage.setScaleType(ScaleType.FIT_XY);
		firstImage.setVisibility(GONE);
		if (!hasFirstImage) {
			imageLayout.addView(firstImage, 0);
			if (firstPoint == null) {
				firstPoint = new ImageView(getContext());
				firstPoint.setImageDrawable(firstUnSelectedPoint);
			}
			pointLayout.addView(firstPoint, 0);
			hasFirstImage = true;
		}
		// With no sights the map is the only page, so it is shown and showImage 0 marks it as
		// current.
		if (imageNum == 0) {
			firstImage.setVisibility(VISIBLE);
			showImage = 0;
			firstPoint.setImageDrawable(firstSelectedPoint);
		}
	}
	
	/**获取第一页地图*/
	private String getMapLink(Route[] routeList) {
		// Builds a Google Static Maps request with a red marker per route stop and a line joining
		// them.
		String result = "http://maps.googleapis.com/maps/api/staticmap?size=320x188&scale=2&language=zh-CN";
		String path = "&path=color:0x319A33|weight:2|";
		// Example: stops A(1,2) and B(3,4) add two markers, and path becomes "…weight:2|1,2|3,4|".
		for (Route route : routeList) {
			result += "&markers=color:red|" + route.lat + "," + route.lot;
			path += route.lat + "," + route.lot + "|";
		}
		// Appends the first stop again so the line closes back at the start, giving
		// "…|1,2|3,4|1,2|" in the example.
		if (routeList.length > 0) {
			path += routeList[0].lat + "," + routeList[0].lot + "|";
		}
		// Drops the trailing separator; with an empty list only the "|" after the weight is
		// removed.
		path = path.substring(0, path.lastIndexOf("|"));
		result += path;
		result += "&sensor=false";
		if (Constance.log) {
			Log.e("Weilver", "map url:" + result);
		}
		return result;
	}
	
	public void setFirstImageOnClickListener(OnClickListener l) {
		// Has no effect before setFirstImage has created the map view.
		if (firstImage != null) {
			firstImage.setOnClickListener(l);
		}
	}
	
	/** 设置城市的列表 */
	public void setData(Activity activity, Sight[] sights, Route[] routes, int cityImageNum, int day) {
		// Preconditions: routes holds at least two entries and this view already has layout
		// params. Otherwise the array size below is negative or params is null.
		if(!inited) {
			init();
		}
		width = getContext().getResources().getDisplayMetrics().widthPixels;
		// Keeps a 320:220 aspect ratio, for example a 1080 px wide screen gives a height of 1080 *
		// 220 / 320 = 742.
		height = width * 220 / 320;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		imageLayout.removeAllViews();
		pointLayout.removeAllViews();
		hasFirstImage = false;
		clearButtonLayout();
		// Cities come from routes[1] to routes[length - 2]; the first and last route entries are
		// not listed as cities.
		cityList = new City[routes.length - 2];
		sightList = sights;
		this.activity = activity;
		// A null sights array yields zero pages; the caption is then hidden and showImage keeps
		// its previous value.
		imageNum = sights == null ? 0 : sights.length;
		cityNum = routes.length - 2;
		int j = 0;
		String cityText = "";
		imageLinks = new String[imageNum];
		imageViewArray = new AsyncLoadImageView[imageNum];
		viewpointArray = new String[imageNum];
		pointArray = new ImageView[imageNum];
		textViewArray = new TextView[cityNum];
		for (int i = 0; i < imageNum; i++) {
			AsyncLoadImageView img = new AsyncLoadImageView(getContext());
			img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			imageLinks[i] = sights[i].image_l;
			img.setTag(i);
			img.setScaleType(ScaleType.FIT_XY);
			imageViewArray[i] = img;
			imageViewArray[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			// Pages load the small image (image_s), while imageLinks keeps the large one (image_l)
			// for getShowLink.
			img.setImage(sights[i].image_s);
			img.setUnshowLoadable(true);
			imageLayout.addView(imageViewArray[i]);

			ImageView pageControl = new ImageView(getContext());
			pointArray[i] = pageControl;
			pageControl.setImageDrawable(unSelectedPoint);
			pointLayout.addView(pageControl);

			// The first sight starts visible with its dot selected, so showImage becomes 1.
			if (i == 0) {
				img.setVisibility(VISIBLE);
				pageControl.setImageDrawable(selectedPoint);
				showImage = 1;
				viewpoint.setText(sights[i].name);
				viewpoint.setVisibility(VISIBLE);
			} else {
				img.setVisibility(GONE);
				pageControl.setImageDrawable(unSelectedPoint);
			}
			viewpointArray[i] = sights[i].name;
		}
		if (imageNum == 0) {
			viewpoint.setVisibility(GONE);
		} else {
			viewpoint.setVisibility(VISIBLE);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewpoint.getLayoutParams();
			// Converts 30 dp to pixels using the screen density.
			p.topMargin = (int) (30 * getContext().getResources().getDisplayMetrics().density);
			viewpoint.setLayoutParams(p);
		}
		for (int i = 0; i < cityNum; i++) {
			cityList[i] = new City();
			cityList[i].name = routes[i + 1].city;
			cityList[i].code = routes[i + 1].cityCode;
			cityText = cityList[i].name;
			final String cityName = cityList[i].name;
			final String cityCode = cityList[i].code;
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.main_segment_item, null);
			textViewArray[i] = (TextView) view.findViewById(R.id.ViewPageFirstCity);
			textViewArray[i].setText(cityList[i].name);
			// Only the text before a "·" is used for the label. If there is no "·", the whole name
			// is used.
			int index = cityText.indexOf("·");
			if (index >= 0) {
				cityText = cityText.substring(0, index);
				// Long labels are split over two lines in the small size. For example, 4
				// characters "ABCD" becomes "AB\nCD", and 5 characters "ABCDE" becomes "ABC\nDE".
				// Other lengths stay on one line in the large size.
				switch (cityText.length()) {
				case 4:
					cityText = cityText.substring(0, 2) + "\n" + cityText.substring(2, cityText.length());
					textViewArray[i].setText(cityText);
					textViewArray[i].setTextSize(textSize_s);
					break;
				case 5:
				case 6:
					cityText = cityText.substring(0, 3) + "\n" + cityText.substring(3, cityText.length());
					textViewArray[i].setText(cityText);
					textViewArray[i].setTextSize(textSize_s);
					break;
				default:
					textViewArray[i].setText(cityText);
					textViewArray[i].setTextSize(textSize_l);
				}
			} else {
				switch (cityText.length()) {
				case 4:
					cityText = cityText.substring(0, 2) + "\n" + cityText.substring(2, cityText.length());
					textViewArray[i].setText(cityText);
					textViewArray[i].setTextSize(textSize_s);
					break;
				case 5:
				case 6:
					cityText = cityText.substring(0, 3) + "\n" + cityText.substring(3, cityText.length());
					textViewArray[i].setText(cityText);
					textViewArray[i].setTextSize(textSize_s);
					break;
				default:
					textViewArray[i].setText(cityText);
					textViewArray[i].setTextSize(textSize_l);
				}
			}
			// Tapping a city logs a statistics event and opens CityInfoActivity with that city's
			// code and name, captured as final copies for the listener.
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					WeilverStatistics.onEvent(getContext(), "cityclick", "航航");
					Intent i = new Intent(activity, CityInfoActivity.class);
					i.putExtra("code", cityCode);
					i.putExtra("cityname", cityName);
					activity.startActivity(i);
				}
			});
			j=i;
			// Item i goes to child index i + 3, which places the cities in route order after the
			// first three children already in buttomLayout.
			buttomLayout.addView(view, j+3);
		}
		if(cityNum > 0) {
			buttomLayoutVisibility = true;
			buttomLayout.setVisibility(VISIBLE);
		}
		// The spacer is shown even when there are no cities; the city strip itself is only shown
		// when cityNum > 0.
		space.setVisibility(VISIBLE);
		buttomLayout.invalidate();
	}
	
	/**
	 * Removes the city TextViews recorded by the previous setData call, together with the item
	 * layouts that hold them.
	 */
	private void clearButtonLayout() {
		// A null array, as left by setImage, means there is nothing to remove.
		if(textViewArray != null) {
			for(TextView t : textViewArray) {
				View item = t;
				// Climbs from the TextView up to the ancestor whose parent is buttomLayout, which
				// is the inflated item that setData added.
				while (item.getParent() instanceof View && item.getParent() != buttomLayout) {
					item = (View) item.getParent();
				}
				buttomLayout.removeView(item);
			}
		}
	}
	
	float pointX,pointY;
	float MOVE = 50;
	boolean clickable = true;
	public boolean touchable = true;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When touchable is false the event is not consumed (false), so it passes on to other
		// views.
		if(touchable) {
			if(parent!=null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointX = event.getX();
			pointY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A horizontal swipe needs a larger x than y difference. For example, down at x=100
			// and up at x=160 with a y difference of 10 is a rightward drag of 60 ≥ MOVE, so it
			// calls moveLeft and steps back a page.
			if(Math.abs(pointX - event.getX()) > Math.abs(pointY - event.getY())) {
				if(event.getX() - pointX >= MOVE) {
					moveLeft();
				} else if(pointX - event.getX() >= MOVE) {
					moveRight();
				} else if(clickable) {
					onClick();
				}
			} else {
				if(clickable) {
					onClick();
				}
			}
			// Resets the tap flag for the next gesture.
			clickable = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving more than MOVE px on either axis turns the gesture into a drag, so ACTION_UP
			// will not count it as a tap.
			if(Math.abs(pointX - event.getX()) > MOVE || Math.abs(pointY - event.getY()) > MOVE) {
				clickable = false;
			}
			break;
		}
		if(parent!=null) {
			// Re-asked after every event so the ScrollView parent keeps out of the gesture this
			// view consumes.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		} else {
			return false;
		}
		return true;
	}
	
	private void onClick() {
	}
	
	public boolean moveRight() {
		boolean result = false;
		try {
			// A next page exists only when index showImage is inside imageViewArray. For example,
			// with 3 sights and showImage 3 nothing moves and false is returned.
			if (imageViewArray != null && imageViewArray != null && imageViewArray.length > showImage) {
				// Leaving the map page hides firstImage instead of a sight page.
				if (showImage == 0) {
					firstPoint.setImageDrawable(firstUnSelectedPoint);
					firstImage.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
					firstImage.setVisibility(GONE);
				} else {
					if (pointArray != null && pointArray.length > 0) {
						pointArray[showImage - 1].setImageDrawable(unSelectedPoint);
					}
					imageViewArray[showImage - 1].setVisibility(GONE);
					imageViewArray[showImage - 1]
							.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));

				}
				if (pointArray != null) {
					pointArray[showImage].setImageDrawable(selectedPoint);
				}
				// imageViewArray[showImage] is the next page, because page k lives at index k - 1.
				imageViewArray[showImage].setVisibility(VISIBLE);
				imageViewArray[showImage].setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
				if (viewpointArray != null) {
					viewpoint.setText(viewpointArray[showImage]);
					if (viewpointArray[showImage] != null && !viewpointArray[showImage].equals("")) {
						viewpoint.setVisibility(VISIBLE);
					}
					viewpoint.setVisibility(VISIBLE);
				} else {
					viewpoint.setVisibility(GONE);
				}
				// Advances the cursor after the views are switched, so the indexes above refer to
				// the page being left and the page being entered.
				showImage++;
				result = true;
			}
		} catch (Exception e) {
			// Any exception is logged and the method returns false without moving the cursor
			// further.
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean moveLeft() {
		boolean result = false;
		// From sight page k > 1, hides index k - 1, shows index k - 2 and decrements the cursor.
		// For example, showImage 3 shows imageViewArray[1].
		if (showImage > 1) {
			if (pointArray != null) {
				pointArray[showImage - 1].setImageDrawable(unSelectedPoint);
				pointArray[showImage - 2].setImageDrawable(selectedPoint);
			}
			if (imageViewArray != null) {
				imageViewArray[showImage - 1].setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
				imageViewArray[showImage - 2].setAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.push_right_in));
				imageViewArray[showImage - 1].setVisibility(GONE);
				imageViewArray[showImage - 2].setVisibility(VISIBLE);
			}
			result = true;
			showImage--;
			if (viewpointArray != null) {
				// After the decrement, showImage - 1 is the index of the page now shown.
				viewpoint.setText(viewpointArray[showImage - 1]);
				if (viewpointArray[showImage - 1] != null && !viewpointArray[showImage - 1].equals("")) {
					viewpoint.setVisibility(VISIBLE);
				}
			}
		} else if (showImage == 1 && hasFirstImage) {
			// This path assumes at least one sight, because it uses pointArray[0] and
			// imageViewArray[0].
			pointArray[0].setImageDrawable(unSelectedPoint);
			// Returns from the first sight to the map: the map dot is selected, the caption is
			// hidden and showImage becomes 0.
			firstPoint.setImageDrawable(firstSelectedPoint);
			imageViewArray[0].setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
			firstImage.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in));
			imageViewArray[0].setVisibility(GONE);
			firstImage.setVisibility(VISIBLE);
			result = true;
			showImage--;
			viewpoint.setVisibility(GONE);
			if (textViewArray != null && textViewArray.length > 0) {
				textViewArray[0].setTextColor(unSelectColor);
			}
		}
		return result;
	}
	
	/** 设置默认高度 */
	public void setDefaultHeight() {
		// Same 320:220 ratio as setData; it only writes into the existing layout params object.
		width = getContext().getResources().getDisplayMetrics().widthPixels;
		height = width * 220 / 320;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
	}
	
	/** 设置页面只有图片的列表 */
	public void setImage(Activity activity, String[] images, int showNum) {
		if(!inited) {
			init();
		}
		// Only imageLayout is cleared here, and every image view is rebuilt from the links.
		imageLayout.removeAllViews();
		hasFirstImage = false;
		width = getContext().getResources().getDisplayMetrics().widthPixels;
		height = width * 220 / 320;
		ViewGroup.LayoutParams params = getLayoutParams();
		// Image-only mode fills the parent instead of using the fixed 320:220 height.
		params.height = LayoutParams.FILL_PARENT;
		this.activity = activity;
		// This local count shadows the field, so the imageNum field keeps the value from an
		// earlier setter.
		int imageNum = images.length;
		imageLinks = new String[imageNum];
		imageViewArray = new AsyncLoadImageView[imageNum];
		pointArray = new ImageView[imageNum];
		viewpointArray = null;
		viewpoint.setVisibility(GONE);
		textViewArray = null;
		buttomSet.setVisibility(GONE);
		for (int i = 0; i < imageNum; i++) {
			AsyncLoadImageView img = new AsyncLoadImageView(getContext());
			imageLinks[i] = images[i];
			img.setTag(i);
			img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			imageViewArray[i] = img;
			imageViewArray[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			img.setImage(images[i]);
			ImageView pageControl = new ImageView(getContext());
			pointArray[i] = pageControl;
			pointLayout.addView(pageControl);
			imageLayout.addView(imageViewArray[i]);
			// Only the image at index showNum starts visible; if showNum is out of range, no page
			// is visible.
			if (i == showNum) {
				img.setVisibility(VISIBLE);
				pageControl.setImageDrawable(selectedPoint);
				showImage = 1;
			} else {
				img.setVisibility(GONE);
				pageControl.setImageDrawable(unSelectedPoint);
			}
		}
		// Dots are built for indexing but hidden in this mode.
		pointLayout.setVisibility(GONE);
		// Overrides the value set in the loop, so page showNum is current. For example, showNum 2
		// gives showImage 3, which is imageViewArray[2].
		showImage=showNum+1;
	}

	public void setParent(ScrollView parent) {
		this.parent = parent;
	}

	public void setFirstCityName(String name) {
		if(!inited) {
			init();
		}
		firstCity.setText(name);
	}

	public void setLastCityName(String name) {
		if(!inited) {
			init();
		}
		lastCity.setText(name);
	}
	
	public String getShowLink() {
		// Returns the large-image link of the shown page, the map URL when the map is shown, or an
		// empty string before any page is set.
		if(showImage>0) {
			return imageLinks[showImage-1];
		} else if(hasFirstImage) {
			return firstImageLink;
		}
		return "";
	}
	
	public Drawable getShowDrawable() {
		// Same cursor rules as getShowLink, and null when nothing is shown.
		if (showImage > 0) {
			return imageViewArray[showImage - 1].getDrawable();
		}
		if (hasFirstImage) {
			return firstImage.getDrawable();
		}
		return null;
	}
	
	public int getDefaultHeight() {
		return height;
	}
	
	public int getDefaultWidth() {
		return width;
	}
	
	/**
	 * Notified after each frame of the setDefaultSize animation.
	 */
	public abstract static class OnSizeChangeListener {
		public abstract void onChange();
	}
	
	public OnSizeChangeListener sizeChangeListener;
	
	private void setChangeSize(int size) {
		// Casting to FrameLayout.LayoutParams requires buttomSet to sit inside a FrameLayout.
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) buttomSet.getLayoutParams();
		params2.width = getContext().getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = getLayoutParams();
		// Grows the view by size px in height and scales width by the same factor; height must
		// already be set and non-zero. Example: 320x220 with size 22 gives h 242 and w 320 * 242 /
		// 220 = 352.
		int h = height + size;
		int w = width * h / height;
		params.height = h;
		params.width = w;
		// A negative left padding of w - width (32 px in the example) keeps the enlarged content
		// aligned with the original left edge. The caption padding and buttomSet margin move right
		// by the same amount to stay in place.
		this.setPadding( (w - width) * -1, 0, 0, 0);
		viewpoint.setPadding(textLeftPadding + w - width, viewpoint.getPaddingTop(), viewpoint.getPaddingRight(), viewpoint.getPaddingBottom());
		setLayoutParams(params);
		int marginLeft = w - width;
		params2.setMargins(marginLeft, 0, 0, 0);
		buttomSet.setLayoutParams(params2);
	}

	@SuppressLint("HandlerLeak")
	private void setDefaultSize() {
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the UI thread. Layout changes then run there, not on the timer
		// thread.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				ViewGroup.LayoutParams params = getLayoutParams();
				float ratio = msg.getData().getFloat("ratio");
				// Each frame closes the remaining gap by ratio. For example, height 242 with a
				// default of 220 and ratio 0.5 gives 242 - 22 * 0.5 = 231.
				params.height = (int) (params.height - (params.height - height) * ratio);
				params.width = (int) (params.width - (params.width - width) * ratio);
				
				setPadding((params.width - width) *-1, 0, 0, 0);
				setLayoutParams(params);
				viewpoint.setPadding(textLeftPadding + params.width - width, viewpoint.getPaddingTop(), viewpoint.getPaddingRight(), viewpoint.getPaddingBottom());
				buttomSet.setPadding(0, buttomSet.getPaddingTop(), buttomSet.getPaddingRight(), buttomSet.getPaddingBottom());
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) buttomSet.getLayoutParams();
				int marginLeft = params.width - width;
				params2.setMargins(marginLeft, 0, 0, 0);
				buttomSet.setLayoutParams(params2);
				if(sizeChangeListener!=null) {
					sizeChangeListener.onChange();
				}
			}
		};
		// Runs only when the width is a positive pixel size, as set by setChangeSize, and not the
		// negative MATCH_PARENT or WRAP_CONTENT constants.
		if (getLayoutParams().width > 0) {
			new Thread() {
				public void run() {
					long NOW = System.currentTimeMillis();
					long time = 0;
					// Sends a frame about every STEP ms until TIME ms have passed since start.
					while ((time = System.currentTimeMillis()) - NOW < TIME) {
						Bundle b = new Bundle();
						// Ratio grows from 0 toward 1 with elapsed time.
						b.putFloat("ratio",  (time - NOW) / (float) TIME);
						Message msg = new Message();
						msg.setData(b);
						handler.sendMessage(msg);
						try {
							Thread.sleep(STEP);
						} catch (Exception e) {
						}
					}
				};
			}.start();
		}
	}
	
	
	/**
	 * Name and code of one route city, copied from routes in setData.
	 */
	class City {
		public String code;
		public String name;
	}
	
	/**获取图片个数*/
	public int getImageNum() {
		// Counts only sight or image pages; the map page is not included.
		return imageViewArray != null ? imageViewArray.length : 0;
	}
	
	/**根据标号获取图片*/
	public Drawable getImage(int i) {
		// Returns null when there are no pages or i is past the end.
		return imageViewArray != null && i < imageViewArray.length ? imageViewArray[i].getLoadedDrawable() : null;
	}
	
	/**根据标号获取图片名字*/
	public CharSequence getImageName(int i) {
		return viewpointArray != null && i< viewpointArray.length ? viewpointArray[i] : null;
	}

	/**
	 * 设置城市的景点页面
	 */
	public void setCitySights(Activity activity, Sight[] sights) {
		if(!inited) {
			init();
		}
		// Null or empty input keeps the previous pages and turns off tap handling until the next
		// ACTION_UP resets it.
		if(sights == null || sights.length <= 0) {
			clickable = false;
			return;
		}
		imageLayout.removeAllViews();
		pointLayout.removeAllViews();
		hasFirstImage = false;
		clearButtonLayout();
		sightList = sights;
		this.activity = activity;
		imageNum = sights.length;
		imageLinks = new String[imageNum];
		imageViewArray = new AsyncLoadImageView[imageNum];
		viewpointArray = new String[imageNum];
		pointArray = new ImageView[imageNum];
		for (int i = 0; i < imageNum; i++) {
			AsyncLoadImageView img = new AsyncLoadImageView(getContext());
			img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			imageLinks[i] = sights[i].image_l;
			img.setTag(i);
			img.setScaleType(ScaleType.FIT_XY);
			imageViewArray[i] = img;
			imageViewArray[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			img.setImage(sights[i].image_s);
			imageLayout.addView(imageViewArray[i]);

			ImageView pageControl = new ImageView(getContext());
			pointArray[i] = pageControl;
			pageControl.setImageDrawable(unSelectedPoint);
			pointLayout.addView(pageControl);

			if (i == 0) {
				img.setVisibility(VISIBLE);
				pageControl.setImageDrawable(selectedPoint);
				showImage = 1;
				viewpoint.setText(sights[i].name);
				viewpoint.setVisibility(VISIBLE);
			} else {
				img.setVisibility(GONE);
				pageControl.setImageDrawable(unSelectedPoint);
			}
			viewpointArray[i] = sights[i].name;
		}
		if (imageNum == 0) {
			viewpoint.setVisibility(GONE);
		} else {
			viewpoint.setVisibility(VISIBLE);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewpoint.getLayoutParams();
			p.topMargin = (int) (30 * getContext().getResources().getDisplayMetrics().density);
			viewpoint.setLayoutParams(p);
			// Moves the bottom set's content to the top with a 10 px top padding for this mode.
			buttomSet.setGravity(Gravity.TOP);
			buttomSet.setPadding(0, 10, 0, 0);
		}
	}

	/**
	 * Converts the capital and city images into Sight entries, capital first, then fills the pager
	 * the same way setCitySights does. If both arguments are null, sightList keeps whatever an
	 * earlier call stored.
	 */
	public void setCountrySight(Activity activity, CountryInfo.Capital capital, CountryInfo.CityImage[] citilImages) {
		if(!inited) {
			init();
		}
		imageLayout.removeAllViews();
		pointLayout.removeAllViews();
		hasFirstImage = false;
		clearButtonLayout();
		if(capital != null || citilImages != null) {
			if (capital == null) {
				sightList = new Sight[citilImages.length];
				for (int i = 0; i < citilImages.length; i++) {
					sightList[i] = new Sight();
					sightList[i].cityCode = citilImages[i].cityCode;
					sightList[i].image_s = citilImages[i].imageUrl;
					// City images have one URL, so it serves as both the small and the large
					// image.
					sightList[i].image_l = citilImages[i].imageUrl;
					sightList[i].name = citilImages[i].name;
				}
			} else if (citilImages == null) {
				sightList = new Sight[1];
				sightList[0] = new Sight();
				sightList[0].cityCode = capital.cityCode;
				sightList[0].image_s = capital.imageUrl;
				sightList[0].image_l = capital.imageUrl;
				sightList[0].name = capital.name;
			} else {
				sightList = new Sight[1 + citilImages.length];
				sightList[0] = new Sight();
				sightList[0].cityCode = capital.cityCode;
				sightList[0].image_s = capital.imageUrl;
				sightList[0].image_l = capital.imageUrl;
				sightList[0].name = capital.name;
				for (int i = 0; i < citilImages.length; i++) {
					sightList[1 + i] = new Sight();
					sightList[1 + i].cityCode = citilImages[i].cityCode;
					sightList[1 + i].image_s = citilImages[i].imageUrl;
					sightList[1 + i].image_l = citilImages[i].imageUrl;
					sightList[1 + i].name = citilImages[i].name;
				}
			}
		}
		this.activity = activity;
		imageNum = sightList == null ? 0 : sightList.length;
		imageLinks = new String[imageNum];
		imageViewArray = new AsyncLoadImageView[imageNum];
		viewpointArray = new String[imageNum];
		pointArray = new ImageView[imageNum];
		for (int i = 0; i < imageNum; i++) {
			AsyncLoadImageView img = new AsyncLoadImageView(getContext());
			img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			imageLinks[i] = sightList[i].image_l;
			img.setTag(i);
			img.setScaleType(ScaleType.FIT_XY);
			imageViewArray[i] = img;
			imageViewArray[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			img.setImage(sightList[i].image_s);
			imageLayout.addView(imageViewArray[i]);

			ImageView pageControl = new ImageView(getContext());
			pointArray[i] = pageControl;
			pageControl.setImageDrawable(unSelectedPoint);
			pointLayout.addView(pageControl);

			if (i == 0) {
				img.setVisibility(VISIBLE);
				pageControl.setImageDrawable(selectedPoint);
				showImage = 1;
				viewpoint.setText(sightList[i].name);
				viewpoint.setVisibility(VISIBLE);
			} else {
				img.setVisibility(GONE);
				pageControl.setImageDrawable(unSelectedPoint);
			}
			viewpointArray[i] = sightList[i].name;
		}
		if (imageNum == 0) {
			viewpoint.setVisibility(GONE);
		} else {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewpoint.getLayoutParams();
			// Caption offset scales 45 with Constance.ratio here, instead of the density-based 30
			// dp used elsewhere.
			p.topMargin = (int) (45 * Constance.ratio);
			viewpoint.setLayoutParams(p);
			buttomSet.setGravity(Gravity.TOP);
			buttomSet.setPadding(0, 10, 0, 0);
		}
		// Records that these pages are cities.
		clickType = TYPE_CITY;
	}
	
	/**保存当前显示的 图片*/  
	public boolean saveShowImage() {
		// Returns true when there is no drawable or bitmap to save; otherwise returns the result
		// of saveToFile. The drawable must be a BitmapDrawable for the cast below.
		Drawable drawable = getShowDrawable();
		if(drawable!=null) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			if(bitmap!=null) {
				// File name is the current time in yyyyMMddHHmmss form plus ".jpg", so two saves
				// in the same second use the same name.
				String name = fileName.format(new Date(System.currentTimeMillis()));
				return saveToFile(bitmap, name + ".jpg");
			}
		}
		return true;
	}
	/**
	 * One static formatter shared by all instances for building file names.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat fileName = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private boolean saveToFile(Bitmap bitmap, String name) {
		boolean result = false;
		if(name!=null) {
			// Files go to a fixed Weilver folder on external storage.
			String outFileName = "/sdcard/Weilver/" + name;
			File file = new File(outFileName);
			File pf = file.getParentFile();
			if(pf.exists() && !pf.isFile()) {
				pf.delete();
			}
			// Creates the folder and any missing parents before the file is created.
			if(!pf.exists()) {
				pf.mkdirs();
			}
			if(Constance.log) {
				Log.d("Weilver", "saveToFile");
			}
			try {
				// Creating or opening the file fails with a log entry and returns false.
				file.createNewFile();
			} catch (IOException e1) {
				if(Constance.log) {
					Log.e("Weilver", "createNewFile exception");
				}
				return result;
			}
			FileOutputStream outputStream =null;
			try {
				outputStream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				if(Constance.log) {
					Log.e("Weilver", "FileNotFoundException exception");
				}
				return result;
			}
			// JPEG at quality 100. If flush or close fails, the stream is still closed and the
			// method returns false.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);  
			try {  
				outputStream.flush();  
				outputStream.close();  
				result = true;
			} catch (IOException e) {  
				if(Constance.log) {
					Log.e("Weilver", "IOException exception");
				}
			} finally {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
