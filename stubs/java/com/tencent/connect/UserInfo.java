// Stand-in for the Tencent QQ SDK (sign-in and share service, not available here).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	/**
	 * Reports an error at once here; the QQ SDK fetches the user's profile from its server.
	 */
	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError());
	}
}
