/*
 * Shows the same-city circle screen: a request is posted to the server, and its JSON reply is
 * cached under the "city_in_circle" key and split into a top list, a hot-city grid and the main
 * sticky list. The network reply, or a cached reply read in initData, is parsed into fresh
 * adapters and then handed to mHandler message 0, which binds them to the views and dismisses the
 * progress dialog. Messages 1 and 2, sent by the adapters that receive mHandler, call refresh to
 * request the data again. Taps on the hot-city grid scroll the sticky list, and taps on list rows
 * open TopicActivity.
 */
package org.dorraren.mamafan.activity;

import java.io.Serializable;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.TopicActivity;
import org.dorraren.mamafan.adapter.CityCircleAdapter;
import org.dorraren.mamafan.adapter.CityCircleTopAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.SameCityReEntity;
import org.dorraren.mamafan.model.MyHandler;
import org.dorraren.mamafan.utils.FriendRelationUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.widget.MyGridView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityInCircleFragment extends BaseFragment implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
    private static final String TAG = "CityInCircleFragment";
    /**
     * Single shared fragment handed out by newInstance, so every caller gets the same object and
     * the same loaded lists.
     */
    private static CityInCircleFragment instance = null;
    private ListView lv_top;
    private StickyListHeadersListView lv_city_list;
    private CityCircleTopAdapter adapter_top;
    private MyGridView gv_city;


    /**
     * Requests the list again on the UI thread. The notify call runs right after the request is
     * sent, so it redraws the old data; the new data arrives later through message 0. If
     * getActivity() returns null, the resulting exception is caught and printed.
     */
    public void refresh()
    {
        try
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    sameCityHttp(Constant.circleType[0], username);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Double-checked creation guarded by the FriendRelationUtils class lock, so concurrent first
     * calls still build only one fragment.
     */
    public static CityInCircleFragment newInstance() {
        if (instance == null) {
            synchronized (FriendRelationUtils.class) {
                if (instance == null) {
                    instance = new CityInCircleFragment();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the request before any view exists; the reply is bound later through message 0,
        // which uses the views set up in onCreateView.
        sameCityHttp(Constant.circleType[0], username);
    }



    /**
     * A non-empty cached reply is parsed at once through message 3. Otherwise the progress dialog
     * stays up until message 0 dismisses it.
     */
    private void initData() {
        backJson=(String) SPUtils.get(context, "city_in_circle", "");
        if (!backJson.equals(""))//有数据，保存了数据
        {
            mHandler.sendEmptyMessage(3);
        }
        else//没有保存数据，显示进度框
        {
            progressDialog.show();
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cityincircle,
                container, false);
        lv_city_list = (StickyListHeadersListView) view.findViewById(R.id.lv_city_list);
        lv_city_list.setOnItemClickListener(this);
        lv_city_list.setOnHeaderClickListener(this);
        lv_city_list.setOnStickyHeaderOffsetChangedListener(this);
        // The header holds the top list and the hot-city grid, and it takes position 0 of the
        // sticky list. That is why onItemClick subtracts one from the row position.
        View top_view = inflater.inflate(R.layout.list_header, null);
        ada1 = new MyGridViewAdapter(getActivity());
        lv_top = (ListView) top_view.findViewById(R.id.lv_top);
        gv_city = (MyGridView) top_view.findViewById(R.id.gv_city);
        lv_city_list.addHeaderView(top_view);
        // Optionals
        lv_city_list.setDrawingListUnderStickyHeader(true);
        lv_city_list.setAreHeadersSticky(true);
        // The fragment is the click listener for all three lists, and onItemClick tells them apart
        // by the source view.
        lv_top.setOnItemClickListener(this);
        gv_city.setOnItemClickListener(this);
        lv_city_list.setFastScrollEnabled(true);
        lv_city_list.setFastScrollAlwaysVisible(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        double start = System.currentTimeMillis();
        Logger.i("CityInCircleFragment", "回来了回来了");
        // Set by setNewAdapter: marks the first top entry with circle id "1" and rebuilds the top
        // adapter so the change is drawn.
        if (falg) {
            top.get(0).setMycircleId("1");
            adapter_top = new CityCircleTopAdapter(context, top, clientId, mHandler);
            Logger.i("CityInCircleFragment", "修改了" + top.get(0).getMycircleId());
        }


        // Before the first reply the adapters may still be null, so the lists stay empty until
        // message 0 binds real adapters.
        lv_top.setAdapter(adapter_top);
        lv_city_list.setAdapter(adapter);
        gv_city.setAdapter(ada1);


        if (adapter_top != null) {

            adapter_top.notifyDataSetChanged();
        }
        double end = System.currentTimeMillis();
        Logger.i("time", "耗时为: " + (end - start));
    }

    private ArrayList<RetEntity> top;
    private ArrayList<RetEntity> hotcity;
    private ArrayList<RetEntity> ret;
    /**
     * Raised only by setNewAdapter and read in onResume.
     */
    private boolean falg = false;
    private CityCircleAdapter adapter;
    private MyGridViewAdapter ada1;
    private boolean fadeHeader = true;
    /**
     * Written in message 3 and read right away to log the parse time.
     */
    private double start;
    /**
     * Raw reply read from the cache in initData and parsed by message 3.
     */
    private String backJson;

    private MyHandler mHandler = new MyHandler(getActivity()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    lv_top.setAdapter(adapter_top);
                    gv_city.setAdapter(ada1);
                    lv_city_list.setAdapter(adapter);
                    progressDialog.dismiss();
                    break;
                case 1:
                    refresh();
                    break;
                case 2:
                    refresh();
                    break;
                case 3:
                    // An empty cache does nothing here, so the progress dialog shown in initData
                    // keeps waiting for the network reply.
                    if(backJson==null||backJson.equals(""))
                    {

                    }
                    else{
                        SameCityReEntity sameCityReEntity = gs.fromJson(backJson, SameCityReEntity.class);
                        ret = sameCityReEntity.getRet();

                        // The first element of the reply is a holder for the top and hot-city
                        // lists, not a list row, so it is taken out. For example, five entries
                        // leave four rows, and sticky-list position 3 maps to ret.get(2).
                        RetEntity retEntity = ret.get(0);
                        top = retEntity.getTop();

                        hotcity = retEntity.getHotcity();
                        ret.remove(0);

                        start = System.currentTimeMillis();
                        double end = System.currentTimeMillis();
                        Logger.i("time", "耗时为: " + (end - start));
                        adapter = new CityCircleAdapter(context, ret, clientId, mHandler,username);



                        adapter_top = new CityCircleTopAdapter(context, top, clientId, mHandler);
                        mHandler.sendEmptyMessage(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only sets the flag; the change takes effect on the next onResume.
     */
    public void setNewAdapter() {
        falg = true;
    }

    public void sameCityHttp(String circleType, String userName) {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        CommonQEntity entity = new CommonQEntity();
        // Asks for page 1 with page size "1", tagged "p1071", for the given circle type and user.
        entity.setPid("p1071");
        entity.setClientId(clientId);
        entity.setCircleType(circleType);//本城市的圈子
        entity.setUserName(userName);
        entity.setPageSize("1");
        entity.setCurrentPage("1");

        String json = gs.toJson(entity);
        Logger.i(TAG, "圈子中城市发送的json:" + json);
        try {
            // If encoding fails, stringEntity keeps whatever value it held before and that value
            // is sent.
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {


            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                // The raw reply is cached before it is parsed, so the next initData can show it
                // before the network answers.
                SPUtils.put(context, "city_in_circle", json);
                Logger.i(TAG, "圈子中_同城_返回的json数据:" + json);
                SameCityReEntity sameCityReEntity = gs.fromJson(json, SameCityReEntity.class);
                ret = sameCityReEntity.getRet();

                RetEntity retEntity = ret.get(0);
                top = retEntity.getTop();

                hotcity = retEntity.getHotcity();
                ret.remove(0);

                adapter = new CityCircleAdapter(context, ret, clientId, mHandler, username);

                adapter_top = new CityCircleTopAdapter(context, top, clientId, mHandler);
                mHandler.sendEmptyMessage(0);

            }
        });


    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // The source is matched through its toString text, which carries the view class name and,
        // for lv_top, its id name. Renaming those views or their ids breaks this matching.
        if (arg0.toString().contains("MyGridView")) {
            String areaName = hotcity.get(arg2).getArea_Name();
            // Moves the sticky list to the first row whose title contains the tapped hot city's
            // area name.
            int i = getPosition(ret, areaName);
            lv_city_list.setSelection(i);
        }


        if (arg0.toString().contains("lv_top")) {
            // Every tap on the top list opens the first top entry, whichever row was tapped.
            RetEntity re = top.get(0);
            Intent intent = new Intent();
            intent.setClass(context, TopicActivity.class);
            intent.putExtra("data",(Serializable) re);
            startActivity(intent);
        }
        // Position 0 is the header view, so only real rows open a topic.
        if (arg0.toString().contains("stickylistheaders") && arg2 > 0) {
            RetEntity re = ret.get(arg2-1);
            Intent intent = new Intent();
            intent.setClass(context, TopicActivity.class);
            intent.putExtra("data",(Serializable) re);
            startActivity(intent);
        }
        Logger.i("CityInCircleFragment", "arg0:" + arg0.toString() + "," + arg1.getId());
    }
    /**
     * Returns the index of the first entry whose title contains title, or 0 when none does, which
     * cannot be told apart from a match at index 0. For example, titles ["A circle", "B circle"]
     * with title "B" give 1.
     */
    public int getPosition(ArrayList<RetEntity> list,String title)
    {
        int num=0;
        for(RetEntity ret:list)
        {
            if(ret.getKnowTitle().contains(title))
            {
                // indexOf searches the list again and returns the first element equal to this
                // entry.
                num=list.indexOf(ret);
                return num;
            }
            else{
                continue;
            }
        }
        return num;
    }
    /**
     * Opens the circle detail screen with the circle's fields as extras. The image extra is the
     * stored name prefixed with MainActivity.getPicture().
     */
    public void actionToCircleDetailAction(String knowTitle, String cardNmus, String manNums, String img,
                                            String id, String hospital_id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CircleDetailsActivity.class);
        intent.putExtra("knowTitle", knowTitle);
        intent.putExtra("cardNmus", cardNmus);
        intent.putExtra("manNums", manNums);
        intent.putExtra("img", MainActivity.getPicture() + img);
        intent.putExtra("id", id);
        intent.putExtra("hospital_id", hospital_id);
        startActivity(intent);
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        if (fadeHeader && Build.VERSION.SDK_INT >= 11) {
        }
    }

    /**
     * Feeds the hot-city grid straight from the fragment's hotcity list, so assigning a new list
     * and rebinding is enough to update it.
     */
    class MyGridViewAdapter extends BaseAdapter {
        private TextView tv_city;
        private Activity mContext;

        public MyGridViewAdapter(Activity context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // A null hotcity, before any reply is parsed, gives an empty grid.
            return hotcity != null ? hotcity.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {

            // A new item view is inflated on every call, and the recycled view in arg1 is not
            // reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.city_gradview_item, null);
            tv_city = (TextView) view.findViewById(R.id.tv_city);
            if (hotcity != null) {
                tv_city.setText(hotcity.get(position).getArea_Name());
            }
            return view;
        }

    }




}
