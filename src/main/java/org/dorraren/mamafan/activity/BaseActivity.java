/*
 * Shared setup for activities. onCreate copies saved login and location values from SPUtils into
 * protected fields and creates a Gson, an inflater, a wait dialog and two image option sets, so
 * subclasses must call super.onCreate before using any of them. The static helpers are
 * package-private and reused by BaseFragment.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * 所有页面的基类：保存的用户数据、Gson、等待对话框和图片配置
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Points at this activity, so anonymous callbacks in subclasses can reach it without a
	 * qualified this.
	 */
	protected Activity context;
	protected Gson gs;
	protected StringEntity stringEntity;
	protected Dialog progressDialog;
	protected boolean progressShow;
	protected String clientId;
	protected String username;
	protected String userId;
	protected String nickname;
	protected String latitude;
	protected String longitude;
	protected String picture;
	protected DisplayImageOptions options;
	protected DisplayImageOptions options1;
	protected LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		gs = new Gson();
		inflater = LayoutInflater.from(this);
		progressDialog = createProgressDialog(this);
		// These values are read once here; a change saved later, such as at login, is only seen by
		// activities created afterwards.
		clientId = (String) SPUtils.get(this, "ret", "");
		username = (String) SPUtils.get(this, "username", "");
		userId = (String) SPUtils.get(this, "id", "");
		nickname = (String) SPUtils.get(this, "nickname", "");
		latitude = (String) SPUtils.get(this, "latitude", "");
		longitude = (String) SPUtils.get(this, "longitude", "");
		picture = MainActivity.getPicture();
		options = imageOptions(R.drawable.no_picture, 100);
		options1 = imageOptions(R.drawable.no_pic, 0);
	}

	/** 等待对话框，同 ProgressDialogUtils */
	static Dialog createProgressDialog(Activity activity) {
		Dialog dialog = new Dialog(activity, R.style.progress_dialog);
		dialog.setContentView(R.layout.wait_dialog);
		// Taps outside the dialog do not close it, so it stays until the caller dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** 图片配置，同 MyBaseAdapter：radius 100 为圆形，0 为方形 */
	static DisplayImageOptions imageOptions(int placeholder, int radius) {
		// One placeholder serves while loading, for an empty address and on failure. Results are
		// cached in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	public void back() {
		finish();
	}

	protected boolean isLogin() {
		// Read from SPUtils on each call, so the current login flag is seen even when the cached
		// fields are stale.
		return (Boolean) SPUtils.get(this, "login_status", false);
	}

	protected void showLoginDialog() {
		new IsLoginDialog(this).showLoginDialog();
	}

	/** 是否已激活付费功能 */
	protected boolean isActivited() {
		return (Boolean) SPUtils.get(this, "code_state", false);
	}

	/** 功能次数用完的提示 */
	public void showTimeDialog() {
		showTimeDialog(this, "该功能次数已用完");
	}

	static void showTimeDialog(Activity activity, String msg) {
		// AlertDialog here is android.app.AlertDialog, because the single-type import takes
		// precedence over the same-named activity class in this package.
		new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
