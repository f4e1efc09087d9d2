/*
 * Shows the hospital circle list inside a pull-to-refresh list fragment and opens a detail screen
 * for a tapped row. onCreate starts the first request (id "p1071", circle type
 * Constant.circleType[1]) and adds a child PullToRefreshListFragment tagged "pullfragment_ho".
 * onStart later finds that child by its tag, wires the refresh and item-click listeners, and moves
 * the child's list view into the fl_ii frame of this fragment's layout. Each response replaces the
 * "other" list and builds a new adapter that is given the handler. Handler messages 1 and 2 set or
 * clear a row's circle id and rebuild the adapter. Pulling down repeats the same request.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.HospitalCircleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.SameCityReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 医院
 */
public class HospitalInCircleFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>{

    private static final String TAG = "HospitalInCircleFragment";
    private PullToRefreshListFragment mPullRefreshListFragment;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Rows from the latest response. onItemClick and the handler index into this list, and it
     * stays null until a request succeeds.
     */
    private ArrayList<RetEntity> other;
    private StringEntity stringEntity;
    private FragmentTransaction ft;
    private FrameLayout fl_ii;
    private HospitalCircleAdapter adapter;
    private ListView actualListView;

    public static HospitalInCircleFragment newInstance() {
        HospitalInCircleFragment fragment = new HospitalInCircleFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before any view exists. Its callbacks use actualListView and
        // mPullRefreshListView, which onStart sets up.
        mineHttp(clientId, Constant.circleType[1],username);
        FragmentManager fm = getChildFragmentManager();
        ft = fm.beginTransaction();
        // The child is added with a tag and no container id, so it is placed in no view group.
        // onStart fetches it by this tag and attaches its list view itself.
        ft.add(new PullToRefreshListFragment(), "pullfragment_ho");
        // commit schedules the transaction rather than running it at once.
        ft.commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_ptr_list_fragment, container, false);
        fl_ii = (FrameLayout) v.findViewById(R.id.fl_ii);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {

        // The position is shifted by one, so a tap at which = 1 reads other.get(0). This assumes
        // one row ahead of the data.
        RetEntity retEntity = other.get(which -1);

        actionToCircleDetailAction(retEntity.getKnowTitle(), retEntity.getCardNmus(), retEntity.getManNums(), retEntity.getImg(), retEntity.getId(),retEntity.getHospital_Id());

    }

    /**
     * 跳转到
     * 去看待详情
     */
    public void actionToCircleDetailAction(String knowTitle, String cardNmus, String manNums, String img,String id,String hospital_id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(),CircleDetailsActivity.class);
        intent.putExtra("knowTitle",knowTitle);
        intent.putExtra("cardNmus",cardNmus);
        intent.putExtra("manNums",manNums);
        // The image path gets the MainActivity.getPicture() prefix here, so the detail screen
        // receives the prefixed value rather than the raw img.
        intent.putExtra("img",MainActivity.getPicture()+img);
        intent.putExtra("id",id);
        intent.putExtra("hospital_id",hospital_id);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the existing adapter when the fragment comes back. It does nothing before the
        // first successful response, because adapter is still null.
        if (mPullRefreshListView != null && adapter !=null && mPullRefreshListFragment != null ) {
            actualListView.setAdapter(adapter);
            mPullRefreshListFragment.setListShown(true);
        }
    }

    public void onStart() {
        super.onStart();
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        // Lists the child fragments in the log only; nothing below depends on it.
        for(Fragment f : fragments){
            String name = f.getClass().getName();
            String tag = f.getTag();
            int id = f.getId();
            Logger.i(TAG,"fragment的名字：" + name + ",tag:" + tag + ",ID为：" +  id);
        }

        mPullRefreshListFragment = (PullToRefreshListFragment)getChildFragmentManager().findFragmentByTag("pullfragment_ho");
        mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
        mPullRefreshListView.setOnRefreshListener(this);
        actualListView = mPullRefreshListView.getRefreshableView();

        actualListView.setOnItemClickListener(this);
        mPullRefreshListFragment.setListShown(true);
        // addView throws IllegalStateException if the view still has a parent. Clearing the old
        // parent detaches it, and also drops any other children of that parent.
        ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }

        // fl_ii comes from onCreateView, which runs before onStart.
        fl_ii.addView(mPullRefreshListView);
    }

    /**
     * 请求圈子中"医院"的数据
     */
    public void mineHttp(String clientId,String circleType,String userName) {
        CommonQEntity r = new CommonQEntity();
        r.setPid("p1071");
        r.setClientId(clientId);
        r.setCircleType(circleType);
        r.setUserName(userName);
        // A refresh always asks for page 1 with page size "1". Each response replaces the list
        // rather than appending to it.
        r.setPageSize("1");
        r.setCurrentPage("1");

        String json = gs.toJson(r);
        Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(getActivity(), stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s6 = new String(bytes);
                Logger.i(TAG, "圈子中\"医院\"请求返回的数据：" + s6);

                SameCityReEntity sameCityReEntity = gs.fromJson(s6, SameCityReEntity.class);
                // The list and adapter are rebuilt on every response. The handler is passed so
                // rows can post messages back here.
                other = sameCityReEntity.getRet();

                adapter = new HospitalCircleAdapter(getActivity(),other, MainActivity.getPicture(),clientId,handler);
                actualListView.setAdapter(adapter);

                // The refresh indicator is stopped on both success and failure, so a pull never
                // stays stuck spinning.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }


    /**
     * Messages 1 and 2 carry a row position under the "index" bundle key. For what == 1 both of
     * the first two blocks run: the current adapter is refreshed, then the row's circle id is set
     * to "1" and a new adapter is built. For what == 2 with index 3, other.get(3) gets a null
     * circle id and the adapter is rebuilt.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 1){
                adapter.notifyDataSetChanged();
                actualListView.setAdapter(adapter);
            }

            if (msg.what == 1){
                Bundle bundle = msg.getData();
                int index = bundle.getInt("index");
                RetEntity entity = other.get(index);
                entity.setMycircleId("1");
                adapter = new HospitalCircleAdapter(getActivity(), other, MainActivity.getPicture(), clientId, handler);
                actualListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            if (msg.what == 2){
                Bundle bundle = msg.getData();
                int index = bundle.getInt("index");
                RetEntity entity = other.get(index);
                entity.setMycircleId(null);
                adapter = new HospitalCircleAdapter(getActivity(), other, MainActivity.getPicture(), clientId, handler);
                actualListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // A refresh sends the same request as onCreate, with the same client, circle type and
        // user.
        mineHttp(clientId, Constant.circleType[1],username);
    }
}
