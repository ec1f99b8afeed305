/*
 * Holds the process-wide image cache, hands out loaders and defines the worker thread that does
 * the loading. A view's request goes to a SingleImageLoader or the ImageLoaderPool, which return a
 * memory-cache hit at once or else add an ImageLoadTask to their queue. ImageLoader threads take
 * tasks and try the memory cache, then a cache file named by the URL's MD5, then the network, and
 * post the result back through the task. Network data is written to the cache folder and decoded
 * from there, and decoded drawables go into the soft-reference map, which every thread reaches
 * through the synchronized cache methods.
 */
package loki.soft.android.widget.AsyncImageView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedList;

import loki.soft.android.Util.MD5;

public class AsyncImageLoaderManager {
	public static final String TAG = "LokiDebug";
	private static AsyncImageLoaderManager manager;
	/**
	 * Soft references let the runtime clear entries under memory pressure, after which lookups
	 * miss and a worker reloads the image from its file.
	 */
	private static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * One SingleImageLoader per group name, each with its own thread and queue.
	 */
	private static HashMap<String, AsyncImageLoader> loaderList = new HashMap<String, AsyncImageLoader>();
	private static AsyncImageLoader singleLoader;
	private static ImageLoaderPool imageLoaderPool;

	public static final int MODE_SLEEP = 0;
	public static final int MODE_CACHE = 1;
	public static final int MODE_FILE = 2;
	public static final int MODE_NETWORK = 4;
	/**
	 * The mode values are bit flags, and the loaders test MODE_CACHE with a bitwise and, so any
	 * value with bit 1 set keeps the memory lookup even while sleeping.
	 */
	public static int mode = MODE_CACHE;

	public static void clearImageCache() {
		// The folder is emptied and then recreated, so it still exists afterwards.
		delAllFile("/storage/sdcard0/Loki/imageCache");
		File newFile = new File("/storage/sdcard0/Loki/imageCache");
		newFile.mkdirs();
	}

	/**
	 * 删除文件夹
	 * 
	 * @param folderPath
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 */
	public static boolean delAllFile(String path) {
		// Returns false for a missing path or a plain file; otherwise it is true only if at least
		// one subdirectory was found and removed, so a folder holding only files gives false even
		// after they are deleted.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	public static synchronized Drawable loadImageFromCache(String imageUrl) {
		Drawable drawable = null;
		// A key whose reference was cleared stays in the map and reads as a miss, returning null
		// just like an absent key.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			drawable = (Drawable) softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		return null;
	}

	public static synchronized void saveImageToCache(String url, Drawable drawable) {
		if (imageCache.containsKey(url)) {
			imageCache.remove(url);
		}
		imageCache.put(url, new SoftReference<Drawable>(drawable));
	}

	public static AsyncImageLoader getImageLoader(String threadName) {
		AsyncImageLoader loader = loaderList.get(threadName);
		// A new name creates a loader and so starts its worker thread; later calls with that name
		// share it.
		if (loader == null) {
			loader = new SingleImageLoader();
			loaderList.put(threadName, loader);
		}
		return loader;
	}

	public static AsyncImageLoader getNewImageLoader() {
		// Each call starts a fresh thread with its own queue, and the loader is kept in no map.
		return new SingleImageLoader();
	}

	public static AsyncImageLoader getSingleImageLoader() {
		if (singleLoader == null) {
			singleLoader = new SingleImageLoader();
		}
		return singleLoader;
	}

	public static AsyncImageLoader getImageLoaderPool() {
		if (imageLoaderPool == null) {
			imageLoaderPool = new ImageLoaderPool();
		}
		return imageLoaderPool;
	}

	public AsyncImageLoaderManager() {
		// Constructing an instance replaces the shared static maps, dropping every cached image
		// and every named loader.
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		loaderList = new HashMap<String, AsyncImageLoader>();
	}

	static class SingleImageLoader extends AsyncImageLoader {
		private ImageLoader loader;

		public SingleImageLoader() {
			// A single worker drains this loader's queue for the loader's whole life.
			loader = new ImageLoader(this, taskQueue);
			loader.start();
		}

		public Drawable loadImage(AsyncImageView imageView, String imageUrl) {
			Drawable drawable = null;
			// The cache is checked unless sleeping is set and mode lacks MODE_CACHE; with the
			// default mode of MODE_CACHE it is always checked.
			if (!sleeping || (mode & MODE_CACHE) > 0) {
				drawable = AsyncImageLoaderManager
						.loadImageFromCache(imageUrl);
				if (drawable != null) {
					return drawable;
				}
			}
			ImageLoadTask task = new ImageLoadTask(imageView, imageUrl);
			synchronized (taskQueue) {
				taskQueue.addLast(task);
			}
			// drawable is null here, and the view keeps its placeholder until the task's
			// completion message arrives.
			return drawable;
		}

