// Stand-in for the WeChat SDK (sign-in and share service, not available here).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
