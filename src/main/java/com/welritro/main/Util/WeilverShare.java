/*
 * Wraps ShareSDK to share content and to bind third-party accounts that can double as app logins.
 * Share dialogs are built with OnekeyShare. Their success callbacks copy the token, expiry, user
 * name, icon and user id from the platform database into static Constance fields, start a
 * LoginSinaApi or LoginTencentApi request and call Constance.save. Binding goes through bind,
 * which clears the stored account, shows the user and reports through OnBindListener, whose
 * Handler relays thread callbacks to the thread that built the listener. Bitmaps are written to
 * JPEG files whose paths land in the shared static imgPath or TEST_IMAGE.
 */
package com.welritro.main.Util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welritro.main.MyInterface.WeilverShareInterface;
import com.welritro.main.Page.LoginSinaApi;
import com.welritro.main.Page.LoginTencentApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 分享及第三方账号绑定工具类
 */

public class WeilverShare implements WeilverShareInterface {

	/**
	 * 初始化分享接口
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Many entry points call this before each platform lookup, so it runs on every share, bind
		// or query that starts with init.
		ShareSDK.initSDK(context);
	}

	/**
	 * 开启分享dialog
	 * 
	 * @param context
	 * @param title
	 *            分享的标题
	 * @param sinaShareText
	 *            分享文本
	 * @param shareText
	 *            分享的评论文本
	 * @param imageUrl
	 *            未使用
	 * @param bitMap
	 *            分享用到的图片
	 * @param site
	 *            分享的网页地址
	 * @param shareListener
	 *            回调接口
	 * @param callback
	 *            自定义各平台的分享内容
	 */
	public static void openShare(Context context, String title, String sinaShareText,
			String shareText, String imageUrl, Bitmap bitMap, String site,
			PlatformActionListener shareListener,
			ShareContentCustomizeCallback callback) {
		// The SDK is initialised here as well, so callers need not call init before opening the
		// dialog.
		init(context);
		final OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				context.getString(R.string.app_name));
		// address是接收人地址，仅在信息和邮件使用
		oks.setAddress("");
		// title标题，在印象笔记、邮箱、信息、微信(包括好友、朋友圈和收藏)、易信(包括好友、朋友圈)、人人网和QQ空间使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(site);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(sinaShareText);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(site);
		// Non-silent mode shows the editing page rather than sending the share straight away.
		oks.setSilent(false);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(site);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		if (bitMap != null) {
			// The bitmap is written as a quality-50 JPEG under an image folder in internal files,
			// and the path goes into the static imgPath, so a later share overwrites both the file
			// and the field. If writing fails, storeInSD returns null and the share carries no
			// image.
			imgPath = storeInSD(context, bitMap);
		} else {
			imgPath = null;
		}
		oks.setImagePath(imgPath);
		// The comment carries shareText, while the text field above holds sinaShareText.
		oks.setComment(shareText);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(site);

		// Both the listener and the customize callback come from the caller and may be null; only
		// the listener is null-checked below.
		oks.setCallback(shareListener);
		oks.setShareContentCustomizeCallback(callback);