		@Override
		public void cancel() {
			// Clearing removes the queued tasks, but the task in progress has already left the
			// queue, so it is marked the same way as a per-view cancel; its null imageUrl stops
			// ImageLoadTask from delivering the result.
			synchronized (taskQueue) {
				taskQueue.clear();
			}
			if (loader.runningTask != null) {
				loader.runningTask.imageUrl = null;
				loader.runningTask.retryTimes = ImageLoadTask.MAX_RETRYTIMES + 1;
			}
		}

		public void cancel(AsyncImageView imageView, String imageUrl) {
			super.cancel(imageView, imageUrl);
			if (imageView == null || imageUrl == null)
				return;

			// The running task is checked separately because it is no longer in the queue.
			ImageLoadTask temp = loader.runningTask;
			if (temp != null && imageView.equals(temp.imageView)
					&& imageUrl.equals(temp.imageUrl)) {
				temp.imageUrl = null;
				temp.retryTimes = ImageLoadTask.MAX_RETRYTIMES + 1;
			}
			for (ImageLoadTask t : taskQueue) {
				if (t.imageUrl != null && t.imageView != null
						&& imageUrl.equals(t.imageUrl)
						&& imageView.equals(t.imageView)) {
					t.imageUrl = null;
					t.retryTimes = ImageLoadTask.MAX_RETRYTIMES + 1;
				}
			}
		}
	}

	static class ImageLoaderPool extends AsyncImageLoader {
		public LinkedList<ImageLoader> loaderPool;
		/**
		 * Upper bound on worker threads; it is public and static, so a change applies to the
		 * pool's next growth check.
		 */
		public static int PoolSize = 5;

		public ImageLoaderPool() {
			loaderPool = new LinkedList<ImageLoader>();
		}

		public Drawable loadImage(AsyncImageView imageView, String imageUrl) {
			Drawable drawable = null;
			if (!sleeping || (mode & MODE_CACHE) > 0) {
				drawable = AsyncImageLoaderManager
						.loadImageFromCache(imageUrl);
				if (drawable != null) {
					return drawable;
				}
			}
			ImageLoadTask task = new ImageLoadTask(imageView, imageUrl);
			synchronized (taskQueue) {
				taskQueue.addLast(task);
			}
			// The first request starts one worker; after that a worker is added while the pool is
			// under PoolSize and the queue holds at least as many tasks as there are workers.
			// Example: with 2 workers and 3 queued tasks after this add, a third starts; with 5
			// workers none is added.
			if (loaderPool.isEmpty()) {
				ImageLoader loader = new ImageLoader(this, taskQueue);
				loaderPool.add(loader);
				loader.start();
			} else if (loaderPool.size() < PoolSize
					&& taskQueue.size() >= loaderPool.size()) {
				ImageLoader loader = new ImageLoader(this, taskQueue);
				loaderPool.add(loader);
				loader.start();
			}
			return drawable;
		}

		@Override
		public void cancel() {
			synchronized (taskQueue) {
				taskQueue.clear();
			}
			// Each worker's current task is marked, so its completion message is dropped by
			// ImageLoadTask.
			for (ImageLoader loader : loaderPool) {
				if (loader.runningTask != null) {
					loader.runningTask.imageUrl = null;
					loader.runningTask.retryTimes = ImageLoadTask.MAX_RETRYTIMES + 1;
				}
			}
		}

