// Stand-in for ShareSDK's share dialog: lets the app's code run; it shares nowhere and shows no
// dialog. It keeps the text, image and platform it is given. show() answers at once, on the
// caller's thread: when a platform was set with setPlatform() (else the one a test put in picked),
// it passes the text and image to the customize callback and reports the share as complete on that
// platform; with no platform it reports onCancel (null platform), as if the dialog were closed.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

public class OnekeyShare {

	public String text, imagePath, platform;
	/** The platform a person taps in the share dialog; null closes the dialog. Set by tests. */
	public static String picked;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customize;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
	}

	public void setSilent(boolean silent) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customize) {
		this.customize = customize;
	}

	public void show(Context context) {
		String platform = this.platform != null ? this.platform : picked;
		if (platform == null) {
			if (callback != null) {
				callback.onCancel(null, 9);
			}
			return;
		}
		Platform p = ShareSDK.getPlatform(context, platform);
		Platform.ShareParams sp = QQ.NAME.equals(platform) ? new QQ.ShareParams()
				: new Platform.ShareParams();
		sp.text = text;
		sp.imagePath = imagePath;
		if (customize != null) {
			customize.onShare(p, sp);
		}
		if (callback != null) {
			callback.onComplete(p, 9, new HashMap<String, Object>());
		}
	}
}
