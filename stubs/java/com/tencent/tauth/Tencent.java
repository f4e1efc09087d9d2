// Stand-in for the Tencent QQ SDK (sign-in and share service, not available here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** QQ is not available here: log-in and share report an error to their listener. */
public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Answers inside this call, unlike the QQ SDK, which answers only after its own screen closes.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError());
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError());
	}
}
