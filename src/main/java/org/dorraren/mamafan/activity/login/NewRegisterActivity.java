/*
 * Runs the first registration step and two third-party sign-ins. For registration, it validates
 * the phone, SMS code and password, then passes them as intent extras to NewRegisterActivity2. A
 * Handler stores the code the server returns, and `codeTel` remembers which phone number it was
 * requested for. QQ sign-in runs login, then the user-info fetch, then `http`, which posts to the
 * server and saves the returned profile with SPUtils. A sticky EventBus Boolean, received while
 * the activity is started, sets `isNeedAction`, which decides whether MainActivity opens after QQ
 * sign-in.
 */
package org.dorraren.mamafan.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.task.GroupsInfo;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.Util;

/**
 * 注册页面，第一步，保存到内存
 */
public class NewRegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "NewRegisterActivity";
	private EditText et_tel,et_captcha,et_password;
	private ImageButton ib_back;
	private Button ib_collect,bt_captcha;
	private TextView tv_user;
	private RelativeLayout rl_qq,rl_weixin;

	/**
	 * Starts null and is set only by `handler`, so the next-step check fails until a code has
	 * arrived.
	 */
	private String code;//验证码
	/**
	 * The phone number at the moment the code was requested, so a code sent to one number is
	 * rejected after the number field is edited.
	 */
	private String codeTel;
	private LoginController controller;
	private Boolean isFirstIn;
	/**
	 * Set only by `onEvent` and read after a successful QQ sign-in to decide whether to open
	 * MainActivity.
	 */
	private Boolean isNeedAction;

	private Tencent mTencent;
	private QQAuth mQQAuth;
	private final String APP_ID = "YOUR_QQ_APP_ID";
	private String mAppid;
	private UserInfo mInfo;
	private IWXAPI api;
	private static final String WEIXIN_APP_ID =  "YOUR_WEIXIN_APP_ID";
	
	@Override
	protected void onCreate(Bundle arg0) { 
		super.onCreate(arg0);
		MyApplication myApplication = (MyApplication) getApplication();
		// Adds this activity to the application's activity list.
		myApplication.addActivity(this);
		setContentView(R.layout.activity_new_register);
		controller = new LoginController(this);
		
		mAppid = APP_ID;
		// `QQAuth` and `Tencent` are built from the same app id, and `onClickLogin` calls login on
		// both with one listener.
		mQQAuth = QQAuth.createInstance(mAppid, this);
		mTencent = Tencent.createInstance(mAppid, this);
		
		initView();
		
	}
	
	private void initView() {
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_collect = (Button) findViewById(R.id.ib_collect);
		ib_back.setOnClickListener(this);
		ib_collect.setOnClickListener(this);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		bt_captcha = (Button) findViewById(R.id.bt_captcha);
		bt_captcha.setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.et_password);
		et_tel = (EditText) findViewById(R.id.et_tel);
		tv_user = (TextView) findViewById(R.id.tv_user);
		// The text is rendered from HTML so the part inside the font tag shows in colour; tapping
		// anywhere on the view opens UserActivity.
		tv_user.setText(Html.fromHtml("点击下方按钮即表示您同意<font color='#FB677B'>《'妈妈范'用户服务协议以及隐私政策》  </font>"));
		tv_user.setOnClickListener(this);
		
		//QQ微信登录
		rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rl_qq.setOnClickListener(this);
		rl_weixin.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View view) {
		// All three fields are read on every click, including clicks that do not use them, such as
		// back.
		String tel = et_tel.getText().toString().trim();
		String pwd = et_password.getText().toString().trim();
		String codeM = et_captcha.getText().toString().trim();
		switch(view.getId()){
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_user:
			Intent intent1 = new Intent(this, UserActivity.class);
			startActivity(intent1);
			break;
		//点击下一步
		case R.id.ib_collect:
			// The checks run in order and stop at the first failure with a toast: empty phone, bad
			// format, empty code, wrong code or phone, empty password. Example: the code was
			// requested for 13912345678 and the field now holds 13812345678, so the result is
			// "验证码有误" even if the code matches.
			if (TextUtils.isEmpty(tel)) {
				MyToast.showShort(context, "手机号不能为空");
			}else if(!isMobileNO(tel)){
				MyToast.showShort(context, "请输入正确的手机号");
			}else if (codeM==null||codeM.equals("")) {
				MyToast.showShort(context, "请输入验证码");
			}else if (!codeM.equals(code) || !tel.equals(codeTel)) {
				MyToast.showShort(context, "验证码有误");
			}else if (TextUtils.isEmpty(pwd) ) {
				MyToast.showShort(context, "请输入密码");
			} else{
				// Nothing is sent to a server here; the three values go to the next step only as
				// extras.
				Intent intent = new Intent(this, NewRegisterActivity2.class);
				intent.putExtra("tel", tel);//手机号
				intent.putExtra("codeM", codeM);//验证码
				intent.putExtra("pwd", pwd);//密码
				startActivity(intent);
			}
			break;
		//验证码	
		case R.id.bt_captcha:
			if (TextUtils.isEmpty(tel)) {
				MyToast.showShort(context, "手机号不能为空");
			}else{
				// `codeTel` is updated before the request goes out, and `code` keeps its earlier
				// value until the handler overwrites it.
				codeTel = tel;
				// The controller is given the button, the handler and the dialog; the code is
				// expected back as a message whose data has the key "code".
				controller.forgetpwdgetcodeHttp("p1081", null, tel, bt_captcha, handler,progressDialog);
			}
			break;
			
			//QQ
			case R.id.rl_qq:
				onClickLogin();
				break;
			//微信
			case R.id.rl_weixin:
				progressDialog.show();
				// A new API object is created and registered on each tap; the request asks for the
				// snsapi_userinfo scope.
				api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
				api.registerApp(WEIXIN_APP_ID);
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo";
					api.sendReq(req);
				break;
			default:
			break;	
		}
		
	}
	
	//正则表达式 判断手机号
	public static boolean isMobileNO(String mobiles) {
		// `matches` must cover the whole string, so exactly 11 digits are needed. Example:
		// 13812345678 passes, 12812345678 fails on its second digit, and a 12-digit string fails.
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))return false;
		else return mobiles.matches(telRegex);
	}

	//接收获取到的验证码
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 当获取验证码时执行抓取验证码操作
			Bundle data = msg.getData();
			// The handler is created while the activity is built on the main thread, so this runs
			// there. If the bundle has no "code" key, `code` becomes null.
			code = (String) data.get("code");
		}

	};
	
	//QQ
	private void onClickLogin() {
		progressDialog.show();
		// If there is no valid session, it logs in first and fetches the user info when login
		// completes; otherwise it fetches the info directly.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}
			};
			mQQAuth.login(this, "all", listener);
			mTencent.login(this, "all", listener);
			
		} else {
			updateUserInfo();
		}
	}
	
	/**
	 * `onComplete` casts the response to a JSONObject and hands it to `doComplete`, which callers
	 * override. Both error and cancel dismiss the dialog through Util.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			progressDialog.show();
			doComplete((JSONObject)response);
		}
		protected void doComplete(JSONObject values) {}
		@Override
		public void onError(UiError e) {
			Util.dismissDialog();
		}
		@Override
		public void onCancel() {
			Util.dismissDialog();
		}
	}
	
	private void updateUserInfo() {
		
		// Runs only with a valid QQ session; otherwise the method does nothing.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					
				}
				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject)response; 
						String usernick;
						String url;
						try {
							// A missing "nickname" or "figureurl_qq_2" key throws, and the catch
							// below then skips `http`.
							usernick = ((JSONObject)response).getString("nickname");
							// 获得头像
							url = json.getString("figureurl_qq_2"); 
							http(usernick,url);
						} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
			
		} 
	}

	//QQ登陆网络请求
	private void http(String usernick,String url) {
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		CommonQEntity entity = new CommonQEntity();
		// The QQ openId from the token identifies the user in the request body.
		entity.setQq(mQQAuth.getQQToken().getOpenId());
		entity.setClientId(clientId);
		try {
			// The nickname is URL-encoded as UTF-8 before it goes into the JSON; if encoding
			// throws, the raw nickname is kept.
			usernick = URLEncoder.encode(usernick, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setNickName(usernick);
		entity.setImgUrl(url);
		entity.setOtherType("1");
		entity.setPid("p1003S");
		// The entity is serialized to JSON and posted as the body, with a JSON content type, to
		// the server's "/taijiao/p1".
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:"+json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
                new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			// On a network or HTTP failure, the dialog is closed and a generic server error toast
			// is shown.
			progressDialog.dismiss();
			MyToast.showShort(context, "服务器异常,稍后重试!");
		}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					Logger.i(TAG, "三方登录\"请求返回的数据："+json);
					CommonReEntity commonReEntity = gs.fromJson(json, CommonReEntity.class);
					RetEntity ret = commonReEntity.getRet();
					String status = commonReEntity.getStatus();
					// Status "0" shows the server's error, opens LoginActivity and closes this
					// screen; status "1" saves the profile below.
					if (status.equals("0")) {
						String error = commonReEntity.getError();
						MyToast.showLong(context, error);
						context.startActivity(new Intent(context,LoginActivity.class));
						context.finish();
					}
					if ("1".equals(status)) {
						Logger.i(TAG, "status:"+commonReEntity.getStatus());
						Logger.i(TAG, "hxUserName:"+ret.getHxUserName());
						// `code_state` is set to true for any `codeState` other than "0".
						if (!ret.getCodeState().equals("0")) {
							SPUtils.put(context, "code_state", true);
						}
						
						// 从服务器获得当前登录的信息持久化到本地xml文件
						String userName = ret.getUserName();//手机号
						String id = ret.getHxUserName();// 环信名称
						String password = ret.getHxPwd();// 环信密码
						if (ret.getNickName()!=null) {
							SPUtils.put(context, "nickname", ret.getNickName());//昵称
						}
						// "photo" stores the `MainActivity.getPicture()` prefix joined to the
						// image path, while "photo_2" keeps the raw path.
						SPUtils.put(context, "photo", MainActivity.getPicture()+ret.getImg());//头像路径
						if (ret.getImg()!=null) {
							SPUtils.put(context, "photo_2",ret.getImg());//头像路径
							
							if (ret.getImg()!=null) {
								SPUtils.put(context, "photo", MainActivity.getPicture()+ret.getImg());//头像路径
								SPUtils.put(context, "photo_2",ret.getImg());//头像路径
							}
						}
						// Each field is written only when it is non-null, so values saved earlier
						// stay when the server leaves them out.
						if (ret.getId()!=null) {
							SPUtils.put(context, "id", ret.getId());//用户id
						}
						if (ret.getCityName()!=null) {
							SPUtils.put(context, "city", ret.getCityName());//城市
						}
						if (ret.getSex()!=null) {
							SPUtils.put(context, "sex", ret.getSex());//性别
						}
						if (ret.getHosptital()!=null) {
							SPUtils.put(context, "hospital", ret.getHosptital());//医院
						}
						if (ret.getSign()!=null) {
							SPUtils.put(context, "sign", ret.getSign());//说说(个性签名)
						}
						if (id!=null) {
							SPUtils.put(context, "hxUserName", id);//环信名称
						}
						//预产期
						if (!TextUtils.isEmpty(ret.getBirthday())) {
							// The birthday is read as epoch milliseconds and formatted as
							// yyyy-MM-dd in the device's default time zone before being saved as
							// "ycq".
							Date date = new Date(Long.parseLong(ret.getBirthday()));
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							// 时间转化为字符串
							String formatDate = sdf.format(date);
							SPUtils.put(context, "ycq",formatDate);//预产期
						}
							
						// Only when both the user name and password are present does it fetch
						// groups, save credentials and mark the login. It stores `getPwd()`, not
						// the `getHxPwd()` value, as the application password.
						if (id != null&&password!=null) {
							//三方登录后获得环信的群组
							GroupsInfo groupsInfo = new GroupsInfo(context);
							groupsInfo.GroupsInfoHttp2(id,clientId);
							// 把当前的账号密码信息保存到应用程序中,方便调用
							MyApplication.getInstance().setUserName(userName);
							MyApplication.getInstance().setPassword(ret.getPwd());
							
							if (isNeedAction) {
								ToActivityUtil.toNextActivity(context, MainActivity.class);
							}
							//qq登录
							SPUtils.put(context, "login_status",true);
							
							// Closes LoginActivity through its static context when that context is
							// set.
							if (LoginActivity.mContext!=null) {
								 ((Activity) LoginActivity.mContext).finish();
							}
							
						}else {
							MyToast.showShort(context, "服务器异常,稍后重试!");
							progressDialog.dismiss();
						}
					}
				}
			});

}
	
	/**
	 * 接受前面上个页面的boolean过来是否执行上页面跳转过来的intent操作
	 * 
	 * @param event
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
	public void onEvent(Boolean event) {
		Logger.i(TAG, "event" + event);
		// Because the subscription is sticky, a Boolean posted before this activity registered is
		// still delivered when `onStart` registers it.
		isNeedAction = event;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering here and unregistering in `onStop` limits event delivery to the time the
		// activity is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		// 注销事件总线
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
