// Stand-in for the EaseMob chat SDK (chat service, not available here).
package com.easemob.chat;

/** The file part of a chat message; none arrive here, as chat is not available. */
public abstract class FileMessageBody {
	public abstract String getLocalUrl();

	public abstract String getRemoteUrl();

	public abstract String getSecret();
}
