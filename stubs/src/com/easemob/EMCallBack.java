// Stand-in for EaseMob chat's result callback (see com.easemob.chat.EMChatManager).
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
