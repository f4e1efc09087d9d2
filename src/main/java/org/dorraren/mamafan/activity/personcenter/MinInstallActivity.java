/*
 * Settings screen with rows for changing the password, the about page, a manual update check and
 * logout, plus one on/off toggle whose state is kept in SPUtils under "mybtn". init binds the rows
 * to onClick and restores the toggle. The update row registers a result listener before forcing
 * the check. The logout row clears stored profile keys and restarts at the phone registration
 * screen.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.login.NewRegisterPhoneActivity;
import org.dorraren.mamafan.activity.login.ReviseActivity;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.widget.MyToggleBtn;

/**
 * 设置
 */
public class MinInstallActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton ib_back;
	private LinearLayout ll_install_password;
	private LinearLayout ll_install_exit;
	private LinearLayout ll_install_about;
	private LinearLayout ll_update;
	private MyToggleBtn btn;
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
		ll_install_about = (LinearLayout) findViewById(R.id.ll_install_about);
		ll_install_exit = (LinearLayout) findViewById(R.id.ll_install_exit);
		ll_update = (LinearLayout) findViewById(R.id.ll_update);
		btn = (MyToggleBtn) findViewById(R.id.btn);
		ib_back.setOnClickListener(this);
		ll_install_password.setOnClickListener(this);
		ll_install_about.setOnClickListener(this);
		ll_install_exit.setOnClickListener(this);
		ll_update.setOnClickListener(this);
		// A stored "1" means on and "2" means off. An empty or missing value also turns the toggle
		// on, so a fresh install starts on and turns off only after takeOff has saved "2".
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
		// One Intent is reused by each branch that calls setClass; branches without a target
		// ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ll_install_password:
			intent.setClass(this, ReviseActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_update:
			// The listener is registered before forceUpdate so the check's result reaches it; only
			// statuses 1 to 3 show a toast.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						context.runOnUiThread(new Runnable() {
							public void run() {}
						});
						break;
					case 1: // has no update
						Toast.makeText(context, "没有更新", Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(context, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(context, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});UmengUpdateAgent.forceUpdate(context);
			break;
		case R.id.ll_install_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_exit:
			// Removes six profile keys; the "mybtn" toggle setting is not among them and survives
			// logout.
			SPUtils.remove(this, "password");
			SPUtils.remove(this, "photo");
			SPUtils.remove(this, "nickname");
			SPUtils.remove(this, "username");
			SPUtils.remove(this, "ycq");
			SPUtils.remove(this, "stage");
			MyApplication.getInstance().logout(null);
			Intent intent1 = new Intent(MinInstallActivity.this, NewRegisterPhoneActivity.class);
			// NEW_TASK together with CLEAR_TASK empties the task, so Back from the registration
			// screen cannot return to this or any earlier screen.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}
}
