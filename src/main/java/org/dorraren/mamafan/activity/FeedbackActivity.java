/*
 * Feedback screen where the user types a message capped at 100 characters. Tapping submit checks
 * connectivity, then posts a JSON request with pid "p1113", the client id, the stored user name
 * and the message. A reply with status "1" closes the screen with a success toast. Any other
 * reply, or a failed request, shows an error toast. The progress dialog is shown on submit and
 * dismissed on every exit path.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_back;
    private static final String TAG = "FeedbackActivity";
    private String userName;
    private EditText et_mess;
    private TextView tv_collect;
    private String mess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // User name read from shared preferences under "username", defaulting to an empty string.
        userName = (String) SPUtils.get(this, "username", "");
        init();
    }

    private void init() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        et_mess = (EditText) findViewById(R.id.et_mess);
        tv_collect.setOnClickListener(this);
        ib_back.setOnClickListener(this);

        et_mess.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Holds the text passed before the change; afterTextChanged checks its length.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
                selectionStart = et_mess.getSelectionStart();
                selectionEnd = et_mess.getSelectionEnd();
                // When the text exceeds 100 characters, the span from the character before the
                // cursor up to the selection end is deleted, and the cursor moves back one.
                // Example: typing a 101st character at the end gives cursor 101, so delete(100,
                // 101) removes it and the cursor goes to 100.
                if (temp.length() > 100) {
                    MyToast.showShort(context, "字数不能超过100个");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // setText fires this watcher again, but the shortened text no longer exceeds
                    // 100 characters, so the branch is not taken again.
                    et_mess.setText(s);
                    et_mess.setSelection(tempSelection);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.tv_collect://提交
                // The dialog is shown before the connectivity check, so the early return must
                // dismiss it again.
                progressDialog.show();
                if (!TwitterRestClient.isNetworkConnected(this)) {
                    MyToast.showShort(this, "网络无效！");
                    progressDialog.dismiss();
                    return;
                }
                // The message is captured here and read by http(); it is sent as typed, with no
                // trimming.
                mess = et_mess.getText().toString();
                http();
                break;
        }
    }

    /**
     * 提交意见反馈网络请求
     */
    private void http() {
        CommonQEntity cy = new CommonQEntity();
        cy.setPid("p1113");
        cy.setClientId(clientId);
        cy.setUserName(userName);
        cy.setFeedBack(mess);
        String json = gs.toJson(cy);
        try {
            stringEntity = new StringEntity(json,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only dismisses the dialog and shows a generic error; the screen
                // stays open for another attempt.
                progressDialog.dismiss();
                MyToast.showShort(context, "未知错误！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Logger.i(TAG, "修改性别成功后返回的数据：" + json);
                // Defaults to "", so a reply without a readable status is treated as an error.
                String status = "";
                try {
                    // Status is read from the top-level "status" field; a parse error leaves it as
                    // the empty default.
                    status = (String) new JSONObject(json).get("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The dialog is always dismissed. Only status "1" closes the screen; any other
                // status shows a toast.
                progressDialog.dismiss();
                if (!status.equals("1")) {
                    MyToast.showShort(context, "未知错误！");
                }
                if (status.equals("1")) {
                    finish();
                    MyToast.showShort(context, "意见反馈成功！");
                }
            }
        });
    }
}
