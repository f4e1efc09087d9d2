/*
 * Shows a dialog for entering an activation code and can send a code to the server. The OK button
 * checks that the field is not empty and passes the text to the MyListener callback, leaving the
 * next step to the caller. The cancel button only dismisses the dialog. codeHttp reads the client
 * id, user id and phone number from SPUtils preferences, turns them and the code into a RetEntity
 * JSON body and posts it. On a status other than "0" it stores code_state as true and closes the
 * keyboard on the code field.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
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
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.KeyBoardUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 激活码
 */
public class MyCustomDialogForCode extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private MyListener listener;
	private EditText et_code;
	/**
	 * These three are reloaded from preferences on each codeHttp call, so they hold the values
	 * stored at that moment, not at construction.
	 */
	String clientId;
	String userId;
	String tel;
	
	public MyCustomDialogForCode(Context context, MyListener listener) {
		// The context is kept for toasts, strings and preferences, both here and in the
		// asynchronous response callbacks.
		super(context, R.style.nobackDialog);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.invitationcode_dialog);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		et_code = (EditText) findViewById(R.id.et_code);
		
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	
	// 供外界实现业务逻辑的回调接口
	public interface MyListener{
		public void onMyClick(String code);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			MyCustomDialogForCode.this.dismiss();

			break;
		case R.id.btn_ok:
			Editable code = et_code.getText();
			// TextUtils.isEmpty treats a null Editable and a zero-length one as empty, so input of
			// only spaces still passes and reaches the listener.
			if (TextUtils.isEmpty(code)) {
				MyToast.showShort(context, context.getString(R.string.jihuoma_not_empty));
				return;
			}
			// The dialog stays open after this call, so dismissing it is up to the listener.
			listener.onMyClick(code.toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用户激活接口
	 */
	public synchronized void codeHttp(String code){
		
		 clientId = (String) SPUtils.get(context, "ret", "28");
		 userId = (String) SPUtils.get(context, "id","");
		 tel = (String) SPUtils.get(context, "tel","");
		RetEntity entity = new RetEntity();
		entity.setPid("p1404S");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		entity.setCode(code);
		entity.setTel(tel);
		Gson gs = new Gson();
		String json = gs.toJson(entity);
		Logger.i("MyCustomDialogForStatement", "activity code send json："+json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//发送请求
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				
				try {
					final JSONObject js = new JSONObject(json);
					// Only the exact status string "0" counts as failure, and any other status
					// string is taken as success. If the response carries an error text, that text
					// replaces the default failure message.
					if (((String) js.get("status")).equals("0")) {
						String error = context.getString(R.string.activate_error);
						if (!js.isNull("error")) {
							error = (String) js.get("error");
						}
						MyToast.showShort(context, error);
					}else{
						MyToast.showShort(context, context.getString(R.string.activate_success));
						//激活之后储存状态
						SPUtils.put(context, "code_state", true);
						//系统关闭键盘
						KeyBoardUtils.closeKeybord(et_code, context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A network or HTTP failure shows one general message and leaves code_state
				// unchanged.
				MyToast.showShort(context, context.getString(R.string.unable_to_connect));
			}

		});
	}
}
