/*
 * Shows one post with its paged replies in a pull-to-refresh list, and lets the user reply and add
 * or remove the post from their collection. Reply pages are requested through ContentsListHttp and
 * come back as handler messages whose what is PULL_FROM_START (replace the list) or PULL_FROM_END
 * (append to it). The handler and the click and refresh callbacks share currentPage, items, y and
 * the reply target. A reply goes from the publish button through replyHttp to message 5, which
 * sends it. Message 4, when it arrives, sets the reply target (ffid) that message 5 sends.
 * collectHttp posts a JSON request and swaps which of the two collect buttons is visible.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.TopicReplyListAdapter;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.model.MyHandler;
import org.dorraren.mamafan.task.ContentsListHttp;
import org.dorraren.mamafan.task.ReplyTopicHttp;
import org.dorraren.mamafan.utils.KeyBoardUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 帖子详情
 *
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private static final String TAG = "PostDetailActivity";
    /**
     * Post id taken from the launching intent; every list, reply and collect request is sent for
     * it.
     */
    private String id;
    private String img;
    private String cardCnt;
    private String cardDesc;
    private String nickName;
    private String replyName = "";
    /**
     * Page number kept as a string because it is passed straight to getPostListInfo; onRefresh
     * parses and increments it.
     */
    private String currentPage = "1";
    private String friendly_time;
    private PullToRefreshListView mPullRefreshListView;
    private TextView message_title;
    private String content;
    private ListView list;
    private ListView lvshow;
    private TextView tv_name;
    private ImageButton ib_back;
    private EditText et_content;
    private RetEntity retEntity;
    private ContentsListHttp http;
    private ArrayList<RetEntity> items;
    private static final int PULL_FROM_START = 0;
    private static final int PULL_FROM_END = 1;
    /**
     * List index to scroll to after a page is appended: the old item count, so the first new row
     * ends up near the top.
     */
    private int y;
    private RelativeLayout rl_add_collect;
    private RelativeLayout rl_cancel_collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_post_detail);
        // initData starts the first-page request with mHandler as its callback, and initView then
        // looks up the views that the handler updates when the result arrives.
        initData();
        initView();
    }

    /**
     * Tapping outside an input hides the soft keyboard; returns true only when the hide call
     * completes.
     */
    public boolean onTouchEvent(android.view.MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isHidden = false;
        try {
            // getCurrentFocus() can be null when nothing has focus; the resulting exception is
            // swallowed and false is returned.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);//隐藏软键盘
            isHidden = true;
        } catch (Exception e) {
        }
        return isHidden;
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        http = new ContentsListHttp(context, mHandler);
        // Always loads page "1" first, which matches currentPage's starting value.
        http.getPostListInfo(PULL_FROM_START, clientId, id, username, "1");
    }

    private void initView() {
        message_title = (TextView) findViewById(R.id.message_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        Button btn_publish = (Button) findViewById(R.id.btn_publish);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_cancel_collect = (RelativeLayout) findViewById(R.id.rl_cancel_collect);
        rl_add_collect = (RelativeLayout) findViewById(R.id.rl_add_collect);
        rl_cancel_collect.setOnClickListener(this);
        rl_add_collect.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        lvshow = mPullRefreshListView.getRefreshableView();
        // BOTH lets a pull from the top reload page one and a pull from the bottom load the next
        // page; onRefresh tells them apart by getCurrentMode().
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(this);
        message_title.setText("帖子详情");
        btn_publish.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                back();
                break;
            case R.id.btn_publish:
                replyHttp();
                break;
            case R.id.ll_right:
                Message msg = new Message();
                msg.what = 4;
                msg.obj = nickName;
                mHandler.sendMessage(msg);
                break;
            case R.id.rl_add_collect:
                MyToast.showShort(context, "添加收藏");
                // "p1020" adds the post and "p1024" removes it; collectHttp uses the same codes to
                // decide which button to show on success.
                collectHttp("p1020", "3", clientId, username, id);
                break;
            case R.id.rl_cancel_collect:
                MyToast.showShort(context, "取消收藏");
                collectHttp("p1024", "3", clientId, username, id);
                break;
        }
    }

    /**
     * 帖子详情回复的网络请求
     */
    public void replyHttp() {
        // Text is saved in a field because message 5 reads it later when it builds the reply
        // request.
        content = et_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            MyToast.showShort(context, "回复内容不能为空!");
        } else {
            // The send itself happens in handler case 5, so an empty reply never reaches the
            // network.
            mHandler.sendEmptyMessage(5);
        }
    }
   

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A top pull restarts paging at "1" and replaces the list; y = 1 is only used by
        // PULL_FROM_END.
        if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            currentPage = "1";
            y = 1;
            http.getPostListInfo(PULL_FROM_START, clientId, id, username, currentPage);
        }else {
            // Bottom pull: "1" becomes "2", and so on; the page counter rises even if the server
            // returns an empty page.
            int parseInt = Integer.valueOf(currentPage);
            currentPage = ++parseInt + "";
            Logger.i(TAG, "查询的页数：" + currentPage);
            if(items!=null){
                // With 20 rows loaded, y = 20, so after the append the list is positioned at the
                // first row of the new page.
                y = items.size();
            }
            http.getPostListInfo(PULL_FROM_END, clientId, id, username, currentPage);
        }
    }

    private MyHandler mHandler = new MyHandler(this) {
        // replies, post and ffid persist across messages; ffid stays null until a case-4 message
        // supplies one.
        private RetEntity replies;
        private RetEntity post;
        private String ffid;

        public void handleMessage(android.os.Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case PULL_FROM_START:
                    retEntity = (RetEntity) data.getSerializable("data");
                    replies = retEntity.getReplies();
                    post = retEntity.getPost();
                    String storeID = post.getStoreID();
                    // A storeID that is present and not "0" is treated as already collected, so
                    // only the cancel button is shown.
                    if(storeID!=null && !storeID.equals("0")){
                        rl_cancel_collect.setVisibility(View.VISIBLE);
                        rl_add_collect.setVisibility(View.GONE);
                    }else{
                        rl_add_collect.setVisibility(View.VISIBLE);
                        rl_cancel_collect.setVisibility(View.GONE);
                    }
                    // Replaces items with the first page, so a later append grows this list.
                    items = replies.getItems();
                    TopicReplyListAdapter adapter = new TopicReplyListAdapter(
                            PostDetailActivity.this, mHandler, items, post);
                    mPullRefreshListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case PULL_FROM_END:
                    retEntity = (RetEntity) data.getSerializable("data");
                    replies = retEntity.getReplies();
                    post = retEntity.getPost();
                    //将新页的数据添加至原数据
                    if (items != null) {
                        // New rows are added only when a list already exists and the page has
                        // rows; otherwise the shown list is unchanged.
                        if (replies.getItems() != null && replies.getItems().size() > 0) {
                            items.addAll(replies.getItems());
                        }
                    }
                    // A new adapter is built over the grown list rather than notifying the old
                    // one, which resets scrolling; setSelectionFromTop then restores the position
                    // with a 40 px top offset.
                    TopicReplyListAdapter adapter2 = new TopicReplyListAdapter(
                            PostDetailActivity.this, mHandler, items, post);
                    mPullRefreshListView.setAdapter(adapter2);
                    mPullRefreshListView.onRefreshComplete();
                    lvshow.setSelectionFromTop(y, 40);
                    // 继续执行下面的清空输入框
                case 2:
                    // Also reached by message 2 on its own: clears the reply box and closes the
                    // keyboard.
                    et_content.setText("");
                    KeyBoardUtils.closeKeybord(et_content, PostDetailActivity.this);
                    break;
                //第二层回复
                case 4:
                    // Nested reply: the nickname arrives URL-encoded in the bundle and is decoded
                    // as UTF-8 before being shown as the hint.
                    nickName = data.getString("nickName");
                    // ffid is kept for the next case-5 send, so the reply goes to that thread
                    // until another case-4 message changes it.
                    ffid = data.getString("ffid");
                    KeyBoardUtils.openKeybord(et_content, PostDetailActivity.this);
                    if (nickName != null) {
                        try {
                            nickName = URLDecoder.decode(nickName, "utf-8");
                            et_content.setHint("回复" + nickName);
                            replyName = nickName;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    // Sends the saved content with attType[1] and the current ffid; ReplyTopicHttp
                    // is given this handler for its result messages.
                    ReplyTopicHttp http = new ReplyTopicHttp(PostDetailActivity.this, mHandler);
                    http.http(clientId, id, content, username, Constant.attType[1], ffid);
                    break;
            }
        }

        ;
    };

    /**
     * 收藏的网络请求
     * @param PID
     * @param stype
     * @param clientId
     * @param userName
     * @param relationId
     */
    public void collectHttp(final String PID, String stype, String clientId, String userName, String relationId){
        // The request body is a RetEntity serialized by Gson, with pid selecting the operation and
        // relationId set to the post id.
        RetEntity collectR = new RetEntity();
        collectR.setPid(PID);
        collectR.setClientId(clientId);
        // The type sent is the fixed value "3".
        collectR.setStype("3");
        collectR.setRelationId(relationId);
        collectR.setUserName(userName);
        String json = new Gson().toJson(collectR);
        Logger.i(TAG, "收藏发送的json：" + json);
        StringEntity entity = null;
        try {
            // The body is encoded as UTF-8. If the constructor
            // throws, entity stays null and is still posted.
            entity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(PostDetailActivity.this, entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, org.apache.http.Header[] arg1,
                                  byte[] response) {
                // The response is decoded with the platform default charset and parsed as
                // LoginREntity; status "1" means success.
                String json=new String(response);
                LoginREntity retEntity = gs.fromJson(json, LoginREntity.class);
                if (retEntity.getStatus().equals("1")) {
                    // Only on success are the buttons swapped, so the visible button keeps
                    // matching the server's collect state.
                    if(PID.equals("p1020")){
                        MyToast.showShort(context, "收藏成功");
                        rl_add_collect.setVisibility(View.GONE);
                        rl_cancel_collect.setVisibility(View.VISIBLE);
                    }else if(PID.equals("p1024")){
                        MyToast.showShort(context, "已取消收藏");
                        rl_cancel_collect.setVisibility(View.GONE);
                        rl_add_collect.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any status other than "1" shows the server's error text and leaves the
                    // buttons as they were.
                    MyToast.showShort(context, retEntity.getError());
                }
                Logger.i(TAG, "收藏成功返回数据：" + json);
            }

            @Override
            public void onFailure(int arg0, org.apache.http.Header[] arg1,
                                  byte[] arg2, Throwable arg3) {
                // A network failure is only logged; no toast is shown and the buttons stay
                // unchanged.
                Logger.i(TAG, "收藏失败！");
            }
        });
    }
}
