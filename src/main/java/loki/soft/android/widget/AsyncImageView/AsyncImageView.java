/*
 * An ImageView that shows a placeholder, asks an AsyncImageLoader for a URL and swaps in the
 * picture, either at once on a cache hit or later when ImageLoadTask calls loadComplete on the
 * requesting thread. The loader is chosen from mode on the first setImage and kept for the view's
 * life, so setLoadMode only matters before that call. Results reach the screen through the
 * listener, which by default shows the picture or the failure drawable.
 */
package loki.soft.android.widget.AsyncImageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import loki.soft.android.R;

public class AsyncImageView extends ImageView {

	public static final int MODE_SINGLE = 1;
	public static final int MODE_ONLY = 2;
	public static final int MODE_THREAD_POOL = 3;
	public static final int MODE_GROUP = 4;
	private static int DEFAULT_MODE = MODE_GROUP;
	public String imageUrl;
	protected int mode;
	protected int unloadImage = R.drawable.unload;
	protected int loadFailedImage = R.drawable.fail;
	protected String threadName;
	private AsyncImageLoader loader;
	private AsyncImageLoader.OnImageLoadListener onImageLoadListener;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AsyncImageView(Context context) {
		super(context);
		init();
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		this.setImageResource(unloadImage);
		mode = DEFAULT_MODE;
		threadName = "Loki";
		onImageLoadListener = new AsyncImageLoader.OnImageLoadListener() {

			@Override
			public void onUpdate(int size) {
			}

			@Override
			public void onFinish(Drawable drawable) {
				// A null drawable makes the view request its current URL again.
				if (drawable != null)
					setImageDrawable(drawable);
				else
					setImage(imageUrl);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFaild() {
				setImageResource(loadFailedImage);
			}
		};
	}

	/**
	 * 设置图片下载线程组
	 * 
	 * @param loadMode
	 *            加载模式
	 * @param threadGroupName
	 *            线程组名
	 */
	public void setLoadMode(int loadMode, String threadGroupName) {
		// MODE_GROUP without a name falls back to DEFAULT_MODE, which is itself MODE_GROUP, so
		// threadName keeps its last value ("Loki" unless set earlier).
		if (loadMode == MODE_GROUP && threadGroupName != null) {
			threadName = threadGroupName;
			mode = loadMode;
		} else if (loadMode != MODE_GROUP) {
			mode = loadMode;
		} else {
			mode = DEFAULT_MODE;
		}
	}

	/**
	 * 更新显示图片
	 * 
	 * @param imageUrl
	 *            图片地址
	 */
	public void setImage(String imageUrl) {
		if (imageUrl == null)
			return;
		String oldUrl = this.imageUrl;
		this.imageUrl = imageUrl;

		Drawable drawable;
		// loader is only set in the branch below after this.imageUrl has taken a non-null value,
		// so oldUrl is non-null here.
		if (loader != null) {
			// A changed URL marks the old request cancelled so that its late result is not
			// delivered; while the new one loads, the placeholder replaces the old picture.
			if (!oldUrl.equals(imageUrl))
				loader.cancel(this, oldUrl);
			drawable = loader.loadImage(this, this.imageUrl);
			if (drawable != null) {
				loadComplete(drawable);
			} else if (!oldUrl.equals(imageUrl)) {
				this.setImageResource(unloadImage);
			}
		} else {
			switch (mode) {
			case MODE_SINGLE:
				loader = AsyncImageLoaderManager.getSingleImageLoader();
				break;
			case MODE_ONLY:
				loader = AsyncImageLoaderManager.getNewImageLoader();
				break;
			case MODE_THREAD_POOL:
				loader = AsyncImageLoaderManager.getImageLoaderPool();
				break;
			case MODE_GROUP:
				loader = AsyncImageLoaderManager.getImageLoader(threadName);
				break;
			}
			drawable = loader.loadImage(this, this.imageUrl);
			if (drawable != null)
				loadComplete(drawable);
		}
		return;
	}

	public void loadComplete(Drawable drawable) {
		if (onImageLoadListener != null)
			onImageLoadListener.onFinish(drawable);
		// A null drawable leaves what the listener showed, such as the cached image of its retry.
		if (drawable != null)
			this.setImageDrawable(drawable);
	}

	public void loadUpdate(int size) {
		if (onImageLoadListener != null)
			onImageLoadListener.onUpdate(size);
	}

	public void loadImageFail() {
		if (onImageLoadListener != null)
			onImageLoadListener.onFaild();
	}

	/**
	 * Replacing the listener also drops the default failure image and the retry on a null
	 * drawable.
	 */
	public void setOnImageLoadListener(AsyncImageLoader.OnImageLoadListener listener) {
		onImageLoadListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

}
