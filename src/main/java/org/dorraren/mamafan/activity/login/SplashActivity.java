/*
 * Launch screen that decides where the user goes first. onCreate posts a sticky true on EventBus,
 * saves a non-zero location and reads the saved coordinates back. initData then either asks the
 * server for a client id when no ret is stored, or goes straight to startMainActivity.
 * startMainActivity sends a first launch to the guide, a saved username to automatic login through
 * LoginController, and everyone else to phone registration. The controller is built with mHandler,
 * whose what 0 message also leads to phone registration.
 */
package org.dorraren.mamafan.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.domain.ClientIdEntity;
import org.dorraren.mamafan.model.MyHandler;
import org.dorraren.mamafan.utils.LocationObtain;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {

	private static final String TAG = "SplashActivity";
	private boolean isFirstIn;
	private LoginController mLoginController;
	private String ret = "";
	protected String longitude;
	protected String latitude;
	private String release;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sticky, so NewRegisterPhoneActivity still receives true in onEvent as its isNeedAction
		// when it registers later.
		EventBus.getDefault().postSticky(true);
		double[] location = LocationObtain.showLocation(this);// {0, 0}: 没有位置，保留原值
		if (location[0] != 0 || location[1] != 0) {
			SPUtils.put(this, "latitude", location[0] + "");
			SPUtils.put(this, "longitude", location[1] + "");
		}
		// Read back as strings, empty if never saved, and passed to auto-login.
		longitude = (String) SPUtils.get(this, "longitude", "");
		latitude = (String) SPUtils.get(this, "latitude", "");
		setContentView(R.layout.activity_splash);
		initData();

	}

	private void initData() {
		// The OS release string is sent as the version field of the client id request.
		release = Build.VERSION.RELEASE;
		mLoginController = new LoginController(this, mHandler);
		// An empty ret means no client id has been obtained yet; any stored value skips the
		// network call on later launches.
		ret = (String) SPUtils.get(context, "ret", "");
		// 在启动页面判断
		if (ret.equals("")) {
			// 没有ret
			getClientId();
		} else {
			startMainActivity();
		}
	}

	/**
	 * 获取clientId
	 */
	public void getClientId() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		ClientIdEntity clientIdEntity = new ClientIdEntity();
		clientIdEntity.setPid("p1001");
		clientIdEntity.setSystem("android");
		clientIdEntity.setVersion(release);
		clientIdEntity.setApp("1");
		// getVersion also stores the version code under version_code as a side effect.
		clientIdEntity.setAppVer(getVersion());
		// gs and stringEntity come from the base activity.
		String bodyAsJson = gs.toJson(clientIdEntity);
		Logger.i(TAG, "request clientId send json:" + bodyAsJson);
		try {
			stringEntity = new StringEntity(bodyAsJson.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						MyToast.showShort(context, "clientId 获取失败 请检查网络");
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Logger.i(TAG, "clientid :" + json);
						Integer ret = null;
						try {
							// Expects ret as a JSON integer; a malformed body or a missing key
							// throws JSONException, leaves ret null, and is handled below like a
							// network failure.
							ret = (Integer) new JSONObject(json).get("ret");
						} catch (JSONException e) {
							e.printStackTrace();

						}
						if (ret == null) {
							MyToast.showShort(context, "clientId 获取失败 请检查网络");
							finish();
							return;
						}
						// 保存ret
						SPUtils.put(SplashActivity.this, "ret", "" + ret);
						// 保存到全局变量中
						MyApplication.getInstance().setRet(ret.toString());
						// ret is saved both in preferences, so the next launch skips this request,
						// and in the application object for the current session.
						startMainActivity();
					}
				});
	}

	/**
	 * 获得当前的版本名
	 */

	public String getVersion() {

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			int versionCode = info.versionCode; // 版本号

			// Stored so clearCache can compare it with the installed version code.
			SPUtils.put(context, "version_code", versionCode);
			Logger.i(TAG, "versionCode:" + versionCode);
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// When package info can't be read, this fixed message is returned as the version name
			// and goes into the client id request.
			return "没有找到对应版本号";
		}
	}

	/*
	 * 得到当前版本号
	 */
	public int getVersionCode() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int versionCode = info.versionCode; // 版本号

			return versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns 1000 when package info can't be read.
			return 1000;
		}
	}

	// 收到消息后跳转至手机号注册页面
	private MyHandler mHandler = new MyHandler(context) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 0 is handled, and other messages are ignored; login_status is set to false
			// before this screen finishes.
			case 0:
				startActivity(new Intent(SplashActivity.this,
						NewRegisterPhoneActivity.class));
				SPUtils.put(SplashActivity.this,
						"login_status", false);
				finish();
			}
		};
	};

	/**
	 * 启动页面跳转代码
	 */
	public void startMainActivity() {
		// isFirstIn defaults to true, so a fresh install goes to the guide first; this method
		// never changes the flag.
		isFirstIn = (Boolean) SPUtils.get(this, "isFirstIn", true);
		String username = (String) SPUtils.get(this,
				"username", "");
		String password = (String) SPUtils
				.get(this, "password", "");
		Logger.i(TAG, "保存的用户名：" + username + ",保存的密码：" + (password.equals("") ? "" : "******"));
		// Auto-login sends the saved username with an empty password and the saved coordinates,
		// and where the user goes next is left to the controller and mHandler.
		if (isFirstIn) {
			// 首次启动进入引导页
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		} else if (!username.equals("")) {
			// 自动登录
			mLoginController.loginHttp(username, "", progressDialog,
					longitude, latitude, true);
		} else {
			// 注册
			startActivity(new Intent(SplashActivity.this,
					NewRegisterPhoneActivity.class));
			SPUtils.put(SplashActivity.this, "login_status",
					false);
			finish();
		}

	}

	/**
	 * 清除之前保存的数据
	 * 
	 * @param context
	 */
	public void clearCache(Context context) {
		try {
			int lastVersion = (Integer) SPUtils.get(context,
					"version_code", 10);
			// Stored data is cleared only when the installed code is higher than the stored one,
			// with 10 assumed when none is stored; for example, installed 12 against stored 11
			// clears everything.
			if (getVersionCode() > lastVersion) {
				Logger.i(TAG, "当前版本大于上次版本，该版本属于第一次启动");
				// 清除之前保存的数据
				SPUtils.clear(context);
			}
		} catch (Exception e) {
			// A stored version_code that isn't an Integer fails the cast and lands here; removing
			// it lets the next comparison use the default.
			Logger.i(TAG, "转换异常");
			SPUtils.remove(context, "version_code");
		}
	}

	/**
	 * 首页统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 友盟首页 统计
		MobclickAgent.onPageStart("SplashScreen欢迎页面");
		// Paired with the calls in onPause so the page start and end bracket the time the screen
		// is visible.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("SplashScreen欢迎页面");
		MobclickAgent.onPause(this);
	}

}
