/*
 * Holds status, clientId and pid, and ret carries a single UserImg string.
 */
package org.dorraren.mamafan.domain;

public class photoReEntity {

	public class Ret {
		public String UserImg;
	}
	private String error;
	
	public String status;
	
	public String clientId;
	
	public String pid;

	public Ret ret;
}
