/*
 * Lets the user submit a patient visit made up of a name, a visit time and a location with its
 * doctor. Time and location are chosen in other activities started for a result. onActivityResult
 * tells those results apart by resultCode: 1 sets the time, and 2 sets the location name and
 * doctorId. On submit, the name must be non-empty and a time must be chosen, then http() posts a
 * RetEntity as JSON with pid "pdoctorpatient". A status of "1" closes the screen; any other status
 * shows the server's error.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 提交就诊信息
 */
public class VisitActivity extends BaseActivity implements android.view.View.OnClickListener{

	private static final String TAG = "VisitActivity";
	private ImageButton ib_back;
	private EditText et_name;
	private LinearLayout ll_time;
	private TextView tv_time;
	private LinearLayout ll_local;
	private TextView tv_local;
	private TextView tv_couse;
	/**
	 * doctorId is set only from the location picker's result, so it is sent as null if no location
	 * was chosen.
	 */
	private String doctorId;
	private String sellerId;
	private String time;
	private String name;
	private String newName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit);
		sellerId = getIntent().getStringExtra("sellerId");
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_local = (LinearLayout) findViewById(R.id.ll_local);
		ll_local.setOnClickListener(this);
		tv_local = (TextView) findViewById(R.id.tv_local);
		tv_couse = (TextView) findViewById(R.id.tv_couse);
		tv_couse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ll_time:
			Intent intent1 = new Intent(this,SelectorTimeActivity.class);
			// The request codes 11 and 10 are not checked in onActivityResult, which uses only
			// resultCode.
			startActivityForResult(intent1, 11);
			break;
		case R.id.ll_local:
			Intent intent = new Intent(this,SelectorLocalActivity.class);
			intent.putExtra("sellerId", sellerId);
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_couse:
			name = et_name.getText().toString().trim();
			try {
				// The name is URL-encoded as UTF-8 before it is validated, and the encoded form is
				// what gets sent. For example, "Ann Lee" becomes "Ann+Lee".
				newName = URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(name)){
				MyToast.showShort(this, "名字不能为空");
				return;
			}
			// Only the name and time are required; the location may be left empty.
			if(time==null){
				MyToast.showShort(this, "就诊时间不能为空");
				return;
			}
			http();
			break;
		default:
			break;
		}		
	}
	
	private void http(){
		RetEntity entity = new RetEntity();
		entity.setPid("pdoctorpatient");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		entity.setDoctorId(doctorId);
		entity.setSellerId(sellerId);
		entity.setVisittime(time);
		entity.setPatient(newName);
		String json = new Gson().toJson(entity);
		Logger.i(TAG, "send json："+json);
		StringEntity stringEntity = null;
		try {
			// Without a charset argument HttpCore's StringEntity encodes as ISO-8859-1, while the
			// name has already been percent-encoded to ASCII.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "提交就诊信息返回数据："+json);
				LoginREntity entity = gs.fromJson(json, LoginREntity.class);
				// The submission counts as accepted only when status equals "1".
				if(entity.getStatus().equals("1")){
					MyToast.showShort(context, "提交成功");
					finish();
				}else{
					MyToast.showShort(context, entity.getError());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				MyToast.showShort(context, error.toString());
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other resultCode, including a cancel, leaves every field unchanged.
		if(1==resultCode){// 时间选择页面返回的
			time = data.getStringExtra("time");
			tv_time.setText(time);
		} else if(2==resultCode){// 地区选择页面返回的
			tv_local.setText(data.getStringExtra("name"));
			doctorId = data.getStringExtra("doctorId");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
