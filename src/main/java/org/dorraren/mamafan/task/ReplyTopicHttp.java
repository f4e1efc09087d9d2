/*
 * Posts a reply to a topic as a multipart upload to /taijiao/p1/up with AsyncHttpClient, always
 * attaching the bundled image attachment.jpg as part e. The server's JSON reply is parsed into
 * CommonReEntity. Status "1" sends message 2 to mHandler, any other status toasts the server's
 * error, and transport failures are only logged.
 */
package org.dorraren.mamafan.task;

import android.app.Activity;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;

import org.apache.http.Header;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.MyToast;

/**
 * 回复帖子：成功后发送 what 2（清空输入框）
 */
public class ReplyTopicHttp extends BaseHttp {
	private static final String TAG = "ReplyTopicHttp";
	private Activity mContext;
	private Handler mHandler;

	public ReplyTopicHttp(Activity context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * @param cId 帖子id
	 * @param cfDesc 回复内容
	 * @param ffid 被回复的回复id，回复帖子本身时为 null
	 */
	public void http(String clientId, String cId, String cfDesc, String userName, String attType, String ffid) {
		RequestParams params = new RequestParams();
		params.put("pid", "p1078");
		params.put("clientId", clientId);
		params.put("cId", cId);
		params.put("cfDesc", cfDesc);
		params.put("userName", userName);
		params.put("attType", attType);
		params.put("ffid", ffid);
		// Read from the classpath, so the image must be packaged at /assets/attachment.jpg inside
		// the app.
		InputStream is = getClass().getResourceAsStream("/assets/attachment.jpg");
		params.put("e", is, "attachment.jpg", "img/jpeg");
		new AsyncHttpClient().post(MyApplication.getServer() + "/taijiao/p1/up", params,
				new MyAsyncHttpResponseHandler(mContext) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// new String(bytes) decodes with the platform default charset, which is
						// UTF-8 on Android.
						String resultStr = new String(responseBody);
						Logger.i(TAG, "回复" + resultStr);
						CommonReEntity entity = gs.fromJson(resultStr, CommonReEntity.class);
						// Only the exact string "1" counts as success here.
						if (entity.getStatus().equals("1")) {
							mHandler.sendEmptyMessage(2);
						} else {
							MyToast.showShort(mContext, entity.getError());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Logger.i(TAG, "失败");
					}
				});
	}
}
