package com.welritro.main.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import loki.soft.android.Util.MD5;
import loki.soft.android.widget.AsyncImageView.AsyncImageLoaderManager;

/**
 * Loads images one at a time on its own background thread: memory cache (shared with
 * AsyncImageLoaderManager), then the file Constance.imagePath/MD5(url), then the network.
 * Each loader has its own thread, so big images and maps do not wait behind list images.
 */
public class SingleThreadImageLoader {
	private static SingleThreadImageLoader thread, bitImageLoader, mapLoader;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface OnImageLoadedListener {
		void onDrawableLoadComplete(Drawable drawable, String imageUrl);
	}

	public static SingleThreadImageLoader getThread() {
		if (thread == null)
			thread = new SingleThreadImageLoader();
		return thread;
	}

	public static SingleThreadImageLoader getBitImageLoader() {
		if (bitImageLoader == null)
			bitImageLoader = new SingleThreadImageLoader();
		return bitImageLoader;
	}

	public static SingleThreadImageLoader getMapLoader() {
		if (mapLoader == null)
			mapLoader = new SingleThreadImageLoader();
		return mapLoader;
	}

	/**
	 * Returns the drawable at once when it is in memory. Otherwise queues the load, returns null
	 * and later calls l on the main thread, with null on failure. flags[0] (zip) halves each
	 * dimension when decoding; a second flag is accepted and ignored.
	 */
	public Drawable loadImage(final String imageUrl, final OnImageLoadedListener l,
			boolean... flags) {
		Drawable d = AsyncImageLoaderManager.loadImageFromCache(imageUrl);
		if (d != null)
			return d;
		final boolean zip = flags != null && flags.length > 0 && flags[0];
		executor.execute(new Runnable() {
			public void run() {
				final Drawable d = load(imageUrl, zip);
				handler.post(new Runnable() {
					public void run() {
						l.onDrawableLoadComplete(d, imageUrl);
					}
				});
			}
		});
		return null;
	}

	@SuppressWarnings("deprecation")
	private static Drawable load(String url, boolean zip) {
		Drawable d = AsyncImageLoaderManager.loadImageFromCache(url);
		if (d != null)
			return d;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			if (zip)
				o.inSampleSize = 2;
			File file = Constance.imagePath == null ? null
					: new File(Constance.imagePath, MD5.getMD5(url));
			Bitmap bm = file == null ? null : BitmapFactory.decodeFile(file.getPath(), o);
			if (bm == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = null;
				OutputStream os = null;
				try {
					is = conn.getInputStream();
					if (file == null) {
						bm = BitmapFactory.decodeStream(is, null, o);
					} else {
						os = new FileOutputStream(file);
						byte[] buf = new byte[4096];
						int n;
						while ((n = is.read(buf)) > 0)
							os.write(buf, 0, n);
						os.close();
						os = null;
						bm = BitmapFactory.decodeFile(file.getPath(), o);
					}
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (Exception ignored) {
						}
						file.delete();
					}
					if (is != null) {
						try {
							is.close();
						} catch (Exception ignored) {
						}
					}
					conn.disconnect();
				}
			}
			if (bm == null)
				return null;
			d = new BitmapDrawable(bm);
			AsyncImageLoaderManager.saveImageToCache(url, d);
			return d;
		} catch (Throwable e) {
			return null;
		}
	}
}
