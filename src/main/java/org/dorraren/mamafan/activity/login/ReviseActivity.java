/*
 * Password-change screen for the stored account. initData reads the username and stored password
 * from SPUtils before initView shows the username, so that order matters. On confirm, the typed
 * old password is hashed with MD5andKL.MD5 and compared with the stored value. The new and confirm
 * fields must then be non-empty and equal before LoginController.RevisePwdQEntity is called.
 */
package org.dorraren.mamafan.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.utils.MD5andKL;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

public class ReviseActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ib_back;
	private Button bt_confirm;
	private TextView et_username;
	/**
	 * Compared with the MD5 of the typed old password, so it must hold a hashed value for the
	 * check to pass.
	 */
	private String password;// sp存储
	private String username;
	private LoginController loginController;
	private EditText et_password;
	private EditText et_confirpwd;
	private EditText et_ymm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise);
		initData();
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_username = (TextView) findViewById(R.id.et_username);
		et_ymm = (EditText) findViewById(R.id.et_ymm);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirpwd = (EditText) findViewById(R.id.et_confirpwd);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);

		et_username.setText(username);
		// 修改密码返回
		ib_back.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	private void initData() {

		loginController = new LoginController(this);
		username = (String) SPUtils.get(this, "username", "");
		password = (String) SPUtils.get(this, "password", "");
	}

	@Override
	public void onClick(View v) {
		String Pwd = et_ymm.getText().toString().trim();// 原密码
		String newPwd = et_password.getText().toString().trim();// 新密码
		String conPwd = et_confirpwd.getText().toString().trim();// 确定密码

		// 字符串加密
		String oldPwd = MD5andKL.MD5(Pwd);

		switch (v.getId()) {
		case R.id.ib_back: // 返回
			finish();
			break;
		case R.id.bt_confirm:
			// If the stored password is empty it can never equal a non-empty hash, so the change
			// is always refused.
			if ((TextUtils.isEmpty(oldPwd) || !oldPwd.equals(password))) {
				MyToast.showShort(this, "原密码不正确");
				et_ymm.requestFocus();
			} else {
				if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(conPwd)) {
					MyToast.showShort(this, "密码不能为空");
					// Focus goes to the new-password field for both empty and mismatched input.
					et_password.requestFocus();
				} else {
					if (!newPwd.equals(conPwd)) {
						MyToast.showShort(this, "两次输入的密码不一致");
						et_password.requestFocus();
					} else {
						// Receives the plain typed old password, not its hash.
						loginController.RevisePwdQEntity(username, Pwd, newPwd);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
