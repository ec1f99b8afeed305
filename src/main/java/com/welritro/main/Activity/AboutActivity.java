/*
 * Shows an about screen whose six views all route to one click handler: leave, post to Weibo, open
 * Weixin, write an email, check for a new version, or confirm a call to the support line. Sharing
 * goes through WeilverShare, and a Weibo post first needs a bound account; the bind listener posts
 * once binding finishes. The version check asks AndroidVersionApi and, when an update exists,
 * offers a dialog that hands the link to DownloadApk. A volume-key chord handled in
 * dispatchKeyEvent toggles Constance.debug, turning it on only after a key is typed in.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.welritro.main.Page.API;
import com.welritro.main.Page.AndroidVersionApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.DownloadApk;
import com.welritro.main.Util.WeilverShare;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;

public class AboutActivity extends WeilverActivity implements View.OnClickListener {

	View back;
	View sendWeibo;
	View sendWeixin;
	View sendEmail;
	View checkNewVersion;
	View phone;
	WeilverAlertDialog callPhoneDialog;
	/**
	 * Each flag is set while its volume key is held down; pressing the other key while one is set
	 * opens the debug dialog.
	 */
	boolean up;
	boolean down;

	/**
	 * Only onFinishBind does anything: it posts to Weibo as soon as binding succeeds, so the user
	 * need not tap again.
	 */
	WeilverShare.OnBindListener onBindListener;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		// findView must run first, since setListener registers on the views it looks up.
		findView();
		setListener();
	}

	private void findView() {
		back = findViewById(R.id.AboutActivityBack);
		sendWeibo = findViewById(R.id.AboutActivitySendWeibo);
		sendWeixin = findViewById(R.id.AboutActivitySendWeixin);
		sendEmail = findViewById(R.id.AboutActivitySendEmail);
		checkNewVersion = findViewById(R.id.AboutActivityCheckNewVersion);
		phone = findViewById(R.id.AboutActivityCallPhone);
	}

	private void setListener() {
		back.setOnClickListener(this);
		sendWeibo.setOnClickListener(this);
		sendWeixin.setOnClickListener(this);
		sendEmail.setOnClickListener(this);
		checkNewVersion.setOnClickListener(this);
		phone.setOnClickListener(this);
		onBindListener = new WeilverShare.OnBindListener() {

			@Override
			public void onFinishUnBind(int platform) {

			}

			@Override
			public void onPreUnBind(int platfor) {

			}

			@Override
			public void onPreBind(int platform) {

			}

			@Override
			public void onFinishBind(int platform) {
				sendWeibo();

			}

			@Override
			public void onBindCancel(int platform) {

			}

		};
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the inherited clickable flag is false.
		if (clickable) {
			if (v == back) {
				finish();
			} else if (v == sendWeibo) {
				// An unbound account is sent to the bind flow instead, and the post then follows
				// from onBindListener.onFinishBind.
				if (WeilverShare.sinaWeiboIsBinded(this)) {
					sendWeibo();
				} else {
					WeilverShare.bindSina(this, onBindListener);
				}
			} else if (v == sendWeixin) {
				sendWeixin();
			} else if (v == sendEmail) {
				sendEmail();
			} else if (v == checkNewVersion) {
				checkNewVersion();
			} else if (v == phone) {
				showCallPhoneDialog();
			}
		}
	}

	private void showCallPhoneDialog() {
		// The dialog is kept in a field so its confirm listener can dismiss it after starting the
		// call.
		callPhoneDialog = WeilverAlertDialogBuilder
				.get(this)
				.showWeilverAlertDialog("确定要拨打客服热线么？",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:4000000000"));
								startActivity(intent);
								callPhoneDialog.dismiss();
							}
						}, new boolean[] { true });
	}

	private void sendWeibo() {
		WeilverShare.editWeibo(this, "@"
				+ getResources().getString(R.string.APP_NAME));
	}

	/**
	 * Holds whichever dialog sendWeixin or showDownloadAlert showed last; their confirm listeners
	 * cancel it through this field.
	 */
	android.app.AlertDialog alertDialog;

	private void sendWeixin() {
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(this);
		alertDialog = builder.showWeilverAlertDialog(
				getResources().getString(R.string.SEND_WEIXIN_HINT),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (alertDialog != null) {
							alertDialog.cancel();
						}
						WeilverShare.openWeixin(AboutActivity.this);

					}
				});

	}

	private void sendEmail() {
		WeilverShare.editEmail(
				this,
				getResources().getString(R.string.WEILVER_EMAIL),
				null);
	}

	/**
	 * Sends the version string from resources; the reply's update flag decides between the
	 * download dialog and a toast with the reply text.
	 */
	private void checkNewVersion() {
		AndroidVersionApi api = new AndroidVersionApi(this);
		api.setVersion(getResources().getString(R.string.version));
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String jobID) {
				if (((AndroidVersionApi) api).message.update) {
					showDownloadAlert(((AndroidVersionApi) api).message.text,
						getResources().getString(R.string.APP_NAME),((AndroidVersionApi) api).message.update_url);
				} else {
					Toast.makeText(AboutActivity.this,
							((AndroidVersionApi) api).message.text,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onGetDataFailed(int errorcode, String reason) {

				// The error code is appended only when positive: 404 gives the failure text plus
				// "(errorcode:404)", while 0 or -1 give the failure text alone.
				Toast.makeText(
						AboutActivity.this,
						getResources().getString(R.string.REQUEST_FAILED)
								+ (errorcode > 0 ? "(errorcode:" + errorcode
										+ ")" : ""), Toast.LENGTH_SHORT)
						.show();
			}
		});
		api.getData();

	}

	/**
	 * Shows the update text; on confirm it closes the dialog, announces the download and has
	 * DownloadApk fetch and install from link, toasting if that fails.
	 */
	private void showDownloadAlert(final String message, final String name,final String link) {
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(this);
		alertDialog = builder.showWeilverAlertDialog(message,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (alertDialog != null) {
							alertDialog.cancel();
						}
						Toast.makeText(
								AboutActivity.this,
								getResources().getString(
								 R.string.START_DOWNLOAD_WEILVER),
								Toast.LENGTH_SHORT).show();
						DownloadApk downloadApk = new DownloadApk(link, name,
								AboutActivity.this);
						downloadApk
								.downloadAndInstall(new DownloadApk.OnDownLoadFailedListener() {

									@Override
									public void onFailed() {
										Toast.makeText(
												AboutActivity.this,
												getResources()
														.getString(
														 R.string.DOWNLOAD_WEILVER_FAILED_ALERT),
												Toast.LENGTH_SHORT).show();

									}
								});

					}
				});

	}

	// Pressing volume up and volume down one after the other opens the debug dialog
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Trace: holding volume up sets up; pressing volume down before releasing it finds up set,
		// opens the dialog and clears both flags. Releasing a key first clears its flag, so the
		// two presses must overlap. Volume events return false without reaching
		// super.dispatchKeyEvent, while all other keys pass through.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (up) {
					changeDebugStateDialog();
					up = false;
					down = false;
				} else {
					down = true;
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				down = false;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (down) {
					changeDebugStateDialog();
					up = false;
					down = false;
				} else {
					up = true;
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				up = false;
			}
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return false;
	}

	/**
	 * With debug on, one chord switches it off and saves through Constance.save; with debug off,
	 * an input dialog must be answered first.
	 */
	private void changeDebugStateDialog() {
		if (Constance.debug) {
			Constance.debug = false;
			Constance.save(AboutActivity.this);
		} else {
			WeilverAlertDialogBuilder
					.get(AboutActivity.this)
					.showInputDialog(AboutActivity.this,
							new WeilverAlertDialogBuilder.OnConfirmListener() {

								@Override
								public void onConfirm(String msg) {
									String desKey = "YOUR_DEBUG_PASSPHRASE";
									// Only an exact, case-sensitive match with the fixed key
									// continues.
									if (desKey.equals(msg)) {
										changeDebugState();
									}
								}
							}, true);
		}
	}

	/**
	 * Reached from the input dialog, which is shown only while debug is off, so this turns debug
	 * on when Constance.log is true and otherwise leaves it off; the toast reports the resulting
	 * value.
	 */
	private void changeDebugState() {
		if (Constance.debug) {
			Constance.debug = false;
		} else if (Constance.log) {
			Constance.debug = !Constance.debug;
		}
		Toast.makeText(this, "debug now is " + Constance.debug,
				Toast.LENGTH_SHORT).show();
	}
}
