/*
 * Drives user login and logout for Sina, WX, QQ and phone accounts. After a login succeeds, it
 * pushes the locally stored favourites, subscriptions and followed cities to the server. Each
 * social login first binds through WeilverShare, then sends token fields from the shared Constance
 * state to a login API. On success, onFinishLogin starts the three uploads, the listener is told,
 * and Constance.save runs last. Logout resets the same Constance state and clears the three local
 * tables, and showLogin prompts a user with local data to open LoginActivity.
 */
package com.welritro.main.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welritro.main.Activity.LoginActivity;
import com.welritro.main.DataType.FavouriteWeilver;
import com.welritro.main.DataType.Subscribe;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.API;
import com.welritro.main.Page.AddAlertApi;
import com.welritro.main.Page.AddFavouriteApi;
import com.welritro.main.Page.AddFollowingCityApi;
import com.welritro.main.Page.LoginSinaApi;
import com.welritro.main.Page.LoginTencentApi;
import com.welritro.main.Page.LoginWXApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;

import java.util.LinkedList;

public class WeilverLogin {
	/**
	 * Receives login progress, and only onLoginFailed must be implemented. The int constants are
	 * the platform codes passed to onPreLogin, onLoginSuccess and onLoginFailed; PHONE is
	 * protected, so only subclasses and this package see it.
	 */
	public static abstract class OnLoginListener {
		public static final int QQ = 1;
		public static final int Sina = 2;
		public static final int WX = 3;
		protected static final int PHONE = 4;

		public void onPreLogin(int platform) {
		}

		/**
		 * The default forwards success to the callback set through setOnLoginSuccess; a subclass
		 * that overrides this without calling super skips that callback.
		 */
		public void onLoginSuccess(int platform) {
			if (callback != null) {
				callback.onLoginSuccess();
			}
		}

		public void onLoginCancel() {
		}

		public abstract void onLoginFailed(int platform, int errorCode,
				String msg);

		public void onLogout() {
		}

		/**
		 * Optional and null until setOnLoginSuccess is called; while null, a successful login
		 * notifies only the listener itself.
		 */
		protected LoginSuccessCallback callback;

		public void setOnLoginSuccess(LoginSuccessCallback callback) {
			this.callback = callback;
		}
	}

	public static abstract class LoginSuccessCallback {
		public abstract void onLoginSuccess();
	}

	/**
	 * Runs in two stages: WeilverShare.bindSina obtains the account, then onFinishBind sends the
	 * token, expiry, Sina uid and share count read from Constance to LoginSinaApi. A cancelled
	 * bind reports onLoginCancel, not onLoginFailed.
	 */
	public static void loginSina(final Context context,
			final OnLoginListener listener) {
		WeilverShare.bindSina(context, new WeilverShare.OnBindListener() {
			@Override
			public void onPreBind(int platform) {
				if (listener != null) {
					listener.onPreLogin(platform);
				}
			}

			@Override
			public void onFinishBind(int platform) {
				LoginSinaApi api = new LoginSinaApi(context);
				api.setAccessToken(Constance.access_token);
				api.setExpiresIn(Constance.expires_in);
				api.setUid(Constance.sinaUid);
				// The share count is sent as text, so a count of 3 becomes "3".
				api.setShareCount(Constance.shareCount + "");
				api.setOnGetDataListener(new OnGetDataListener() {
					@Override
					public void onGetDataSuccess(API api, String resultStr) {
						// Order on success: the server sync starts first, then the caller's
						// listener runs, then Constance.save.
						onFinishLogin(context);
						if (listener != null) {
							listener.onLoginSuccess(OnLoginListener.Sina);
						}
						Constance.save(context);
					}

					@Override
					public void onGetDataFailed(int error, String errorMsg) {
						if (listener != null) {
							listener.onLoginFailed(OnLoginListener.Sina, error,
									errorMsg);
						}
					}
				});
				api.getData();
			}

			@Override
			public void onBindCancel(int platform) {
				if (listener != null) {
					listener.onLoginCancel();
				}
			}
		});
	}

	/**
	 * Called by every successful login path. It clears the three update flags, records a "login"
	 * statistics event, then starts three upload requests, none of which gets a result listener
	 * here.
	 */
	public static void onFinishLogin(Context context) {
		// 标记，加载用户信息完成。
		Constance.updateFavourite = false;
		Constance.updateSubscribe = false;
		Constance.updateFollowCity = false;
		WeilverStatistics.onEvent(context, "login");
		// ①更新收藏
		updateFavourite(context, null);
		// ②更新订阅列表
		updateSubscribe(context);
		// ③更新关注的城市
		updateFollowingCity(context);
	}

