/*
 * Lets the user change their nickname. On confirm, the typed text is URL-encoded as UTF-8 into
 * newnick. If the raw text is non-empty, mineHttp posts pid "p1029" as JSON, with the stored user
 * name and newnick, to the server's /taijiao/p1 path. The reply's status field decides the
 * outcome: "0" shows a message, and "1" saves newnick locally under "nickname" and closes the
 * screen.
 */
package org.dorraren.mamafan.activity.personcenter;

import org.dorraren.mamafan.MyApplication;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * 修改昵称
 */
public class NickNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private TextView bt_confirm;
    private EditText et_nickname;
    private String nickname;
    /**
     * URL-encoded form of nickname. This encoded text is what is both sent and stored; for
     * example, "a b" becomes "a+b".
     */
    private String newnick;
    private String userName;
    private static final String TAG = "NickNameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        initView();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        bt_confirm = (TextView) findViewById(R.id.bt_confirm);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        ib_back.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_confirm:
                nickname = et_nickname.getText().toString();

                try {
                    // Encoding runs before the emptiness check, so newnick is set even when no
                    // request is sent. The check itself uses the raw text.
                    newnick = URLEncoder.encode(nickname, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only the empty string is rejected; a name made only of spaces passes the check
                // and is sent.
                if (!TextUtils.isEmpty(nickname)) {
                    mineHttp();
                } else {
                    Toast.makeText(NickNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void mineHttp() {
        // The user name is read from stored preferences at send time, and falls back to "" when
        // none is stored.
        userName = (String) SPUtils.get(this, "username", "");

        CommonQEntity qEntity = new CommonQEntity();
        qEntity.setUserName(userName);
        qEntity.setPid("p1029");
        qEntity.setClientId(clientId);
        qEntity.setNickName(newnick);

        String JsonString = gs.toJson(qEntity);
        Logger.i(TAG, "用户修改密码发送的json:" + JsonString);
        try {
            stringEntity = new StringEntity(JsonString, "utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }


        // A new client posts straight to the server address plus "/taijiao/p1" with an explicit
        // application/json content type.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, MyApplication.getServer() + "/taijiao/p1",
                stringEntity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String backjson = new String(responseBody);
                        String status = "";
                        try {
                            // Only the status field is read here. If the body is not valid JSON or
                            // has no status key, status stays "" and neither branch below runs.
                            JSONObject json = new JSONObject(backjson);
                            status = (String) json.get("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status.equals("0")) {
                            LoginREntity loginREntity = gs.fromJson(backjson, LoginREntity.class);
                            loginREntity.getError();
                            // The message shown is fixed text, not the server's error string.
                            MyToast.showLong(context, "输入字数太多");
                        }

                        if (status.equals("1")) {
                            MyToast.showShort(context, "昵称修改成功!");
                            //修改保存到本地昵称
                            SPUtils.put(context, "nickname", newnick);
                            finish();
                        }

                        // Runs for every successful HTTP reply, whatever its status value.
                        Logger.i(TAG, "修改昵称成功后返回的数据：" + new String(responseBody));
                    }
                });
    }


}
