/*
 * Payment screen. The user picks a channel (tracked in num), ticks the agreement checkbox and
 * starts payment through play. http posts an order request. On success, it saves orderNo and
 * channels from the reply's ret object and passes that whole object as the charge extra to a
 * payment activity started for a result. When that activity reports "success", https posts a
 * confirmation built from the saved orderNo and channels. On a confirmed reply, it stores
 * code_state as true and finishes with result code 30; leaving by back finishes with 31.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class payActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_wx_pay;
	private LinearLayout ll_zfb_pay;
	private TextView tv_user;
	private ImageButton ib_back;
	private ImageButton ib_yes;
	private ImageButton ib_no;
	private ImageView ib_wx_pay_selector;
	private ImageView ib_zfb_pay_selector;
	private CheckBox cb_isread;
	/**
	 * 1 selects CHANNEL_WECHAT and 2 selects CHANNEL_ALIPAY. It is set together with the matching
	 * highlight, and any other value makes play send nothing.
	 */
	private int num;
	/**
	 * Filled from the order reply in http and read by https, so confirmation depends on that reply
	 * having arrived first.
	 */
	private String orderNo;
	private String channels;

	private static final String TAG = "payActivity";

	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";

	private static String YOUR_URL = "http://203.0.113.10:8080/taijiao-1.3.0/p2/control";
	/**
	 * URL copies YOUR_URL once, when the class is initialised; assigning YOUR_URL later does not
	 * change URL.
	 */
	public static final String URL = YOUR_URL;
	private static final int PRICE = 200;
	private static final int REQUEST_CODE_PAYMENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "200价钱from umeng");
		setContentView(R.layout.activity_pay);
		initView();
		// Setting the highlight and num together makes CHANNEL_WECHAT the starting choice.
		wx();
		num = 1;
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ll_wx_pay = (LinearLayout) findViewById(R.id.ll_wx_pay);
		ll_zfb_pay = (LinearLayout) findViewById(R.id.ll_zfb_pay);
		ib_yes = (ImageButton) findViewById(R.id.ib_yes);
		ib_no = (ImageButton) findViewById(R.id.ib_no);
		ib_wx_pay_selector = (ImageView) findViewById(R.id.ib_wx_pay_selector);
		ib_zfb_pay_selector = (ImageView) findViewById(R.id.ib_zfb_pay_selector);
		ib_back.setOnClickListener(this);
		ll_wx_pay.setOnClickListener(this);
		ll_zfb_pay.setOnClickListener(this);
		cb_isread = (CheckBox) findViewById(R.id.cb_isread);
		cb_isread.setOnClickListener(this);
		tv_user = (TextView) findViewById(R.id.tv_user);
		// The asset is read into a buffer sized by available() and decoded as UTF-8. Any
		// IOException, such as a missing file, is rethrown as a RuntimeException out of onCreate.
		try {
			InputStream is = getAssets().open("useragreement.txt");
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			String text = new String(buffer, "utf-8");

			tv_user.setText(text);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finis(31);
			break;
		case R.id.ll_wx_pay:
			wx();
			num = 1;
			break;
		case R.id.ll_zfb_pay:
			zfb();
			num = 2;
			break;
		case R.id.cb_isread:
			// The CheckBox has already toggled by the time its click listener runs, so isChecked
			// reports the new state: checked shows ib_yes, unchecked shows ib_no.
			if (cb_isread.isChecked()) {
				cb_isread.setChecked(true);
				is_pay();
			} else {
				cb_isread.setChecked(false);
				no_pay();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * ib_yes and ib_no are always opposite; GONE also removes the hidden button from the layout.
	 */
	private void is_pay() {
		ib_yes.setVisibility(View.VISIBLE);
		ib_no.setVisibility(View.GONE);
	}

	private void no_pay() {
		ib_yes.setVisibility(View.GONE);
		ib_no.setVisibility(View.VISIBLE);
	}

	/**
	 * zfb and wx swap the two drawables so that only one selector shows pay_selector at a time.
	 */
	private void zfb() {
		ib_zfb_pay_selector.setBackgroundResource(R.drawable.pay_selector);
		ib_wx_pay_selector.setBackgroundResource(R.drawable.pay_no_selector);
	}

	private void wx() {
		ib_zfb_pay_selector.setBackgroundResource(R.drawable.pay_no_selector);
		ib_wx_pay_selector.setBackgroundResource(R.drawable.pay_selector);
	}

	public void play(View view) {
		
		if(num==1){
		   // The amount 20000 is sent as text, becoming "20000" through amount + "" in http.
		   http(CHANNEL_WECHAT,20000,"ppayment","哈哈哈哈", "音乐镇痛分娩",clientId);
		}else if(num==2){
			http(CHANNEL_ALIPAY,20000,"ppayment","哈哈哈哈", "音乐镇痛分娩",clientId);
		}
		
	}

	private void http(String channel, int amount, String Pid,String body,String subject,String clientId ) {
		// The progress dialog opened here is dismissed in both onSuccess and onFailure.
		progressDialog.show();
		RetEntity entity = new RetEntity();
		entity.setPid(Pid);
		entity.setClientId(clientId);
		entity.setUserId(userId);
		entity.setAmount(amount + "");
		entity.setChannel(channel);
		entity.setBody(body);
		entity.setSubject(subject);
		String json = gs.toJson(entity);
		Logger.i(TAG, "again send json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						progressDialog.dismiss();
						String json = new String(responseBody);
						Logger.i(TAG, "again send json：" + json);
						try {
							JSONObject jo = new JSONObject(json);
							// A status of "0" means the server refused, and its error text is
							// shown. Any other status means the ret object carries orderNo and
							// channel. A reply missing these keys throws JSONException, which is
							// only printed.
							if (jo.getString("status").equals("0")) {
								String Error = jo.getString("error");
								MyToast.showShort(context, Error);
							} else {
								orderNo = jo.optJSONObject("ret").get("orderNo")
										.toString();
								channels = jo.optJSONObject("ret").get("channel")
										.toString();

								// The whole ret object, turned back into a JSON string, is what
								// the payment activity receives as its charge.
								String charge = jo.optJSONObject("ret").toString();

								Logger.i(TAG, "orderNo++" + orderNo + "channel"
										+ channels);
								Intent intent1 = new Intent();
								String packageName = getPackageName();
								// The target is the app's package name with the fixed
								// .wxapi.WXPayEntryActivity suffix. It is started with
								// REQUEST_CODE_PAYMENT so that onActivityResult can recognise its
								// answer.
								ComponentName componentName = new ComponentName(
										packageName, packageName
												+ ".wxapi.WXPayEntryActivity");
								intent1.setComponent(componentName);
								intent1.putExtra(
										"com.pingplusplus.android.PaymentActivity.CHARGE",
										charge);
								startActivityForResult(
										intent1, REQUEST_CODE_PAYMENT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only this request code with RESULT_OK is handled. A pay_result of "success" leads to
		// confirmation, and any other value is shown as a toast.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");
				if (result.equals("success")) {
					https();
				} else {
					// 激活失败
					MyToast.showShort(context, result);

				}
				Logger.i(TAG, "again send json：" + result);

			}
		}
	}

	/**
	 * Sends the "pconfirmOrder" request using the orderNo and channels saved by http. Unlike http,
	 * it shows no progress dialog and uses its own Gson.
	 */
	private void https() {
		RetEntity entity = new RetEntity();
		entity.setPid("pconfirmOrder");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		entity.setChannel(channels);
		entity.setOrderNo(orderNo);
		Gson gs = new Gson();
		String json = gs.toJson(entity);
		Logger.i(TAG, "again send json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post_new(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "again send json：" + json);
						try {
							JSONObject jo = new JSONObject(json);
							// Status "0" shows the server's error. Otherwise code_state is saved
							// as true before the activity finishes with result code 30.
							if (jo.getString("status").equals("0")) {
								MyToast.showShort(context,
										"" + jo.get("error"));
							} else {
								MyToast.showShort(context, "激活成功");
								SPUtils.put(context, "code_state", true);
								finis(30);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});

	}

	/**
	 * Sets the given result code for the caller and closes the activity: 30 after a confirmed
	 * order, 31 when leaving by back.
	 */
	private void finis(int pay) {
		Intent intent = new Intent(this, PayCodeActivity.class);
		setResult(pay);

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gives the same result code 31 as ib_back. Returning true marks every key
		// event as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finis(31);
		}
		return true;

	}
}
