/*
 * Full-screen image viewer: reads an array of images, an optional array of names, a start index
 * and a dot-visibility flag from the intent extras, then shows the images in a ViewPage with a row
 * of indicator dots and a title. Horizontal swipes on the image layout page the ViewPage and move
 * the highlighted dot and title with it. A quick tap closes the screen. The index selectedImage is
 * shared state kept in step across viewPage, pointArray and names. getIntentParams must succeed
 * before findView, setListener and setView run, because setView sizes its arrays from images.
 */
package com.welritro.main.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.ViewPage;

public class ImageViewActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	private String[] images;
	private String[] names;
	/**
	 * Index of the image on screen; setView clamps it into [0, images.length), and after that only
	 * moveLeft/moveRight change it.
	 */
	private int selectedImage;
	private ImageView[] pointArray;
	private long downTime;
	private float pointX;
	/**
	 * True only when names has exactly one entry per image, so names[selectedImage] can be read
	 * without a bounds check.
	 */
	private boolean setName = false;
	private boolean bottomPointVisible = true;

	private LinearLayout pointLayout;
	private LinearLayout imageLayout;
	private ViewPage viewPage;

	/**
	 * Minimum horizontal distance, in touch-event pixels, between down and up for the gesture to
	 * count as a swipe.
	 */
	private float MOVE = 20;
	private View titleBar;
	private TextView name;
	private View back;
	private View save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_activity);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (getIntentParams()) {
			findView();
			setListener();
			setView();
		} else {
			Toast.makeText(this, "出错咯", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	private boolean getIntentParams() {
		images = getIntent().getExtras().getStringArray("images");
		if (images == null || images.length == 0) {
			Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
			finish();
			return false;
		} else {
			bottomPointVisible = getIntent().getExtras().getBoolean(
					"bottomPoint", true);
			// Bundle.getInt returns 0 when the extra is absent, so the viewer then starts at the
			// first image.
			selectedImage = getIntent().getExtras().getInt("selectedImage");
			names = getIntent().getExtras().getStringArray("names");
		}
		return true;
	}

	private void findView() {
		name = (TextView) findViewById(R.id.imageViewActivityName);
		back = findViewById(R.id.imageViewActivityBack);
		pointLayout = (LinearLayout) findViewById(R.id.imageViewActivityPointLayout);
		imageLayout = (LinearLayout) findViewById(R.id.imageViewPageImageLayout);
		viewPage = (ViewPage) findViewById(R.id.imageViewPage);
		titleBar = findViewById(R.id.imageViewPageTitleBar);
		save = findViewById(R.id.imageViewActivitySave);
	}

	private void setListener() {
		back.setOnClickListener(this);
		titleBar.setOnClickListener(this);
		imageLayout.setOnTouchListener(this);
		save.setOnClickListener(this);
	}

	private void setView() {
		pointArray = new ImageView[images.length];
		// An out-of-range start falls back to the first image, e.g. selectedImage 5 with 3 images
		// becomes 0.
		if (selectedImage < 0 || selectedImage >= images.length)
			selectedImage = 0;
		if (names != null && names.length == images.length) {
			setName = true;
			name.setText(names[selectedImage]);
		}
		// Builds one dot per image; only the dot at selectedImage gets the "on" drawable.
		for (int i = 0; i < images.length; i++) {
			ImageView view = new ImageView(this);
			pointArray[i] = view;
			if (i == selectedImage) {
				view.setImageResource(R.drawable.sc_pic_on);
			} else {
				view.setImageResource(R.drawable.sc_pic);
			}
			pointLayout.addView(view);
		}
		viewPage.setImage(this, images, selectedImage);
		// Both flags are set to false on viewPage; paging is then driven by this activity's
		// onTouch through moveLeft/moveRight.
		viewPage.imageClickable = false;
		viewPage.touchable = false;
		if (bottomPointVisible)
			pointLayout.setVisibility(View.VISIBLE);
		else
			pointLayout.setVisibility(View.GONE);
	}

	private void moveRight() {
		// The dot and title change only when viewPage reports that the move happened, which keeps
		// selectedImage aligned with the page shown.
		if (viewPage.moveRight()) {
			pointArray[selectedImage].setImageResource(R.drawable.sc_pic);
			selectedImage += 1;
			pointArray[selectedImage].setImageResource(R.drawable.sc_pic_on);
			if (setName)
				name.setText(names[selectedImage]);
		}
	}

	private void moveLeft() {
		if (viewPage.moveLeft()) {
			pointArray[selectedImage].setImageResource(R.drawable.sc_pic);
			selectedImage -= 1;
			pointArray[selectedImage].setImageResource(R.drawable.sc_pic_on);
			if (setName)
				name.setText(names[selectedImage]);
		}
	}

	@Override
	public void onResume() {
		// Overrides density to widthPixels / 320 before super.onResume, e.g. a 720 px wide screen
		// gives density 2.25 and densityDpi 360.
		getResources().getDisplayMetrics().density = getResources()
				.getDisplayMetrics().widthPixels / 320f;
		getResources().getDisplayMetrics().densityDpi = (int) (getResources()
				.getDisplayMetrics().density * 160);
		super.onResume();
		WeilverStatistics.onResume(this);
	}

	@Override
	public void onPause() {
		Constance.save(this);
		super.onPause();
		WeilverStatistics.onPause(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pointX = event.getX();
			downTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			long upTime = System.currentTimeMillis();
			// A finger moving right shows the previous image. Example: down at x=100, up at 130
			// calls moveLeft; up at 75 calls moveRight; up at 110 within 500 ms calls finish.
			if (event.getX() - pointX >= MOVE)
				moveLeft();
			else if (pointX - event.getX() >= MOVE)
				moveRight();
			else if (upTime - downTime < 500)
				finish();
		}
		// Returning true consumes ACTION_DOWN, so the ACTION_UP that the swipe test needs is
		// delivered to this listener.
		return true;
	}

	@Override
	public void onClick(View v) {
		// back and save are checked independently; titleBar is registered too but matches neither,
		// so a click on it does nothing here.
		if (back == v)
			finish();
		if (v == save) {
			saveShowImage();
		}
	}

	private void saveShowImage() {
		if (viewPage.saveShowImage())
			Toast.makeText(this, "图片已成功保存到weilver目录中", Toast.LENGTH_SHORT)
					.show();
		else
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations makes the viewer close without a transition.
		overridePendingTransition(0, 0);
	}
}
