/*
 * Third level of the browse flow, showing one item's image and, for each life stage, a verdict
 * with a remark. initData reads foodName, detailsId and type, then posts a query for detailsId.
 * setData fills the header views and appends one inflated row per foodDoRemarks entry into ll_add.
 * A row's stage label comes from types, indexed by the entry's type. Its icon, verdict text and
 * colour come from parallel arrays indexed by the entry's state.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.EatDetailRetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 能不能吃的三级页面
 *
 */
public class EatListDetailActivity extends BaseActivity implements View.OnClickListener {

    private String foodName;
    private ImageButton ib_back;
    private TextView message_title;
    private static final String TAG = "EatListDetailActivity";
    private String detailsId;
    private EatDetailRetEntity.Ret ret;
    private TextView tv_mess;
    private ImageView iv_item_image;
    private LinearLayout ll_add;
    /**
     * Icons in the same order as typeText, typeText2 and typeColor: index 0 eat_no, 1 eat_yes, 2
     * eat_if.
     */
    private Drawable[] imgs1;
    /**
     * Indexed by a remark's type, so that value must lie between 0 and 3.
     */
    private String[] types = { "孕期", "月子", "哺乳期", "婴儿" };
    /**
     * Used when type is not "2"; typeText2 takes its place for "2". Both are indexed by state,
     * which must lie between 0 and 2.
     */
    private String[] typeText = {"不能吃","能吃","慎吃"};
    private String[] typeText2 = {"不能做","能做","慎做"};
    private String[] typeColor = {"#f03b03","#22ac38","#f39b00"};
    private String type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eat_list_detail);
        // Built in onCreate before the request starts, because setData indexes this array when the
        // response arrives.
        imgs1 = new Drawable[]{
                context.getResources().getDrawable(R.drawable.eat_no),
                context.getResources().getDrawable(R.drawable.eat_yes),
                context.getResources().getDrawable(R.drawable.eat_if)};
        
        initData();
        initView();
    }

    private void initData() {
        foodName = getIntent().getStringExtra("foodName");
        detailsId = getIntent().getStringExtra("detailsId");
        type = getIntent().getStringExtra("type");
        final CommonReEntity entity = new CommonReEntity();
        entity.setPid("pv350queryfooddetailsInfos");
        entity.setClientId(clientId);//设备唯一标示
        entity.setUserId(userId);//用户id
        entity.setDetailsId(detailsId);
        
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
                String json = new String(responseBody);
                Logger.i(TAG, "吃详情：" + json);
                setData(json);
                
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                
            }
        });
    }

    protected void setData(String json) {
        EatDetailRetEntity entity = gs.fromJson(json, EatDetailRetEntity.class);
        ret = entity.ret;
        
        // If ret is null, nothing beyond the title set in initView is filled in.
        if(ret!=null){
            // The image URL is the inherited picture prefix followed by the item's foodImg path.
            ImageLoader.getInstance().displayImage(picture+ret.foodImg, iv_item_image, options1);
            // Only for type "2" is the header text made visible and filled with the item's alias.
            if(type.equals("2")){
                tv_mess.setVisibility(View.VISIBLE);
                tv_mess.setText(ret.foodAlias);
            }
            for(int i = 0;i<ret.foodDoRemarks.size();i++){
                View textview = View.inflate(context, R.layout.adapter_eat_detail_add, null);
                // This local tv_mess shadows the field, so it sets the row's remark, not the
                // header text.
                TextView tv_mess = (TextView) textview.findViewById(R.id.tv_mess);
                TextView tv_type = (TextView) textview.findViewById(R.id.tv_type);
                TextView tv_stage1 = (TextView) textview.findViewById(R.id.tv_stage1);
                tv_mess.setText(ret.foodDoRemarks.get(i).remark);
                tv_type.setText(types[ret.foodDoRemarks.get(i).type]);
                // state selects the icon, text and colour together; for example, state 2 gives the
                // eat_if icon, 慎吃 (慎做 when type is "2") and the third colour string.
                tv_stage1.setCompoundDrawablesWithIntrinsicBounds(imgs1[ret.foodDoRemarks.get(i).state], null, null, null);
                if(type.equals("2")){
                    tv_stage1.setText(typeText2[ret.foodDoRemarks.get(i).state]);
                }else {
                    tv_stage1.setText(typeText[ret.foodDoRemarks.get(i).state]);
                }
                
                
                tv_stage1.setTextColor(Color.parseColor(typeColor[ret.foodDoRemarks.get(i).state]));
                
                // Rows are appended without clearing ll_add, so each call of setData adds its rows
                // after any already present.
                ll_add.addView(textview);
            }
        }
    }


    private void initView() {
        tv_mess = (TextView) findViewById(R.id.tv_mess);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        message_title = (TextView) findViewById(R.id.message_title);
        iv_item_image = (ImageView) findViewById(R.id.iv_item_image);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        message_title.setText(foodName);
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
}
