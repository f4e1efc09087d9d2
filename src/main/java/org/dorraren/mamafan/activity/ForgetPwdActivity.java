/*
 * Password reset screen with two steps. "Get code" asks LoginController to send a verification
 * code for the entered phone number. "Confirm" validates the form and passes the phone, code and
 * new password to LoginController. The controller receives handler, and a message delivered to it
 * stores the returned code in code, which this class only logs. Back closes the screen.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_getcode;//获取验证码
    private Button bt_confirm;//确认
    private EditText et_username;
    private EditText et_captcha;
    private EditText et_password;
    private EditText et_confirpwd;
    private ImageButton ib_back;//退出
    private LoginController loginController;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initData();
        initView();
    }

    private void initData() {
        // The controller gets this activity and the inherited Gson instance, and is created once
        // per screen.
        loginController = new LoginController(this, gs);
    }

    private void initView() {
        bt_getcode = (Button) findViewById(R.id.bt_getcode);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        et_username = (EditText) findViewById(R.id.et_username);
        et_captcha = (EditText) findViewById(R.id.et_captcha);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirpwd = (EditText) findViewById(R.id.et_confirpwd);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        bt_getcode.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // All four fields are read and trimmed on every click, including back, so leading and
        // trailing spaces never reach a request.
        String mobileStr = et_username.getText().toString().trim();
        String codeStr = et_captcha.getText().toString().trim();
        String confirmStr = et_confirpwd.getText().toString().trim();
        String pswStr = et_password.getText().toString().trim();

        String userNameEmpty = getResources().getString(R.string.User_name_cannot_be_empty);
        String psdEmpty = getResources().getString(R.string.Password_cannot_be_empty);
        String codeEmpty = getResources().getString(R.string.captcha_cannot_be_empty);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case  R.id.bt_confirm://确认修改
                // Checks run in order: phone, code, password, then match. The first failure shows
                // a toast, focuses that field and stops without a request.
                if(TextUtils.isEmpty(mobileStr)){
                    MyToast.showShort(this,userNameEmpty);
                    et_username.requestFocus();
                    return;
                }

                if(TextUtils.isEmpty(codeStr)){
                    MyToast.showShort(this,codeEmpty);
                    et_captcha.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(pswStr)){
                    MyToast.showShort(this,psdEmpty);
                    et_password.requestFocus();
                    return;
                }
                // The confirmation is compared after trimming, so "abc" and "abc " count as equal.
                if(!pswStr.equals(confirmStr)){
                    MyToast.showShort(this,"两次输入的密码不一致！");
                    et_confirpwd.requestFocus();
                    return;
                }
                Logger.i("TAG","验证码"+code+"---"+codeStr);
                // The typed code is passed as both the second and the fourth argument; the code
                // received through handler is only written to the log above.
                loginController.forgetpwdconfirm(mobileStr,codeStr,pswStr,codeStr);
                break;
            case  R.id.bt_getcode:
                // Only the code request checks connectivity first; confirm goes straight to the
                // controller.
                if (!TwitterRestClient.isNetworkConnected(ForgetPwdActivity.this)) {
                    MyToast.showShort(this, "网络无效！");
                    return;
                }
                // The button and handler are handed over with pid "p1084". The code comes back
                // later through handler, not as a return value.
                loginController.forgetpwdgetcodeHttp("p1084", mobileStr,null,bt_getcode,handler);//请求网络,获得验证码
                break;
        }
    }

    /**
     * Created on the main thread as a field, so its messages are handled there. A message without
     * a "code" entry sets code to null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            code = (String) data.get("code");//获得验证码
        }
    };


}