		public void cancel(AsyncImageView imageView, String imageUrl) {
			super.cancel(imageView, imageUrl);
			if (imageView == null || imageUrl == null)
				return;

			for (ImageLoader loader : loaderPool) {
				ImageLoadTask temp = loader.runningTask;
				if (temp != null && imageView.equals(temp.imageView)
						&& imageUrl.equals(temp.imageUrl)) {
					temp.imageUrl = null;
					temp.retryTimes = ImageLoadTask.MAX_RETRYTIMES + 1;
				}
			}
			try {
				for (ImageLoadTask t : taskQueue) {
					if (t.imageUrl != null && t.imageView != null
							&& imageUrl.equals(t.imageUrl)
							&& imageView.equals(t.imageView)) {
						t.imageUrl = null;
						t.retryTimes = ImageLoadTask.MAX_RETRYTIMES + 1;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	static class ImageLoader extends Thread {
		public static int SLEEP_TIME = 500;
		boolean isFinish = false;
		boolean isRunning = false;
		/**
		 * stop ends the loop in run, and pause makes it idle in one-second sleeps.
		 */
		boolean stop = false;
		boolean pause = false;
		LinkedList<ImageLoadTask> taskQueue;
		/**
		 * The task being worked on; the cancel methods read it from other threads to mark it.
		 */
		ImageLoadTask runningTask;
		AsyncImageLoader imageLoader;

		public ImageLoader(AsyncImageLoader loader,LinkedList<ImageLoadTask> tQ) {
			isFinish = false;
			isRunning = false;
			taskQueue = tQ;
			imageLoader = loader;
		}

		private void saveImageToFile(InputStream is, String imageUrl, int length) {
			String outFileName = "/storage/sdcard0/Loki/imageCache/"
					+ MD5.getMD5(imageUrl);
			File file;
			try {
				file = new File(outFileName);
				File path = file.getParentFile();
				if (path.isFile()) {
					path.delete();
				}
				if (!path.exists()) {
					path.mkdirs();
				}
				if (!file.exists())
					file.createNewFile();

				OutputStream myOutput = new FileOutputStream(outFileName);
				byte[] buffer = new byte[1024];
				int length1;
				int regin = 0;
				while ((length1 = is.read(buffer)) > 0) {
					// length comes from the Content-Length header and is -1 when unknown, in which
					// case each chunk reports 0. Example: with a length of 2048, after the first
					// 1024 bytes regin is 1024 and size is 1024*100/2048 = 50.
					if (length > 0) {
						regin += length1;
						int size = regin * 100 / length;
						// Clamping keeps the value within 0..100, which onLoadImageUpdate
						// requires, even when more bytes arrive than declared or the product
						// overflows int.
						if (size < 0)
							size = 0;
						if (size > 100)
							size = 100;
						runningTask.onLoadImageUpdate(size);
					} else {
						runningTask.onLoadImageUpdate(0);
					}
					myOutput.write(buffer, 0, length1);
				}
				myOutput.flush();
				myOutput.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A download cut off partway leaves no partial cache file to be decoded later.
				new File(outFileName).delete();
			}
		}

		public Drawable loadImageFromFile(String imageUrl) {
			Drawable drawable = null;
			try {
				FileInputStream fis = new FileInputStream(
						"/storage/sdcard0/Loki/imageCache/"
								+ MD5.getMD5(imageUrl));
				// A missing file ends in the FileNotFoundException catch and undecodable data
				// makes decodeStream return null, so both give a null drawable rather than a
				// thrown exception.
				Bitmap bm = BitmapFactory.decodeStream(fis);
				fis.close();
				if (bm != null) {
					drawable = new BitmapDrawable(bm);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return drawable;
		}

		public Drawable loadImageFromUrl(String imageUrl, boolean zip) {
			if (imageUrl == null)
				return null;
			Drawable drawable = null;
			try {
				URL url = new URL(imageUrl);
				URLConnection conn = url.openConnection();
				int length = conn.getContentLength();
				Object o = url.getContent();

				InputStream is = (InputStream) o;

				BufferedInputStream bis = new BufferedInputStream(is);
				// The raw stream is saved to the cache file, and the drawable is then decoded back
				// from that file.
				saveImageToFile(is, imageUrl, length);
				drawable = loadImageFromFile(imageUrl);
				if (drawable == null) {
					Bitmap bm;
					if (zip) {
						bis.mark(0);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(bis, null, opts);
						opts.inSampleSize = 2;
						opts.inJustDecodeBounds = false;
						bis.reset();
						bm = BitmapFactory.decodeStream(bis, null, opts);
					} else {
						bm = BitmapFactory.decodeStream(bis);
					}
					is.close();
					bis.close();
					drawable = bm == null ? null : new BitmapDrawable(bm);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				drawable = null;
			} catch (Exception e) {
				drawable = null;
			}
			return drawable;
		}

		@Override
		public void run() {
			while (!stop) {
				if (pause) {
					try {
						sleep(1000l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// The empty test runs outside the lock, so another worker may take the last task
				// first; removeFirst then throws NoSuchElementException, the catch below swallows
				// it, and the loop goes on.
				if (taskQueue.isEmpty()) {
					try {
						sleep(1000l);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				try {
					synchronized (taskQueue) {
						runningTask = taskQueue.removeFirst();
					}

					if (runningTask != null) {
						String imageUrl = runningTask.imageUrl;
						// The cache is looked up again because another request may have loaded the
						// same URL while this task waited.
						Drawable temp = AsyncImageLoaderManager
								.loadImageFromCache(imageUrl);
						if (temp != null) {
							runningTask.drawable = temp;
							runningTask.onLoadImageComplete();
							continue;
						}
						// File and network hits are put in the memory cache before the completion
						// message is posted, so later requests for the URL are served by loadImage
						// directly.
						temp = this.loadImageFromFile(imageUrl);
						if (temp != null) {
							AsyncImageLoaderManager
									.saveImageToCache(imageUrl, temp);
							runningTask.drawable = temp;
							runningTask.onLoadImageComplete();
							continue;
						}
						temp = loadImageFromUrl(imageUrl, false);
						if (temp != null) {
							AsyncImageLoaderManager
									.saveImageToCache(imageUrl, temp);
							runningTask.drawable = temp;
							runningTask.onLoadImageComplete();
							continue;
						}
						// All three sources have failed, so a failure is posted to the view's
						// thread and runningTask is cleared; after a success it stays set until
						// the next task is taken.
						runningTask.onloadFailed();
						runningTask = null;
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
