// Stand-in for Tencent XG push's record of a clicked notification (see XGPushManager).
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
