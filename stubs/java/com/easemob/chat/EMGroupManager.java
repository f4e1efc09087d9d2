// Stand-in for the EaseMob chat SDK (chat service, not available here).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** Chat is not available here: joining a group fails. */
	public void joinGroup(String groupId) throws EaseMobException {
		throw new EaseMobException("chat service not available");
	}
}
