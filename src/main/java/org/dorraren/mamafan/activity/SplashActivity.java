/*
 * Splash screen. In onCreate it posts a device-registration request to obtain a client id, named
 * "ret", which is saved to SharedPreferences and the application object; it also prepares a
 * loading dialog. In onStart it reads the first-launch flag and the saved credentials, then waits
 * two seconds on a background thread. After the wait it opens the guide screen on first launch,
 * logs in through LoginController when a username is saved, and opens the login screen otherwise.
 * The client id request and the timed navigation run independently, so navigation does not wait
 * for the id.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.domain.ClientIdEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.SPUtils;

public class SplashActivity extends BaseActivity {

	protected Dialog progressDialog;
	protected String longitude;
	protected String latitude;
	private static final String TAG = "SplashActivity";
	/**
	 * Static reference set to this activity in onCreate and handed to LoginController for the
	 * automatic login.
	 */
	private static Activity context;
	/**
	 * Splash delay in milliseconds.
	 */
	private static final int sleepTime = 2000;
	private boolean isFirstIn;
	private Gson gs;
	StringEntity stringEntity;
	/**
	 * Android release string, sent as the version field of the client id request.
	 */
	String release = Build.VERSION.RELEASE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		gs = new Gson();
		getClientId();

		context = this;
		// set loading dialog
		progressDialog = new Dialog(this, R.style.progress_dialog);
		// The dialog can be dismissed with the back key but not by touching outside it; it is not
		// shown here and is passed to loginHttp.
		progressDialog.setContentView(R.layout.wait_dialog);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");

		init();
	}

	/* 以json格式发送信息并用http请求方式获取服务器的clientId，保存返回的ret。 */
	public void getClientId() {
		ClientIdEntity clientIdEntity = new ClientIdEntity();
		// The request body carries pid p1001, system "android", the OS release, app code "1" and
		// the app's version name.
		clientIdEntity.setPid("p1001");
		clientIdEntity.setSystem("android");
		clientIdEntity.setVersion(release);
		clientIdEntity.setApp("1");
		clientIdEntity.setAppVer(getVersion());
		
		String bodyAsJson = gs.toJson(clientIdEntity);
		Logger.i(TAG, "请求clientId发送的json:" + bodyAsJson);
		try {
			stringEntity = new StringEntity(bodyAsJson.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(SplashActivity.this,
				"http://203.0.113.10:8089/taijiao/p1", stringEntity,
				"application/json", new MyAsyncHttpResponseHandler(context) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "clientid :" + json);
						Integer ret = null;
						try {
							JSONObject json_clientid = new JSONObject(json);
							// The "ret" field must be a JSON integer; a JSON parse error leaves
							// ret null.
							ret = (Integer) json_clientid.get("ret");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// String concatenation stores the text "null" when ret is missing, while
						// the application object is updated only with a real value.
						SPUtils.put(SplashActivity.this, "ret", ret + "");
						if (ret != null) {
							MyApplication.getInstance().setRet(ret.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "服务器连接失败，获取客户端ID失败!");
					}

				});
	}

	/**
	 * 返回当前程序版本名
	 * 
	 * @return
	 */
	public String getVersion() {
		// 1.获取包管理者对象PackManager
		try {
			PackageManager pm = getPackageManager();
			// 2.获取指定包名的应用程序版本信息
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			// Returns the versionName of this package; on any failure the method falls back to the
			// fixed placeholder text below.
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "没有找到对应版本号";
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = (Boolean) SPUtils.get(this, "isFirstIn", true);
		Log.i(TAG, "--" + isFirstIn);

		String username = (String) SPUtils.get(this, "username", "");
		String password = (String) SPUtils.get(this, "password", "");
		Logger.i(TAG, "保存的用户名：" + username);
		// The sleep runs off the UI thread so the splash stays visible; for example, after 2000 ms
		// with isFirstIn true, GuideActivity is started.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {

				}
				if (isFirstIn) {
					Intent intent = new Intent(SplashActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					// An empty username means no login was saved, so the login screen is shown
					// instead.
					if (!username.equals("")) {
						// The login request runs on the UI thread; the Thread object is used only
						// as a Runnable and is never started itself.
						runOnUiThread(new Thread(new Runnable() {

							@Override
							public void run() {
								LoginController loginController = new LoginController(
										context, gs);
								loginController.loginHttp(username, password,
										gs, progressDialog);
							}
						}));
					} else {
						startActivity(new Intent(SplashActivity.this,
								LoginActivity.class));
						finish();
					}
				}
			}

		}).start();
	}

	private void init() {
	}

	private void goHome() {
	}

	/**
	 * 跳转到引导页
	 */
	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

}
