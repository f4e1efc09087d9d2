/*
 * Registration form that collects a phone number, a verification code, a password and a due date,
 * plus an agreement checkbox. The code button asks LoginController to send a code, and the inner
 * handler stores the returned code in a field. The due-date field and iv_username2 both open a
 * date dialog that fills textString and the field. The register button checks the inputs in a
 * fixed order and shows a toast for the first one that is missing or invalid. Location is read
 * once in initData, before the views are bound.
 */
package org.dorraren.mamafan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.utils.LocationObtain;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.widget.DoubleDatePickerDialog;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_captcha;
	private Button bt_regist;
	private EditText et_tel;
	private EditText et_captcha;
	private EditText et_username;
	private EditText et_password;
	private EditText et_confirpwd;
	private ImageButton ib_back;
	private LoginController controller;
	/**
	 * Filled by the handler when the code response arrives.
	 */
	private String code;// 验证码
	private double[] locations;
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Set only in the date dialog callback, never from typing.
	 */
	private String textString;
	private TextView tv_user;
	private CheckBox cb_isread;
	private EditText et_duedate;
	private TextView iv_username2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initData();
		initView();

	}

	// 初始化数据
	private void initData() {
		controller = new LoginController(this);
		// 获取用户位置信息
		locations = LocationObtain.showLocation(context);
		// Index 0 is taken as latitude and index 1 as longitude, the same order the splash screen
		// uses.
		latitude = locations[0];
		longitude = locations[1];
	}

	// 获取控件
	private void initView() {
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		et_duedate = (EditText) findViewById(R.id.et_duedate);
		et_password = (EditText) findViewById(R.id.et_password);

		bt_captcha = (Button) findViewById(R.id.bt_captcha);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_user = (TextView) findViewById(R.id.tv_user);
		iv_username2 = (TextView) findViewById(R.id.iv_username2);
		iv_username2.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		bt_captcha.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		cb_isread = (CheckBox) findViewById(R.id.cb_isread);
		cb_isread.setOnClickListener(this);
		et_duedate.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// All three inputs are read and trimmed on every click, whichever view was tapped, so the
		// register branch always sees current values.
		String tel = et_tel.getText().toString().trim();
		String pwd = et_password.getText().toString().trim();
		String codeM = et_captcha.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ib_back:
			// 注册界面返回
			back();
			break;
		case R.id.tv_user:
			Intent intent = new Intent(RegisterActivity.this,
					UserActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_captcha: // 获取验证码
			// The trimmed number is passed as typed, and the handler below receives the resulting
			// code.
			controller.forgetpwdgetcodeHttp("p1081", null, tel, bt_captcha,
					handler, progressDialog);
			break;
		case R.id.cb_isread: // 阅读并同意
			if (cb_isread.isChecked()) {
				cb_isread.setChecked(true);
			} else {
				cb_isread.setChecked(false);
			}
			break;
		case R.id.iv_username2:
			showTimeDialog();
			break;
		case R.id.et_duedate:
			showTimeDialog();
			break;
		case R.id.bt_regist:
			// Checks run in the order phone, format, code, password, due date, agreement, and only
			// the first failure is shown; for example, an empty password with no due date shows
			// only the password toast.
			if (TextUtils.isEmpty(tel)) {
				MyToast.showShort(context, "手机号不能为空");
			} else {
				if (!isMobileNO(tel)) {
					MyToast.showShort(context, "请输入正确的手机号");
				} else {
					if (codeM == null || codeM.equals("")) {
						MyToast.showShort(context, "请输入验证码");
					} else {
						if (TextUtils.isEmpty(pwd)) {
							MyToast.showShort(context, "请输入密码");
						} else {
							// Because textString is filled only by the date dialog, typing into
							// the due-date field alone does not satisfy this check.
							if (TextUtils.isEmpty(textString)) {
								MyToast.showShort(context, "预产期不能为空");
							} else {
								if (!cb_isread.isChecked()) {
									MyToast.showShort(context, "请阅读用户协议");
								}
							}
						}

					}
				}
			}
			break;
		default:
			break;
		}
	}

	// 接收验证码消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			code = (String) data.get("code");
		}
	};

	/**
	 * 
	 * 选择预产期
	 */
	@Override
	public void showTimeDialog() {
		final Calendar c = Calendar.getInstance();
		// The picker starts on today's year, month and day.
		DoubleDatePickerDialog d = new DoubleDatePickerDialog(this, 0,
				new DoubleDatePickerDialog.OnDateSetListener() {
					// Holds the day count from the most recent date choice.
					private int day;

					@Override
					public void onDateSet(DatePicker startDatePicker,
							int startYear, int startMonthOfYear,
							int startDayOfMonth) {
						// The picker month is zero-based, so month index 0 becomes 01 and day 7
						// becomes 07, giving a zero-padded yyyy-MM-dd string.
						textString = String.format("%04d-%02d-%02d",
								startYear, startMonthOfYear + 1,
								startDayOfMonth);
						try {
							day = MyDateUtils.daysBetween_fromtoday(textString);
							// Only a day count from 0 to 279, as returned by
							// daysBetween_fromtoday, is written to the field; a count of 300 shows
							// the error toast and leaves the field unchanged, and a ParseException
							// is only logged.
							if (day >= 0 && day < 280) {
								et_duedate.setText(textString);
							} else {
								MyToast.showShort(context, "请设置正确预产期");
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH), true

		);
		d.show();

	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		/*
		 * 第一位必定为1，第二位必定为3至9中的一个，其他位置的可以为0-9
		 */
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// Null or empty input returns false without running the regex.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
}
