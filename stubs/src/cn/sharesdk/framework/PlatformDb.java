// Stand-in for ShareSDK's stored sign-in data of one platform: a plain map of the fields
// "token", "expiresIn", "userID", "nickname" and "icon". It is empty until something puts a token.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

	private HashMap<String, String> map = new HashMap<String, String>();

	public String get(String key) {
		return map.get(key);
	}

	public void put(String key, String value) {
		map.put(key, value);
	}

	public String getToken() {
		return get("token");
	}

	public long getExpiresIn() {
		String s = get("expiresIn");
		return s == null ? 0 : Long.parseLong(s);
	}

	public String getUserId() {
		return get("userID");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}

	public boolean isValid() {
		String t = getToken();
		return t != null && t.length() > 0;
	}
}
