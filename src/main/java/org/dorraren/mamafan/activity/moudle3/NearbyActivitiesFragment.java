package org.dorraren.mamafan.activity.moudle3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.NearbyActivitiesAdapter;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The lint check is suppressed because the only constructor takes the tab position.
 */
@SuppressLint("ValidFragment")
public class NearbyActivitiesFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<RetEntity> items;
	private NearbyActivitiesAdapter adapter;
	private int position;
	private ListView actualListView;
	private static final String TAG = "NearbyActivitiesFragment";
	private String currentPage = "1";
	private static final int PULL_FROM_START = 0;
	private static final int PULL_FROM_END = 1;
	private int startIndex;
	private RetEntity ret;
	private FragmentTransaction ft;
	private ListView lv_list;
	private FrameLayout ll_container;

	/**
	 * The position indexes Constant.activityType and is sent with every page request.
	 */
	public NearbyActivitiesFragment(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.everrday_know, container, false);
		ll_container = (FrameLayout) view.findViewById(R.id.ll_container);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
				.findFragmentByTag("pullfragment_nearbyActivity");
		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// A pull from the top resets to page "1" and replaces the items. A pull
						// from the bottom asks for the next page, and the results are appended.
						if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							currentPage = "1";
							startIndex = 1;
							nearbyActivitiesHttp0(position, PULL_FROM_START);
						} else {
							currentPage = (Integer.valueOf(currentPage) + 1) + "";
							Logger.i(TAG, "查询的页数：" + currentPage);
							if (items != null) {
								startIndex = items.size();
							}
							nearbyActivitiesHttp0(position, PULL_FROM_END);
						}
					}
				});
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListFragment.setListShown(true);
		// A View can have only one parent. addView would throw IllegalStateException if the list
		// were still attached inside the child fragment.
		ViewGroup parent = (ViewGroup) mPullRefreshListView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		ll_container.addView(mPullRefreshListView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog.show();
		nearbyActivitiesHttp0(position, PULL_FROM_START);
		// The tag must match the lookup in onStart.
		FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		ft.add(new PullToRefreshListFragment(), "pullfragment_nearbyActivity");
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list from the last response. Items already gathered are kept, so appended
		// pages survive a resume.
		if (ret != null) {
			if (items == null) items = ret.getItems();
			adapter = new NearbyActivitiesAdapter(context, items);
			actualListView.setAdapter(adapter);
			actualListView.setDivider(null);
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListFragment.setListShown(true);
		}
	}

	/**
	 * 
	 * @param position
	 * @param what
	 *            0=下拉刷新，1=上拉加载
	 */
	public synchronized void nearbyActivitiesHttp0(int position,
			final int what) {
		final Gson gs = new Gson();
		StringEntity stringEntity0 = null;
		RetEntity entity = new RetEntity();
		entity.setPid("p1107");
		entity.setClientId(clientId);
		// Pages hold 10 entries, numbered from "1".
		entity.setPageSize("10");
		entity.setCurrentPage(currentPage);
		entity.setLongitude(longitude);
		entity.setLatitude(latitude);
		if (!username.equals("")) {
			entity.setUserName(username);
		}
		entity.setActivityType(Constant.activityType[position]);
		String json = gs.toJson(entity);
		Logger.i(TAG, "0请求知识中\"我的\"发送的json:" + json);

		try {
			stringEntity0 = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		TwitterRestClient.post(getActivity(), stringEntity0,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Decoded with the platform default charset.
						String json = new String(arg2);
						Logger.i(TAG, "0附近的活动返回数据：" + json);
						CommonReEntity entity = gs.fromJson(json,
								CommonReEntity.class);
						// Status "0" only ends the refresh and closes the dialog. The list is left
						// untouched.
						if (entity.getStatus().equals("0")) {
							mPullRefreshListView.onRefreshComplete();
							progressDialog.dismiss();
						} else {
							ret = entity.getRet();
							if (ret != null) {
								// 0 replaces the items with the new page, and 1 appends to them.
								if (what == 0) {
									items = ret.getItems();
								}
								if (what == 1 && items != null
										&& entity.getRet().getItems() != null) {
									items.addAll(entity.getRet().getItems());
								}
								adapter = new NearbyActivitiesAdapter(context,
										items);
								actualListView.setAdapter(adapter);
								actualListView.setDivider(null);
								mPullRefreshListView.onRefreshComplete();
							}
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						if (what == PULL_FROM_END) {
							// Rolls back the page number raised before a failed bottom pull, so
							// the next pull asks for the same page. For example, "2" is raised to
							// "3", and a failure sets it back to "2".
							currentPage = (Integer.valueOf(currentPage) - 1) + "";
						}
						mPullRefreshListView.onRefreshComplete();
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
		// Positions from the refreshable list count a header row ahead of the items, so position 1
		// maps to items[0].
		RetEntity retEntity = items.get(arg2 - 1);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActivitiesDetailActivity.class);
		intent.putExtra("activityId", retEntity.getActivityId());
		startActivity(intent);
	}
}
