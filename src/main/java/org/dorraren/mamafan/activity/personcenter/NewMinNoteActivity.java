/*
 * Lists the user's favourited posts and lets each be removed through a swipe-revealed button.
 * onCreate starts the list request (pid "p1021", page 1 of 20, Stype "3"). The success callback
 * URL-decodes the body, parses it into ret and builds a NewMinNoteAdapter whose right-button
 * listener calls delehttp. ret is shared by the row click, which opens the post by its relationId,
 * and by delehttp. delehttp sends pid "p1024" for that relationId and, on success, removes the
 * entry from ret. The progress dialog is shown before the list request and dismissed in its
 * callbacks.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.PostDetailActivity;
import org.dorraren.mamafan.adapter.NewMinNoteAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.MinPublishNote;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.SwipeListView;

/**
 * 我的收藏
 */
public class NewMinNoteActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageButton ib_back;
    private NewMinNoteAdapter adapter;
    private ArrayList<RetEntity> ret; //存放返回值
    private SwipeListView lv_activity;
    /**
     * Sent as stype in both the list request and the delete request, so both calls address the
     * same kind of record.
     */
    private static final String Stype = "3";
    private static final String TAG = "NewMinNoteActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_min_note);

        // The request can start before lv_activity is looked up because the response handler posts
        // its callbacks to the main thread's queue. They therefore run only after onCreate has
        // returned and the field is set.
        mineHttp();

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        lv_activity = (SwipeListView) findViewById(R.id.lv_activity);

        lv_activity.setOnItemClickListener(this);

    }

    /**
     * 请求服务器，拿到我的收藏帖子
     *
     */
    private void mineHttp() {
        progressDialog.show();
        CommonQEntity qentity = new CommonQEntity();
        qentity.setUserName(username);
        qentity.setPid("p1021");
        qentity.setClientId(clientId);
        // Only the first page of up to 20 entries is requested; nothing here asks for later pages.
        qentity.setPageSize("20");
        qentity.setCurrentPage("1");
        qentity.setStype(Stype);
        String json10 = gs.toJson(qentity);
        Logger.i(TAG, "请求\"我的收藏帖子\"发送的json:" + json10);

        try {
            // The JSON body is encoded explicitly as UTF-8, so non-Latin user names are sent as
            // UTF-8 bytes.
            stringEntity = new StringEntity(json10, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                //解码，否则是乱码
                String s2 = null;
                try {
                    // The whole body is percent-decoded before parsing, so %-escapes become
                    // characters and each '+' becomes a space, including inside JSON string
                    // values.
                    s2 = URLDecoder.decode(s, "utf-8");

                    Logger.i(TAG, "我的\"收藏帖子\"请求返回的数据：" + s2);
                    //解析json
                    KnowledgeStorReEntity doc = gs.fromJson(s2, KnowledgeStorReEntity.class);
                    ret = doc.getRet();
                    // A null or empty list shows a toast and leaves the list view without a new
                    // adapter.
                    if (ret == null || ret.size() == 0) {
                        MyToast.showLong(NewMinNoteActivity.this, "暂无信息");

                    } else {
                        adapter = new NewMinNoteAdapter(NewMinNoteActivity.this,
                                ret, MainActivity.getPicture(), lv_activity.getRightViewWidth());
                        adapter.setOnRightItemClickListener(new NewMinNoteAdapter
                                .onRightItemClickListener() {
                            @Override
                            public void onRightItemClick(View v, int position) {
                                // The row position given by the adapter is used twice: to pick the
                                // relationId to delete and, on success, to remove that same index
                                // from ret.
                                delehttp(position, adapter);

                            }
                        });
                        lv_activity.setAdapter(adapter);
                    }


                    progressDialog.dismiss();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
            }
        });
    }

    //条目点击的跳转
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        // The click position is used directly as an index into ret. The relationId found there is
        // passed to PostDetailActivity under the key "id".
        intent.putExtra("id", ret.get(position).getRelationId());
        intent.setClass(this, PostDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 右滑点击删除收藏
     */
    private void delehttp(final int position, final NewMinNoteAdapter adapter) {

        CommonQEntity qEntity1 = new CommonQEntity();
        qEntity1.setClientId(clientId);
        // Identifies the favourite to delete by the same relationId that a row click opens.
        qEntity1.setRelationId(ret.get(position).getRelationId());
        qEntity1.setStype(Stype);
        qEntity1.setUserName(username);
        //接口编号
        qEntity1.setPid("p1024");
        String json12 = gs.toJson(qEntity1);
        try {
            stringEntity = new StringEntity(json12);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String json = new String(responseBody);
                Logger.i(TAG, "删除活动返回的json：" + json);
                //解析json
                MinPublishNote commonReEntity = gs.fromJson(json, MinPublishNote.class);
                String status = commonReEntity.status;

                // Status "0" shows the server's error and leaves the list unchanged. Status "1"
                // removes the entry. Any other status changes nothing.
                if (status.equals("0")) {
                    String error = commonReEntity.error;
                    MyToast.showLong(NewMinNoteActivity.this, error);
                }
                if (status.equals("1")) {
                    //当list=null,抛出空指针异常
                    ret.remove(position);
                    // Redraws the list view after the entry has been removed from ret.
                    adapter.notifyDataSetChanged();
                }
            }

            // A failed delete shows no message and leaves the row in place.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
