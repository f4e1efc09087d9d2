/*
 * Requests the user's friend relations with p1112, posted as JSON to /taijiao/p1. On success the
 * reply is parsed as a RetEntity. When status is "1" and the list is not empty, each friend that
 * has an hxUserName is passed to FriendRelationUtils.putChatAllContactInfo with a display name,
 * fuserName and image. Nothing goes back to the caller.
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
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.FriendRelationUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TranscodingUtils;

/**
 * 好友关系请求
 * 
 * 
 */
public class FriendRelationHttp extends BaseHttp {

	private Activity mContext;
	private static final String TAG = "FriendRelationHttp";

	public FriendRelationHttp(Activity context) {
		this.mContext = context;
	}

	public void getUserRelation(String userName, String clientId) {
		CommonQEntity user = new CommonQEntity();
		user.setPid("p1112");
		user.setUserName(userName);
		user.setClientId(clientId);
		String json = gs.toJson(user);
		Logger.i(TAG, "获得好友关系发送的json：" + json);
		// If building the body fails, the exception is printed and the request goes out with
		// whatever stringEntity this object last held, which is null on first use.
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.setBodyEntity(stringEntity);
		requestParams.setContentType("application/json");
		utils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.i(TAG, "获得好友关系失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Logger.i(TAG, "获得好友关系返回数据：" + arg0.result);
						RetEntity myFriends = gs.fromJson(arg0.result,
								RetEntity.class);
						ArrayList<RetEntity> myFriendsBody = myFriends.getRet();
						// An error status, a null list or an empty list all skip the loop, so
						// nothing is stored.
						if (myFriends.getStatus().equals("1") && myFriendsBody != null && myFriendsBody.size()> 0) {
							for(RetEntity users : myFriendsBody){
								// The display name is the nickname passed through
								// TranscodingUtils.getUtf_8 when it is non-empty; otherwise it is
								// fuserName. For example, a nickname of "" falls back to
								// fuserName.
								String username = "";
								if(users.getNickName() != null && !users.getNickName().equals("")){
									username = TranscodingUtils.getUtf_8(users.getNickName());
								}else{
									username = users.getFuserName();
								}
								//实现本地化好友信息
								if(users.getHxUserName()!= null && !users.getHxUserName().equals("")){
									FriendRelationUtils.getInstance(mContext).putChatAllContactInfo(users.getHxUserName(), username,users.getFuserName(),users.getImg());
								}
							}
						}
					}
					
					
				});
	}
}
