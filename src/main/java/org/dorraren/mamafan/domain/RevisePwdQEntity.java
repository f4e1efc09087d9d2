/*
 * One constructor call fixes all five values, with the old and new password kept apart; no setter
 * changes them afterwards.
 */
package org.dorraren.mamafan.domain;

/** 修改密码的请求体 */
public class RevisePwdQEntity {
	private String pid;
	private String clientId;
	private String userName;
	private String oldPwd;
	private String newPwd;

	public RevisePwdQEntity(String pid, String clientId, String userName, String oldPwd, String newPwd) {
		this.pid = pid;
		this.clientId = clientId;
		this.userName = userName;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}
}
