/*
 * Lets the user edit a personal signature and sends it to the server. Confirming URL-encodes the
 * text as UTF-8 and, if the result is non-empty, mineHttp posts it under pid "p1102" with the
 * stored username, client id and location. On status "1" the encoded signature is saved in SPUtils
 * under "sign" and the screen closes. On status "0" the server's error text is shown.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class SignActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "SignActivity";
	private ImageButton ib_back;
	private EditText et_sign;
	private TextView bt_confirm;
	private String userName;
	private String sign;
	private String newsign;
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		init();
	}
	private void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_sign = (EditText) findViewById(R.id.et_sign);
		bt_confirm = (TextView) findViewById(R.id.bt_confirm);
		ib_back.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_confirm:
			sign = et_sign.getText().toString();
			try {
				// URL-encoding turns a space into "+", so "a b" is sent as "a+b"; the encoded
				// form, not the typed text, is both sent and stored.
				newsign = URLEncoder.encode(sign,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The check runs on the encoded value, and empty input encodes to an empty string, so
			// it triggers the toast.
			if(TextUtils.isEmpty(newsign)){
				Toast.makeText(this, "请填写个人签名！", Toast.LENGTH_SHORT).show();
			}else{
				mineHttp();
			}
			break;
		}
	}
	private void mineHttp() {
		// The username comes from shared preferences and defaults to an empty string if none was
		// saved.
		userName = (String) SPUtils.get(this, "username", "");
		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setUserName(userName);
		commonQEntity.setPid("p1102");
		commonQEntity.setClientId(clientId);
		commonQEntity.setSign(newsign);
		commonQEntity.setLongitude(longitude);
		commonQEntity.setLatitude(latitude);
		String json = gs.toJson(commonQEntity);
		
		Logger.i(TAG, "用户修改个人签名发送的json:"+json);
		try {
			// The charset is given explicitly so non-ASCII characters in the JSON body are sent as
			// UTF-8.
			stringEntity = new StringEntity(json,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json2 = new String(arg2);
				// status stays empty if the reply cannot be parsed, so neither branch below runs
				// and the user sees nothing.
				String status = "";
				try {
					status = (String) new JSONObject(json2).get("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(status.equals("0")){
					LoginREntity mineEntity = gs.fromJson(json2, LoginREntity.class);
					String error = mineEntity.getError();
					MyToast.showLong(context, error);
				}
				if(status.equals("1")){
					MyToast.showShort(context, "修改个人签名成功!");
					// Storing the encoded value means later readers of "sign" get the URL-encoded
					// text.
					SPUtils.put(context, "sign", newsign);
					finish();
				}
				Logger.i(TAG, "修改个人签名成功后返回的数据："+ new String(arg2));
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
			}
		});
	}

}
