// Stand-in for the WeChat SDK (sign-in and share service, not available here).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
	}

	/** Nothing is sent to WeChat here, so no thumbnail is kept. */
	public void setThumbImage(Bitmap thumb) {
	}
}
