/*
 * Lists the users who signed up for one activity, named by the activityId extra, and opens a
 * profile page for a tapped user. onCreate shows the progress dialog and posts the first request;
 * a non-empty reply becomes both the adapter's data and the ret field that item clicks read. A tap
 * shows the dialog again and posts a second request for that user's details by user name. A found
 * user is unpacked into extras for NearbyPeopleDetailActivity. The dialog is dismissed on failure,
 * on an empty or missing result, and after opening the profile.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 描    述：参与活动人数列表
 */
public class nearbyActivityNumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton ib_back;

	private static final String TAG = "nearbyActivityNumActivity";

	private String activityId;

	/**
	 * Participants from the first request; null until it succeeds and read by position in
	 * httpItem.
	 */
	private ArrayList<RetEntity> ret;

	private ListView lv_peonum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_peo_num);

		//显示进度弹窗
		progressDialog.show();
		//查找控件
		lv_peonum = (ListView) findViewById(R.id.lv_peonum);

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		//获取上一个界面传过来的数据
		activityId = getIntent().getStringExtra("activityId");
		//网络访问
		http(activityId);

		lv_peonum.setOnItemClickListener(this);//item点击监听


	}

	/**
	 * Posts a CommonQEntity with the client id, pid and activity id as JSON, using gs and the
	 * stringEntity field from BaseActivity. The reply is read as a KnowledgeStorReEntity whose ret
	 * list feeds the adapter.
	 */
	private void http(String id) {
		//创建实体
		CommonQEntity entity = new CommonQEntity();
		//设置客户ID
		entity.setClientId(clientId);
		entity.setPid("p1118");
		//活动id
		entity.setActivityId(activityId);

		//转成json
		String json = gs.toJson(entity);

		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {

			private nearbyActivityAdapter adapter;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "我发布的活动返回的数据：" + json);
				KnowledgeStorReEntity entity = gs.fromJson(json, KnowledgeStorReEntity.class);
				// A null or empty list shows a no-one-signed-up toast and leaves the list without
				// an adapter.
				ret = entity.getRet();
				if (ret == null || ret.size() == 0) {

					progressDialog.dismiss();
					MyToast.showShort(nearbyActivityNumActivity.this, "还没有人报名哦");
					return;
				}
				adapter = new nearbyActivityAdapter(context, ret);
				lv_peonum.setAdapter(adapter);
				progressDialog.dismiss();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				MyToast.showShort(nearbyActivityNumActivity.this, "请检查网络");
			}

		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;

		}
	}

	//item的点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Taps are only possible once the list has rows, so ret is set by the time httpItem
		// indexes it.
		progressDialog.show();
		httpItem(position);


	}

	//根据用户名查找用户信息
	private void httpItem(int position) {
		CommonQEntity entity = new CommonQEntity();

		entity.setClientId(clientId);
		entity.setFuserName(username);
		entity.setUserName(ret.get(position).getUserName());
		entity.setPid("p1111");

		//转成json
		String json = gs.toJson(entity);

		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);

				Logger.i(TAG, "我发布的活动返回的数据：" + json);

				CommonReEntity fromJson = gs.fromJson(json, CommonReEntity.class);

				String status = fromJson.getStatus();

				// Status "0" means the server has no such user and only shows a toast.
				if (status.equals("0")) {
					progressDialog.dismiss();
					MyToast.showShort(nearbyActivityNumActivity.this, "暂无此人信息");
				} else {
					RetEntity ret = fromJson.getRet();
					if (ret != null) {
						String img = ret.getImg();
						String userName = ret.getUserName();
						String sex = ret.getSex();
						String distance = ret.getDistance();
						String areaName = ret.getAreaName();
						String cityName = ret.getCityName();
						String helpInfo = ret.getHelpInfo();
						String hxUserName = ret.getHxUserName();
						String hxPwd = ret.getHxPwd();
						String sign = ret.getSign();
						String updatedatetime = ret.getUpdatedatetime();
						// sign and helpInfo are URL-decoded only when non-empty; the other fields
						// are passed on as received.
						try {
							if (sign != null && !sign.equals("")) {
								sign = URLDecoder.decode(sign, "UTF-8");
							}
							if (helpInfo != null && !helpInfo.equals("")) {
								helpInfo = URLDecoder.decode(helpInfo, "UTF-8");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// Every profile field goes to the detail screen as a string extra under
						// its own key.
						Intent intent = new Intent();
						intent.setClass(context, NearbyPeopleDetailActivity.class);
						intent.putExtra("img", img);
						intent.putExtra("userName", userName);
						intent.putExtra("sex", sex);
						intent.putExtra("distance", distance);
						intent.putExtra("areaName", areaName);
						intent.putExtra("cityName", cityName);
						intent.putExtra("helpInfo", helpInfo);
						intent.putExtra("helpInfo", helpInfo);
						intent.putExtra("sign", sign);
						intent.putExtra("hxUserName", hxUserName);
						intent.putExtra("hxPwd", hxPwd);
						intent.putExtra("updatedatetime", updatedatetime);
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(intent);
						progressDialog.dismiss();


					}

				}

			}

			// Any network or HTTP failure dismisses the dialog and asks the user to check the
			// network.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				MyToast.showShort(nearbyActivityNumActivity.this, "请检查网络");
			}

		});
	}

}
