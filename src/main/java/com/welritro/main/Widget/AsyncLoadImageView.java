/*
 * An ImageView that shows a placeholder until an image for a URL arrives from
 * SingleThreadImageLoader. setImage only records the URL, also as the view's tag, and drops any
 * held drawable. Loading then starts lazily in onDraw, or at once through setUnshowLoadable, which
 * can pick one of three loaders. A drawable the loader returns at once is applied directly;
 * otherwise a listener applies the later result if it still matches the current URL. That check
 * keeps a reused view from showing an earlier image. The loaded drawable is kept in a field and
 * reapplied on later draws, and onImageLoadFinishListener is told after each successful apply.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.SingleThreadImageLoader;

public class AsyncLoadImageView extends ImageView {
	private String imageUrl;

	/**
	 * Extra flag passed to the loader in onDraw; it keeps its last value until a later setImage
	 * call supplies one.
	 */
	private boolean zip = false;

	private Drawable drawable;
	OnImageLoadFinishListener onImageLoadFinishListener;
	public boolean reloadable;

	public abstract static class OnImageLoadFinishListener {
		public abstract void onFinish();
	}

	public void setOnImageLoadListener(
			OnImageLoadFinishListener onImageLoadFinishListener) {
		this.onImageLoadFinishListener = onImageLoadFinishListener;
	}

	public AsyncLoadImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setImageResource(R.drawable.unload);
	}

	public AsyncLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 设置加载图片的url.draw时加载
	 */

	public void setImage(String imageUrl, boolean... zip) {
		if (Constance.log) {
			Log.d("Weilver", "set url:" + imageUrl);
		}
		// Clearing the drawable makes the next onDraw fetch again; the tag copies the URL and is
		// compared in the onDraw callback to drop results meant for an earlier URL.
		this.imageUrl = imageUrl;
		setTag(imageUrl);
		drawable = null;
		// When no zip argument is given, the previous value stays rather than resetting to false.
		if (zip != null && zip.length > 0) {
			this.zip = zip[0];
		}

	}

	/**
	 * Set to true once a loaded drawable has been applied.
	 */
	boolean hasLoadedImage = false;

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		if (Constance.log && imageUrl != null) {
			Log.d("Weilver", "onDraw" + imageUrl);
		}
		// A drawable is already held, so it is reapplied and drawn without calling the loader.
		if (drawable != null) {
			if (Constance.log && imageUrl != null) {
				Log.d("Weilver", imageUrl + ("drawable!=null"));
			}
			setImageDrawable(drawable);
			super.onDraw(canvas);
		} else {
			if (imageUrl != null) {
				if (Constance.log && imageUrl != null) {
					Log.d("Weilver", imageUrl + ("imageUrl!=null"));
				}

				// loadImage either returns a drawable now, handled below, or later passes one to
				// the listener; while none is held, every draw with a URL calls it again.
				Drawable drawable = SingleThreadImageLoader.getThread()
						.loadImage(imageUrl,
								new SingleThreadImageLoader.OnImageLoadedListener() {
									@Override
									public void onDrawableLoadComplete(
											Drawable drawable, String imageUrl) {
										// A result is applied only when it is non-null and its URL
										// equals the URL this view holds when the callback runs.
										if (drawable != null
												&& imageUrl.equals(AsyncLoadImageView.this.imageUrl)) {
											// While the view has no measured size the result is
											// skipped and not stored, so a later draw asks the
											// loader again.
											if (getMeasuredHeight() == 0
													|| getMeasuredWidth() == 0) {
												return;
											}
											if (Constance.log
													&& AsyncLoadImageView.this.imageUrl != null) {
												Log.d("Weilver", AsyncLoadImageView.this.imageUrl
														+ ("load Drawable successful"));
											}

											// Also drops the result when the view's tag no longer
											// equals its URL.
											if (AsyncLoadImageView.this.imageUrl != null
													&& (AsyncLoadImageView.this.imageUrl != null && !AsyncLoadImageView.this.imageUrl
															.equals(AsyncLoadImageView.this
																	.getTag()))) {
												return;
											}
											if (Constance.log
													&& AsyncLoadImageView.this.imageUrl != null) {
												Log.d("Weilver", AsyncLoadImageView.this.imageUrl
														+ ("load Drawable is not null"));
											}
											if (drawable != null) {
												AsyncLoadImageView.this.drawable = drawable;
												AsyncLoadImageView.this
														.setImageDrawable(drawable);
												if (AsyncLoadImageView.this.onImageLoadFinishListener != null) {
													onImageLoadFinishListener
															.onFinish();
												}
												invalidate();
												hasLoadedImage = true;
											}
										}
									}
								}, zip);
				if (drawable != null) {
					if (Constance.log && imageUrl != null) {
						Log.d("Weilver",
								imageUrl + ("get Drawable successful"));
					}

					this.drawable = drawable;
					setImageDrawable(drawable);
					if (onImageLoadFinishListener != null) {
						onImageLoadFinishListener.onFinish();
					}
					invalidate();
					hasLoadedImage = true;
				}
			}
			// Draws whatever is set: the placeholder, or a drawable just applied above.
			super.onDraw(canvas);
		}
	}

	/**
	 * The drawable is applied on the next draw through the held-drawable branch of onDraw.
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		invalidate();
	}

	public boolean hasImage() {
		return drawable != null;
	}

	/**
	 * Starts a load without waiting for a draw. The optional imageSourceType picks the loader: 0
	 * or omitted uses getThread with no extra flags, 1 uses getBitImageLoader and 2 uses
	 * getMapLoader, both with false and true. Any other value does nothing. There is also no load
	 * when enable is false, no URL is set or a drawable is already held.
	 */
	public void setUnshowLoadable(boolean enable, int... imageSourceType) {
		int type = 0;

		if (imageSourceType != null
				&& (imageSourceType == null || imageSourceType.length != 0)) {
			type = imageSourceType[0];
		}
		if (type == 0) {
			if (enable) {
				if (imageUrl != null && drawable == null) {
					Drawable drawable = SingleThreadImageLoader
							.getThread()
							.loadImage(
									imageUrl,
									new SingleThreadImageLoader.OnImageLoadedListener() {
										@Override
										public void onDrawableLoadComplete(
												Drawable drawable,
												String imageUrl) {
											// Unlike the onDraw callback, this one checks neither
											// the measured size nor the tag, only the URL and a
											// non-null result.
											if (AsyncLoadImageView.this.imageUrl
													.equals(imageUrl)
													&& drawable != null) {
												AsyncLoadImageView.this.drawable = drawable;
												AsyncLoadImageView.this
														.setImageDrawable(drawable);
												if (AsyncLoadImageView.this.onImageLoadFinishListener != null) {
													onImageLoadFinishListener
															.onFinish();
												}
											}

										}
									});
					if (drawable != null) {
						this.drawable = drawable;
						setImageDrawable(drawable);
						if (onImageLoadFinishListener != null) {
							onImageLoadFinishListener.onFinish();
						}
					} else {
						// Nothing was ready, so the placeholder stays until the listener delivers
						// a drawable.
						setImageResource(R.drawable.unload);
					}
				}
			}
		} else if (type == 1) {
			if (enable) {
				if (imageUrl != null && drawable == null) {
					Drawable drawable = SingleThreadImageLoader
							.getBitImageLoader()
							.loadImage(
									imageUrl,
									new SingleThreadImageLoader.OnImageLoadedListener() {
										@Override
										public void onDrawableLoadComplete(
												Drawable drawable,
												String imageUrl) {
											if (AsyncLoadImageView.this.imageUrl
													.equals(imageUrl)
													&& drawable != null) {
												AsyncLoadImageView.this.drawable = drawable;
												AsyncLoadImageView.this
														.setImageDrawable(drawable);
												if (AsyncLoadImageView.this.onImageLoadFinishListener != null) {
													onImageLoadFinishListener
															.onFinish();
												}
											}

										}
									}, false, true);
					if (drawable != null) {
						this.drawable = drawable;
						setImageDrawable(drawable);
						if (onImageLoadFinishListener != null) {
							onImageLoadFinishListener.onFinish();
						}
					} else {
						setImageResource(R.drawable.unload);
					}
				}
			}
		} else if (type == 2) {
			if (enable) {
				if (imageUrl != null && drawable == null) {
					Drawable drawable = SingleThreadImageLoader.getMapLoader()
							.loadImage(imageUrl, new SingleThreadImageLoader.OnImageLoadedListener() {
								@Override
								public void onDrawableLoadComplete(
										Drawable drawable, String imageUrl) {
									if (AsyncLoadImageView.this.imageUrl
											.equals(imageUrl)
											&& drawable != null) {
										AsyncLoadImageView.this.drawable = drawable;
										AsyncLoadImageView.this
												.setImageDrawable(drawable);
										if (AsyncLoadImageView.this.onImageLoadFinishListener != null) {
											onImageLoadFinishListener
													.onFinish();
										}
									}

								}
							}, false, true);
					if (drawable != null) {
						this.drawable = drawable;
						setImageDrawable(drawable);
						if (onImageLoadFinishListener != null) {
							onImageLoadFinishListener.onFinish();
						}
					} else {
						setImageResource(R.drawable.unload);
					}
				}
			}
		}
	}

	/**
	 * Null until a drawable has been loaded or passed to setDrawable.
	 */
	public Drawable getLoadedDrawable() {
		return drawable;
	}
}
