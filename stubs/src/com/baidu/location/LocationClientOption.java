// Stand-in for the Baidu location SDK's request settings. The stand-in ignores them: every fix is
// the same fixed position (see LocationClient).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setProdName(String prodName) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
