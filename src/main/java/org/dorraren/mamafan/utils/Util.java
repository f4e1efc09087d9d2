/*
 * Dismisses a shared progress dialog and reports the SDK level.
 */
package org.dorraren.mamafan.utils;

import android.app.Dialog;
import android.os.Build;

public class Util {

	private static Dialog mProgressDialog;

	/** 关闭进度框 */
	public static void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so that repeated calls do nothing.
			mProgressDialog = null;
		}
	}

	/** 系统 API 版本 */
	public static int getAndroidOSVersion() {
		return Build.VERSION.SDK_INT;
	}
}