	// 更新收藏列表
	public static void updateFavourite(final Context context,
			final OnUpdateFinishListener listener) {
		// Get local weilver faves
		LinkedList<FavouriteWeilver> favList = DatabaseManager
				.getDatabaseManager(context).getFavouriteList();
		// Joins the local ids into one comma list: for ids 11 and 12 the loop builds "11,12," and
		// the trailing comma is then removed to give "11,12".
		StringBuffer weileList = new StringBuffer();
		for (FavouriteWeilver f : favList) {
			weileList.append(f.wleid).append(",");
		}
		// An empty local list sends no request at all.
		if (weileList.length() > 0) {
			// Delete last ","
			weileList.deleteCharAt(weileList.lastIndexOf(","));
			AddFavouriteApi api = new AddFavouriteApi(context);
			api.setWleid(weileList.toString());
			api.getData();
		}
	}

	// 更新订阅
	public static void updateSubscribe(final Context context) {

		LinkedList<Subscribe> subList = DatabaseManager.getDatabaseManager(
				context).getSubscribeList();
		StringBuffer subStrBuf = new StringBuffer();// 如:wl001_20140901|wl002_20140901
		// Each entry becomes lastWleid_subscribeTime followed by a bar, so two subscriptions give
		// the format in the comment above once the last bar is dropped.
		for (Subscribe s : subList) {
			subStrBuf.append(s.lastWleid).append("_")
					.append(s.subscribeTime).append("|");
		}
		// As with favourites, nothing is sent when there are no local subscriptions.
		if (subStrBuf.length() > 0) {
			// Delete last "|"
			subStrBuf.deleteCharAt(subStrBuf.lastIndexOf("|"));
			AddAlertApi api = new AddAlertApi(context);
			api.setWleid(subStrBuf.toString());
			api.getData();
		}
	}

	// 更新关注项
	public static void updateFollowingCity(Context context) {
		LinkedList<String> followList = DatabaseManager.getDatabaseManager(
				context).getFollowingCityList();
		StringBuffer followBuf = new StringBuffer();
		// Same scheme as favourites: city codes are joined by commas, the trailing comma is
		// removed, and no request is made when the list is empty.
		for (String cityCode : followList) {
			followBuf.append(cityCode).append(",");
		}
		if (followBuf.length() > 0) {
			// Delete last ","
			followBuf.deleteCharAt(followBuf.lastIndexOf(","));
			AddFollowingCityApi api = new AddFollowingCityApi(context);
			api.setCityCode(followBuf.toString());
			api.getData();
		}
	}

	public static interface OnUpdateFinishListener {
		void onUpdateFinish();
	}

	/**
	 * Same two-stage flow as loginSina, using the WX uid and LoginWXApi. Unlike the Sina and QQ
	 * paths, it also handles onBindError, which it reports as a failure with a null message.
	 */
	public static void loginWX(final Context context,
			final OnLoginListener listener) {
		WeilverShare.bindWX(context, new WeilverShare.OnBindListener() {
			@Override
			public void onPreBind(int platform) {
				if (listener != null) {
					// Passes the WX constant rather than the platform value supplied by the bind.
					listener.onPreLogin(OnLoginListener.WX);
				}
			}

			@Override
			public void onFinishBind(int platform) {
				LoginWXApi api = new LoginWXApi(context);
				api.setAccessToken(Constance.access_token);
				api.setExpiresIn(Constance.expires_in);
				api.setUid(Constance.wxUid);
				api.setShareCount(Constance.shareCount + "");
				api.setOnGetDataListener(new OnGetDataListener() {
					@Override
					public void onGetDataSuccess(API api, String resultStr) {
						onFinishLogin(context);
						if (listener != null) {
							listener.onLoginSuccess(OnLoginListener.WX);
						}
						Constance.save(context);
					}

					@Override
					public void onGetDataFailed(int error, String errorMsg) {
						if (listener != null) {
							listener.onLoginFailed(OnLoginListener.WX, error,
									errorMsg);
						}
					}
				});
				api.getData();
			}

			@Override
			public void onBindCancel(int platform) {
				if (listener != null) {
					listener.onLoginCancel();
				}
			}

			@Override
			public void onBindError(int error) {
				if (listener != null) {
					listener.onLoginFailed(OnLoginListener.WX, error, null);
				}
			}
		});
	}

