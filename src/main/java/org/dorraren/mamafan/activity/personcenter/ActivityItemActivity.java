/*
 * Lists the user's activities in a SwipeListView, showing either the ones they published or the
 * ones they follow, as chosen by the launching intent's type. onCreate shows the progress dialog,
 * and init then picks one of two loaders. Each loader posts a JSON request and, on success, stores
 * the returned list in ret and binds it to a new ActivityItemAdapter. A tap on a row's right view
 * sends the matching removal request, which drops the row from ret only when the server answers
 * status 1. Row taps and removals both index ret by position.
 */
package org.dorraren.mamafan.activity.personcenter;

import org.dorraren.mamafan.MyApplication;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.ActivitiesDetailActivity;
import org.dorraren.mamafan.adapter.ActivityItemAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.MinPublishNote;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.SwipeListView;

public class ActivityItemActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "ActivityItemActivity";
	private String type;
	private SwipeListView lv_activity;
	private Intent intent;
	/**
	 * Holds the rows currently shown; every successful load replaces it and every successful
	 * removal shrinks it.
	 */
	private ArrayList<RetEntity> ret;
	private ImageButton ib_back;
	private TextView message_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_item);
		// The dialog is shown before any request starts and is dismissed in the load callbacks,
		// whether the request succeeds or fails.
		progressDialog.show();
		intent = getIntent();
		// The intent's type field carries the mode: "1" selects the published list, and any other
		// value selects the followed list.
		type = intent.getType();
		init();
	}

	private void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		lv_activity = (SwipeListView) findViewById(R.id.lv_activity);
		lv_activity.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		if (type.equals("1")) {
			message_title.setText("发布的活动");
			publicHttp();
		} else {
			message_title.setText("关注的活动");
			followHttp();
		}
	}

	/**
	 * Loads the published activities with pid p1114, using xUtils HttpUtils to POST to the
	 * server's /taijiao/p1 path.
	 */
	private void publicHttp() {
		CommonQEntity entity = new CommonQEntity();
		entity.setUserName(username);
		entity.setClientId(clientId);
		entity.setPid("p1114");
		String json = gs.toJson(entity);
		try {
			// stringEntity is a shared field, so each request rebuilds it right before sending; if
			// encoding throws, the previous value is what gets sent.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1",
				params, new RequestCallBack<String>() {
					// The adapter is held in a field of the callback so the right-item listener
					// can pass that same instance to delehttp.
					private ActivityItemAdapter adapter;
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						MyToast.showLong(context, "网络连接失败，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Logger.i(TAG, "我发布的活动返回的数据："
								+ response.result);
						KnowledgeStorReEntity entity = gs.fromJson(
								response.result, KnowledgeStorReEntity.class);
						ret = entity.getRet();
						// A null or empty list only shows a toast, and the list view gets no
						// adapter.
						if (ret == null || ret.size() == 0) {
							MyToast.showLong(context, "暂无活动信息");
							progressDialog.dismiss();
						} else {
							adapter = new ActivityItemAdapter(context, ret, lv_activity.getRightViewWidth());
							adapter.setOnRightItemClickListener(new ActivityItemAdapter.onRightItemClickListener(){

								@Override
								public void onRightItemClick(View v, int position) {
									delehttp(position, adapter);
								}

							});
							lv_activity.setAdapter(adapter);
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Deletes one published activity (pid p1116). Its activityId is read from ret at the tapped
	 * position before the request goes out.
	 */
	private void delehttp(int position,ActivityItemAdapter adapter) {
		CommonQEntity entity = new CommonQEntity();
		entity.setClientId(clientId);
		entity.setActivityId(ret.get(position).getActivityId());
		entity.setPid("p1116");
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Logger.i(TAG, "胎教中_今日_返回的json数据:"
								+ response.result);
						Logger.i(TAG, "删除活动返回的json：" + response.result);
						MinPublishNote entity = gs.fromJson(response.result,
								MinPublishNote.class);
						String status = entity.status;
						// Status "0" shows the server's error text. Status "1" removes the row
						// locally and refreshes the adapter. Any other status changes nothing. For
						// example, if three rows are shown and the middle one is deleted,
						// ret.remove(1) leaves two rows and notifyDataSetChanged redraws them.
						if (status.equals("0")) {
							String error = entity.error;
							MyToast.showLong(ActivityItemActivity.this,error);
						}
						if (status.equals("1")) {
							ret.remove(position);
							adapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * Cancels an activity in the followed list. It follows the same flow as delehttp but sends pid
	 * p1109, xqStatus "0" and the user name.
	 */
	private void delehttp1(int position, ActivityItemAdapter adapter) {
		CommonQEntity entity = new CommonQEntity();
		entity.setClientId(clientId);
		entity.setActivityId(ret.get(position).getActivityId());
		entity.setPid("p1109");
		entity.setXqStatus("0");
		entity.setUserName(username);
		String json = gs.toJson(entity);
		try {
			 stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Logger.i(TAG, ".取消活动返回的json：" + response.result);
						MinPublishNote entity = gs.fromJson(response.result,
								MinPublishNote.class);
						String status = entity.status;
						if(status.equals("0")){
							String error = entity.error;
							MyToast.showLong(ActivityItemActivity.this,error);
						}
						if(status.equals("1")){
							ret.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Loads the followed activities with pid p1115 through TwitterRestClient instead of HttpUtils;
	 * the response arrives as raw bytes and is turned into a String before parsing.
	 */
	private void followHttp() {
		CommonQEntity entity = new CommonQEntity();
		entity.setUserName(username);
		entity.setClientId(clientId);
		entity.setPid("p1115");
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {
					private ActivityItemAdapter adapter;

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showLong(context, "网络连接失败，请稍后重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "我发布的活动返回的数据："
								+ json);
						KnowledgeStorReEntity entity = gs.fromJson(json,
								KnowledgeStorReEntity.class);
						ret = entity.getRet();
						if (ret == null || ret.size() == 0) {
							MyToast.showLong(context, "暂无活动信息");
						} else {
							adapter = new ActivityItemAdapter(context, ret, lv_activity.getRightViewWidth());
							adapter.setOnRightItemClickListener(new ActivityItemAdapter.onRightItemClickListener(){
								@Override
								public void onRightItemClick(View v, int position) {
									// Followed rows are removed with delehttp1, not delehttp.
									delehttp1(position, adapter);
								}
							});
							lv_activity.setAdapter(adapter);
						}
						// Unlike publicHttp, this loader dismisses the dialog once, after both
						// branches.
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only ib_back is registered with this listener, so the default branch is not reached by
		// the views set up here.
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ActivitiesDetailActivity.class);
		// The detail screen receives only the activityId of the entry in ret at the tapped
		// position.
		intent.putExtra("activityId", ret.get(position).getActivityId());
		intent.setFlags(1);
		startActivity(intent);
	}
}
