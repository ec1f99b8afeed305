/*
 * Splits the view's height into equal bands, one for each of the 27 LETTERS. Drawing and touch use
 * the same split, so the band a finger is in is the entry drawn there.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar. Touching or sliding over an entry reports it once. The first entry is the
 * hot city section, drawn by its first character.
 */
public class MyLetterListView extends View {

	/**
	 * The first entry is drawn by its first character only, as every entry is.
	 */
	static final String[] LETTERS = { "热门城市", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int choose = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		onTouchingLetterChangedListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 540 px tall view gives 20 px bands. The text size is the smaller of 80% of the band
		// and 60% of the width, and the baseline sits at three quarters of the band.
		float h = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.6f));
		for (int i = 0; i < LETTERS.length; i++)
			canvas.drawText(LETTERS[i].substring(0, 1), getWidth() / 2f, h * (i + 0.75f), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Maps y to a band: y = 250 in a 540 px view gives 250/540*27 ≈ 12.5, truncated to 12,
		// which is "L". An index past the last band is ignored below.
		int i = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Clearing the choice on release lets a new touch report the same letter again.
			choose = -1;
		} else if (i != choose && i >= 0 && i < LETTERS.length) {
			choose = i;
			if (onTouchingLetterChangedListener != null)
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[i]);
		}
		// Consuming the down event keeps the move events coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
