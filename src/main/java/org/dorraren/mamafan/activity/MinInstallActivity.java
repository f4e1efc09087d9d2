/*
 * Settings screen: its rows open the password, feedback and about screens, a toggle saves its
 * on/off state, and the exit row clears the stored login data and restarts at the login screen.
 * init binds the views, restores the toggle from the "mybtn" preference and registers the listener
 * that writes it back.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.widget.MyToggleBtn;

public class MinInstallActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton ib_back;
	private LinearLayout ll_install_password;
	private LinearLayout ll_install_feedback;
	private LinearLayout ll_install_about;
	private LinearLayout ll_install_exit;
	/**
	 * 自定义滑动按钮
	 */
	private MyToggleBtn btn;
	/**
	 * 滑动按钮存在本地的开关状态
	 */
	private String mybtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_min_install);
		init();
	}

	private void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ll_install_password = (LinearLayout) findViewById(R.id.ll_install_password);
		ll_install_feedback = (LinearLayout) findViewById(R.id.ll_install_feedback);
		ll_install_about = (LinearLayout) findViewById(R.id.ll_install_about);
		ll_install_exit = (LinearLayout) findViewById(R.id.ll_install_exit);
		btn = (MyToggleBtn) findViewById(R.id.btn);
		ib_back.setOnClickListener(this);
		ll_install_password.setOnClickListener(this);
		ll_install_feedback.setOnClickListener(this);
		ll_install_about.setOnClickListener(this);
		ll_install_exit.setOnClickListener(this);

		// Stored values: "1" means on and any other non-empty value means off, so "2" gives off; a
		// missing value reads as the empty default and gives on.
		mybtn = (String) SPUtils.get(context, "mybtn", "");
		if (!TextUtils.isEmpty(mybtn)) {
			if (mybtn.equals("1")) {
				btn.setCurrState(true);
			} else {
				btn.setCurrState(false);
			}
		} else {
			btn.setCurrState(true);
		}

		// Each switch writes "1" on takeOn and "2" on takeOff, the values read back above.
		btn.setOnSwitchLisener(new MyToggleBtn.SwitchLisener() {

			@Override
			public void takeOn() {
				SPUtils.put(context, "mybtn", "1");
			}

			@Override
			public void takeOff() {
				SPUtils.put(context, "mybtn", "2");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the navigation cases; the exit case builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		case R.id.ll_install_password:
			intent.setClass(this, ReviseActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_feedback:
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_install_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_install_exit:

			// Four login keys are removed so that LoginActivity starts with no stored credentials.
			SPUtils.remove(this, "password");
			SPUtils.remove(this, "username");
			SPUtils.remove(this, "photo");
			SPUtils.remove(this, "nickname");

			Intent intent1 = new Intent(this, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
			// Back from the login screen cannot return here.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent1);
			break;

		default:
			break;
		}

	}

}
