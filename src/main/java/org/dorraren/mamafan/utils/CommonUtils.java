/*
 * Network check that delegates to TwitterRestClient.isNetworkConnected; it returns false without
 * an active connected network.
 */
package org.dorraren.mamafan.utils;

import android.content.Context;

public class CommonUtils {

	/** 网络是否可用 */
	public static boolean isNetWorkConnected(Context context) {
		return TwitterRestClient.isNetworkConnected(context);
	}
}
