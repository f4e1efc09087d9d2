// Stand-in for the WeChat SDK (sign-in and share service, not available here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