	/**
	 * Same flow again, but this code passes LoginTencentApi no token, expiry, uid or share count
	 * before getData.
	 */
	public static void loginQQ(final Context context,
			final OnLoginListener listener) {
		WeilverShare.bindQQ(context, new WeilverShare.OnBindListener() {
			@Override
			public void onPreBind(int platform) {
				if (listener != null) {
					listener.onPreLogin(platform);
				}
			}

			@Override
			public void onFinishBind(int platform) {
				LoginTencentApi api = new LoginTencentApi(context);
				api.setOnGetDataListener(new OnGetDataListener() {
					@Override
					public void onGetDataSuccess(API api, String resultStr) {
						onFinishLogin(context);
						if (listener != null) {
							listener.onLoginSuccess(OnLoginListener.QQ);
						}
						Constance.save(context);
					}

					@Override
					public void onGetDataFailed(int error, String errorMsg) {
						if (listener != null) {
							listener.onLoginFailed(OnLoginListener.QQ, error,
									errorMsg);
						}
					}
				});
				api.getData();
			}

			@Override
			public void onBindCancel(int platform) {
				if (listener != null) {
					listener.onLoginCancel();
				}
			}
		});
	}

	/**
	 * Undoes a login. It clears every platform flag, the user uid and auth key, the in-memory
	 * subscription and follow state and counts, and the three local tables. It then unbinds all
	 * platforms and saves Constance before onLogout is called; the listener may be null.
	 */
	public static void logout(Context context, final OnLoginListener listener) {
		Constance.qqLogined = false;
		Constance.sinaLogined = false;
		Constance.wxLogined = false;
		Constance.phoneLogined = false;
		Constance.userUid = "";
		Constance.authkey = "";
		Constance.subscribeList.clear();
		Constance.subscribeNum = 0;
		Constance.followNum = 0;
		Constance.shareCount = 0;
		Constance.havNewSubscribe = false;
		Constance.weilverList.clearFollowdList();
		// Local favourites, follows and subscriptions are wiped, so the next login's onFinishLogin
		// finds nothing from this account to upload.
		DatabaseManager.getDatabaseManager(context).clearFavourite();
		DatabaseManager.getDatabaseManager(context).clearFollowTable();
		DatabaseManager.getDatabaseManager(context).clearSubscribeTable();
		WeilverShare.unBindALl(context);
		Constance.save(context);
		if (listener != null) {
			listener.onLogout();
		}
	}

	/**
	 * Holds the most recent dialog from showLogin so its click handler can dismiss it; a later
	 * call replaces it.
	 */
	private static AlertDialog loginDialog;

	public static void showLogin(final Context context, int requestCode, int num) {
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(
				context);
		StringBuffer sb = new StringBuffer();
		// requestCode picks the message: 1 for favourites, 2 for followed cities, 3 for
		// subscriptions, each with num inserted. For example, code 2 with num 5 reads 已关注了5个城市.
		// Any other code leaves the message empty but still shows the dialog.
		switch (requestCode) {
		case 1:
			sb.append("已收藏了" + num + "条航路\n登录后,收藏线路永久保存，同步到其他设备");
			break;
		case 2:
			sb.append("已关注了" + num + "个城市\n登录后,收藏线路永久保存，同步到其他设备");
			break;
		case 3:
			sb.append("已订阅了" + num + "条低价信息\n登录后,收藏线路永久保存，同步到其他设备");
			break;
		default:
			break;
		}
		loginDialog = builder.showWeilverAlertDialog(sb.toString(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses through the static field, meaning the dialog from the latest
						// showLogin call, then opens LoginActivity from the given context.
						loginDialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				});
	}

	/**
	 * Phone login skips the bind stage: onPreLogin fires before the request is made.
	 * PageRequest.loginPhone reports back through a MyHandler that wraps one success and one
	 * failure callback. Success keeps the same order as the other paths: sync, listener, then
	 * Constance.save.
	 */
	public static void loginPhone(final Context context, String phone,
			String password, final OnLoginListener listener) {
		if (listener != null) {
			listener.onPreLogin(OnLoginListener.PHONE);
		}
		PageRequest.loginPhone(context, phone, password, new MyHandler(
				new PageRequest.SuccessCallback() {
					@Override
					public void success() {
						onFinishLogin(context);
						if (listener != null) {
							listener.onLoginSuccess(OnLoginListener.PHONE);
						}
						Constance.save(context);
					}
				}, new PageRequest.FailedCallback() {
					@Override
					public void failed(int err, String msg) {
						if (listener != null) {
							listener.onLoginFailed(OnLoginListener.PHONE, err,
									msg);
						}
					}
				}));
	}
}
