/*
 * Fetches one page of a circle's posts. The constructor fills an ordered map of request fields.
 * getPostListInfo turns that map into a JSON body and POSTs it to the server's /taijiao/p1 with
 * xUtils HttpUtils. The reply is parsed into CommonReEntity: a usable reply reaches mHandler as a
 * data message, and any other outcome as an empty message 6.
 */
package org.dorraren.mamafan.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;

/**
 * 圈子的帖子列表：结果以 Bundle "post_list"（RetEntity，getItems 为帖子）交给 handler，
 * what 为调用者给的 0（第一页）或 1（下一页）；失败时发送 what 6 只停止刷新
 */
public class PostListHttp extends BaseHttp {
	private static final String TAG = "PostListHttp";
	/**
	 * Each request asks for ten posts, sent as a string like the other fields.
	 */
	private static final String PAGE_SIZE = "10";
	private Activity mContext;
	private Handler mHandler;
	/**
	 * LinkedHashMap keeps insertion order, so the JSON fields come out in the order the
	 * constructor puts them, with pid first.
	 */
	private Map<String, String> request = new LinkedHashMap<String, String>();

	public PostListHttp(Activity context, Handler handler, String clientId, String currentPage,
			String userName, String id, String newType) {
		this.mContext = context;
		this.mHandler = handler;
		request.put("pid", "p1072");
		request.put("clientId", clientId);
		request.put("currentPage", currentPage);
		request.put("pageSize", PAGE_SIZE);
		request.put("userName", userName);
		request.put("circleId", id);
		request.put("newType", newType);
	}

	/**
	 * what is only echoed back in the success message, which lets the caller tell a first-page
	 * load from a next-page load.
	 */
	public void getPostListInfo(final int what) {
		String json = gs.toJson(request);
		Logger.i(TAG, "帖子列表发送的json:" + json);
		try {
			// stringEntity is inherited from BaseHttp; UTF-8 keeps Chinese field values intact in
			// the body.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures get no toast, unlike the server-error path below.
						mHandler.sendEmptyMessage(6);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.i(TAG, "帖子列表返回信息" + responseInfo.result);
						CommonReEntity entity = gs.fromJson(responseInfo.result, CommonReEntity.class);
						// Status "0" or a missing ret both count as failure, and the server's
						// error text is toasted before message 6.
						if (entity.getStatus().equals("0") || entity.getRet() == null) {
							MyToast.showShort(mContext, entity.getError());
							mHandler.sendEmptyMessage(6);
							return;
						}
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("post_list", entity.getRet());
						msg.setData(bundle);
						msg.what = what;
						mHandler.sendMessage(msg);
					}
				});
	}
}
