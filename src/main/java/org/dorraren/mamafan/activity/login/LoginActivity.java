/*
 * Runs the login screen. Username and password login goes through LoginController with the
 * password MD5-hashed. QQ login makes sure a QQAuth session exists, fetches the nickname and
 * avatar URL, and posts them with the openid to "/taijiao/p1". A successful reply is stored in
 * SPUtils and in MyApplication. WeChat login sends a SendAuth request through IWXAPI. A sticky
 * Boolean EventBus event, received while registered between onStart and onStop, sets isNeedAction,
 * which decides whether a finished QQ login opens MainActivity.
 */
package org.dorraren.mamafan.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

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
import org.dorraren.mamafan.utils.MD5andKL;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.utils.Util;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
  /**
   * Static reference to the latest instance, set in onCreate. The QQ response callback uses it to
   * finish this screen.
   */
  public static Context mContext = null;
  private EditText usernameEditText;
  private EditText passwordEditText;
  private ImageButton ib_back;
  private RelativeLayout rl_qq;
  private RelativeLayout rl_weixin;
  private static final String WEIXIN_APP_ID="YOUR_WEIXIN_APP_ID";
  private static final String TAG = "LoginActivity";
  private String currentUsername;
  private String currentPassword;
  private LoginController loginController;
  /** QQ应用id */
  private static String mAppid;
  public static QQAuth mQQAuth;
  private Tencent mTencent;
  private final String APP_ID="YOUR_QQ_APP_ID";
  /**
   * Boxed flag that stays null until a sticky Boolean event arrives. It is forwarded to loginHttp
   * and read after QQ login.
   */
  private Boolean isNeedAction;
  private StringEntity stringEntity;
  private IWXAPI api;//微信API 
  private UserInfo mInfo;
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    // The coordinates come from preferences and are null if never stored. They are passed
    // unchanged to loginHttp.
    longitude = (String) SPUtils.get(LoginActivity.this, "longitude", null);
    latitude = (String) SPUtils.get(LoginActivity.this, "latitude", null);
    MyApplication appState = (MyApplication) getApplication();
    appState.addActivity(this);
    initData();
    setContentView(R.layout.activity_new2_login);

    ib_back = (ImageButton) findViewById(R.id.ib_back);
    ib_back.setOnClickListener(this);
    //实例化QQAuth
    mAppid=APP_ID;
    // QQAuth and Tencent are both created with the same app id. onClickLogin starts login on both
    // with one listener.
    mQQAuth =QQAuth.createInstance(mAppid, this);
    mTencent = Tencent.createInstance(mAppid, this);
    rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
    rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
    rl_qq.setOnClickListener(this);
    rl_weixin.setOnClickListener(this);
    usernameEditText = (EditText) findViewById(R.id.username);
    passwordEditText = (EditText) findViewById(R.id.password);

    // Any edit to the username empties the password field, so a password typed for one account is
    // never sent with another.
    usernameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        passwordEditText.setText(null);
      }

    });
    // A stored username is put into the field. The empty-string default means none was saved, and
    // the field stays blank.
    String username =(String)SPUtils.get(LoginActivity.this,"username", "");
    if(username.equals("")){
    }else{
      usernameEditText.setText(username);
    }

  }

  /**
   * 初始化数据
   */

  private void initData() {
    loginController = new LoginController(LoginActivity.this);

  }
  /**
   * 登陆
   *
   * @param view
   */
  public void login(View view) {
    // The network is checked first. The empty checks use untrimmed text, so a value of spaces
    // passes. Only the MD5 of the password is sent.
    if (!TwitterRestClient.isNetworkConnected(this)) {
      MyToast.showShort(this, R.string.the_current_network);
    } else {
      currentUsername =usernameEditText.getText().toString();
      currentPassword = passwordEditText.getText().toString();
      if (TextUtils.isEmpty(currentUsername)) {
        MyToast.showShort(this, "用户名不能为空！");

      } else if (TextUtils.isEmpty(currentPassword)) {
        MyToast.showShort(this, "密码不能为空！");
      } else {
        // 登录
        progressShow = true;
        progressDialog.show();
        loginController.loginHttp(currentUsername, MD5andKL.MD5(currentPassword), progressDialog,longitude,latitude,isNeedAction);
      }
    }
  }

  /**
   * 注册
   *
   * @param view
   */
  public void register(View view) {
    startActivity(new Intent(this, NewRegisterActivity.class));
  }
  /**
   * 游客
   *
   * @param view
   */

  public void tourist(View view) {

    Intent intent = new Intent();
    intent.setClass(this, TouristActivity.class);
    startActivity(intent);
    // login_status is set to false after the tourist screen starts, marking the session as not
    // logged in.
    SPUtils.put(mContext, "login_status",false);


  }

  /**
   * 忘记密码
   *
   * @param view
   */
  public void forgetpwd(View view) {
    if (!TwitterRestClient.isNetworkConnected(this)) {
      MyToast.showShort(this, R.string.the_current_network);
    } else {
      startActivity(new Intent(this, ForgetPwdActivity.class));
    }
  };

  @Override
  protected void onStart() {
    super.onStart();
    // Registering on each start makes EventBus redeliver the sticky Boolean at once, setting
    // isNeedAction. The dismiss below closes a dialog left open when returning from a QQ or WeChat
    // authorization screen.
    EventBus.getDefault().register(this);
    if(progressDialog!=null){
      progressDialog.dismiss();

    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.ib_back:
      finish();
      break;
    case R.id.rl_qq:
      onClickLogin();
      break;
    case R.id.rl_weixin:
      // A new IWXAPI is created and registered on every click. Scope "snsapi_userinfo" asks for
      // user-info permission, and state is echoed back in the authorization response. The dialog
      // stays shown until onStart dismisses it.
      progressDialog.show();
      api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
      api.registerApp(WEIXIN_APP_ID);

      final SendAuth.Req req = new SendAuth.Req();
      req.scope = "snsapi_userinfo";
      req.state = "wechat_sdk_demo";
      api.sendReq(req);
      break;

    default:
      break;
    }

  }
  /**
   * QQ登陆
   * 
   */
  private void onClickLogin() {
    progressDialog.show();
    // With no valid session, login runs first and its completion hook calls updateUserInfo. With a
    // valid session, user info is fetched directly.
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
   *QQ用户信息获取
   * 
   */

  private void updateUserInfo() {
    // Runs only with a valid session. The listener needs both "nickname" and "figureurl_qq_2". A
    // missing key throws a JSONException that is caught, and no server request follows.
    if (mQQAuth != null && mQQAuth.isSessionValid()) {
      IUiListener listener = new IUiListener() {

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(final Object response) {
          JSONObject json = (JSONObject)response;
          try {
            String usernick = ((JSONObject)response).getString("nickname");
            String url = json.getString("figureurl_qq_2");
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


  /**
   * Builds a CommonQEntity from the QQ openid, the inherited clientId, the encoded nickname, the
   * avatar URL, otherType "1" and pid "p1003S". It is serialized with the inherited gs and POSTed
   * as JSON.
   */
  private void http(String usernick,String url) {
    HttpUtils httpUtils = new HttpUtils();
    RequestParams params = new RequestParams();
    CommonQEntity commonQEntity = new CommonQEntity();
    commonQEntity.setQq(mQQAuth.getQQToken().getOpenId());
    commonQEntity.setClientId(clientId);
    try {
     // The nickname is URL-encoded as UTF-8 before it goes into the JSON, so "a b" becomes "a+b".
     // If encoding fails, the raw nickname is kept.
     usernick=URLEncoder.encode(usernick,"utf-8"); 
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    commonQEntity.setNickName(usernick);
    commonQEntity.setImgUrl(url);
    commonQEntity.setOtherType("1");
    commonQEntity.setPid("p1003S");
    String requestBody = gs.toJson(commonQEntity);
    Logger.i(TAG, "请求知识中\"我的\"发送的json:"+requestBody);
    try {
      // StringEntity(String) encodes with ISO-8859-1 by default. The nickname was already
      // URL-encoded to ASCII above, so it reaches the server intact.
      stringEntity = new StringEntity(requestBody);
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    params.setBodyEntity(stringEntity);
    params.setContentType("application/json");
    httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params, new RequestCallBack<String>() {
      @Override
      public void onFailure(HttpException exception, String errorMsg) {
        progressDialog.dismiss();
        MyToast.showShort(context, "服务器异常,稍后重试!");

      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        String requestResult = responseInfo.result;
        Logger.i(TAG, "三方登录\"请求返回的数据："+requestResult);
        CommonReEntity commonReEntity = gs.fromJson(requestResult,CommonReEntity.class);
        RetEntity ret = commonReEntity.getRet();
        String status = commonReEntity.getStatus();

        // Status "0" is a server-side refusal: the error text is shown, and LoginActivity is
        // restarted over the finished current context.
        if(status.equals("0")){

          String error = commonReEntity.getError();
          MyToast.showLong(context, error);
          context.startActivity(new Intent(context,LoginActivity.class));
          context.finish();


        }
        if(status.equals("1")){
          Logger.i(TAG, "status:"+commonReEntity.getStatus());

          Logger.i(TAG, "hxUserName:"+ret.getHxUserName());
          Logger.i(TAG, "hxUserPwd received:"+(ret.getHxPwd()!=null));
          // code_state is set to true only when codeState differs from "0". Otherwise any earlier
          // value is left as it was.
          if(!ret.getCodeState().equals("0")){
            SPUtils.put(context, "code_state",true );
          }

          final String UserName = ret.getUserName();
          final String hxUserName = ret.getHxUserName();
          String hxUserPwd = ret.getHxPwd();
          if(ret.getNickName()!=null){
            SPUtils.put(context, "nickname", ret.getNickName());
          }
          SPUtils.put(context, "photo", MainActivity.getPicture()+ret.getImg());
          // When an image path is present, photo_2 holds the raw path and photo holds it prefixed
          // with MainActivity.getPicture().
          if(ret.getImg()!=null){
            SPUtils.put(context, "photo_2", ret.getImg());
            if(ret.getImg()!=null){
              SPUtils.put(context, "photo", MainActivity.getPicture()+ret.getImg());
              SPUtils.put(context, "photo_2", ret.getImg());
            }
          }
          if(ret.getId()!=null){
            SPUtils.put(context, "id", ret.getId());

          }
          if(ret.getCityName()!=null){
            SPUtils.put(context, "city", ret.getCityName());

          }
          if(ret.getSex()!=null){
            SPUtils.put(context, "sex", ret.getSex());

          }
          if(ret.getHosptital()!=null){
            SPUtils.put(context, "hospital", ret.getHosptital());
          }
          if(ret.getSign()!=null){
            SPUtils.put(context, "sign", ret.getSign());

          }
          if(hxUserName!=null){
            SPUtils.put(context, "hxUserName", hxUserName);
          }
          // birthday is parsed as epoch milliseconds and stored as "ycq" in yyyy-MM-dd, using the
          // device time zone. For example, "0" becomes "1970-01-01" in UTC.
          String birthday = ret.getBirthday();
          if(!TextUtils.isEmpty(birthday)){
            Date dt=new Date(Long.parseLong(birthday));
            SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
            String str_bir = sdf.format(dt);
            SPUtils.put(context, "ycq", str_bir);
          }
          // Login completes only when both hx credentials are present. Group info is fetched,
          // MyApplication gets the username and password, MainActivity opens if isNeedAction is
          // set, login_status becomes true, and this screen is finished through mContext.
          if(hxUserName!=null&&hxUserPwd!=null){
            new GroupsInfo(context).GroupsInfoHttp2(hxUserName,clientId);

            MyApplication.getInstance().setUserName(UserName);
            MyApplication.getInstance().setPassword(ret.getPwd());

            if(isNeedAction){
              ToActivityUtil.toNextActivity(context, MainActivity.class);
            }
            SPUtils.put(context, "login_status",true);
            if(mContext!=null){
              ((Activity) mContext).finish();

            }
          }else {
            MyToast.showShort(context, "服务器异常,稍后重试!");
            progressDialog.dismiss();
          }

        }

      }
    });

  }


  // 三方登录回调接口
  private class BaseUiListener implements IUiListener {

    /**
     * Shows the dialog, casts the response to JSONObject and passes it to the doComplete hook.
     * Error and cancel only dismiss the dialog through Util.
     */
    @Override
    public void onComplete(Object response) {
      progressDialog.show();
      doComplete((JSONObject)response);
    }

    /**
     * Does nothing by default. onClickLogin overrides it to continue with updateUserInfo.
     */
    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError e) {
      Util.dismissDialog();
    }

    @Override
    public void onCancel() {
      Util.dismissDialog();
    }
  }
  //用于接受登录EventBus里传递的数据
  @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
  public void onEvent(Boolean event) {
    // Any Boolean posted to the default bus reaches this method on the main thread. The sticky
    // value is delivered again on each register.
    Logger.i(TAG, "event"+event);
    this.isNeedAction = event;
  }

  //用于EventBus的取消注册
  @Override
  public void onStop() {
    // Unregisters before super.onStop, pairing with the register in onStart so events arrive only
    // while the screen is visible.
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.i(TAG, "login finished!");
  }

}
