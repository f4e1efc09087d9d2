/*
 * Lets the signed-in user change their password. initData loads the stored username and password
 * from SPUtils before initView fills the username field. Each confirm click is checked in order:
 * the username, then the old password, then both new-password fields. Only when every check passes
 * is the change handed to LoginController.RevisePwdQEntity.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.utils.MD5andKL;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

public class ReviseActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton ib_back;
	private EditText et_username,et_ymm,et_password,et_confirpwd;
	private Button bt_confirm;
	private LoginController loginController;
	private String username,password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise);

		// initData must run before initView, because initView copies the loaded username into
		// et_username.
		initData();
		initView();
	}

	private void initView() {
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		et_username = (EditText)findViewById(R.id.et_username);
		et_ymm = (EditText)findViewById(R.id.et_ymm);
		et_password = (EditText)findViewById(R.id.et_password);
		et_confirpwd = (EditText)findViewById(R.id.et_confirpwd);
		bt_confirm = (Button)findViewById(R.id.bt_confirm);
		et_username.setText(username);
		ib_back.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}
	
	private void initData(){
		loginController = new LoginController(this, gs);
		username = (String) SPUtils.get(this, "username", "");
		password = (String) SPUtils.get(this, "password", "");
	}

	@Override
	public void onClick(View v) {
		String userName = et_username.getText().toString().trim();
		String Pwd = et_ymm.getText().toString().trim();
		final String newPwd = et_password.getText().toString().trim();
		String conPwd = et_confirpwd.getText().toString().trim();
		// The hash is computed on every click, the back button included, and is only used by the
		// old-password check below.
		String oldPwd = MD5andKL.MD5(Pwd);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_confirm:
			// The trimmed typed name must be non-empty and equal to the stored one. The stored
			// name defaults to "" when absent, so an empty store can never match.
			if(userName.equals(username)&&!TextUtils.isEmpty(userName)){
				// The stored "password" is compared with the MD5 of the typed old password, so the
				// preference must hold the hashed form.
				if(!TextUtils.isEmpty(oldPwd)&& oldPwd.equals(password)){
					if(TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(conPwd)){
						MyToast.showShort(this, "密码不能为空");
						et_password.requestFocus();
					}else{
						if(!newPwd.equals(conPwd)){
							MyToast.showShort(this, "两次输入的密码不一致");
							et_password.requestFocus();
						}else{
							// The plain typed old password Pwd is passed here, not its hash
							// oldPwd.
							loginController.RevisePwdQEntity(userName, Pwd, newPwd);
						}
					}
				}else{
					MyToast.showShort(this, "原密码不正确");
					et_ymm.requestFocus();
				}
			}else{
				MyToast.showShort(this, "用户名不正确");
				et_username.requestFocus();
			}
			break;

		default:
			break;
		}
	}

}
