/*
 * Screen where a user enters a phone number, requests a verification code, then either logs in
 * directly or moves on to registration. Tapping the code button saves the trimmed number in
 * codeTel and asks LoginController to send a code. The inner handler goes with that request and
 * later writes the expected code and the isSegister flag into fields. newlogin, bound to the
 * next-step button, checks the typed number and code against those saved values and then branches
 * on isSegister. isNeedAction comes in as a sticky Boolean over EventBus while the activity is
 * registered between onStart and onStop.
 */
package org.dorraren.mamafan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class NewRegisterPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private LoginController loginController;
	private Button bt_captcha;
	private EditText et_captcha;
	private EditText et_phone;
	private Button bt_login;
	private String code;
	/**
	 * Written by the handler from the code response; the value "1" sends newlogin down the
	 * direct-login branch.
	 */
	private String isSegister;
	private static final String TAG = "NewRegisterPhoneActivity";
	private String codeM;
	private String codeTel;
	/**
	 * Set only in onEvent, so it stays null if no sticky Boolean was posted before registration.
	 */
	private Boolean isNeedAction;
	private String currentUsername;
	private NewRegisterPhoneActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication appState = (MyApplication) getApplication();
		appState.addActivity(this);

		setContentView(R.layout.activity_newregister_phone);
		initData();
		initView();
	}

	// 获取控件
	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		bt_captcha = (Button) findViewById(R.id.bt_captcha);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_captcha.setOnClickListener(this);
	}

	// 初始化数据
	private void initData() {
		loginController = new LoginController(this);
	}

	// 输入验证码，下一步
	public void newlogin(View v) {
		codeM = et_captcha.getText().toString();
		currentUsername = et_phone.getText().toString();
		if (TextUtils.isEmpty(currentUsername)) {
			// 输入手机号为空
			MyToast.showShort(context, "手机号不能为空");
		} else {
			//判断手机号格式是否不正确
			if (!isMobileNO(currentUsername)) {
				currentUsername = et_phone.getText().toString();
				MyToast.showShort(context, "请输入正确的手机号");
			} else {
				//手机号没有输入验证码
				if (codeM == null || codeM.equals("")) {
					MyToast.showShort(context, "请输入验证码");
				} else {
					//输入的验证码不正确
					if (!codeM.equals(code) || !currentUsername.equals(codeTel)) {
						// Both the code and the number must match the values from the last code
						// request, so changing the number after requesting a code fails here even
						// when the code is right.
						MyToast.showShort(context, "验证码有误");
					} else {
						//判断网络状态
						if (!TwitterRestClient.isNetworkConnected(this)) {
							// 当前网络不可用
							MyToast.showShort(this, R.string.the_current_network);
							return;
						} else {
							//判断手机号是否已注册
							if (isSegister.equals("1")) {
								// 1表示已注册，直接登录
								progressShow = true;
								progressDialog.show();
								if (loginController != null) {
									// progressDialog, longitude and latitude come from the base
									// activity; the dialog is shown before the call so it covers
									// the request.
									loginController.loginHttp1(currentUsername, "11111",
											progressDialog, longitude, latitude,
											isNeedAction);
								}
							} else {
								// 未注册，进入注册界面
								Intent intent = new Intent(
										NewRegisterPhoneActivity.this,
										NewRegisterActivity2.class);
								// The registration screen gets the checked number and code under
								// the extras tel and codeM.
								intent.putExtra("tel", currentUsername);
								intent.putExtra("codeM", codeM);
								startActivity(intent);
							}
						}
					}
				}
			}
		}
	}

	// 获取验证码
	@Override
	public void onClick(View v) {
		String tel = et_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.bt_captcha: // 获取验证码
			if (TextUtils.isEmpty(tel)) {
				MyToast.showShort(context, "手机号不能为空");
			} else {
				// 设置按钮不可点击
				bt_captcha.setEnabled(false);
				// The button is disabled before the request and handed to the controller together
				// with the handler that will receive the code.
				codeTel = tel;
				loginController.forgetpwdgetcodeHttp("p1081", null, tel,
						bt_captcha, handler, progressDialog);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 绑定事件
	 * 
	 * @param msg
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
	public void onEvent(Boolean msg) {
		Logger.i(TAG, "event" + msg);
		// Because the subscription is sticky, a value posted before this activity registered still
		// arrives on register, on the main thread, such as the true posted by the splash screen.
		isNeedAction = msg;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so events are only delivered while the screen is
		// started.
		EventBus.getDefault().register(this);
	}

	/**
	 * 取消绑定
	 */
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	// 接收消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Overwrites any earlier code, so newlogin accepts only the code from the most recent
			// request.
			code = (String) data.get("code");
			isSegister = (String) data.get("isSegister");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "login finished!");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes only this screen and consumes the key.
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches tests the whole string, so it must be exactly 11 digits: 13812345678 passes,
		// 12812345678 fails on the second digit, and any 12-digit string fails.
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

}
