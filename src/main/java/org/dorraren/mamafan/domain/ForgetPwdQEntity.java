/*
 * All five values come through the constructor and, with no setters, stay fixed after
 * construction; nulls are stored as given.
 */
package org.dorraren.mamafan.domain;

/** 找回密码的请求体 */
public class ForgetPwdQEntity {
	private String pid;
	private String clientId;
	private String userName;
	private String pwd;
	private String code;

	public ForgetPwdQEntity(String pid, String clientId, String userName, String pwd, String code) {
		this.pid = pid;
		this.clientId = clientId;
		this.userName = userName;
		this.pwd = pwd;
		this.code = code;
	}
}
