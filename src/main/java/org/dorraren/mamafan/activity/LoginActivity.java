/*
 * Login screen that checks the network and both fields, then hands the user name and an MD5 hash
 * of the password to LoginController with the progress dialog. The last saved user name is read
 * through SPUtils to prefill its field, and editing the user name clears the password. register,
 * tourist and forgetpwd each take a View argument and start another activity. Only forgetpwd
 * checks the network first.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.utils.FontManager;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MD5andKL;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";
	private String currentUsername;
	private String currentPassword;
	private String passwoed;
	StringEntity stringEntity;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button youke;
	private LoginController loginController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, MyApplication.getInstance().getRet() + "客户端的id");
		// The controller is created before the layout is set and receives this activity and the
		// shared gson instance.
		initData();
		setContentView(R.layout.activity_login);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewgroup);
		// Fonts are changed for every view under the root view group.
		FontManager.changeFonts(viewGroup, this);
		
		youke = (Button) findViewById(R.id.youke);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);

		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the user name clears the password, including the prefill by
				// setText below, since this listener is added first.
				passwordEditText.setText(null);
			}
		});
		// Returns "" when nothing was saved, in which case the field is left unchanged.
		String username = (String) SPUtils.get(this, "username", "");
		if (!username.equals("")) {
			usernameEditText.setText(username);
		}
	}

	private void initData() {
		loginController = new LoginController(this,gs);
	}

	/**
	 * 登陆
	 * 
	 * @param view
	 */
	public void login(View view) {

		// The network is checked before the fields are read, so when offline, empty fields are not
		// reported.
		if (!TwitterRestClient.isNetworkConnected(this)) {
			MyToast.showShort(this, "网络无效！");
		} else {
			// 获取输入的用户名和密码
			currentUsername = usernameEditText.getText().toString();
			currentPassword = passwordEditText.getText().toString();
			if (TextUtils.isEmpty(currentUsername)) {
				MyToast.showShort(this, "用户名不能为空！");
			} else if (TextUtils.isEmpty(currentPassword)) {
				MyToast.showShort(this, "密码不能为空！");
			} else {
				// progressShow is an inherited flag set alongside showing the dialog.
				progressShow = true;
				progressDialog.show();
				// Only the MD5 hash of the password is passed on, together with the dialog shown
				// just above.
				loginController.loginHttp(currentUsername, MD5andKL.MD5(currentPassword),gs,progressDialog);
			}
		}
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		// Registration opens without a network check.
		startActivity(new Intent(this, RegisterActivity.class));
	}

	/**
	 * 游客身份
	 * 
	 * @param view
	 */
	public void tourist(View view) {
		Intent intent = new Intent();
		intent.setClass(this, TouristActivity.class);
		startActivity(intent);
	}
	
	public void forgetpwd(View v){
		// Unlike register and tourist, the password reset screen is not opened when there is no
		// network.
		if (!TwitterRestClient.isNetworkConnected(this)) {
			MyToast.showShort(this, "网络无效！");
		} else {
			startActivity(new Intent(this, ForgetPwdActivity.class));
		}
	

	}
}
