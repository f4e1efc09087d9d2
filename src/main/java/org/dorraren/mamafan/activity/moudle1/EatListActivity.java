/*
 * Second level of the browse flow, listing the items of the category chosen in EatActivity.
 * onCreate copies speciesId, species and type from the Intent. initData posts a query keyed by
 * speciesId, and setData hands the parsed list to an EatAdapter. Tapping a row opens
 * EatListDetailActivity with that row's detailsId and foodName plus the unchanged type.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.EatAdapter;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.EatRetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 能不能吃的二级列表
 *
 */
public class EatListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lv_list;
    private ArrayList<EatRetEntity.Ret> ret;
    private ImageButton ib_back;
    private TextView message_title;
    private static final String TAG = "EatListActivity";
    private String speciesId;
    private String species;
    /**
     * Not part of this screen's request; it is kept only to forward to the detail screen.
     */
    private String type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eat_list);
        
        speciesId = getIntent().getStringExtra("speciesId");
        species = getIntent().getStringExtra("species");
        type = getIntent().getStringExtra("type");
        
        // The request is asynchronous, so initView has assigned lv_list before setData uses it.
        initData();
        initView();
    }


    private void initData() {
        final CommonReEntity entity = new CommonReEntity();
        entity.setPid("pv350queryfooddetailsList");
        entity.setClientId(clientId);//设备唯一标示
        entity.setUserId(userId);//用户id
        // Only speciesId selects the list; unlike EatActivity, no type is sent.
        entity.setSpeciesId(speciesId);
        
        String json = gs.toJson(entity);
        Logger.i(TAG, "时间：" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post_new(context, stringEntity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset, then parsed by setData.
                String json = new String(responseBody);
                Logger.i(TAG, "吃列表：" + json);
                setData(json);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                
            }
        });
    }


    protected void setData(String json) {
        EatRetEntity entity = gs.fromJson(json, EatRetEntity.class);
        // ret is kept in a field because onItemClick indexes the same list the adapter shows.
        ret = entity.ret;
        
        EatAdapter eatAdapter = new EatAdapter(EatListActivity.this, ret);
        lv_list.setAdapter(eatAdapter);
    }


    private void initView() {
        lv_list = (ListView) findViewById(R.id.lv_hot);
        // The listener is attached before any adapter exists; rows, and therefore clicks, appear
        // only after setData has filled ret.
        lv_list.setOnItemClickListener(this);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        message_title = (TextView) findViewById(R.id.message_title);
        // The title is the category name passed from EatActivity.
        message_title.setText(species);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(EatListActivity.this, EatListDetailActivity.class);
        intent.putExtra("detailsId", ret.get(position).detailsId);
        intent.putExtra("foodName", ret.get(position).foodName);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
