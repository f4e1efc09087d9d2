/*
 * Keeps an unread message count that this class only lets callers set.
 */
package org.dorraren.mamafan.domain;

/** 环信联系人 */
public class User {
	private int unreadMsgCount;

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
