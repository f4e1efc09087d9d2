/*
 * Response whose ret is plain text, beside error and status, each read-only.
 */
package org.dorraren.mamafan.domain;

/** 返回：ret 为字符串 */
public class LoginREntity {
	private String error;
	private String ret;
	private String status;

	public String getError() { return error; }
	public String getRet() { return ret; }
	public String getStatus() { return status; }
}
