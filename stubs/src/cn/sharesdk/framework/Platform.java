// Stand-in for a ShareSDK platform (Sina Weibo, QQ, QZone, WeChat, Renren): lets the app's code run;
// it signs in and shares nowhere. authorize(), showUser(), share() and followFriend() answer the
// listener at once, on the caller's thread: onComplete (with {"id": user id}) only when a token has
// been put into getDb(), otherwise onCancel. No account is ever made up.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static class ShareParams {
		public String text;
		public String imagePath;

		public void setText(String text) {
			this.text = text;
		}
	}

	private String name;
	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void removeAccount() {
		db = new PlatformDb();
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		act(1);
	}

	public void followFriend(String account) {
		act(6);
	}

	public void showUser(String account) {
		act(8);
	}

	public void share(ShareParams params) {
		act(9);
	}

	void act(int action) {
		if (listener == null) {
			return;
		}
		if (isValid()) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", db.getUserId());
			listener.onComplete(this, action, res);
		} else {
			listener.onCancel(this, action);
		}
	}
}
