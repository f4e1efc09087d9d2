/*
 * Lets the user edit their personal signature. On confirm the text is URL-encoded and, if the
 * result is non-empty, posted as a p1102 request. The request carries the stored username,
 * clientId and the inherited location. A status "1" reply saves the encoded signature under "sign"
 * and closes the screen; a status "0" reply shows the server's error text.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class SignActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "SignActivity";
    private ImageButton ib_back;
    private EditText et_sign;
    private TextView bt_confirm;
    private String sign;
    private String newsign;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        init();
    }
    private void init(){
        ib_back = (ImageButton)findViewById(R.id.ib_back);
        et_sign = (EditText)findViewById(R.id.et_sign);
        bt_confirm = (TextView)findViewById(R.id.bt_confirm);

        ib_back.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_confirm:
                sign = et_sign.getText().toString();
                try {
                    // URL encoding turns spaces into '+', e.g. "hi there" becomes "hi+there". So
                    // whitespace-only input still passes the empty check. If encoding throws,
                    // newsign stays as it was, and on a first attempt that is null, which
                    // TextUtils.isEmpty treats as empty.
                    newsign = URLEncoder.encode(sign,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(newsign)) {
                    mineHttp();
                }else{
                    Toast.makeText(this, "请填写个人签名！",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }



    private void mineHttp() {
        // The username is read from preferences on each request rather than kept from onCreate.
        userName = (String) SPUtils.get(this,"username", "");

        CommonQEntity cEntity = new CommonQEntity();
        cEntity.setUserName(userName);
        cEntity.setPid("p1102");
        cEntity.setClientId(clientId);
        cEntity.setSign(newsign);
        cEntity.setLongitude(longitude);
        cEntity.setLatitude(latitude);
        String json = gs.toJson(cEntity);
        Logger.i(TAG, "用户修改个人签名发送的json:" + json);
        try {
            // stringEntity is an inherited field; the body is sent as UTF-8.
            stringEntity = new StringEntity(json,"utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        TwitterRestClient.post(this,stringEntity,new AsyncHttpResponseHandler() {
            // A network failure gives the user no message; the screen stays open.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String string = new String(arg2);
                // status defaults to "", so an unparsable reply matches neither branch below and
                // only gets logged.
                String status = "";

                try {
                    //解析请求数据返回的状态，0失败，1成功
                    status = (String) new JSONObject(string).get("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(status.equals("0")){
                    //获取错误信息
                    LoginREntity obj = gs.fromJson(string, LoginREntity.class);
                    String error = obj.getError();
                    MyToast.showLong(context, error);
                }

                if(status.equals("1")){
                    MyToast.showShort(context,"修改个人签名成功!");
                    // The URL-encoded form is what gets stored, so readers of "sign" receive
                    // encoded text.
                    SPUtils.put(context,"sign",newsign);
                    finish();
                }

                Logger.i(TAG, "修改个人签名成功后返回的数据："+new String(arg2));
            }
        });
    }
}
