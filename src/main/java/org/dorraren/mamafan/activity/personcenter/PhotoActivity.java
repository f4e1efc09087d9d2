/*
 * Shows the user's photo album in groups. photoHttp posts pid "p1035", and the reply's ret holds a
 * list of groups, each a list of photo.Ret entries. The groups go to PhotoAdapter, and the same
 * entries are also flattened into item. A list click passes the whole flattened list and the click
 * position to PhotoItemActivity. The progress dialog shown in onCreate is dismissed in both
 * callbacks.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.PhotoAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.photo;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 个人相册
 */
public class PhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private ImageButton ib_back;
    private ListView lv_activity;
    private PhotoAdapter adapter;
    /**
     * Entries grouped as the server returns them; item holds the same entries flattened in order.
     */
    private List<List<photo.Ret>> ret;
    private List<photo.Ret> item;
    private AnimationDrawable animationDrawable;
    private static final String TAG = "PhotoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        progressDialog.show();

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        lv_activity = (ListView) findViewById(R.id.lv_activity);

        ib_back.setOnClickListener(this);
        // Loaded once and handed to the adapter, so every row the adapter builds gets this one
        // drawable instance.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation1_drawable);

        photoHttp();

        lv_activity.setOnItemClickListener(this);
    }


    /**
     * 加载 个人相册网络数据   接口编号 p1035
     */
    private void photoHttp() {
        //发送json请求
        RetEntity REntity = new RetEntity();
        REntity.setPid("p1035");
        REntity.setClientId(clientId);
        REntity.setUserName(username);
        String json = gs.toJson(REntity);
        Logger.i(TAG, "发送的josn:" + json);
        try {
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = null;
                try {
                    // The body is decoded explicitly as UTF-8 before it is parsed.
                    json = new String(responseBody, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.i(TAG, "个人相册返回的json数据:" + json);
                photo doc = gs.fromJson(json, photo.class);

                ret = doc.ret;
                // With a null or empty reply, item stays unset and no adapter is attached.
                if (ret == null || ret.size() == 0) {
                    MyToast.showLong(context, "暂无信息");
                } else {

                    adapter = new PhotoAdapter(PhotoActivity.this, ret, animationDrawable);
                    lv_activity.setAdapter(adapter);

                    // List<List<photo.Ret>> 转化为List<photo.Ret>集合
                    item = new ArrayList<>();
                    // Flattening keeps group order and then entry order. For example, groups of
                    // sizes 2 and 3 give item indices 0–1 for the first group and 2–4 for the
                    // second.
                    for (int i = 0; i < ret.size(); i++) {
                        for (int j = 0; j < ret.get(i).size(); j++) {
                            item.add(ret.get(i).get(j));
                        }
                    }

                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String sounds = item.get(position).sounds;
        Intent intent = new Intent();
        intent.setClass(context, PhotoItemActivity.class);

        Bundle photoBundle = new Bundle();
        // The raw ArrayList cast lets the list go through putParcelableArrayList, which requires
        // photo.Ret entries to be Parcelable.
        photoBundle.putParcelableArrayList("item", (ArrayList) item);
        intent.putExtras(photoBundle);

        // The clicked position travels as the intent's type string; for example, position 3 is
        // sent as "3".
        intent.setType(position + "");
        startActivity(intent);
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
