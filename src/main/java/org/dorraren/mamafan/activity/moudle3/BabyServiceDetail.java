/*
 * Shows one baby-service seller passed in by the caller, lists that seller's products, and lets
 * the user call, open a map or toggle a collection flag. The seller comes from the launching
 * Intent; initData fills the header from it and starts the product request, whose reply fills the
 * shared beans list behind the adapter. Collect taps send a request whose kind depends on
 * store_id_state, and the reply flips that flag and posts a Handler message that redraws the icon.
 * The progress dialog shown at the start is dismissed on a successful product reply, on any
 * failure, or at once when no seller was passed.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.personcenter.ServiceMapActivity;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.BabyServiceEntity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 商家详情展示
 */
public class BabyServiceDetail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Message codes for mHandler: STATE_CANCEL redraws the uncollected icon and STATE_SUCCESS the
     * collected one.
     */
    protected static final int STATE_CANCEL = 0;
    protected static final int STATE_SUCCESS = 1;
    private BabyServiceEntity babyServiceEntity;
    private ImageButton back;
    private ImageButton ib_collect;
    private TextView message_title;
    private ImageView detail_top_pic, call_detail, dis_distal;
    private TextView top_tv_detail, call_number_detail, dis_tv_detail;
    private PullToRefreshListView detail_business_product;
    private LinearLayout call, nav;
    /**
     * True when the seller is currently collected; it picks the request kind in
     * doBusinessCollection and is flipped after each successful reply.
     */
    protected boolean store_id_state;// 收藏

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_service_top_detail);
        // initView must run first, because initData writes into and sets listeners on the views it
        // looks up.
        initView();
        initData();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initData()
    {
        progressDialog.show();
        // Every other action reads this entity, so everything below depends on the extra being
        // present under this key.
        babyServiceEntity = (BabyServiceEntity) getIntent().getSerializableExtra("babyServiceEntity");
        message_title.setText("详情");
        back.setOnClickListener(this);
        if (babyServiceEntity != null)
        {
            // With no image path a bundled default is shown; otherwise the path is appended to the
            // base from MainActivity.getPicture() and loaded asynchronously.
            if (TextUtils.isEmpty(babyServiceEntity.img))
            {
                detail_top_pic.setBackground(getResources().getDrawable(R.drawable.top_detail_default));
            }
            else
            {
                // 显示网络图片
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                bitmapUtils.display(detail_top_pic, MainActivity.getPicture() + babyServiceEntity.img);
            }
            top_tv_detail.setText(babyServiceEntity.name);
            call_number_detail.setText(babyServiceEntity.tel);
            dis_tv_detail.setText(babyServiceEntity.officeAddr);
            call.setOnClickListener(this);
            nav.setOnClickListener(this);
            // Always asks for page 1, which also clears any earlier rows before the reply's rows
            // are added.
            initBusinessProduct(babyServiceEntity, 1);
            detail_business_product.setOnItemClickListener(this);
            /**
             * start: collect
             */
            ib_collect.setVisibility(View.VISIBLE);
            // An empty or "0" storeID means not collected; any other value starts the button in
            // the collected state.
            String store_id = getIntent().getStringExtra("storeID");
            if (TextUtils.isEmpty(store_id) || store_id.equals("0"))
            {
                ib_collect.setImageDrawable(getResources().getDrawable(R.drawable.actbar_collect));
                store_id_state = false;
            }
            else
            {
                ib_collect.setImageDrawable(getResources().getDrawable(R.drawable.actbar_collect1));
                store_id_state = true;
            }
            ib_collect.setOnClickListener(this);
        }
        else
        {
            // Nothing is requested without a seller, so the dialog shown above is closed here.
            progressDialog.dismiss();
        }
    }

    /**
     * The adapter below keeps this same list object, so rows cleared and added in the network
     * callback are what the list shows.
     */
    final List<ProductDetailBean> beans = new ArrayList<ProductDetailBean>();
    MyProductAdapter adapter = new MyProductAdapter(beans);

    /**
     * Posts a paged product query for the seller; page 1 replaces the rows, while any other page
     * appends to them.
     */
    private void initBusinessProduct(BabyServiceEntity babyServiceEntity, final int currentpage)
    {
        RetEntity retEntity = new RetEntity();
        retEntity.setPid("p1063");
        retEntity.setClientId(clientId);
        retEntity.setSellerId(babyServiceEntity.id);
        // With a page size of 100, page 1 covers rows 1 to 100 and page 2 rows 101 to 200.
        retEntity.setCurrentPage(currentpage+"");
        retEntity.setPageSize("100");
        retEntity.setUserName(username);
        StringEntity stringEntity = null;
        try
        {
            stringEntity = new StringEntity(gs.toJson(retEntity));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // The request body is the Gson JSON of retEntity; the reply is expected to hold its rows
        // under a "ret" key.
        TwitterRestClient.post(BabyServiceDetail.this, stringEntity, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String response = new String(responseBody);
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray retArray = jsonObject.optJSONArray("ret");
                    // Only the first page resets the list, so later pages keep earlier rows.
                    if (currentpage==1)
                        beans.clear();
                    // If the response has no "ret" array, optJSONArray returns null and no rows
                    // are added.
                    for (int i = 0; retArray != null && i < retArray.length(); i++)
                    {
                        // Each array element is turned back into text and mapped by Gson onto
                        // ProductDetailBean.
                        ProductDetailBean bean = gs.fromJson(retArray.get(i).toString(), ProductDetailBean.class);
                        beans.add(bean);
                    }
                    // The adapter is attached after filling, so the list shows the rows even on
                    // the first reply when no adapter is set yet.
                    adapter.notifyDataSetChanged();;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            detail_business_product.setAdapter(adapter);
                        }
                    });
                    // The dialog closes only after rows are in place; a JSONException skips this
                    // line and goes to the catch below.
                    progressDialog.dismiss();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // A failed request leaves any earlier rows unchanged and only shows a toast.
                MyToast.showShort(BabyServiceDetail.this.getApplicationContext(), "请求网络失败");
                progressDialog.dismiss();
            }
        });
    }

    private void initView()
    {
        message_title = (TextView) findViewById(R.id.message_title);
        back = (ImageButton) findViewById(R.id.ib_back);
        detail_top_pic = (ImageView) findViewById(R.id.detail_top_pic);
        top_tv_detail = (TextView) findViewById(R.id.top_tv_detail);
        call_detail = (ImageView) findViewById(R.id.call_detail);
        call_number_detail = (TextView) findViewById(R.id.call_number_detail);
        dis_distal = (ImageView) findViewById(R.id.dis_detail);
        dis_tv_detail = (TextView) findViewById(R.id.dis_tv_detail);
        detail_business_product = (PullToRefreshListView) findViewById(R.id.local_service_detail_listview);
        call = (LinearLayout) findViewById(R.id.call);
        nav = (LinearLayout) findViewById(R.id.nav);
        ib_collect = (ImageButton) findViewById(R.id.ib_collect);
        // Reads the saved coordinates once at start-up; the nav branch of onClick checks them
        // later.
        getLocationInfo();
    }

    public void getLocationInfo()
    {
        // Values come from shared preferences with an empty-string default, so a missing key shows
        // up as empty rather than null.
        longitude = (String) SPUtils.get(this, "longitude", "");
        latitude = (String) SPUtils.get(this, "latitude", "");
    }

    @Override
    public void onClick(View v)
    {
        // The one listener handles the back, collect, call and nav views, telling them apart by
        // view id.
        switch (v.getId())
        {
        case R.id.ib_back:
            back();
            break;
        case R.id.ib_collect:
            // 收藏
            if(isLogin()){
                // Collecting is tried only when isLogin() returns true; otherwise the tap does
                // nothing here.
                doBusinessCollection(babyServiceEntity);
            }
            break;
        // 拨打电话
        case R.id.call:
            String tel = babyServiceEntity.tel;
            if (!TextUtils.isEmpty(tel))
            {
                // ACTION_CALL dials at once instead of opening the dialer; surrounding spaces are
                // trimmed from the stored number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel.trim()));
                startActivity(intent);
            }
            break;
        // 地图导航
        case R.id.nav:
            // Both coordinates must be present; if either is empty the map screen is not opened
            // and a toast is shown.
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))
            {
                MyToast.showShort(this.getApplicationContext(), "获取信息位置失败");
                break;
            }
            // The map screen gets the whole seller entity under the same extra key this screen
            // reads it from.
            Intent intent = new Intent(this, ServiceMapActivity.class);
            intent.setType("fragment");
            intent.putExtra("babyServiceEntity", babyServiceEntity);
            startActivity(intent);
            break;
        }
    }

    private void doBusinessCollection(BabyServiceEntity bean)
    {
        CommonQEntity commonQEntity = new CommonQEntity();
        // The request kind follows the current state: a collected seller gets the p1024 request
        // and an uncollected one the p1020 request.
        if (store_id_state)
        {
            commonQEntity.setPid("p1024");
        }
        else
        {
            commonQEntity.setPid("p1020");
        }
        commonQEntity.setClientId(clientId);
        commonQEntity.setRelationId(bean.id);
        // The relation id is the seller id and the type code is fixed at "5" for every collect
        // request from this screen.
        commonQEntity.setStype("5");
        commonQEntity.setUserName(username);
        String json = gs.toJson(commonQEntity);
        StringEntity entity = null;
        try
        {
            entity = new StringEntity(json);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The dialog stays up until either callback closes it, which blocks further taps while the
        // request is pending.
        progressDialog.show();
        TwitterRestClient.post(BabyServiceDetail.this, entity, new AsyncHttpResponseHandler()
        {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String response = new String(responseBody);
                try
                {
                    Message message = mHandler.obtainMessage();
                    // The message code is chosen from the state before it is flipped: if the
                    // seller was collected, STATE_CANCEL is sent.
                    if (store_id_state)
                    {
                        message.what = STATE_CANCEL;
                    }
                    else
                    {
                        message.what = STATE_SUCCESS;
                    }
                    // The message is handled later by mHandler, so the icon and toast follow once
                    // the flag below has been flipped.
                    mHandler.sendMessage(message);
                    // 切换收藏状态
                    if (store_id_state)
                    {
                        // Any successful HTTP reply flips the flag; for example, a collected
                        // seller becomes uncollected, and the next tap sends p1020.
                        store_id_state = false;
                    }
                    else
                    {
                        store_id_state = true;
                    }
                    progressDialog.dismiss();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                MyToast.showShort(BabyServiceDetail.this.getApplicationContext(), "请求失败");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Runs on the thread that built the activity, so the icon swaps and toasts it makes happen on
     * the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        private String start;

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case STATE_CANCEL:
                ib_collect.setImageDrawable(getResources().getDrawable(R.drawable.actbar_collect));
                MyToast.showShort(getApplicationContext(), "取消成功");
                // When the caller passed start "1", a cancel also closes this screen, returning to
                // the caller.
                start = getIntent().getStringExtra("start");
                if (start != null)
                {
                    if (start.equals("1"))
                    {
                        finish();
                    }
                }
                break;
            case STATE_SUCCESS:
                ib_collect.setImageDrawable(getResources().getDrawable(R.drawable.actbar_collect1));
                MyToast.showShort(getApplicationContext(), "关注成功");
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The pull-to-refresh list counts its header as position 0, so tapping the first product
        // gives position 1 and reads beans.get(0).
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // 列表头部占一个位置
        ProductDetailBean productDetailBean = beans.get(position-1);
        intent.putExtra("productDetailBean", productDetailBean);
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    public class MyProductAdapter extends MyBaseAdapter
    {
        /**
         * The same list object the activity fills, so size and items always match what the network
         * callback last wrote.
         */
        List<ProductDetailBean> productDetailBeans;

        public MyProductAdapter(List<ProductDetailBean> productDetailBeans)
        {
            this.productDetailBeans = productDetailBeans;
        }

        @Override
        public int getCount()
        {
            return productDetailBeans.size();
        }

        @Override
        public Object getItem(int position)
        {
            return productDetailBeans.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated for every call; convertView is not reused.
            View view = View.inflate(getApplicationContext(), R.layout.detail_business_product_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.product_detail_pic);
            TextView product_name = (TextView) view.findViewById(R.id.product_name);
            TextView product_price = (TextView) view.findViewById(R.id.product_price);
            TextView product_price_old = (TextView) view.findViewById(R.id.product_price_old);
            // The old price is drawn struck through, and the anti-alias flag is set in the same
            // call.
            product_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ProductDetailBean bean = productDetailBeans.get(position);
            if(bean!=null){
                
                // Products without an image path show a bundled picture; others load from the
                // MainActivity.getPicture() base plus the path.
                if (!TextUtils.isEmpty(bean.image))
                {
                    // 显示网络图片
                    BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                    bitmapUtils.display(imageView, MainActivity.getPicture() + (productDetailBeans.get(position).image));
                }
                else
                {
                    imageView.setBackground(getResources().getDrawable(R.drawable.business_product));
                }
                product_name.setText(bean.productName);
                // Both prices get a "¥:" prefix; a price of 25 shows as "¥:25".
                product_price.setText("¥:"+bean.price);
                product_price_old.setText("¥:"+bean.priceOld);
            }
            return view;
        }
    }
}
