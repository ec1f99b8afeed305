package com.welritro.main.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request to the server. A route ("/login/mp.json") is sent to the base URL, a full URL
 * as it is. The type's bits: 1 = the answer carries a retcode, 2 = POST (else GET), 4 = the answer
 * may say the user's authkey is out of date (20005). The base URL is Constance.url unless the
 * setting "weilver.url" names another.
 */
public class WeilverRequest {
	public static final int TYPE_WEILV_REQUEST = 1 | 2;
	public static final int TYPE_WEILV_TOKEN_POST_REQUEST = 1 | 2 | 4;

	// server clock minus device clock, taken from the Date of the last answer
	private static long serverOffset = 0;

	private String url;
	private String[] keys;
	private String[] values;
	private int type;

	public WeilverRequest(String url, String[] keys, String[] values, int type) {
		this.url = url;
		this.keys = keys;
		this.values = values;
		this.type = type;
	}

	private static String getBaseUrl() {
		return System.getProperty("weilver.url", Constance.url);
	}

	public static long getServerCurrentTime() {
		return System.currentTimeMillis() + serverOffset;
	}

	// The server knows the user by the authkey that a login gave, and the departure city by location.
	private String getParams() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; keys != null && i < keys.length; i++)
			append(sb, keys[i], values[i]);
		if (!url.startsWith("http")) {
			append(sb, "clientv", Constance.clientv);
			append(sb, "platform", Constance.platform);
			append(sb, "authkey", Constance.authkey);
			// the departure city chosen, unless the request names a location of its own
			if (keys == null || !Arrays.asList(keys).contains("location"))
				append(sb, "location", Constance.location);
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) throws IOException {
		if (value == null)
			return;
		if (sb.length() > 0)
			sb.append('&');
		sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	public String getResponse() throws IOException {
		String target = url.startsWith("http") ? url : getBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
		String params = getParams();
		boolean post = (type & 2) > 0;
		if (!post && params.length() > 0)
			target += (target.contains("?") ? "&" : "?") + params;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + target);
			if (conn.getDate() > 0)
				serverOffset = conn.getDate() - System.currentTimeMillis();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public JSONObject getJson() throws IOException, JSONException {
		return new JSONObject(getResponse());
	}
}
