/*
 * Shows a grid of categories for the type passed in the launching Intent, and opens that
 * category's item list when a cell is tapped. onCreate reads the screen width. initData then posts
 * a query, and setData parses the response into the ret list and wires a GridAdapter to it.
 * initView sets the title and the back button. Each cell is a square one third of the screen wide.
 * The tapped category's id and name, plus the original type, are passed on to EatListActivity.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class EatActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private GridView gv_gridView;
    private GridAdapter gridAdapter;
    private ImageButton ib_back;
    private TextView message_title;
    private static final String TAG = "EatActivity";
    private String type;
    private ArrayList<RetEntity> ret;
    /**
     * Screen width in pixels, read once in onCreate and used to size every grid cell.
     */
    private int widthPixels;
    /**
     * Image URL prefix taken from MainActivity; each cell appends its item's image path to it.
     */
    private String prcUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        widthPixels=metric.widthPixels;
        setContentView(R.layout.activity_eat);
        prcUrl = MainActivity.getPicture();
        
        // initData only starts an asynchronous request, so initView has already assigned
        // gv_gridView by the time setData handles the response and uses it.
        initData();
        initView();
    }

    private void initData() {
        // The type extra is sent to the server, chooses the title in initView and is forwarded on
        // every item click.
        type = getIntent().getStringExtra("type");
        final CommonReEntity entity = new CommonReEntity();
        entity.setPid("pv350queryfoodspecies");
        entity.setClientId(clientId);//设备唯一标示
        entity.setUserId(userId);//用户id
        entity.setType(type);
        
        String json = gs.toJson(entity);
        Logger.i(TAG, "时间：" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the raw body is decoded with the platform default charset and handed to
        // setData; onFailure does nothing, so the grid never gets an adapter.
        TwitterRestClient.post_new(context, stringEntity, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "吃首页：" + json);
                setData(json);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                
            }
        });
    }

    protected void setData(String json) {
        RetEntity entity = gs.fromJson(json, RetEntity.class);
        // ret must be assigned before the adapter is attached, because GridAdapter and onItemClick
        // both read this field directly.
        ret = entity.getRet();
        
        gridAdapter = new GridAdapter();
        gv_gridView.setAdapter(gridAdapter);
        gv_gridView.setOnItemClickListener(this);
        
    }

    private void initView() {
        gv_gridView = (GridView) findViewById(R.id.gv_gridView);
        
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        message_title = (TextView) findViewById(R.id.message_title);
        
        ib_back.setOnClickListener(this);
        // Type "2" gets the 能不能做 title; "1" and any other value fall back to 能不能吃.
        if(type.equals("1")){
            message_title.setText("能不能吃");
        }else if(type.equals("2")){
            message_title.setText("能不能做");
        }else {
            message_title.setText("能不能吃");
        }
    }

    /**
     * type 1 为吃 2 做 
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(EatActivity.this, EatListActivity.class);
        // position indexes ret directly, in the same order GridAdapter renders the cells.
        intent.putExtra("speciesId", ret.get(position).speciesId);
        intent.putExtra("species", ret.get(position).species);
        intent.putExtra("type", type);
        startActivity(intent);
    }
    class GridAdapter extends MyBaseAdapter{

        @Override
        public int getCount() {
            // Both a null list (no response yet) and an empty list give zero cells.
            return ret==null||ret.size() == 0 ?0: ret.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(EatActivity.this, R.layout.adapter_eat_grid, null);
            ImageView iv_item = (ImageView) view.findViewById(R.id.iv_item);
            TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
            
            // The full image URL is prcUrl followed by the item's relative image path.
            ImageLoader.getInstance().displayImage(prcUrl + ret.get(position).getImg(), iv_item,options1);
            tv_item.setText(ret.get(position).species);
            
            // Cells are square at a third of the screen width; for example, a 1080 px wide screen
            // gives 360 x 360 px cells.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(widthPixels/3, widthPixels/3);
            view.setLayoutParams(params);
            return view;
        }

        
    }
    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it finishes this activity.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            default:
                break;
        }
    }
}
