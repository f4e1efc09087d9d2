/*
 * Shows the list of delivery courses. On creation it binds the title, the back button and the list
 * view, then posts a lessonList request and fills the list from the reply. The parsed lessons are
 * kept in rets, and that list feeds both the adapter and the row click handler, so a row's
 * position always indexes the lesson it shows. A tapped row opens DeliveryCourseDetail with that
 * lesson's id and type. onResume starts page and duration statistics and onPause ends them.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.CourseAdapter;
import org.dorraren.mamafan.domain.DeliveryCourseEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 知识分娩listview
 * 
 */
public class DeliveryCourse extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "DeliveryCourse";
    private TextView message_title;
    private ImageButton ib_back;
    private ProgressDialogUtils progressDialog1;
    private List<DeliveryCourseEntity.Ret> rets;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_course);
        // initView runs first so that mListView exists before the request's callback sets an
        // adapter on it.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The dialog must exist before delivery_http, because delivery_http shows it immediately.
        progressDialog1 = new ProgressDialogUtils(this);
        delivery_http();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        message_title = (TextView) findViewById(R.id.message_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        mListView = (ListView) findViewById(R.id.load_more_small_image_list_view);
        mListView.setOnItemClickListener(this);
        ib_back.setOnClickListener(this);
        message_title.setText("分娩课程");
    }

    /**
     * 获取服务器数据
     */
    private void delivery_http() {
        // Both the success and failure callbacks dismiss this dialog, so it closes however the
        // request ends.
        progressDialog1.showDialog("加载中...");
        RetEntity entity = new RetEntity();
        entity.setPid("lessonList");
        entity.setClientId(clientId);
        // The body is RetEntity serialized by Gson, carrying only the pid "lessonList" and the
        // client id; Gson leaves null fields out by default.
        String json = new Gson().toJson(entity);
        Logger.i(TAG, "知识分娩发送的json：" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response bytes are decoded with the platform default charset.
                String json = new String(responseBody);
                Logger.i(TAG, "课程分娩返回数据：" + json);
                progressDialog1.dissDialog();
                DeliveryCourseEntity entity = gs.fromJson(json, DeliveryCourseEntity.class);
                // A status of "0" means the server reported an error; any other status is treated
                // as success.
                if (entity.status.equals("0")) {
                    MyToast.showShort(context, "出错了");
                } else {
                    // rets is set only here, just before the adapter is built from it, so there
                    // are no rows to click while it is still null.
                    rets = entity.ret;
                    CourseAdapter adapter = new CourseAdapter(rets, DeliveryCourse.this);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.i(TAG, "服务上部分获取数据失败！");
                progressDialog1.dissDialog();
                MyToast.showShort(context, "链接服务器失败!");
            }
        });
    }

    /**
     * listview的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DeliveryCourseDetail.class);
        // The position indexes rets directly, which is valid because the adapter was built from
        // this same list.
        intent.putExtra("lessonId", rets.get(position).lessonId);
        intent.putExtra("lessonType", rets.get(position).lessonType);
        startActivity(intent);
    }

    /**
     * 按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one passed to onPageEnd in onPause for the page
        // statistics to pair up.
        MobclickAgent.onPageStart("分娩课程列表页面"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("分娩课程列表页面");
        MobclickAgent.onPause(this);
    }
}
