/*
 * Lets the user either activate with a code or go buy one. Tapping activate sends the code typed
 * in et_code to the server through codeHttp, along with the clientId and userId fields held by the
 * base class. A success reply stores code_state as true in SPUtils and closes the screen. Tapping
 * buy opens payActivity for a result under REQUEST_CODE_PAY. Whatever comes back from it, this
 * screen then finishes, and it passes result 30 on to its own caller when payActivity returned 30.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.KeyBoardUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 购买激活码
 * 
 */

public class PayCodeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PayCodeActivity";
	private Button btn_activate;
	private Button btn_buy;
	private EditText et_code;
	/**
	 * Request code for payActivity; onActivityResult matches it to know the result came from the
	 * purchase flow.
	 */
	public static final int REQUEST_CODE_PAY = 1;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_code);

		btn_activate = (Button) findViewById(R.id.btn_activate);
		btn_activate.setOnClickListener(this);

		et_code = (EditText) findViewById(R.id.et_code);

		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 激活
		case R.id.btn_activate:
			// 激活码
			Editable code = et_code.getText();
			// TextUtils.isEmpty treats both null and a zero-length Editable as empty, so no
			// request is sent and a toast asks for a code. Whitespace-only text is not empty and
			// is sent as typed.
			if (TextUtils.isEmpty(code)) {
				MyToast.showShort(context,
						context.getString(R.string.jihuoma_not_empty));
				return;
			} else {
				codeHttp(code.toString());
			}
			break;
		// 购买
		case R.id.btn_buy:
			Intent buy = new Intent();
			buy.setClass(context, payActivity.class);
			startActivityForResult(buy, REQUEST_CODE_PAY);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PAY:
			// Only result 30 is forwarded with setResult. Any other result code, including a
			// cancel, still reaches finish below, so returning from the purchase screen always
			// closes this one.
			if (resultCode == 30) {
				Log.i(TAG, "---fanhui");
				setResult(30);
			} else {
				Log.i(TAG, "---fanhui2");
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 激活
	 */
	public synchronized void codeHttp(String code) {

		// Builds the request body: pid selects the server operation, and Gson turns the entity
		// into the JSON that is posted as a StringEntity.
		RetEntity ret = new RetEntity();
		ret.setPid("p1404S");
		ret.setClientId(clientId);
		ret.setUserId(userId);
		ret.setCode(code);
		String json = new Gson().toJson(ret);
		Logger.i(TAG, "activity code send json：" + json);
		StringEntity se = null;
		try {
			se = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, se, new AsyncHttpResponseHandler() {
            public void onSuccess(final int code, final Header[] hs,
                                  final byte[] b) {
                String json = new String(b);
                try {
                    JSONObject js = new JSONObject(json);
                    // Status "0" marks a failed activation. The toast shows the server's error
                    // text when the reply has one, and the local activate_error string otherwise.
                    // Any other status counts as success.
                    if (((String) js.get("status")).equals("0")) {
                        String error = context.getResources().getString(
                                R.string.activate_error);
                        if (js.opt("error") != null) {
                            error = (String) js.get("error");
                        }
                        MyToast.showShort(context, error);
                    } else {
                        // code_state is saved as true before the screen finishes. A JSONException
                        // from a malformed reply is only printed, which leaves the screen open
                        // with no message.
                        SPUtils.put(context, "code_state", true);
                        finish();
                        MyToast
                                .showShort(

                                        context,
                                        context.getResources().getString(
                                                R.string.activate_success));
                        KeyBoardUtils.closeKeybord(et_code, context);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

			@Override
			public void onFailure(int code, Header[] hs, byte[] b,
					Throwable arg3) {
				// A failed request leaves the entered code in place, so the user can simply tap
				// activate again.
				MyToast.showShort(context, context
						.getString(R.string.unable_to_connect));

			}
		});
	}
}
