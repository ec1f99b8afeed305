// Stand-in for ShareSDK's hook into its sign-in page. The stand-in shows no sign-in page, so it
// never calls onCreate() and there is no title bar (getTitleLayout() gives null).
package cn.sharesdk.framework.authorize;

import android.widget.LinearLayout;

public abstract class AuthorizeAdapter {

	public void onCreate() {
	}

	public LinearLayout getTitleLayout() {
		return null;
	}

	public void hideShareSDKLogo() {
	}
}
