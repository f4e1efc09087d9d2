/*
 * Sends JSON bodies to the server's /taijiao/p1 or /taijiao/p2 through one shared AsyncHttpClient,
 * and checks connectivity.
 */
package org.dorraren.mamafan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.dorraren.mamafan.MyApplication;

/**
 * 联网请求：JSON 请求体 POST 到服务器接口
 */
public class TwitterRestClient {

	private static final String CONTENT_TYPE = "application/json";

	/**
	 * One client serves all calls, so any setting applied to it affects every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/** 接口 p1 */
	public static void post(Context context, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		// The context lets the library group requests for later cancellation by context.
		client.post(context, MyApplication.getServer() + "/taijiao/p1", entity, CONTENT_TYPE, responseHandler);
	}

	/** 接口 p2 */
	public static void post_new(Context context, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		client.post(context, MyApplication.getServer() + "/taijiao/p2", entity, CONTENT_TYPE, responseHandler);
	}

	/** 是否有可用网络 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False when the manager or the active network is missing, or when the network is not yet
		// connected.
		return info != null && info.isConnected();
	}
}
