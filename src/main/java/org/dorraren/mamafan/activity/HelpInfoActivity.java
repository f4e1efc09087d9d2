/*
 * Lets the user edit a help request and publish it to the server, then closes with a result for
 * the caller. onCreate reads any earlier text from the "help_info" extra and puts it into the edit
 * box once the views exist. Publishing checks connectivity, URL-encodes the text as UTF-8 and
 * posts it as JSON with request id "p1102". A reply status of "1" sets a result carrying a "back"
 * extra and leaves; any other status shows a retry toast.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 填写求助信息
 */
public class HelpInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "HelpInfoActivity";
    private ImageButton ib_back;//返回按钮
    private TextView message_title;//标题
    private Button bt_publish;//发表
    private EditText et_text;//填写文本
    private String help_info;//求助信息
    public static final int RESULT_CODE = 1;


    /**
     * The order matters: init writes help_info into et_text. initData must run first to set
     * help_info, and initView must run first to find et_text.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_info);
        initData();
        initView();
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        et_text.setText(help_info);
    }

    /**
     * 获取Intent 数据
     */
    private void initData() {
        // This is null when the caller sent no "help_info" extra.
        help_info = getIntent().getStringExtra("help_info");
    }

    /**
     * 初始化控件以及设置监听
     */
    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        message_title = (TextView) findViewById(R.id.message_title);
        et_text = (EditText) findViewById(R.id.et_text);
        bt_publish = (Button) findViewById(R.id.bt_publish);
        bt_publish.setText("发布");
        message_title.setText("填写求助信息");
        ib_back.setOnClickListener(this);
        bt_publish.setOnClickListener(this);
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        // The back button is handled here; publishing goes through publish(View).
        switch (v.getId()){
            case R.id.ib_back:
                back();
                break;
            case R.id.bt_publish:
                publish(v);
                break;
        }
    }

    /**
     * 发表求助信息
     */
    public void HelpInfoHttp(final String info){

        // username, clientId, latitude, longitude, gs, stringEntity and context are not declared
        // here, so they come from BaseActivity.
        RetEntity retEntity = new RetEntity();
        retEntity.setPid("p1102");
        retEntity.setUserName(username);
        retEntity.setClientId(clientId);
        retEntity.setHelpInfo(info);
        retEntity.setLatitude(latitude);
        retEntity.setLongitude(longitude);

        String json = gs.toJson(retEntity);
        Logger.i(TAG,"请求知识中\"我的\"发送的json:"+ json);
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(this,stringEntity,new MyAsyncHttpResponseHandler(context){

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Logger.i(TAG,"求助信息返回的数据：" + json);

                // Only a status of exactly "1" counts as success. Any other status keeps the user
                // on this screen with the toast.
                LoginREntity loginREntity = gs.fromJson(json, LoginREntity.class);
                String status = loginREntity.getStatus();
                if(status.equals("1")){
                    // info is the URL-encoded text, not what the user typed.
                    backResult(info);
                }else{
                    MyToast.showShort(HelpInfoActivity.this,"稍后再试!");
                }
            }
        });

    }

    /**
     * 发表求助信息成功，返回
     */
    public void backResult(String info) {
        Intent intent = new Intent();
        // URL-encoding an empty string gives an empty string, so "back" is "false" only when the
        // published text was empty. For example, "" gives "false" and "hi" gives "true".
        if(!info.equals("")){
            intent.putExtra("back","true");
        }else{
            intent.putExtra("back","false");
        }
        // The result code is this class's RESULT_CODE (1), and the outcome travels in the "back"
        // string extra.
        setResult(RESULT_CODE,intent);
        back();
    }

    /**
     * 发布
     */
    public void publish(View view) {
        // When there is no network, no request is made and the text stays in the box.
        if(!TwitterRestClient.isNetworkConnected(this)){
            MyToast.showShort(this,"网络无效！");
            return;
        }
        String str1 = et_text.getText().toString();

        try {
            // URLEncoder turns spaces into "+" and non-ASCII characters into %XX UTF-8 bytes, so
            // "a b" is sent as "a+b" inside the JSON.
            HelpInfoHttp(URLEncoder.encode(str1,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
