/*
 * Response wrapper whose ret is a single plain string, not an object.
 */
package org.dorraren.mamafan.domain;

public class MinPublishNote {
	public String status;
	public String error;
	public String clientId;
	public String pid;
	public String ret;
}
