// Stand-in for the EaseMob chat SDK (chat service, not available here).
package com.easemob.chat;

import java.util.Map;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Chat is not available here: a download reports an error at once. */
	public void downloadFile(String remoteUrl, String localPath, Map<String, String> headers, EMCallBack callback) {
		callback.onError(-1, "chat service not available");
	}
}
