// Stand-in for the Tencent QQ SDK (sign-in and share service, not available here).
package com.tencent.connect.auth;

public class QQToken {
	/** No QQ session is ever made here, so there is no open id. */
	public String getOpenId() {
		return null;
	}
}
