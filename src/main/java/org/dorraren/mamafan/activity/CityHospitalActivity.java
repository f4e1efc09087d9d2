/*
 * Lists the hospitals of a city passed in the intent and lets the user choose one as their
 * hospital. onCreate binds the views, then initData posts a city query and fills the list from the
 * response's ret list, or shows a toast when the list is empty. Tapping a row reads that row's id
 * and name from the same list, and mineHttp posts a change request. When the response status is
 * "1", the name is stored in shared preferences under "hospital" and the screen closes.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.cityHospitalAdapter;
import org.dorraren.mamafan.domain.City_Hospital;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * 设置地区城市后,显示的可以选择的医院列表
 * 
 */
public class CityHospitalActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "CityHospitalActivity";
	private ListView lv_city_hospital;
	private String cityId;
	private cityHospitalAdapter adapter;
	private ImageButton ib_back;
	private Intent intent;
	private String hospName;
	/**
	 * Holds the rows given to the adapter; list positions in onItemClick index straight into it.
	 */
	private ArrayList<RetEntity> ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cityhospital);
		progressDialog.show();
		// initView runs first so that lv_city_hospital exists when the response sets its adapter.
		initView();
		initData();
	}

	/**
	 * 数据请求
	 */
	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		intent = this.getIntent();
		// The city id from the caller is the only input to the hospital query.
		cityId = intent.getStringExtra("cityId");
		
		CommonQEntity entity = new CommonQEntity();
		entity.setUserName(username);
		entity.setClientId(clientId);
		entity.setCity(cityId);
		entity.setPid("p1032");
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						MyToast.showShort(CityHospitalActivity.this, "网络异常");
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> rs) {
						String json = rs.result;
						// Parse errors are caught and only printed.
						try {
							Logger.i(TAG, "更多城市医院返回的json数据:" + json);
							City_Hospital fromJson = gs.fromJson(json,
									City_Hospital.class);
							ret = fromJson.getRet();
	
							// With no hospitals, only a toast is shown and the list gets no
							// adapter.
							if (ret == null || ret.size() == 0) {
								MyToast.showLong(context, "暂无信息");
							}else{
								adapter = new cityHospitalAdapter(context, ret);
								lv_city_hospital.setAdapter(adapter);
							}
							// Dismissed on both the empty and the filled path.
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		lv_city_hospital = (ListView) findViewById(R.id.lv_city_hospital);
		lv_city_hospital.setOnItemClickListener(this);
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Toast.makeText(this, "正在提交", Toast.LENGTH_LONG).show();
		progressDialog.show();
		// No header views are added, so the tapped position is also the index into ret.
		String hospId = ret.get(position).getId();
		String hospName = ret.get(position).getHospital_Name();
		mineHttp(hospId,hospName);
	}
	
	/**
	 * 修改医院请求
	 */
	private void mineHttp(String hospId,String name) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		CommonQEntity entity = new CommonQEntity();
		// Kept in a field so the success callback can save the chosen name.
		hospName = name;
		entity.setUserName(username);
		entity.setClientId(clientId);
		entity.setHospId(hospId);
		entity.setPid("p1033");
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> rs) {
						progressDialog.dismiss();
						String json = rs.result;
						Logger.i(TAG, "修改医院成功后返回的数据：" + json);
						JSONObject obj = null;
						// Starts empty, so if parsing fails neither status branch matches and only
						// the dialog is dismissed.
						String status = "";
						try {
							obj = new JSONObject(json);
							status = (String) obj.get("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Status "0" shows an error toast and leaves the screen open for another
						// choice.
						if (status.equals("0")) {
							MyToast.showShort(context, "未知错误！");
						}
						if (status.equals("1")) {
							MyToast.showLong(context, "修改医院成功");
							// The name is saved before finish so the calling screens can read the
							// new hospital.
							SPUtils.put(context, "hospital", hospName);
							finish();
						}
					}
				});
	}

}
