// Stand-in for the Tencent QQ SDK (sign-in and share service, not available here).
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** QQ log-in is not available here: no session is ever valid and log-in reports an error. */
public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError());
	}

	public void logout(Context context) {
	}

	public QQToken getQQToken() {
		return token;
	}
}
