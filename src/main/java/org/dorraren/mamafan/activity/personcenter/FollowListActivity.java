/*
 * Shows either the accounts the current user follows or the user's fans, chosen by the "stype"
 * intent extra, and opens a profile when a row is tapped. onCreate reads stype, initData posts the
 * request and initView binds the views. The reply is handled asynchronously, so setData runs after
 * initView has assigned lv_activity. setData fills ret, which onItemClick then uses to map a
 * tapped position to its entry.
 */
package org.dorraren.mamafan.activity.personcenter;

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
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.HomepageActivity;
import org.dorraren.mamafan.activity.moudle3.LocalDetailActivity;
import org.dorraren.mamafan.adapter.FollowAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 关注、粉丝列表
 * stype =1  关注
 * stype =2 粉丝
 * 
 */
public class FollowListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "FollowListActivity";
	private ImageButton ib_back;
	private ListView lv_activity;
	private String stype;
	private TextView message_title;
	private ArrayList<RetEntity> ret;
	private FollowAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the activity_photo layout; initView looks up ib_back, message_title and
		// lv_activity in it.
		setContentView(R.layout.activity_photo);
		stype=getIntent().getStringExtra("stype");
		initData();
		initView();
	}
	private void initData() {
		progressDialog.show();
		RetEntity retEntity=new RetEntity();
		// A stype of "1" requests the follow list and any other value requests fans; initView
		// picks the title with the same test.
		if (stype.equals("1")) {
			retEntity.setPid("pv350userfollow");
		}else{
			retEntity.setPid("pv350userfans");

		}
		retEntity.setClientId(clientId);
		retEntity.setUserId(userId);
		//在后台明确是那个用户
		String json=gs.toJson(retEntity);
		Logger.i(TAG, "发送的josn:"+json);
		try {
			stringEntity=new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				progressDialog.dismiss();
				String json=new String(arg2);
				Logger.i(TAG, MainActivity.getPicture()+"关注/粉丝列表："+json);
				setData(json);
			}	
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// On failure no adapter is set, so the list stays empty and ret stays null.
				progressDialog.dismiss();
			}
		});

	}
	protected void setData(String json) {
		// ret is kept in a field because the adapter rows and the positions passed to onItemClick
		// index the same list.
		RetEntity retEntity=gs.fromJson(json, RetEntity.class);
		ret = retEntity.getRet();
		adapter = new FollowAdapter(this, ret);
		lv_activity.setAdapter(adapter);
	}
	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowListActivity.this.finish();
			}
		});
		//title
		message_title = (TextView) findViewById(R.id.message_title);
		if (stype.equals("1")) {
			message_title.setText("关注");
		}else{
			message_title.setText("粉丝");
		}
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		lv_activity.setOnItemClickListener(this);

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// isDoc is a string compared with "true". Doctors open LocalDetailActivity with their
		// doctor id as "localId", and everyone else opens HomepageActivity with their user id as
		// "cuserid".
		if (ret.get(arg2).isDoc.equals("true")) {
			Intent intent=new Intent(context, LocalDetailActivity.class);
			intent.putExtra("localId", ret.get(arg2).getDoctorId());
			startActivity(intent);
		}else{
			Intent intent=new Intent(context, HomepageActivity.class);
			intent.putExtra("cuserid", ret.get(arg2).getId());
			startActivity(intent);
		}
	}

}