		// 启动分享
		oks.show(context);
		// 弹出分享界面后立即通知调用方
		if (shareListener != null) {
			// onCancel receives a null platform and action 0, so a listener passed here must not
			// dereference its platform argument.
			shareListener.onCancel(null, 0);
		}
	}
	/**
	 * Shared by openShare and shareToSinaWeibo; it holds the path of the last image written, or
	 * null after a failed write or an imageless openShare.
	 */
	static String imgPath = null;
	/**
	 * 开启分享dialog
	 * 
	 * @param context
	 * @param shareUrl
	 *            分享的网页地址
	 * @param title
	 *            分享的标题
	 * @param sinaShareText
	 *            分享文本
	 * @param shareText
	 *            分享的评论文本，也是分享到微信用户见到的文本
	 * @param wxImageLink
	 *            未使用
	 * @param shareDrawable
	 *            未使用
	 * @param onGetDataListener
	 *            分享时顺带登陆的回调
	 */
	public static void openShareApp(Context context, String shareUrl, String title,
			String sinaShareText, String shareText, String wxImageLink, int shareDrawable,
			OnGetDataListener onGetDataListener) {

		init(context);
		final OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				context.getString(R.string.app_name));
		// address是接收人地址，仅在信息和邮件使用
		oks.setAddress("");
		// title标题，在印象笔记、邮箱、信息、微信(包括好友、朋友圈和收藏)、易信(包括好友、朋友圈)、人人网和QQ空间使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(sinaShareText);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);
		oks.setSilent(false);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);
		// No image path is set, so this dialog shares only text, title and links.
		oks.setImagePath(null);
		oks.setComment(shareText);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(shareUrl);

		// Counts successful shares and, for users who are not logged in, turns a SinaWeibo or
		// QZone share into a login using the authorisation the share produced.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				//分享出错时回调的方法
				if(Constance.log){
					Log.e("Weilver", "分享错误"+arg1+" "+arg2.toString());
				}
			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				if(Constance.log){
					Log.e("Weilver", "分享成功"+platform.getName());
				}
				// 分享成功时回调的方法
				if (platform.getName().equals(SinaWeibo.NAME)
						|| platform.getName().equals(QZone.NAME)
						|| platform.getName().equals(WechatMoments.NAME)
						|| platform.getName().equals(Wechat.NAME)
						|| platform.getName().equals(QQ.NAME)
						|| platform.getName().equals(Renren.NAME)) {
					// 分享次数有限制
					if (Constance.shareCount < 4) {
						// Counting stops at 4. With shareCount 3, a logged-in user sends 4 to
						// PageRequest.updateShareCount, while a guest's local count rises to 4 and
						// Constance.save is called. At 4 or more nothing changes. The logged-in
						// branch leaves the local field as it is.
						if (Constance.isLogin()) {
							PageRequest.updateShareCount(
									Constance.shareCount + 1, null);
						} else {
							Constance.shareCount++;
							Constance.save(context);
						}
					}
				}
				// Guests only: the token, expiry (as a string), name, icon and user id are copied
				// into Constance, then LoginSinaApi starts with the caller's onGetDataListener,
				// and Constance.save is called.
				if (!Constance.isLogin() && platform.getName().equals(SinaWeibo.NAME)) {
					Constance.access_token = platform.getDb().getToken();
    				Constance.expires_in = platform.getDb().getExpiresIn()+"";
    				Constance.userName = platform.getDb().getUserName();
    				Constance.userImage = platform.getDb().getUserIcon();
    				Constance.sinaUid = platform.getDb().getUserId();
    				LoginSinaApi loginSinaApi = new LoginSinaApi(context);
    				loginSinaApi.setOnGetDataListener(onGetDataListener);
    				loginSinaApi.getData();
    				Constance.save(context);
				}
				// 判断是否登陆。
				if (!Constance.isLogin()&& platform.getName().equals(QZone.NAME)) {
					// Same copy as the SinaWeibo branch, but the id goes to QQUid and the login
					// runs through LoginTencentApi; a single share matches at most one branch
					// because the platform names differ.
					Constance.access_token = platform.getDb().getToken();
    				Constance.expires_in = platform.getDb()
    						.getExpiresIn() + "";
    				Constance.userName = platform.getDb().getUserName();
    				Constance.userImage = platform.getDb().getUserIcon();
    				Constance.QQUid = platform.getDb().getUserId();
    				LoginTencentApi loginTencentApi = new LoginTencentApi(context);
    				loginTencentApi.setOnGetDataListener(onGetDataListener);
    				loginTencentApi.getData();
    				Constance.save(context);
				}
				// The share SDK calls back on a worker thread, so the toast is shown on the main one.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				//分享时取消的回调
				if(Constance.log){
				Log.e("Weilver", "分享取消"+arg1);}
			}
			
			

		});
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 微信好友和朋友圈不分享图片
				if (WechatMoments.NAME.equals(platform.getName())) {
					// This callback runs per platform just before sending; both Wechat variants
					// get shareText as their text, and every other platform keeps the values set
					// above.
					paramsToShare.imagePath = null;
					paramsToShare.text = shareText;
				}else if(Wechat.NAME.equals(platform.getName())){
					paramsToShare.imagePath = null;
					paramsToShare.text = shareText;
				}
			}
		});
		oks.show(context);
	}

	/**
	 * 读取本地资源的图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// Returns null for resId 0 without touching resources. RGB_565 uses 2 bytes per pixel
		// instead of ARGB_8888's 4, so a 100x100 image needs 20,000 bytes rather than 40,000. The
		// purgeable flags are deprecated and ignored by newer Android versions.
		Bitmap bt = null;
		if (resId != 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// 获取资源图片
			InputStream is = context.getResources().openRawResource(resId);
			try {
				bt = BitmapFactory.decodeStream(is, null, opt);
			} finally {
				// The stream is closed even when decoding throws, and a close failure is swallowed
				// so it cannot replace the decode result.
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bt;
	}

	/**
	 * 将bitMap转换为Path
	 * 
	 * @param bt
	 * @return path
	 */
	public static String getShareImagePath(Context context, Bitmap bt) {
		// Writes to the same temp.jpg as openShare, so the returned path shows whichever bitmap
		// was written last; it is null on a write failure, and imgPath is not touched.
		String path = storeInSD(context, bt);
		return path;
	}

	// /////////////////////////////////////////////////////////私有方法。
	/**
	 * 新浪微博分享。
	 * 
	 * @param context
	 * @param content
	 * @param imagePath
	 *            分享的图片
	 * @param paListener
	 */
	private static void shareToSinaWeibo(Context context, String content,
			Bitmap imagePath, PlatformActionListener paListener) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = content;
		if (imagePath != null) {
			// Uses initImagePath (quality 100, external storage when mounted) rather than
			// storeInSD, and stores the result in the shared imgPath; a failed write leaves
			// sp.imagePath null.
			imgPath = WeilverShare.initImagePath(context, imagePath);
			sp.imagePath = imgPath;
		}
		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		weibo.setPlatformActionListener(paListener);
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {

			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Expects the result map to hold an id entry; the token is read again from the
				// platform database instead of from the result map.
				Constance.sinaUid = res.get("id").toString();
				Constance.access_token = ShareSDK
						.getPlatform(context, SinaWeibo.NAME).getDb()
						.getToken();
				LoginSinaApi loginSinaApi = new LoginSinaApi(context);
				loginSinaApi.getData();

			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		weibo.share(sp);
	}

	/**
	 * 新浪微博登陆授权。
	 * 
	 * @param context
	 * @param callback
	 */
	private static void login(Context context, final OnLoginCallbask callback) {
		// Initialises the SDK first, because the account removal below needs the platform
		// instance.
		init(context);
		final Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		weibo.removeAccount();// 更换账户，先清除认证信息。
		weibo.SSOSetting(false);
		// Wraps the callback in a MyHandler kept in the static handler field; the platform
		// listener below also calls callback.onFailed itself when authorisation is cancelled.
		handler = new MyHandler(new PageRequest.SuccessCallback() {

			@Override
			public void success() {
				if(callback!=null){
					callback.onSuccess();
				}
			}
		}, new PageRequest.FailedCallback() {
			
			@Override
			public void failed(int code, String msg) {
				if(callback!=null){
					callback.onFailed();
				}
			}
		});
		weibo.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// On success the uid, token and expiry string are stored, LoginSinaApi starts
				// without a data listener, and Constance.save is called.
				Constance.sinaUid = res.get("id").toString();
				Constance.access_token = ShareSDK
						.getPlatform(context, SinaWeibo.NAME).getDb()
						.getToken();
				Constance.expires_in = ShareSDK
						.getPlatform(context, SinaWeibo.NAME).getDb()
						.getExpiresIn()+"";
				LoginSinaApi loginSinaApi = new LoginSinaApi(context);
				loginSinaApi.getData();
				Constance.save(context);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				// 授权取消时
				if(callback!=null){
					callback.onFailed();
				}
			}
		});
		// showUser(null) asks for the current user's own profile and authorises first when no
		// valid account is stored, which is the case here because the account was just removed.
		weibo.showUser(null);
	}

	/**
	 * Removes the stored SinaWeibo account and clears Constance.sinaLogined without any server
	 * request, so the callback's onSuccess fires at once on the calling thread.
	 */
	private static void logout(Context context, OnLoginCallbask callback) {
		final Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		weibo.removeAccount();
		Constance.sinaLogined = false;
		if(callback!=null){
			callback.onSuccess();
		}
	}

	/**
	 * Read only by initImagePath; storeInSD builds its path from its own literal, so changing this
	 * field does not move that file.
	 */
	public static String FILE_NAME = "temp.jpg";

	@SuppressLint("SdCardPath")
	private static String storeInSD(Context context, Bitmap bitmap) {
		// The file is fixed as temp.jpg inside an image subfolder of the app's internal files
		// directory.
		File imageFile = new File(context.getFilesDir().getPath()+"/image/" + "temp.jpg");
		try {
			// A missing folder is created; when the folder exists, an old temp.jpg is deleted
			// first, so each call replaces the previous image.
			if (!imageFile.getParentFile().exists()) {
				imageFile.getParentFile().mkdirs();
			} else {
				if (imageFile.exists()) {
					imageFile.delete();
				}
			}
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			// JPEG quality 50 trades detail for a smaller file than initImagePath's quality 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
			// Returns the same string used to build the file; any IO exception falls through to
			// the null return below.
			return context.getFilesDir().getPath()+"/image/" + "temp.jpg";
		} catch (FileNotFoundException e) {
			if(Constance.log){
			Log.e("Weilver", e.toString());}
			e.printStackTrace();
		} catch (IOException e) {
			if(Constance.log){
			Log.e("Weilver", e.toString());}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaced on every login call by the MyHandler built there.
	 */
	static MyHandler handler;

	/**
	 * The last path chosen by initImagePath; it is set to null when that method throws.
	 */
	public static String TEST_IMAGE;

	/**
	 * 将图片保存为本地文件，成功时返回文件路径，否则返回null。
	 * 
	 * @param context
	 * @param bmp
	 * @return
	 */
	private static String initImagePath(Context context, Bitmap bmp) {
		String path = null;
		try {
			// External storage is used when it is mounted and its directory exists, otherwise
			// internal files; FILE_NAME is appended directly to the directory path.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = context.getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);

			// The old file is deleted first, so the check below normally passes; if the delete
			// fails, the else branch logs and the method returns null.
			if (file.exists()) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = bmp;
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 keeps full JPEG detail and gives a larger file than storeInSD.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				if(Constance.log){
				Log.e("Weilver", "file copy success");}
				path = TEST_IMAGE;
			} else {
				if(Constance.log){
				Log.e("Weilver", "file exists");}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
		return path;
	}

	/**
	 * 关注官方微博
	 * 
	 * @param context
	 */
	public static void followWeilver(Context context) {
		// Unlike most entry points this does not call init, and it looks the platform up by its
		// literal name.
		Platform plat = ShareSDK.getPlatform(context, "SinaWeibo");
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {

			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Constance.sinaUid = res.get("id").toString();
				Constance.access_token = ShareSDK
						.getPlatform(context, SinaWeibo.NAME).getDb()
						.getToken();
				LoginSinaApi loginSinaApi = new LoginSinaApi(context);
				loginSinaApi.getData();
				Constance.save(context);

			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		// Asks the platform to follow a fixed account id; on completion the listener stores uid
		// and token, starts LoginSinaApi and saves.
		plat.followFriend("3179395912");
	}

	/*************************************** 封装账号方法 *********************************/
	/**
	 * 微博回调。
	 * 
	 */
	public interface OnLoginCallbask {
		/**
		 * login wraps both methods in the callbacks it passes to MyHandler and calls onFailed
		 * directly when authorisation is cancelled; logout calls onSuccess at once.
		 */
		void onSuccess();

		void onFailed();

	}

	/**
	 * 判断是否绑定微博
	 * 
	 * @param context
	 * @return
	 */
	public static boolean sinaWeiboIsBinded(Context context) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// A null platform counts as not bound; otherwise isValid reports whether a usable
		// authorisation is stored.
		if(plat!=null){
			return plat.isValid();
		}else{
			return false;
		}
	}

	/**
	 * 返回微博用户名
	 * 
	 * @param context
	 * @return
	 */
	public static String getSinaName(Context context) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		if (plat != null && plat.isValid()) {
			// The nickname is read only when the account is valid, so stale data in the database
			// still yields an empty string.
			return plat.getDb().get("nickname");
		} else {
			return "";
		}
	}

	/**
	 * 绑定微博
	 * 
	 * @param context
	 * @param listener
	 */
	public static void bindSina(final Context context, OnBindListener listener) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// With a null listener nothing happens, not even authorisation, because bind calls the
		// listener in each of its callbacks.
		if (listener != null) {
			listener.onPreBind(OnBindListener.SINAWEIBO);
			bind(context, plat, listener);
		}

	}

	/**
	 * Mapping: QZone gives QQ, Renren gives RENREN and Wechat gives WX. Every other platform gives
	 * SINAWEIBO.
	 */
	private static int getPlat(Platform plat) {
		if (plat.getName().equals(QZone.NAME)) {
			return OnBindListener.QQ;
		} else if (plat.getName().equals(Renren.NAME)) {
			return OnBindListener.RENREN;
		} else if (plat.getName().equals(Wechat.NAME)) {
			return OnBindListener.WX;
		} else {
			return OnBindListener.SINAWEIBO;
		}
	}

	/**
	 * 绑定账号。
	 * 
	 * @param context
	 *            .
	 * @param plat
	 *            绑定的平台
	 * @param listener
	 *            具有回调。
	 */
	private static void bind(final Context context, Platform plat,
			final OnBindListener listener) {
		// The stored account is removed first, so showUser always runs a fresh authorisation and a
		// bind replaces any earlier account.
		plat.removeAccount();
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// An error reports twice: onBindErrorInThread is relayed to onBindError through
				// the listener's handler, and onBindCancel is called directly with the code of the
				// outer plat.
				listener.onBindErrorInThread(action);
				listener.onBindCancel(getPlat(plat));
			}

			@Override
			public void onComplete(final Platform platform, int action,
					HashMap<String, Object> res) {

				// If the database is still not valid, the account is cleared and authorize starts
				// again, yet the code below still runs with what the database holds now.
				if (!platform.getDb().isValid()) {
					platform.removeAccount();
					platform.authorize();
				}
				// For guests the new account's token and profile are copied into Constance; the
				// user id goes to sinaUid, QQUid or wxUid by platform name, and Renren sets no id
				// field.
				if (!Constance.isLogin()) {
					Constance.access_token = platform.getDb().getToken();
					Constance.expires_in = platform.getDb().getExpiresIn() + "";
					Constance.userName = platform.getDb().getUserName();
					Constance.userImage = platform.getDb().getUserIcon();
					if (platform.getName().equals(SinaWeibo.NAME)) {
						Constance.sinaUid = platform.getDb().getUserId();
					} else if (platform.getName().equals(QZone.NAME)) {
						Constance.QQUid = platform.getDb().getUserId();
					}else if(platform.getName().equals(Wechat.NAME)){
						Constance.wxUid = platform.getDb().getUserId();
					}
					Constance.save(context);
				}
				// Posts through the listener's handler, so onFinishBind runs on the thread whose
				// Looper built the listener. For example, a QZone bind delivers code 1.
				listener.onFinishBindInThread(getPlat(platform));
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// Cancel is delivered directly on the SDK callback thread, not through the
				// handler.
				listener.onBindCancel(getPlat(platform));
			}
		});
		plat.showUser(null);
	}

	/**
	 * 绑定或解绑新浪微博
	 * 
	 * @param context
	 * @param listener
	 */
	public static void changeBindSina(Context context, OnBindListener listener) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		if (plat != null) {
			// A valid account is removed synchronously, with the pre- and finish-unbind callbacks
			// around it; otherwise bind starts, and its results arrive later through the listener.
			boolean sina = plat.isValid();
			if (sina) {
				listener.onPreUnBind(OnBindListener.SINAWEIBO);
				plat.removeAccount();
				listener.onFinishUnBind(OnBindListener.SINAWEIBO);
			} else {
				listener.onPreBind(OnBindListener.SINAWEIBO);
				bind(context, plat, listener);
			}
		}
	}

	/**
	 * 判断是否绑定人人网
	 * 
	 * @param context
	 * @return
	 */
	public static boolean rrIsBinded(Context context) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, Renren.NAME);
		if(plat!=null){
			return plat.isValid();
		}else{
			return false;
		}
	}

	/**
	 * 返回人人网用户名
	 * 
	 * @param context
	 * @return
	 */
	public static String getRRName(Context context) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, Renren.NAME);
		if (plat != null && plat.isValid()) {
			return plat.getDb().get("nickname");
		} else {
			return "";
		}
	}

	/**
	 * 绑定或解绑人人网
	 * 
	 * @param context
	 * @param listener
	 */
	public static void changeBindRR(Context context, OnBindListener listener) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, Renren.NAME);
		if (plat != null) {
			// Same toggle as changeBindSina, reporting the RENREN code.
			boolean sina = plat.isValid();
			if (sina) {
				listener.onPreUnBind(OnBindListener.RENREN);
				plat.removeAccount();
				listener.onFinishUnBind(OnBindListener.RENREN);
			} else {
				listener.onPreBind(OnBindListener.RENREN);
				bind(context, plat, listener);
			}
		}
	}

	/**
	 * 绑定人人网
	 * 
	 * @param context
	 * @param onBindListener
	 *            只会在线程中回调
	 */
	public static void bindRR(final Context context, final OnBindListener onBindListener) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, Renren.NAME);
		if (onBindListener != null) {
			onBindListener.onPreBind(OnBindListener.RENREN);
			bind(context, plat, onBindListener);
		}
	}

	/**
	 * 判断是否绑定QQ
	 * 
	 * @param context
	 * @return
	 */
	public static boolean qqIsBinded(Context context) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, QZone.NAME);
		if(plat!=null){
			return plat.isValid();
		}else{
			return false;
		}
	}

	/**
	 * 绑定QQ
	 * 
	 * @param context
	 * @param onBindListener
	 *            只会在线程中回调
	 */
	public static void bindQQ(final Context context, final OnBindListener onBindListener) {
		init(context);
		final Platform plat = ShareSDK.getPlatform(context, QZone.NAME);
		if (onBindListener != null) {
			onBindListener.onPreBind(OnBindListener.QQ);
		}
		// Unlike bindSina and bindRR, bind is reached here even when the listener is null.
		bind(context, plat, onBindListener);
	}

	/**
	 * 绑定微信
	 * 
	 * @param context
	 * @param onBindListener
	 *            只会在线程中回调
	 */
	public static void bindWX(final Context context, final OnBindListener onBindListener) {
		init(context);
		final Platform plat = ShareSDK.getPlatform(context, Wechat.NAME);
		if (onBindListener != null) {
			onBindListener.onPreBind(OnBindListener.WX);
		}
		// Same flow as bindQQ; a completed guest bind stores the user id in wxUid.
		bind(context, plat, onBindListener);
	}


	/**
	 * 取消绑定新浪微博
	 * 
	 * @param context
	 * @param onBindListener
	 *            微博监听
	 */
	public static void unBindSina(Context context, OnBindListener onBindListener) {
		if (onBindListener != null) {
			onBindListener.onPreUnBind(OnBindListener.SINAWEIBO);
		}
		Platform sinaPlat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// Runs synchronously, without init: both callbacks fire on the calling thread around the
		// removal.
		sinaPlat.removeAccount();
		if (onBindListener != null) {
			onBindListener.onFinishUnBind(OnBindListener.SINAWEIBO);
		}
	}
	
	/**
	 * 取消绑定微博、QQ和微信账号
	 * 
	 * @param context
	 */
	public static void unBindALl(Context context) {
		Platform sinaPlat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		Platform qqPlat = ShareSDK.getPlatform(context, QZone.NAME);
		Platform weixinPlat =ShareSDK.getPlatform(context, Wechat.NAME);
		// Renren is not cleared, no listener is notified and no Constance field changes.
		sinaPlat.removeAccount();
		qqPlat.removeAccount();
		weixinPlat.removeAccount();
	}

	/**
	 * 取消绑定QQ
	 * 
	 * @param context
	 */
	public static void removeQQ(Context context) {
		init(context);
		Platform qq = ShareSDK.getPlatform(context, QZone.NAME);
		qq.removeAccount();
	}

	/**
	 * 取消绑定人人网
	 * 
	 * @param context
	 * @param onBindListener
	 *            绑定监听
	 */
	public static void unBindRR(Context context, OnBindListener onBindListener) {
		// Needs a non-null listener, because both callbacks are called without a check.
		onBindListener.onPreUnBind(OnBindListener.RENREN);
		Platform rrPlat = ShareSDK.getPlatform(context, Renren.NAME);
		rrPlat.removeAccount();
		onBindListener.onFinishUnBind(OnBindListener.RENREN);
	}

	/*************************************** 发送邮件 *********************************/
	/**
	 * 写一个邮件
	 * 
	 * @param context
	 * @param sendTo
	 *            目标email
	 * @param defaultText
	 */
	public static void editEmail(Context context, String sendTo, String defaultText) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email; EXTRA_EMAIL takes
		// an array, here with one recipient.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { sendTo });
		i.putExtra(Intent.EXTRA_TEXT, defaultText);
		// No new-task flag is set, so the context passed in must be an Activity for startActivity
		// to work.
		context.startActivity(Intent.createChooser(i, "Select email application."));

	}

	/**
	 * 发布一条微博
	 * 
	 * @param context
	 * @param defaultText
	 *            默认文本
	 */
	public static void editWeibo(Context context, String defaultText) {
		// Does not call init and sets only the text and the notification.
		final OnekeyShare oks = new OnekeyShare();
		oks.setText(defaultText);
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		//指定微博app
		oks.setPlatform(SinaWeibo.NAME);
		//指定对话而不是授权页面
		oks.setDialogMode();
		oks.show(context);
	}
	
	/**
	 * 打开微信
	 * 
	 * @param context
	 */
	public static void openWeixin(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Starts a fixed activity by explicit package and class name; startActivity throws
		// ActivityNotFoundException when no such app is installed.
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
		context.startActivity(intent);
	}

	/**
	 * 返回QQ用户头像地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getQQImagePath(Context context) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, QZone.NAME);
		// Unlike getSinaName, there is no validity check, so an unbound platform returns whatever
		// icon value the database holds.
		return plat.getDb().getUserIcon();
	}

	/**
	 * 返回微博用户头像地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getSinaImagePath(Context context) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		return plat.getDb().getUserIcon();
	}

	/**
	 * 返回微信用户头像地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getWXImagePath(Context context) {
		init(context);
		Platform plat = ShareSDK.getPlatform(context, Wechat.NAME);
		return plat.getDb().getUserIcon();
	}

	/**
	 * The interface methods have empty bodies here; sharing runs through the static methods above.
	 */
	@Override
	public void openShare() {

	}

	@Override
	public void setShareContent(String shareContent0) {

	}

	@Override
	public void setShareImage(Bitmap shareBMP0) {

	}
	
	/**
	 * Abstract base with empty hooks, so subclasses override only the events they need. The codes
	 * 1 to 4 identify the platform in every callback and match getPlat's mapping.
	 */
	public abstract static class OnBindListener{
		public static int QQ = 0x1;
		public static int SINAWEIBO = 0x2;
		public static int RENREN = 0x3;
		public static int WX = 0x4;

		// 在主线程中分发绑定结果
		public android.os.Handler handler = new Handler() {
			// new Handler() binds to the Looper of the thread that constructs the listener, so a
			// listener must be built on a thread with a Looper, usually the main one.
			@Override
			public void handleMessage(android.os.Message msg) {
				// The success flag in the bundle chooses the branch: true reads Platform and calls
				// onFinishBind, false reads error and calls onBindError. For example, a bind error
				// with action 8 arrives here as onBindError(8).
				if (msg.getData().getBoolean("success")) {
					int platform = msg.getData().getInt("Platform");
					onFinishBind(platform);
				} else {
					int errorAction = msg.getData().getInt("error");
					onBindError(errorAction);
				}
			};
		};

		public void onPreBind(int platform) {
		};

		public void onBindError(int errorAction){
		};

		public void onFinishBind(int platform){
		};

		public void onPreUnBind(int platform) {
		};

		public void onFinishUnBind(int platform) {
		};

		public void onBindCancel(int platform) {
		};

		@SuppressLint("HandlerLeak")
		public OnBindListener() {
		}

		/**
		 * Called from the SDK callback thread; the bundle is dispatched on the handler's thread by
		 * handleMessage above.
		 */
		public void onFinishBindInThread(int platform) {
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putInt("Platform", platform);
			b.putBoolean("success", true);
			msg.setData(b);
			handler.sendMessage(msg);
		}

		/**
		 * Same relay as onFinishBindInThread, with success false and the action stored under
		 * error.
		 */
		public void onBindErrorInThread(int errorAction) {
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putInt("error", errorAction);
			b.putBoolean("success", false);
			msg.setData(b);
			handler.sendMessage(msg);
		}

	}
}
