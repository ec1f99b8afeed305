/*
 * Downloads an APK from a URL into a fixed folder on external storage, then asks the system to
 * open it as a package archive. downloadAndInstall is the entry point: it shows a toast, then on a
 * new thread runs downLoadFile and openFile in that order. fileName is shared state: it stays null
 * with the two-argument constructor until downLoadFile sets it to a default, and later calls reuse
 * that name. When no file exists after the download, openFile calls the listener's failed(), whose
 * Handler moves the onFailed callback onto the thread that created the listener.
 */
package com.welritro.main.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadApk {

	public String httpUrl;
	private String fileName;
	private Context context;

	/**
	 * Leaves fileName null, so the download is saved under the default name.
	 */
	public DownloadApk(String httpUrl, Context context) {

		this.httpUrl = httpUrl;
		this.context = context;
	}

	public DownloadApk(String httpUrl, String name, Context context) {

		this.httpUrl = httpUrl;
		// The extension is appended here, so a name of "v2" saves to "v2.apk".
		this.fileName = name + ".apk";
		this.context = context;
	}
	
	/**
	 * When httpUrl is null nothing happens: no toast, no thread, and the listener is never called.
	 */
	public void downloadAndInstall(final OnDownLoadFailedListener listener) {

		if (httpUrl != null) {
			Toast.makeText(context,
					"\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6" + (this.fileName == null ? "updata.apk" : this.fileName),
					Toast.LENGTH_SHORT).show();
			// Network and file work run off the calling thread; the install prompt and any failure
			// report also start from this worker thread.
			new Thread() {

				@Override
				public void run() {

					File file = downLoadFile();
					if (file != null) {
						openFile(file, listener);
					}
				}
			}.start();
		}
	}

	/**
	 * Returns the target File object in every case shown. Success is judged later by whether the
	 * file exists: an IOException deletes the partial file, and a malformed URL leaves nothing
	 * because any earlier copy was already removed.
	 */
	protected File downLoadFile() {

		// 下载apk
		if (this.fileName == null) {
			this.fileName = "updata.apk";
		}
		File tmpFile = new File (Environment.getExternalStorageDirectory(), "Weilver/apks");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		File file = new File (tmpFile, this.fileName);
		try {
			// Removes an earlier download with the same name, so a failed run cannot leave old
			// content in place to be opened.
			if (file.exists()) {
				file.delete();
			}

			URL url = new URL(this.httpUrl);
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn = (HttpURLConnection) url
						.openConnection();

				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				// Copies in 256-byte chunks until read returns 0 or -1.
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(context,
							"\u8fde\u63a5\u8d85\u65f6", Toast.LENGTH_SHORT).show();
				} else {
					while (count <= 100) {
						if (is != null) {
							int numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
							}
						} else {
							break;
						}

					}
				}

			} catch (IOException e) {
				if (Constance.log)
					Log.e("Weilver", e.toString());
				e.printStackTrace();
				// Deletes the partial file so openFile treats this run as failed.
				file.delete();
			} finally {
				// Each close is wrapped on its own, so a failure closing the output stream still
				// lets the input stream close and the connection disconnect.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (MalformedURLException e) {
			if (Constance.log)
				Log.e("Weilver", e.toString());
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * 打开下载的apk
	 * 
	 * @param file
	 */
	private void openFile(File file, OnDownLoadFailedListener listener) {

		// The file's existence is the only success test; an empty file left by the copy still
		// counts as present.
		if (file != null && file.exists()) {
			Intent intent = new Intent();
			// NEW_TASK is needed because the stored context may not be an Activity, and starting
			// an activity from such a context requires it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
	
			// 设置intent的data和Type属性。
			intent.setDataAndType(/* uri */Uri.fromFile(file),
					"application/vnd.android.package-archive");
	
			// 跳转
			this.context.startActivity(intent);
		} else {
			if (Constance.log)
				Log.e("Weilver", "下载失败");
			if (listener != null) {
				listener.failed();
			}
		}
	}

	/**
	 * failed() may be called from any thread. It posts an empty Message to a Handler created
	 * together with the listener, so onFailed runs on that thread's looper.
	 */
	public static abstract class OnDownLoadFailedListener {

		Handler handler = new OnDownLoadFailedHandler (this);
		
		public void failed () {
			handler.sendMessage(new Message());
		}
		
		public abstract void onFailed ();
	}
}
