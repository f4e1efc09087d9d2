/*
 * Discovery screen showing the first page of posts from the server. onCreate posts a request with
 * pid "p1022" for page 1 of 20 items and adds a PullToRefreshListFragment under a tag. onStart
 * finds that fragment by the same tag, wires the refresh and click listeners, and moves its list
 * view into ll_container. The reply is URL-decoded, parsed into KnowledgeStorReEntity, kept in ret
 * and shown through FountAdapter; the handler uses views set in onStart. Pulling at either end
 * waits four seconds locally and then only redraws the existing adapter, without sending a new
 * request.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.PostsActivity;
import org.dorraren.mamafan.adapter.FountAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 发现界面
 */
public class FoundFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener {

    private static final String TAG = "FoundFragment";
    private PullToRefreshListView mPullRefreshListView;
    private PullToRefreshListFragment mPullRefreshListFragment;
    private LinearLayout  ll_container;//包裹listview的布局
    private ListView actualListView;
    private FountAdapter adapter;
    private FragmentTransaction ft;
    private FrameLayout fl_ii;
    /**
     * Posts from the last successful reply. onItemClick reads from this list, so it must be filled
     * before any click.
     */
    private ArrayList<RetEntity> ret;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // clientId and username are inherited, and the request is sent before any view exists.
        mineHttp(clientId,username);
        FragmentManager fm = getChildFragmentManager();
        ft = fm.beginTransaction();
        ft.add(new PullToRefreshListFragment(), "pullfragment_found");
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, container, false);
        ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
        return view;
    }

    /**
     * 发现的初始化网络
     */
    private void mineHttp(String clientId,String userName) {
        CommonQEntity cy = new CommonQEntity();
        cy.setPid("p1022");
        cy.setClientId(clientId);
        cy.setUserName(userName);
        // Always the first page of 20; this class requests no other page.
        cy.setPageSize("20");//每页多少条数据
        cy.setCurrentPage("1");//页数第一页
        final String json = gs.toJson(cy);
        Logger.i(TAG, "请求中\"发帖回帖\"发送的json:" + json);

        //参数框, 用于请求网络
        try {
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        TwitterRestClient.post(getActivity(), stringEntity, new AsyncHttpResponseHandler() {
            // A failed request is ignored: there is no toast and no retry, and the list stays
            // empty.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                try {
                    // The whole body is URL-decoded before parsing, so "%xx" sequences become
                    // characters and "+" signs become spaces in the JSON text.
                    String json = URLDecoder.decode(s, "utf-8");
                    Logger.i(TAG, "请求中\"发帖回帖\"发送的json:" + json);
                    KnowledgeStorReEntity knowledgeStorReEntity = gs.fromJson(json, KnowledgeStorReEntity.class);
                    ret = knowledgeStorReEntity.getRet();

                    // An empty or missing post list only shows a toast and leaves the adapter
                    // unchanged.
                    if(ret!= null && ret.size() != 0) {


                        // 创建适配器
                        adapter = new FountAdapter(getActivity(),ret);
                        actualListView.setAdapter(adapter);

                        actualListView.setDivider(null);
                        mPullRefreshListFragment.setListShown(true);

                    }else{
                        MyToast.showLong(context,"暂无信息");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
                .findFragmentByTag("pullfragment_found");

        mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();

        // This fragment itself handles refreshes through onRefresh.
        mPullRefreshListView.setOnRefreshListener(this);

        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setOnItemClickListener(this);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListFragment.setListShown(true);

        // The list view is detached from the child fragment's layout before it goes into
        // ll_container, since an Android view can have only one parent.
        ViewGroup p = (ViewGroup)mPullRefreshListView.getParent();
        if(p!=null){
            p.removeAllViewsInLayout();
        }
        ll_container.addView(mPullRefreshListView);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A short toast is shown on every click, before the post is opened.
        MyToast.showShort(getActivity(),"list item点击了");

        // The clicked position is reduced by one before indexing ret.
        RetEntity retEntity = ret.get(position-1);
        Intent intent=new Intent();
        intent.setClass(getActivity(),PostsActivity.class);
        try {
            // The title is URL-decoded once more here. getTime must be a numeric millisecond
            // string, since Long.parseLong throws otherwise and only the encoding exception is
            // caught.
            intent.putExtra("cardTitle",URLDecoder.decode(retEntity.getCardTitle(),"UTF-8"));
            intent.putExtra("cId",retEntity.getId());
            intent.putExtra("createrName",retEntity.getCreaterName());
            intent.putExtra("gesWeeks",retEntity.getGesWeeks());
            intent.putExtra("createDateTime",MyDateUtils.getDateToString(Long.parseLong(retEntity.getTime())));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull starts a new task, so overlapping pulls each wait and complete on their own.
        new GetDataTask().execute();
    }


    /*模拟下拉刷新*/
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... arg0) {

            // Simulates a background job.
            try {
                // Blocks the background thread for four seconds; an interruption is swallowed and
                // ends the wait early.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            // The returned array is not read by onPostExecute.
            String[] str = {"1","2"};
            return str;
        }

        @Override
        protected void onPostExecute(String[] result) {

            // The adapter only exists once data has been loaded.
            if (adapter != null) {
                // Only redraws the current data; neither ret nor the adapter's contents change.
                adapter.notifyDataSetChanged();
            }
            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }
}
