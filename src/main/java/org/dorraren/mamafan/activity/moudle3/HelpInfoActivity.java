/*
 * Lets the user write or edit a help message, prefilled from the "help_info" intent extra, and
 * publish it to the server. On publish, it first checks the network and URL-encodes the text as
 * UTF-8. It then posts a JSON request with pid "p1102", carrying the user name, client id and
 * location. When the reply status is "1", it sets a result for the caller and leaves through
 * back(); any other status shows a retry toast and the page stays open.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * @ClassName HelpInfoActivity
 * @Description 求助信息页面
 */
public class HelpInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "HelpInfoActivity";
	private ImageButton ib_back;
	private TextView message_title;
	private EditText et_text;
	private Button bt_publish;
	/**
	 * Passed to setResult on every successful publish; whether the text was empty is told by the
	 * "back" extra, not by this code.
	 */
	public static final int RESULT_CODE = 1;
	/**
	 * Text from the intent, used only to prefill the editor; if the extra is absent it is null,
	 * and setText(null) shows an empty field.
	 */
	private String help_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_info);
		// initData must run before init so the text is loaded, and initView must too, because init
		// writes into et_text.
		initData();
		initView();
		init();
	}

	private void init() {
		et_text.setText(help_info);
	}

	private void initData() {
		help_info = getIntent().getStringExtra("help_info");
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		et_text = (EditText) findViewById(R.id.et_text);
		bt_publish = (Button) findViewById(R.id.bt_publish);

		/** 设置显示文字 */
		bt_publish.setText("发布");
		message_title.setText("填写求助信息");

		/** 设置监听 */
		ib_back.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回键 */
		case R.id.ib_back:
			back();
			break;
		/** 发布 */
		case R.id.bt_publish:
			publish(v);
			break;
		}
	}

	/**
	 * @MethodName: HelpInfoHttp
	 * @Uses 发送求助信息
	 * @param help_info
	 */
	public void HelpInfoHttp(final String help_info) {

		RetEntity ret = new RetEntity();
		ret.setPid("p1102");
		ret.setUserName(username);
		ret.setClientId(clientId);
		ret.setHelpInfo(help_info);
		ret.setLatitude(latitude);
		ret.setLongitude(longitude);
		String json = gs.toJson(ret);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		TwitterRestClient.post(this, stringEntity,
				new MyAsyncHttpResponseHandler(this.context) {

					@Override
					public void onSuccess(int responseCode, Header[] headers,
							byte[] resultJson) {
						String jsonString = new String(resultJson);
						Logger.i(TAG, "求助信息返回的数据：" + jsonString);
						LoginREntity ret = gs.fromJson(jsonString,
								LoginREntity.class);
						String status = ret.getStatus();
						// Only onSuccess is overridden here, so failed requests are handled
						// entirely by MyAsyncHttpResponseHandler.
						if (status.equals("1")) {
							// Passes the URL-encoded text that was sent, not the raw editor text.
							backResult(help_info);
						} else {
							MyToast.showShort(HelpInfoActivity.this, "稍后再试!");
						}
					}
				});
	}

	/**
	 * @MethodName: backResult
	 * @Uses 返回结果
	 * @param help_info
	 */
	public void backResult(String help_info) {
		Intent intent = new Intent();
		// 把返回数据存入Intent
		if (!help_info.equals("")) {
			intent.putExtra("back", "true");
		} else {
			intent.putExtra("back", "false");
		}
		// 返回结果
		this.setResult(RESULT_CODE, intent);
		back();
	}

	/**
	 * @MethodName: publish
	 * @Uses 发布
	 * @param view
	 */
	public void publish(View view) {
		// When offline, a toast is shown and no request is built.
		if (!TwitterRestClient.isNetworkConnected(this)) {
			MyToast.showShort(this, "网络无效！");
			return;
		} else {
			String help_info = et_text.getText().toString();
			try {
				// Encoding turns a space into "+" and each non-ASCII character into %XX byte
				// sequences.
				help_info = URLEncoder.encode(help_info, "UTF-8");
				HelpInfoHttp(help_info);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
