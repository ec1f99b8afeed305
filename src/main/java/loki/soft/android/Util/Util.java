/*
 * Wi-Fi helpers that format the device's Wi-Fi IPv4 address, turning Wi-Fi on first if it is off.
 */
package loki.soft.android.Util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

public class Util {
	/**
	 * The low byte comes first, so 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF keeps bytes of
	 * 128 or more positive despite the signed shift.
	 */
	public static String intToIp(int i) {

		return new StringBuilder().append(i & 0xFF).append(".").append((i >> 8) & 0xFF).append(".")
				.append((i >> 16) & 0xFF).append(".").append((i >> 24) & 0xFF).toString();
	}

	public static String getIpAddress(Context mContext) {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
			Toast.makeText(mContext.getApplicationContext(), "打开Wifi失败，请检查网络再打开游戏。", Toast.LENGTH_SHORT).show();
			return null;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}
}
