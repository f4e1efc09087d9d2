/*
 * Lets the user type feedback of at most 100 characters and posts it to the server as JSON,
 * together with the name saved under "username". onCreate reads that name, and init wires the back
 * button, the send label and a length watcher. Tapping send checks the network, copies the text
 * into mess and calls http(). The progress dialog, clientId, gs, stringEntity and context come
 * from BaseActivity and are shared with the reply handler, which closes the screen only when the
 * reply's status is "1".
 */
package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 类描述：意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "FeedbackActivity";
	private EditText et_mess;
	private TextView tv_collect;
	private ImageButton ib_back;
	private String mess;
	/**
	 * Read once in onCreate; it is an empty string when nothing is saved under "username".
	 */
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		userName = (String) SPUtils.get(this, "username", "");
		init();
	}
	private void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		et_mess = (EditText) findViewById(R.id.et_mess);
		tv_collect.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		et_mess.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = et_mess.getSelectionStart();
				selectionEnd = et_mess.getSelectionEnd();
				// Past 100 characters, the one character before the cursor is cut and the cursor
				// moves back by one. For example, typing a 101st character at the end gives
				// selectionStart 101, deletes range 100 to 101 and leaves the cursor at 100.
				if (temp.length() > 100) {
					MyToast.showShort(context, "字数不能超过100个");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					et_mess.setText(s);
					et_mess.setSelection(tempSelection);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.tv_collect:
			// The dialog is shown before the network check, so the offline branch has to dismiss
			// it itself.
			progressDialog.show();
			if (!TwitterRestClient.isNetworkConnected(this)) {
				MyToast.showShort(this, "网络无效！");
				progressDialog.dismiss();
				return;
			}
			// The text is sent exactly as typed, including when it is empty.
			mess = et_mess.getText().toString();
			http();
			break;
		default:
			break;
		}

	}

	private void http() {
		CommonQEntity commonQEntity=new CommonQEntity();
		commonQEntity.setPid("p1113");
		commonQEntity.setClientId(clientId);
		commonQEntity.setUserName(userName);
		commonQEntity.setFeedBack(mess);
		String json=gs.toJson(commonQEntity);
		try {
			// Encoding as UTF-8 lets non-ASCII feedback such as Chinese reach the server intact;
			// the result goes into the inherited stringEntity field that the post below reads.
			stringEntity=new StringEntity(json,"utf-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json=new String(responseBody);
				Logger.i(TAG, "修改性别成功后返回的数据："+json);
				JSONObject object;
				String status="";
				try {
					object = new JSONObject(json);
					status=(String) object.get("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// status stays "" if the reply is not JSON or has no "status", and then it is
				// treated as an error. The dialog is always dismissed.
				progressDialog.dismiss();
				if (!status.equals("1")) {
					MyToast.showShort(context, "未知错误！");
				}
				if(status.equals("1")){
					finish();
					MyToast.showShort(context, "意见反馈成功！");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any transport or HTTP error ends like a bad status: the dialog is dismissed, a
				// generic error toast is shown and the screen stays open.
				progressDialog.dismiss();
				MyToast.showShort(context, "未知错误！");
			}
		});
	}
}
