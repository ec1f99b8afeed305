package loki.soft.android.Util;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters. Returns null for null input.
	 */
	public static String getMD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
