// Stand-in for the EaseMob chat service: lets the app's code run; it reaches no chat server.
// login() takes any non-empty user name (there is no server to check it against) and answers at
// once on the caller's thread; a null or empty name gets onError. Text messages sent while logged
// in are kept in memory, in the conversation with their receiver, and can be read back with
// getConversation(). Nobody answers them: there are no replies.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();
	private HashMap<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String user;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName, EMCallBack callback) {
		user = userName == null || userName.length() == 0 ? null : userName;
		if (user == null) {
			callback.onError(-1, "no chat user");
		} else {
			callback.onSuccess();
		}
	}

	public void logout() {
		user = null;
	}

	/** Sends a text message to a user; answers false when nobody is logged in. */
	public synchronized boolean sendTextMessage(String to, String text) {
		if (user == null) {
			return false;
		}
		getConversation(to).getAllMessages().add(text);
		return true;
	}

	public synchronized EMConversation getConversation(String userName) {
		EMConversation c = conversations.get(userName);
		if (c == null) {
			c = new EMConversation();
			conversations.put(userName, c);
		}
		return c;
	}
}
