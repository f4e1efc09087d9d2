// Stand-in for the WeChat SDK (sign-in and share service, not available here).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
