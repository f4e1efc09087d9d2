/*
 * Sends a p1104 add-friend request built as a RetEntity, serialized with Gson and posted as JSON
 * to the server's /taijiao/p1 address. The reply is only logged, so nothing reaches the caller.
 */
package org.dorraren.mamafan.task;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;

public class AddFriendHttp extends BaseHttp {
	private static final String TAG = "AddFriendHttp";
	private Activity mContext ;
	public AddFriendHttp(Activity context){
		this.mContext = context;
	}
	/**
	 * synchronized covers only building and queuing the request. xUtils runs the send
	 * asynchronously, so the callbacks fire after this method returns.
	 */
	public synchronized void onContactAgreedHttp(final String username, String fuserName, String clientId){
		// username is sent as zuserName. The pid value is what sets this request apart, since the
		// other tasks here post to the same URL.
		RetEntity user = new RetEntity();
		user.setPid("p1104");
		user.setZuserName(username);
		user.setFuserName(fuserName);
		user.setClientId(clientId);
		Gson gson = new Gson();
		String json = gson.toJson(user);
		Logger.i(TAG, "加好友成功发送的json："+json);
		// If building the StringEntity throws, the exception is only printed and a null body is
		// passed to setBodyEntity.
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.setBodyEntity(stringEntity);
		requestParams.setContentType("application/json");
		utils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Logger.i(TAG, "获得好友关系失败！");
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Logger.i(TAG, "加好友成功返回数据："+arg0.result);
			}
		});
	}
}
