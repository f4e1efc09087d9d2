/*
 * Shows the hospital circle list inside a pull-to-refresh list. onCreate sends the first request
 * and adds a view-less PullToRefreshListFragment under the tag "pullfragment_ho". onStart finds
 * that fragment by tag, wires refresh and item clicks, and moves its list view into the fl_ii
 * frame created in onCreateView. Each reply replaces the other list and the adapter. A pull, or a
 * message from the adapter's handler, sends the same request again.
 */
package org.dorraren.mamafan.activity.moudle3;

import java.io.Serializable;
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

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.activity.CircleDetailsActivity;
import org.dorraren.mamafan.adapter.HospitalCircleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.SameCityReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HospitalInCircleFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private static final String TAG = "HospitalInCircleFragment";
    private PullToRefreshListView mPullRefreshListView;
    private PullToRefreshListFragment mPullRefreshListFragment;
    private HospitalCircleAdapter adapter;
    private ListView actualListView;
    /**
     * Rows of the latest reply; item clicks index into it.
     */
    private ArrayList<RetEntity> other;
    private FragmentTransaction ft;
    private StringEntity stringEntity;
    private FrameLayout fl_ii;

    //知识圈和医院圈点击是否订阅...等操作回调的handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
                actualListView.setAdapter(adapter);
            }
            if (msg.what == 1) {
                mineHttp(clientId, Constant.circleType[1], username);
            }
            if (msg.what == 2) {
                mineHttp(clientId, Constant.circleType[1], username);

            }

        }
    };

    public static HospitalInCircleFragment newInstance() {
        HospitalInCircleFragment fragment = new HospitalInCircleFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        * 初始化请求医院圈
        * */
        mineHttp(clientId, Constant.circleType[1], username);


        //管理fragment的类
        FragmentManager fm = getChildFragmentManager();
        //开启事务
        ft = fm.beginTransaction();
        PullToRefreshListFragment fragment = new PullToRefreshListFragment();
        // Added without a container id, so the manager places its view nowhere; onStart moves its
        // list into fl_ii instead.
        ft.add(fragment, "pullfragment_ho");
        //提交
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.activity_ptr_list_fragment, container, false);
        fl_ii = (FrameLayout) inflate.findViewById(R.id.fl_ii);
        return inflate;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before indexing other, so list position 1 maps to
        // the first row.
        RetEntity ret = other.get(position - 1);
        Intent intent = new Intent();
        intent.setClass(context, TopicActivity.class);
        intent.putExtra("data", (Serializable) ret);
        startActivity(intent);
    }

    /**
     * Opens CircleDetailsActivity with the circle's fields; img is prefixed with the picture base
     * from MainActivity.getPicture().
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
    public void onResume() {
        super.onResume();
        // All three are only set once onStart and a successful reply have run.
        if (mPullRefreshListView != null && adapter != null && mPullRefreshListFragment != null) {
            actualListView.setAdapter(adapter);
            mPullRefreshListFragment.setListShown(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs each child fragment's class, tag and id.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            String name = f.getClass().getName();
            String tag = f.getTag();
            int id = f.getId();
            Logger.i( TAG, "fragment的名字：" + name + ",tag:" + tag + ",ID为：" + id);
        }
        // Uses the same tag that onCreate gave the fragment.
        mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
                .findFragmentByTag("pullfragment_ho");
        mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
        mPullRefreshListView.setOnRefreshListener(this);
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setOnItemClickListener(this);
        mPullRefreshListFragment.setListShown(true);
        // The list view still belongs to the child fragment's layout, and a view that has a parent
        // cannot be added to another one, so it is detached before fl_ii takes it.
        ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        fl_ii.addView(mPullRefreshListView);
    }



   /*
   * 知识圈"医院圈"列表请求
   * */
    public void mineHttp(String clientId, String circleType, String userName) {
        CommonQEntity entity = new CommonQEntity();
        entity.setPid("p1071");
        entity.setClientId(clientId);
        entity.setCircleType(circleType);
        entity.setUserName(userName);
        // Paging is fixed at page "1" with size "1" on every call, refreshes included.
        entity.setPageSize("1");
        entity.setCurrentPage("1");
        String json = gs.toJson(entity);
        Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
        try {
            // UTF-8 keeps any non-ASCII user name or text intact in the body.
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(getActivity(), stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Ends the refresh state so the list can be pulled again.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "圈子中\"医院\"请求返回的数据：" + json);
                SameCityReEntity fromJson = gs.fromJson(json, SameCityReEntity.class);
                // Each reply replaces the rows, and a new adapter is built for them, with the
                // handler so that its actions can trigger reloads.
                other = fromJson.getRet();
                adapter = new HospitalCircleAdapter(getActivity(), other, MainActivity.getPicture(), clientId, handler,username);
                actualListView.setAdapter(adapter);
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull repeats the same request the fragment starts with.
        mineHttp(clientId, Constant.circleType[1], username);
    }
}
