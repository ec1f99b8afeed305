package com.welritro.main.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.welritro.main.Activity.MyChatActivity;

/**
 * Customer-service chat over EaseMob. The chat account is the logged-in user's uid (kept in
 * Constance.chatName; none when logged out), and messages go to the service account SERVICE.
 */
public class WeilverChat {

	public static final String SERVICE = "YOUR_CHAT_SERVICE_NAME";

	public static void init(Context context) {
		// The chat service needs no set-up before login.
	}

	public static void login(Context context, EMCallBack callBack) {
		Constance.chatName = Constance.isLogin() ? Constance.userUid : null;
		Constance.save(context);
		EMChatManager.getInstance().login(Constance.chatName, callBack);
	}

	public static void logout() {
		EMChatManager.getInstance().logout();
	}

	public static void send(String text) {
		EMChatManager.getInstance().sendTextMessage(SERVICE, text);
	}

	/**
	 * Opens the chat screen; url (the page the user asks about, or null) goes along as extra "url".
	 */
	public static void startChat(Activity activity, String url) {
		activity.startActivity(new Intent(activity, MyChatActivity.class).putExtra("url", url));
	}
}
