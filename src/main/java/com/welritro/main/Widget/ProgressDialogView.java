/*
 * Inflates the dialog layout into itself and starts an endless spin on the image in the
 * constructor. setText then controls whether any text shows.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.R;

/**
 * Progress dialog content: a spinning image and an optional text.
 */
public class ProgressDialogView extends LinearLayout {

	private TextView text;

	public ProgressDialogView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_progress_dialog, this);
		text = (TextView) findViewById(R.id.ProgressDialogViewText);
		ImageView image = (ImageView) findViewById(R.id.ProgressDialogViewImage);
		image.setImageResource(R.drawable.loading);
		// Pivots at the image's centre (0.5 of its own size on each axis), so it turns in place
		// rather than around a corner.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One turn every 1000 ms, with a linear interpolator for constant speed and infinite
		// repeats, so the spin never stops while the view exists.
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		image.startAnimation(rotate);
	}

	/**
	 * A null or empty text hides the text view.
	 */
	public void setText(String msg) {
		// The text is set even when empty, so nothing stale is left behind when it is shown again.
		text.setText(msg);
		text.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
