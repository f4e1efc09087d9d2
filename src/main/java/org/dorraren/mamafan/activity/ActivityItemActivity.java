/*
 * Shows a list of activities, either the ones the user published or the ones the user follows, as
 * chosen by the intent type. onCreate shows the progress dialog, and init sends one of two POST
 * requests that differ only in pid. Each response handler fills the shared ret list, binds it to
 * the list view and dismisses the dialog on every outcome. Tapping a row reads the same ret list
 * by position to open the detail screen with that activity's id.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.ActivityItemAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 我发布的或我关注的活动信息界面
 */
public class ActivityItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "ActivityItemActivity";
	private ListView lv_activity;
	private ImageButton ib_back;
	private Intent intent;
	/**
	 * "1" selects published activities; any other value selects followed ones.
	 */
	private String type;//判断是我发布的活动还是我关注的活动
	private TextView message_title;
	/**
	 * Set by whichever request succeeds; onItemClick indexes it by list position, which lines up
	 * because the adapter is built from this same list.
	 */
	private ArrayList<RetEntity> ret;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_item);
		// Shown before the request starts; every success and failure branch in both handlers
		// dismisses it.
		progressDialog.show();
		intent = getIntent();
		type = intent.getType();
		init();
	}
	
	//实例化
	private void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		lv_activity.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		if (type.equals("1")) {
			message_title.setText("我发布的活动");
			publicHttp();
		} else {
			message_title.setText("我关注的活动");
			followHttp();
		}
	}
	
	//请求我发布的活动
	private void publicHttp(){
		CommonQEntity entity=new CommonQEntity();
		entity.setUserName(username);
		entity.setClientId(clientId);
		// The pid is the only field that differs from the request body built in followHttp.
		entity.setPid("p1114");
		String json=gs.toJson(entity);
		try {
			stringEntity=new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The post is asynchronous, so the list view stays empty until onSuccess binds data.
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			private ActivityItemAdapter adapter;
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String json=new String(responseBody);
				Logger.i(TAG, "我发布的活动返回的数据："+json);
				KnowledgeStorReEntity entity=gs.fromJson(json, KnowledgeStorReEntity.class);
				ret=entity.getRet();
				// A missing or empty list shows a toast and sets no adapter, so no row exists to
				// be clicked.
				if(ret==null||ret.size()==0){
					MyToast.showLong(context, "暂无活动信息");
					progressDialog.dismiss();
				}else{
					adapter=new ActivityItemAdapter(context,ret);
					lv_activity.setAdapter(adapter);
					progressDialog.dismiss();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Logger.i(TAG, "我发布的活动请求失败："+statusCode);
				progressDialog.dismiss();
				MyToast.showLong(context, "网络请求失败");
			}
		});
	}
	
	//请求我关注的活动的接口
	private void followHttp(){
		CommonQEntity entity=new CommonQEntity();
		entity.setUserName(username);
		entity.setClientId(clientId);
		entity.setPid("p1115");
		String json=gs.toJson(entity);
		try {
			stringEntity=new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			private ActivityItemAdapter adapter;
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String json=new String(responseBody);
				Logger.i(TAG, "我发布的活动返回的数据："+json);
				KnowledgeStorReEntity entity=gs.fromJson(json, KnowledgeStorReEntity.class);
				// Same parsing as publicHttp; the single dismissal after the branch covers both
				// the empty and the filled case.
				ret=entity.getRet();
				if(ret==null||ret.size()==0){
					MyToast.showLong(context, "暂无活动信息");
				}else{
					adapter=new ActivityItemAdapter(context,ret);
					lv_activity.setAdapter(adapter);
				}
				progressDialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Logger.i(TAG, "我关注的活动请求失败："+statusCode);
				progressDialog.dismiss();
				MyToast.showLong(context, "网络请求失败");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back://点击返回，关闭此界面
			 finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		intent.setClass(ActivityItemActivity.this, ActivitiesDetailActivity.class);
		// The position is used directly as an index into ret, e.g. the third row (position 2)
		// passes the activity id of ret.get(2).
		intent.putExtra("activityId", ret.get(position).getActivityId());
		intent.setFlags(1);
		startActivity(intent);
	}
}
