/*
 * Drives the account screens: login, requesting a verification code with a button countdown,
 * password reset and change, and registration with a multipart upload. Each public method builds a
 * request body (Gson JSON or RequestParams), posts it asynchronously through TwitterRestClient or
 * an AsyncHttpClient, and handles the reply in a callback that reads a "status" field, where "1"
 * means success and "0" means failure. Successful logins go through hasLoginOp or hasLoginOp1,
 * which write the user's data into SPUtils preferences, open MainActivity, post a sticky EventBus
 * event and finish the host Activity. The stringEntity field is overwritten by every JSON request,
 * while count, view and handler together run the code button's countdown.
 */
package org.dorraren.mamafan.controller;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.activity.login.NewRegisterPhoneActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.ForgetPwdQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.RevisePwdQEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MD5andKL;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class LoginController {
	private static final String TAG = "LoginController";
	/**
	 * Host Activity, used for preferences, toasts and navigation, and finished after a successful
	 * login, reset or password change.
	 */
	private Activity context;
	/**
	 * Read from the preference key "ret", falling back to "28" when it is absent; the login
	 * methods reload it, and the code, reset and change-password requests reuse whatever value it
	 * last held.
	 */
	private String clientId = "";// 客户端ID
	/**
	 * Body of the most recent JSON request; every JSON method rebuilds it just before posting, so
	 * it holds no state between requests.
	 */
	private StringEntity stringEntity;
	/**
	 * Button handed in by forgetpwdgetcodeHttp; the countdown handler writes to it, so it must be
	 * set before startCount runs.
	 */
	private Button view;
	/**
	 * Seconds left in the countdown; set to 60 on each successful code request and decremented
	 * once per timer tick on the Timer thread.
	 */
	private int count = 60;
	/**
	 * Bound to the main looper so that messages sent from the Timer thread update the button on
	 * the UI thread: what 0 shows "获取中" plus the current count and disables the button, and what 1
	 * shows "重新获取" and enables it again.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				view.setText("获取中" + count);
				view.setEnabled(false);
			} else if (msg.what == 1) {
				view.setText("重新获取");
				view.setEnabled(true);
			}
		};

	};
	/**
	 * Optional caller handler, set only by the two-argument constructor; it gets empty message 0
	 * when a login request fails, and the null checks skip it otherwise.
	 */
	private Handler mHandler;
	/**
	 * One Gson instance, used both to serialize request entities and to parse replies into
	 * CommonReEntity.
	 */
	private Gson gs = new Gson();

	public LoginController(Activity context) {
		this.context = context;
		clientId = (String) SPUtils.get(context, "ret", "28");
	}

	public LoginController(Activity context, Handler handler) {
		// Chaining loads clientId before the caller's handler is stored.
		this(context);
		this.mHandler = handler;
	}

	/**
	 * 登陆
	 * 
	 * @param currentUsername
	 * @param string
	 * @param progressDialog
	 * @param isNeedAction
	 */
	public void loginHttp1(final String currentUsername, String string,
			final Dialog progressDialog, String longitude, String latitude,
			Boolean isNeedAction) {
		try {

			// Reloaded here so that a client id saved after this controller was built is the one
			// sent.
			clientId = (String) SPUtils.get(context, "ret", "28");
			CommonQEntity entity = new CommonQEntity();
			// The entity carries only the pid, client id, user name and coordinates.
			entity.setPid("p1003");
			entity.setClientId(clientId);
			entity.setUserName(currentUsername);
			entity.setLongitude(longitude);
			entity.setLatitude(latitude);
			String json = gs.toJson(entity);
			Logger.i(TAG, "login send json：" + json);
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyAsyncHttpResponseHandler asyncHttpResponseHandler = new MyAsyncHttpResponseHandler(
				context, progressDialog) {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
				// The superclass is built with the same dialog; afterwards the caller's handler is
				// told about the failure.
				super.onFailure(statusCode, headers, responseBody, error);
				if (mHandler != null)
					mHandler.sendEmptyMessage(0);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The dialog closes before the reply is parsed, because parsing may finish the
				// Activity.
				progressDialog.dismiss();

				String json = new String(responseBody);
				Logger.i(TAG, "login back json：" + json);

				// An empty string goes in the password slot, which hasLoginOp1 never reads.
				hasLoginOp1(currentUsername, "", json, isNeedAction);
			}

		};
		// Posts whatever stringEntity holds at this moment.
		TwitterRestClient.post(context, stringEntity, asyncHttpResponseHandler);
	}

	/**
	 * 处理登陆结果并保存参数
	 * 
	 * @param currentUsername
	 * @param string
	 * @param json
	 * @param isNeedAction
	 */
	private void hasLoginOp1(String currentUsername, String string, String json,
			Boolean isNeedAction) {
		Logger.i(TAG, "login success back data:" + json);

		// Parses the whole reply; status decides the branch, and a status other than "0" or "1"
		// does nothing.
		CommonReEntity commonReEntity = gs.fromJson(json, CommonReEntity.class);
		String status = commonReEntity.getStatus();
		if (status.equals("0")) {
			String error = commonReEntity.getError();
			MyToast.showLong(context, error);
		} else if (status.equals("1")) {
			RetEntity ret = commonReEntity.getRet();
			// Called before the null check, and saveUserInfoBySP does its own null check.
			saveUserInfoBySP(ret);
			if (ret != null) {
				String stage = ret.stage;
				// A missing or empty stage is treated as "1", which stores neither the menstrual
				// fields nor the baby fields.
				if(stage == null || TextUtils.isEmpty(stage)){
					stage = "1";
				}
				if (stage.equals("0")) {
					// String concatenation turns a null field into the text "null" rather than
					// skipping the write.
					SPUtils.put(context, "lastMenstruationDate",
							ret.lastMenstruationDate + "");// 最近一次月经日期
					SPUtils.put(context, "period", ret.period + "");// 月经天数
					SPUtils.put(context, "cycle", ret.cycle + "");// 月经周期
				} else if (stage.equals("2")) {
					SPUtils.put(context, "babySex", ret.babySex+"");
					if (!TextUtils.isEmpty(ret.babyBirthday)) {
						// babyBirthday is epoch milliseconds as text, formatted in the device's
						// default time zone as yyyy-MM-dd before it is stored.
						long time = Long.parseLong(ret.babyBirthday);
						Date date=new Date(time);
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						String formatDate = sdf.format(date);
						SPUtils.put(context,"babyBirthday",formatDate);
					}
				}
				SPUtils.put(context, "stage", stage+"");//孕期标志
				SPUtils.put(context, "username", currentUsername);
				// Navigation starts before login_status is written, but both happen in this same
				// callback before finish, so MainActivity sees the stored values.
				ToActivityUtil.toNextActivity(context,
						MainActivity.class);
				SPUtils.put(context, "login_status", true);
				// Only "0" maps to false; every other code state stores true.
				if(ret.getCodeState().equals("0")){
					SPUtils.put(context, "code_state", false);
				}else{
					SPUtils.put(context, "code_state", true);
				}
				// Sticky, so a subscriber that registers after this point still receives the true
				// value.
				EventBus.getDefault().postSticky(true);
				// Removes the login screen so that back does not return to it.
				context.finish();
			}
		}
	}

	/**
	 * 登陆
	 * 
	 * @param userName
	 * @param pwd
	 * @param progressDialog
	 * @param isNeedAction
	 */
	public void loginHttp(final String userName, final String pwd,
			final Dialog progressDialog, String longitude, String latitude,
			final boolean isNeedAction) {
		try {

			clientId = (String) SPUtils.get(context, "ret", "28");
			CommonQEntity entity = new CommonQEntity();
			entity.setPid("p1003");
			entity.setClientId(clientId);
			entity.setUserName(userName);
			entity.setLongitude(longitude);
			entity.setLatitude(latitude);
			String json = gs.toJson(entity);
			Logger.i(TAG, "login send json：" + json);
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyAsyncHttpResponseHandler asyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, progressDialog) {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (mHandler != null)
					mHandler.sendEmptyMessage(0);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				String json = new String(responseBody);

				hasLoginOp(userName, pwd, json, isNeedAction);
			}

		};
		TwitterRestClient.post(context, stringEntity, asyncHttpResponseHandler);
	}

	/**
	 * 处理登陆结果并保存值
	 * 
	 * @param input_userName
	 * @param input_password
	 * @param json
	 * @param isNeedAction
	 */
	private void hasLoginOp(String input_userName, String input_password,
			String json, boolean isNeedAction) {
		Logger.i(TAG, "login success back data:" + json);

		CommonReEntity commonReEntity = gs.fromJson(json, CommonReEntity.class);
		String status = commonReEntity.getStatus();
		if (status.equals("0")) {
			String error = commonReEntity.getError();
			MyToast.showLong(context, error);
			// Unlike hasLoginOp1, a failed login also opens the phone registration page after
			// showing the server's error.
			ToActivityUtil.toNextActivity(context,
					NewRegisterPhoneActivity.class);// 登陆失败跳到手机号页面
		} else if (status.equals("1")) {
			RetEntity ret = commonReEntity.getRet();
			saveUserInfoBySP(ret);
			if (ret != null) {
				String stage = ret.stage;
				if(stage == null || TextUtils.isEmpty(stage)){
					stage = "1";
				}
				if (stage.equals("0")) {
					SPUtils.put(context, "lastMenstruationDate",
							ret.lastMenstruationDate + "");// 最近一次月经日期
					SPUtils.put(context, "period", ret.period + "");// 月经天数
					SPUtils.put(context, "cycle", ret.cycle + "");// 月经周期
				} else if (stage.equals("2")) {
					SPUtils.put(context, "babySex", ret.babySex+"");
					if (!TextUtils.isEmpty(ret.babyBirthday)) {
						long time = Long.parseLong(ret.babyBirthday);
						Date date=new Date(time);
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						String formatDate = sdf.format(date);
						SPUtils.put(context,"babyBirthday",formatDate);
					}
				}
				SPUtils.put(context, "stage", stage+"");//孕期标志
				
				SPUtils.put(context, "username", input_userName);
				// The password is kept only when one is given; regist passes the MD5 of pwd, or
				// null for a registration without a password, which skips this write.
				if (!TextUtils.isEmpty(input_password)) SPUtils.put(context, "password", input_password);
				ToActivityUtil.toNextActivity(context,
						MainActivity.class);
				SPUtils.put(context, "login_status", true);// 登陆成功后保存登陆状态
				if(ret.getCodeState().equals("0")){
					SPUtils.put(context, "code_state", false);
				}else{
					SPUtils.put(context, "code_state", true);
				}
				EventBus.getDefault().postSticky(true);
				context.finish();
			}
		}
	}

	/**
	 * 将登录后用户的相关信息添加到sp存起来
	 */
	public void saveUserInfoBySP(RetEntity ret) {

		if (ret != null) {
			SPUtils.put(context, "nickname", ret.getNickName());
			// The avatar is stored twice: prefixed with MainActivity.getPicture() as a full URL
			// under "photo", and raw under "photo_2".
			SPUtils.put(context, "photo", MainActivity.getPicture() + ret.getImg());//保存头像的url
			SPUtils.put(context, "photo_2", ret.getImg());//保存头像的url

			SPUtils.put(context, "id", ret.getId());

			SPUtils.put(context, "city", ret.getCityName());

			SPUtils.put(context, "sex", ret.getSex());

			SPUtils.put(context, "hospital", ret.getHosptital());
			SPUtils.put(context, "sign", ret.getSign());

				SPUtils.put(context, "hxUserName", ret.getHxUserName());

				SPUtils.put(context, "tel", ret.getTel());

			SPUtils.put(context, "fansNo", ret.fansNo);//粉丝数
			SPUtils.put(context, "followNo", ret.followNo);//关注数
			SPUtils.put(context, "dynamicNo", ret.dynamicNo);//动态数

			// birthday is epoch milliseconds as text, formatted as yyyy-MM-dd and stored under the
			// key "ycq"; an empty value leaves any earlier entry in place.
			if (!TextUtils.isEmpty(ret.getBirthday())) {
				Date date=new Date(Long.parseLong(ret.getBirthday()));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String formatDate = sdf.format(date);
				SPUtils.put(context, "ycq", formatDate);
			}
		}
	}

	/**
	 * 获取验证码，包括注册和忘记密码
	 * 
	 * @param pid
	 * @param userNameOrTel
	 * 		注册是用tel来传手机，忘记密码是用userName来传用户名也能直接是手机 保证后台能顺利接收
	 * @param tel
	 * @param view
	 * @param codeHandler
	 * @param progressDialog
	 */
	public void forgetpwdgetcodeHttp(final String pid,
			final String userNameOrTel, final String tel,final Button view,final Handler codeHandler,final Dialog progressDialog) {
		
		CommonQEntity codeEntity = new CommonQEntity();
		codeEntity.setPid(pid);
		// Uses clientId as loaded at construction or at the last login; this method does not
		// reload it.
		codeEntity.setClientId(clientId);
		codeEntity.setUserName(userNameOrTel);
		codeEntity.setTel(tel);
		
		// Stored in the field because the shared countdown handler has no other reference to the
		// button.
		this.view = view;//得到view对象，网络请求回来后 根据正确性判断是否要禁止点击
		String json = gs.toJson(codeEntity);
		Logger.i(TAG, "验证码请求发送的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
			// Each request's handler gets its own Timer, created only when a code is actually
			// sent.
			Timer timer;
			TimerTask timerTask;
			@SuppressWarnings("deprecation")
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				progressDialog.dismiss();
				Logger.i(TAG,"发送验证码请求获取的数据："+ json);
				try {
					JSONObject obj = new JSONObject(json);
					String status = (String) obj.get("status");
					
					// On failure, only pids p1084 and p1081 get a specific toast; for every
					// failure the button is re-enabled so the user can retry.
					if (status.equals("0")) {
						if(pid.equals("p1084")){//用户名或手机号不存在
							MyToast.showShort(context,"该用户或手机号不存在!");
						}
						if(pid.equals("p1081")){//手机号绑定
							MyToast.showShort(context,"该手机号已被绑定!");
						}
						view.setEnabled(true);

					}

					if (status.equals("1")) {
						// Reset before startCount so that a new successful request restarts the
						// countdown from 60.
						count = 60;
						startCount();
						MyToast.showShort(context, "验证码已发送!");
						
						// The reply is parsed a second time with Gson to reach the code held in
						// ret.
						CommonReEntity commonReEntity = gs.fromJson(json, CommonReEntity.class);
						RetEntity ret = commonReEntity.getRet();
						String code = ret.getCode();
						Logger.i("TAG", "已获取到验证码");
						
						//验证码获取成功后，通过Handler把验证码交给调用页面
						Message msg = new Message();
						// The bundle keys "code" and "isSegister" are what the caller's handler
						// reads; msg.what stays 0.
						Bundle b = new Bundle();
						b.putString("code", code);
						b.putString("isSegister", ret.isSegister);
						msg.setData(b);
						codeHandler.sendMessage(msg);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Logger.i(TAG,"获取验证码请求返回的数据："+ json);

			}
			
			//每秒刷新一次按钮上的倒计时，计时结束后恢复按钮
			public void startCount() {
				timer = new Timer();
				timerTask = new TimerTask() {
					public void run() {
						if (count > 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
							cancel();
						}
						count--;
					}
				};
				// A delay of 0 and a period of 1000 ms make the first update immediate, with one
				// update per second after that.
				timer.schedule(timerTask, 0, 1000);
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
				progressDialog.dismiss();
				Logger.i(TAG, "获取验证码请求失败：");
				// A failed network call gives the button back without starting a countdown.
				view.setEnabled(true);
				MyToast.showShort(context, "网络异常,请检查网络");
			}
		};
		TwitterRestClient.post(context, stringEntity, asyncHttpResponseHandler);
	}

	/**
	 * 向服务器确认找回密码
	 * 
	 * @param userName
	 * @param captcha
	 * @param pwd
	 * @param code
	 */
	public void forgetpwdconfirm(String userName, String captcha, String pwd, String code) {
		String pid = "p1082";
		// The body carries pid p1082, the client id, the user name, the new password and the code.
		ForgetPwdQEntity entity = new ForgetPwdQEntity(pid, clientId, userName,
				pwd, code);
		String json = gs.toJson(entity);
		Logger.i(TAG, "找回密码请求已发送");
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// A fresh client per call posts JSON straight to the server's "/taijiao/p1" path instead
		// of going through TwitterRestClient.
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG,"找回密码返回的json:" + json);
				try {
					JSONObject obj = new JSONObject(json);
					String status = (String) obj.get("status");

					if (status.equals("0")) {
						MyToast.showShort(context, "验证码不正确!");
					}

					if (status.equals("1")) {
						MyToast.showShort(context, "密码已经修改!");
						// On success the reset screen closes; a status of "0" is reported as a
						// wrong verification code.
						context.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.i(TAG, "获取验证码请求返回的数据：" + json);

			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

			}

		};
		client.post(context, MyApplication.getServer() + "/taijiao/p1", stringEntity, "application/json",
				asyncHttpResponseHandler);
	}

	/**
	 * 	注册
	 * @param userName 用户名
	 * @param fullName 真实姓名
	 * @param pwd 密码
	 * @param birthday
	 * @param tel 手机
	 * @param longitude
	 * @param latitude
	 * @param cond
	 * @param progressDialog
	 * @param nickName    昵称
	 * @param p_id  省份
	 * @param c_id  城市区域
	 * @param stage  孕期阶段
	 * @param file1  头像
	 * @param babyBirthday  预产期
	 * @param by1String  月经时间   总之有以下三个要注册
	 * @param jqDay  经期
	 * @param zqDay   周期
	 * @param sex  性别
	 */
	public void regist(String userName, String fullName, String pwd, String birthday,
			String tel, String longitude, String latitude, String cond,
			final Dialog progressDialog,String nickName,String p_id,String c_id,String stage,File file1,String babyBirthday,  String by1String, String jqDay, String zqDay,String sex) {
		// Shown here and dismissed in every callback branch that handles a reply, so callers pass
		// a dialog that is not already showing.
		progressDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();

		// A multipart form is used so that the optional avatar file can travel with the text
		// fields.
		RequestParams params = new RequestParams();
		params.put("pid", "p1002S1");
		params.put("clientId", clientId);
		params.put("userName", userName);//必填（各种判断手机，用户名）
		params.put("pwd", pwd);//密码（短信注册时没有）
		params.put("fullName", fullName);
		params.put("babyBirthday",babyBirthday);// 预产期		
		params.put("nickName", nickName);//昵称
		params.put("province", p_id);//省
		params.put("city", c_id);//市
		params.put("stage", stage);//孕情
		params.put("babySex",sex);//宝宝性别		
		params.put("lastMenstruationDate", by1String);// 最近一次月经日期		
		params.put("period",jqDay);// 月经天数		
		params.put("cycle", zqDay);// 月经周期
		// 传file 使用InputStream或者File对象，这里我传的File对象
		if(file1 != null){
			try {
				params.put("files",file1);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		params.put("birthday", birthday);//真实生日 不是预产期！！
		params.put("tel", tel);
		params.put("longitude", longitude);
		params.put("latitude", latitude);

		// 传Stream
		InputStream stream = this.getClass().getResourceAsStream("/assets/attachment.jpg");
		params.put("e", stream, "attachment.jpg", "img/jpeg");
		// Posted to the server's "/taijiao/p1/up" path, separate from the JSON endpoint.
		client.post(MyApplication.getServer() + "/taijiao/p1/up", params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "用户注册！" + json);
						try {
							JSONObject obj = new JSONObject(json);
							String status = (String) obj.get("status");
							if (status.equals("0")) {
								progressDialog.dismiss();
								MyToast.showShort(context, obj.getString("error"));
							}
							if (status.equals("1")) {
								progressDialog.dismiss();
								MyToast.showShort(context, "注册成功!");
								// After success the new account logs in at once with the same
								// dialog, passing the MD5 of pwd, or null when there is no
								// password, so that hasLoginOp stores the hashed form.
								loginHttp(userName, pwd == null ? null : MD5andKL.MD5(pwd), progressDialog,longitude, latitude, true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Logger.i(TAG, "注册请求请求返回的数据："+ json);
					}

					public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showShort(context, "网络异常,请检查网络");
					}
				});
	}

	/**
	 * 用户修改密码
	 * 
	 * @param userName
	 * @param oldPwd
	 * @param newPwd
	 */
	public void RevisePwdQEntity(final String userName, final String oldPwd,
			final String newPwd) {
		// The body carries pid p1006, the client id, the user name and both passwords, as given by
		// the caller.
		String pid = "p1006";
		RevisePwdQEntity entity = new RevisePwdQEntity(pid, clientId,
				userName, oldPwd, newPwd);

		String json = gs.toJson(entity);
		Logger.i(TAG, "revisePwd request sent");
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "revisePwd back json：" + json);
				try {
					JSONObject obj = new JSONObject(json);
					String status = (String) obj.get("status");

					if (status.equals("0")) {
						MyToast.showShort(context, "请求失败");
					}

					if (status.equals("1")) {
						MyToast.showShort(context, "密码修改成功!");

						// Stores the MD5 of the new password, the same hashed form that the
						// registration login saves, so the stored value stays in one format.
						SPUtils.put(context, "password", MD5andKL.MD5(newPwd));
						context.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

			}

		};
		// Sent as application/json to the same endpoint as the reset request.
		client.post(context, MyApplication.getServer() + "/taijiao/p1", stringEntity, "application/json",
				asyncHttpResponseHandler);
	}

}
