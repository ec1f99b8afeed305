// Stand-in for an EaseMob chat conversation with one user: the text messages sent to that user in
// this process, oldest first (see EMChatManager).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private List<String> messages = new ArrayList<String>();

	public List<String> getAllMessages() {
		return messages;
	}
}
