/*
 * Decodes the GIF once, at construction, into a Movie, sizes the view to the movie's own pixel
 * size and animates by redrawing itself over and over. The playback position comes from the time
 * elapsed since the first frame was drawn, not from a frame counter.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.welritro.main.R;

/**
 * Plays the animated GIF given by the "gif" attribute (or the theme's gifViewStyle), unless
 * "paused". Draws nothing when no GIF is set.
 */
public class GifView extends View {

	private Movie movie;
	private boolean paused;
	private long start;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// R.attr.gifViewStyle lets a theme supply gif and paused when the layout sets neither.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, R.attr.gifViewStyle, 0);
		int gif = a.getResourceId(R.styleable.GifView_gif, 0);
		paused = a.getBoolean(R.styleable.GifView_paused, false);
		a.recycle();
		if (gif != 0) {
			InputStream in = getResources().openRawResource(gif);
			try {
				movie = Movie.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		// Movie does not draw on a hardware canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no movie the normal measuring rules apply. Otherwise the measure specs are ignored
		// and the GIF's own width and height are used.
		if (movie == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(movie.width(), movie.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null)
			return;
		long now = SystemClock.uptimeMillis();
		// The first draw fixes the time origin of the animation.
		if (start == 0)
			start = now;
		int duration = movie.duration();
		// Elapsed time wraps modulo the duration, so 2500 ms into a 1000 ms GIF shows the frame at
		// 500 ms. A duration of 0 would divide by zero, so frame 0 is shown instead.
		movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
		movie.draw(canvas, 0, 0);
		// Invalidating from onDraw schedules the next frame. When paused, the view draws once and
		// stays on that frame.
		if (!paused)
			invalidate();
	}
}
