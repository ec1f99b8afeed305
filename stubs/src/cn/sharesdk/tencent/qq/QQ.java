// Stand-in for the ShareSDK QQ platform: its name and share
// parameters (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {

	public static final String NAME = "QQ";

	public static class ShareParams extends Platform.ShareParams {
		public String imageUrl;
	}
}
