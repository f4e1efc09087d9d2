/*
 * Gives fragments the same fields and helpers as BaseActivity. They are filled in onCreate from
 * the host activity and SPUtils, and built by BaseActivity's static helpers.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * 所有 Fragment 的基类，字段同 BaseActivity
 */
public class BaseFragment extends Fragment {

	protected Activity context;
	protected Gson gs = new Gson();
	protected StringEntity stringEntity;
	protected Dialog progressDialog;
	protected String clientId;
	protected String username;
	protected String userId;
	protected String latitude;
	protected String longitude;
	protected String picture;
	protected DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after the fragment is attached, so getActivity returns the host here.
		// Every later method in this class relies on this context.
		context = getActivity();
		progressDialog = BaseActivity.createProgressDialog(context);
		clientId = (String) SPUtils.get(context, "ret", "");
		username = (String) SPUtils.get(context, "username", "");
		userId = (String) SPUtils.get(context, "id", "");
		latitude = (String) SPUtils.get(context, "latitude", "");
		longitude = (String) SPUtils.get(context, "longitude", "");
		picture = MainActivity.getPicture();
		// Only the round option set is built here; there is no square set as in BaseActivity.
		options = BaseActivity.imageOptions(R.drawable.no_picture, 100);
	}

	protected boolean isLogin() {
		// Read on each call, so a login after onCreate is seen, unlike the username and id fields.
		return (Boolean) SPUtils.get(context, "login_status", false);
	}

	protected void showLoginDialog() {
		new IsLoginDialog(context).showLoginDialog();
	}

	protected boolean isActivited() {
		return (Boolean) SPUtils.get(context, "code_state", false);
	}

	protected void showTimeDialog(String msg) {
		BaseActivity.showTimeDialog(context, msg);
	}
}
