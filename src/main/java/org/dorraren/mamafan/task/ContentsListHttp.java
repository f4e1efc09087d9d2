/*
 * Fetches one page of a post's comment list with a p1073 request and hands the reply to a Handler.
 * getPostListInfo fills a RetEntity with the ids, user name and page and posts it as JSON to
 * /taijiao/p1. On success it parses a CommonReEntity and sends its ret under the bundle key
 * "data", with what set to the caller's status. A failure sends no message.
 */
package org.dorraren.mamafan.task;

import org.dorraren.mamafan.MyApplication;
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

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;

/**
 * 帖子列表评论
 *
 * 
 */
public class ContentsListHttp extends BaseHttp {

	private Activity mContext;

	private Handler mHandler;

	private static final String TAG = "ContentsListHttp";

	/**
	 * Every request asks for pages of five items, sent as the string "5".
	 */
	private String pagesize = "5";

	public ContentsListHttp(Activity context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	/**
	 * status is never sent to the server. It only becomes msg.what, so one handler can tell
	 * several calls apart.
	 */
	public void getPostListInfo(final int status,String clientId,String cId, String userName,String currentPage){
		RetEntity user = new RetEntity();
		user.setPid("p1073");
		user.setClientId(clientId);
		user.setcId(cId);
		user.setUserName(userName);
		user.setCurrentPage(currentPage);
		user.setPageSize(pagesize);
		// This replaces the inherited Gson. onSuccess reads gs later, so it uses whatever instance
		// the field holds when the reply arrives.
		gs = new Gson();
		String json = gs.toJson(user);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "帖子列表评论list发送的json:"+json);
		HttpUtils utils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.setBodyEntity(stringEntity);
		requestParams.setContentType("application/json");
		utils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Logger.i(TAG, "帖子列表评论list返回信息"+arg0.result);
				CommonReEntity returnValue = gs.fromJson(arg0.result, CommonReEntity.class);
				RetEntity ret = returnValue.getRet();
				// 把结果交给 handler 处理
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", ret);
				msg.setData(bundle);
				msg.what = status;
				mHandler.sendMessage(msg);
			}
		});
	}
}
