/*
 * Sends a p1105 delete-friend request as JSON to /taijiao/p1 and only logs the reply, so callers
 * get no result.
 */
package org.dorraren.mamafan.task;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;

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

public class DeleteFriendHttp extends BaseHttp {
	private static final String TAG = "DeleteFriendHttp";
	/**
	 * This field hides BaseHttp.stringEntity. deleteFriendHttp writes this one, and the inherited
	 * field stays unset.
	 */
	protected StringEntity stringEntity;
	private Activity mContext ;
	public DeleteFriendHttp(Activity context){
		this.mContext = context;
	}
	/**
	 * synchronized keeps another call from overwriting stringEntity between building the body and
	 * passing it to setBodyEntity. The network call is asynchronous and completes after this
	 * method returns.
	 */
	public synchronized void deleteFriendHttp(String username, String fuserName, String clientId){
		RetEntity user = new RetEntity();
		user.setPid("p1105");
		// username fills both userName and zuserName, while fuserName is sent as given.
		user.setUserName(username);
		user.setZuserName(username);
		user.setFuserName(fuserName);
		user.setClientId(clientId);
		// Uses the gs inherited from BaseHttp, which is created along with the object.
		String json = gs.toJson(user);
		Logger.i(TAG, "删除好友成功发送的json："+json);
		// If building the body fails, the exception is only printed and stringEntity keeps its
		// earlier value, which is null on the first call.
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
				Logger.i(TAG, "删除好友失败！");
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Logger.i(TAG, "删除好友成功返回数据："+arg0.result);
			}
		});
	}
}
