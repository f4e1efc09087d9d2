/*
 * Requests group info for a chat user with p1120. It builds a RetEntity and posts it as JSON to
 * /taijiao/p1, then passes each returned group's activityName and image to
 * FriendRelationUtils.putGroupsInfo. GroupsInfoHttp takes the chat user name from MyApplication
 * and then sends the whole reply to the Handler with what = 1 under "group_info". GroupsInfoHttp2
 * takes the name as an argument and only stores the groups. A status of "0" shows the server's
 * error as a short toast instead.
 */
package org.dorraren.mamafan.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.FriendRelationUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;

/**
 * 获得群组信息
 * 
 * 
 */
public class GroupsInfo extends BaseHttp {
	private static final String TAG = "GroupsInfo";
	private Activity mContext;
	/**
	 * Only the two-argument constructor sets this field. GroupsInfoHttp sends to it, so callers of
	 * that method need that constructor.
	 */
	private Handler mHandler;

	public GroupsInfo(Activity context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	

	/**
	 * Leaves mHandler null, which fits GroupsInfoHttp2 because that method never uses the handler.
	 */
	public GroupsInfo(Activity context) {
		this.mContext = context;
	}

	/**
	 * synchronized covers only building and queuing the request; the reply is handled later in the
	 * callback.
	 */
	public synchronized void GroupsInfoHttp(String clientId) {
		RetEntity user = new RetEntity();
		user.setPid("p1120");
		user.setClientId(clientId);
		user.setHxUserName(MyApplication.getInstance().getUserName());
		Gson gson = new Gson();
		String json = gson.toJson(user);
		Logger.i(TAG, "获得群组信息发送的json：" + json);
		// This local variable shadows the inherited field, so calls never share a body. If
		// building the body fails, it stays null.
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
		utils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.i(TAG, "获得群组信息失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Logger.i(TAG, "获得群组信返回数据：" + arg0.result);
						RetEntity basicInfo = gs.fromJson(arg0.result, RetEntity.class);
						// Only status "0" counts as an error; any other value is treated as
						// success, and the ret list is stored and forwarded.
						if(basicInfo.getStatus().equals("0")){
							MyToast.showShort(mContext, basicInfo.getError());
						}else{
							ArrayList<RetEntity> myPosts = basicInfo.getRet();
							FriendRelationUtils instance = FriendRelationUtils.getInstance(mContext);
							for (RetEntity ret: myPosts) {
								instance.putGroupsInfo(ret.getActivityName(), ret.getImg());
							}
							Message msg = new Message();
							Bundle bundle = new Bundle();
							// The handler receives the full RetEntity rather than just the list,
							// so it can read status as well as ret.
							bundle.putSerializable("group_info", basicInfo);
							Logger.i(TAG, "长度为：" + basicInfo.getRet().size());
							msg.setData(bundle);
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}
				});
	}
	
	
	
	/**
	 * Sends the same request for a given hxUserName and only stores the results, so it works with
	 * the one-argument constructor.
	 */
	public synchronized void GroupsInfoHttp2(String hxUserName, String clientId) {
		RetEntity user = new RetEntity();
		user.setPid("p1120");
		user.setClientId(clientId);
		user.setHxUserName(hxUserName);
		Gson gson = new Gson();
		String json = gson.toJson(user);
		Logger.i(TAG, "获得群组信息发送的json：" + json);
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
		utils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.i(TAG, "获得群组信息失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Logger.i(TAG, "获得群组信返回数据：" + arg0.result);
						RetEntity basicInfo = gs.fromJson(arg0.result, RetEntity.class);
						if(basicInfo.getStatus().equals("0")){
							MyToast.showShort(mContext, basicInfo.getError());
						}else{
							ArrayList<RetEntity> myPosts = basicInfo.getRet();
							FriendRelationUtils instance = FriendRelationUtils.getInstance(mContext);
							for (RetEntity ret: myPosts) {
								instance.putGroupsInfo(ret.getActivityName(), ret.getImg());
							}
						}
					}
				});
	}
	
	
	
}
