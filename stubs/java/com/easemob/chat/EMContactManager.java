// Stand-in for the EaseMob chat SDK (chat service, not available here).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

/** Chat is not available here: contact changes fail. */
public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	public void addContact(String username, String reason) throws EaseMobException {
		throw new EaseMobException("chat service not available");
	}

	public void deleteContact(String username) throws EaseMobException {
		throw new EaseMobException("chat service not available");
	}
}
