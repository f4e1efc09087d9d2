/*
 * Drives the forgot-password screen. The back button closes the screen. The get-code button checks
 * the username and the network, then asks the LoginController for a verification code. The confirm
 * button validates all four fields and passes username, captcha and new password to the
 * controller. The controller receives the handler, and each message the handler gets carries a
 * "code" entry that is stored in the code field. The controller is built in onCreate before the
 * views are bound, so click handling always finds it set.
 */
package org.dorraren.mamafan.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{

	private Button bt_getcode,bt_confirm;
	private EditText et_username,et_captcha,et_password,et_confirpwd;

	private ImageButton ib_back;
	private LoginController loginController;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs on the main thread. Each message overwrites code, and a bundle without a
	 * "code" key sets it to null.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){

			Bundle data = msg.getData();
			code = (String) data.get("code");

		};
	};

	/**
	 * Holds the last code delivered through the handler. It stays null until the first message
	 * arrives and is only logged on confirm.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);

		initData();
		initView();
	}
	private void initData() {
		loginController = new LoginController(ForgetPwdActivity.this);

	}


	private void initView() {
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		et_username = (EditText) findViewById(R.id.et_username);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirpwd = (EditText) findViewById(R.id.et_confirpwd);

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		bt_getcode.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// All inputs are read and trimmed before the switch, even for the back button. Because of
		// the trim, input made only of spaces counts as empty in the checks below.
		String captcha = et_captcha.getText().toString().trim();
		String confirmmm = et_confirpwd.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String username =et_username.getText().toString().trim();
		String user_empty_hint = getResources().getString(R.string.User_name_cannot_be_empty);
		String password_empty_hint = getResources().getString(R.string.Password_cannot_be_empty);
		String captcha_empty_hint = getResources().getString(R.string.captcha_cannot_be_empty);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_getcode:
			if(TextUtils.isEmpty(username)){
				MyToast.showShort(ForgetPwdActivity.this, user_empty_hint);
				et_username.requestFocus();
				break;
			}
			if(!TwitterRestClient.isNetworkConnected(ForgetPwdActivity.this)){

				MyToast.showShort(ForgetPwdActivity.this, "网络无效！");
				break;
			}
			// progressDialog is inherited from BaseActivity. It is shown here and handed to the
			// controller together with the button and the handler.
			progressDialog.show();
			loginController.forgetpwdgetcodeHttp("p1084",username,null,bt_getcode,handler,progressDialog);
			break;
		case R.id.bt_confirm:
			// The checks run in order: username, captcha, password, then match. The first failure
			// shows a toast, focuses its field and breaks, so no request is sent.
			if(TextUtils.isEmpty(username)){
				MyToast.showShort(ForgetPwdActivity.this, user_empty_hint);
				et_username.requestFocus();
				break;
			}
			if(TextUtils.isEmpty(captcha)){
				MyToast.showShort(ForgetPwdActivity.this, captcha_empty_hint);
				et_captcha.requestFocus();
				break;
			}
			if(TextUtils.isEmpty(password)){
				MyToast.showShort(ForgetPwdActivity.this, password_empty_hint);
				et_password.requestFocus();
				break;
			}
			// Both values are compared after trimming. An empty pair cannot reach this check,
			// because an empty password is rejected just above.
			if(!password.equals(confirmmm)){
				MyToast.showShort(ForgetPwdActivity.this, "两次密码不一致！");
				et_confirpwd.requestFocus();
				break;
			}

			Logger.i("TAG","验证码"+code+"---"+captcha);
			loginController.forgetpwdconfirm(username,captcha,password,captcha);
			break;
		default:
			break;
		}
	}
}
