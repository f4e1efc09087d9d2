/*
 * Shows a paged list of daily knowledge items loaded from the server, with pull-to-refresh at both
 * ends of the list. onCreate starts the first page request and adds a PullToRefreshListFragment
 * under a tag. onStart finds that fragment again by the same tag, wires the refresh and click
 * listeners, and moves its list view into ll_container. mineHttp posts a JSON request for
 * currentPage; its success handler either replaces the item list (pull from the top) or appends to
 * it (pull from the bottom), then rebuilds the adapter. The response handlers use views assigned
 * in onStart, so they depend on onStart having run before the reply arrives. A click hands the
 * chosen item to NnutritionItemActivity.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.NutritionAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.Nnutrition;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class EveryDayInKnowledgeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PullToRefreshListFragment mPullRefreshListFragment;
    private PullToRefreshListView mPullRefreshListView;
    private static final String TAG = "EveryDayInKnowledgeFragment";
    private NutritionAdapter adapter;
    private List<Nnutrition.Items> items;
    private static int current = 1;
    /**
     * Page size sent with every request, as a string like the other request fields.
     */
    private static String pageSize = "20";
    private ListView actualListView;
    /**
     * Page number kept as a string because it is sent that way. It is reset to "1" on pull-down,
     * raised by one on pull-up, and lowered again if that load-more request fails.
     */
    private String currentPage = "1";
    /**
     * List position restored after a load-more. It is set to the item count before the request, so
     * with 20 items loaded the list is scrolled to position 20, 40 pixels below its top.
     */
    private int y;
    /**
     * Request kinds passed to mineHttp: PULL_FROM_START replaces items, while PULL_FROM_END
     * appends and restores the scroll position.
     */
    private static final int PULL_FROM_START = 0;
    private static final int PULL_FROM_END = 1;
    private String clientId;
    private FragmentTransaction ft;
    private String title;
    private List<Nnutrition.KnowledgeAtta> knowledgeAtta1;
    private String desc;
    private FrameLayout ll_container;
    StringEntity stringEntity ;

    public static EveryDayInKnowledgeFragment newInstance() {
        EveryDayInKnowledgeFragment f = new EveryDayInKnowledgeFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog.show();
        // Client id read from shared preferences under the key "ret", defaulting to an empty
        // string; it must be read before mineHttp builds the request.
        clientId = (String) SPUtils.get(getActivity(), "ret", "");
        mineHttp(PULL_FROM_START);
        FragmentManager fm = getChildFragmentManager();
        ft = fm.beginTransaction();
        // Added without a container, so it only serves as the owner of the pull-to-refresh list
        // view that onStart moves into this fragment's layout.
        ft.add(new PullToRefreshListFragment(), "pullfragment_everyDay");
        ft.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.everrday_know, container, false);
        ll_container = (FrameLayout) view.findViewById(R.id.ll_container);
        return view;
    }


    /**
     * 初始化网络
     */
    private void mineHttp(final int what) {
        CommonQEntity tq = new CommonQEntity();
        tq.setPid("p1043");
        tq.setClientId(clientId);
        tq.setCurrentPage(currentPage);
        // Captures the page this request asked for, so a failure rolls back only if no later
        // refresh has changed currentPage. Example: pull-up sets "3" and fails while it is still
        // "3", so it drops back to "2"; if a pull-down reset it to "1" meanwhile, nothing changes.
        final String requestedPage = currentPage;
        tq.setPageSize(pageSize);
        tq.setUserName(username);
        String json = new Gson().toJson(tq);
        Logger.i(TAG, "发送的数据：" + json);


        try {
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(getActivity(), stringEntity, new AsyncHttpResponseHandler() {


            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (what == PULL_FROM_END && requestedPage.equals(currentPage)) {
                    currentPage = (Integer.valueOf(currentPage) - 1) + "";
                }
                // Both outcomes end the refresh animation and close the progress dialog.
                mPullRefreshListView.onRefreshComplete();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Logger.i(TAG, "每日知识返回的数据：" + json);
                Nnutrition parse = new Gson().fromJson(json, Nnutrition.class);
                if (what == PULL_FROM_START) {
                    items = parse.ret.items;
                }
                if (what == PULL_FROM_END) {
                    // An append is skipped when no first page has been loaded yet or the reply has
                    // no items, which leaves the current list unchanged.
                    if (null != items && null != parse.ret.items) {
                        items.addAll(parse.ret.items);
                    }
                }

                // A new adapter is built on every reply over the shared items list, instead of
                // notifying the old one.
                adapter = new NutritionAdapter(getActivity(), items, MainActivity.getPicture());
                actualListView.setAdapter(adapter);
                actualListView.setDivider(null);
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListFragment.setListShown(true);
                if (what == PULL_FROM_END) {
                    // Only after an append, the list scrolls so that position y sits 40 pixels
                    // from the top.
                    actualListView.setSelectionFromTop(y, 40);
                }
                progressDialog.dismiss();
            }


        });
    }

    /*点击item事件*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is reduced by one before indexing items, for every field read
        // below.
        knowledgeAtta1 = items.get(position - 1).knowledgeAtta;
        title = items.get(position - 1).knowTitle;

        desc = items.get(position - 1).knowDesc;
        // Reformats the description. It is split on CRLF, blank pieces are dropped, and each kept
        // piece is trimmed and followed by a newline and a tab, after a leading two-tab indent.
        // Example: "ab\r\n\r\n cd" becomes "\t\tab\n\tcd\n\t".
        String[] arrat = desc.split("\r\n");

        String str = "\t\t";
        for (int i = 0; i < arrat.length; i++) {
            if (!TextUtils.isEmpty(arrat[i]))
                str = str + arrat[i].replaceAll(" ", " ").trim() + "\n" + "\t";
        }

        Intent intent = new Intent(getActivity(), NnutritionItemActivity.class);
        Bundle bundle = new Bundle();
        // The raw cast requires the parsed attachment list to be an ArrayList, which is the List
        // type Gson creates by default.
        bundle.putParcelableArrayList("knowledgeAtta1", (ArrayList) knowledgeAtta1);

        intent.putExtra("title", title);
        intent.putExtra("desc", str);
        intent.putExtra("id",items.get(position - 1).id);
        intent.putExtra("storeID",items.get(position - 1).storeID);
        intent.putExtras(bundle);
        startActivity(intent);


    }

    /**
     * 开始下拉刷新
     */
    @Override
    public void onStart() {
        super.onStart();

        // Step 1: We have to get the PullToRefreshListFragment. You can do this
        // either by storing it when we created it above, or re-get it from the
        // FragmentManager by Tag (as below).
        mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
                .findFragmentByTag("pullfragment_everyDay");

        // Step 2: We can now get the PullToRefreshListView from the Fragment

        mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();

        // Step 3: We can now set a mOnRefreshListener on the PullToRefreshListView
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull from the top reloads page 1. Pull from the bottom requests the next page
                // and records the current item count in y for the scroll restore.
                if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    //refresh msg
                    currentPage = "1";
                    // y is only read after appends, so this value does not affect the reload.
                    y = 1;
                    mineHttp(PULL_FROM_START);
                } else {
                    //load next page
                    currentPage = (Integer.valueOf(currentPage) + 1) + "";
                    Logger.i(TAG, "查询的页数：" + currentPage);
                    if (null != items) {
                        y = items.size();
                    }
                    mineHttp(PULL_FROM_END);
                }
            }
        });

        actualListView = mPullRefreshListView.getRefreshableView();

        actualListView.setOnItemClickListener(this);

        // Allow pulling from both the start and the end of the list.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Marks the list as shown right away; setListShown(true) runs again after each successful
        // reply.
        mPullRefreshListFragment.setListShown(true);


        // The list view is detached from the child fragment's layout before being added to
        // ll_container. An Android view can have only one parent, and addView would throw
        // otherwise.
        ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        ll_container.addView(mPullRefreshListView);
    }
}
