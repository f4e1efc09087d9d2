/*
 * Shows the user's floor entries in a pull-to-refresh list and opens a post screen when one is
 * tapped. onCreate reads the stored username, posts a p1021 query for the first page of 20
 * entries, and adds a PullToRefreshListFragment with no container under a tag. onStart finds that
 * fragment by the same tag and moves its list view into this fragment's own layout. The response
 * callback sets the shared ret list and the adapter, and item clicks index into ret.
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
import org.dorraren.mamafan.adapter.MinFloorAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 我的楼层界面
 */
public class MinFloorFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private static final String TAG = "MinFloorFragment";

	private LinearLayout ll_container_floor;

	private FragmentTransaction ft;

	private MinFloorAdapter adapter;

	/**
	 * Entries from the last successful response; onItemClick reads from it, so it stays null until
	 * a response with data arrives.
	 */
	private ArrayList<RetEntity> ret;

	private ListView actualListView;

	private String userName;

	private PullToRefreshListFragment mPullRefreshListFragment;

	private PullToRefreshListView mPullRefreshListView;

	// 楼层类型
	private static final String Stype = "4";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "我收藏的楼层MinNoteFragment---onCreate():");
		// The username must be read before mineHttp runs, because the request copies this field.
		userName = (String) SPUtils.get(context, "username", "");
		mineHttp(clientId);
		FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		PullToRefreshListFragment pullfragment = new PullToRefreshListFragment();
		// The list fragment is added with a tag and no container; onStart looks it up with the
		// same tag string, so both strings must match.
		ft.add(pullfragment, "pullfragment_minFloor");
		ft.commit();
	}

	/**
	 * Always asks for page 1 with a page size of 20 and Stype as the type; the body is the Gson
	 * JSON of the entity.
	 */
	public void mineHttp(String clientId) {
		CommonQEntity entity = new CommonQEntity();
		entity.setUserName(userName);
		entity.setPid("p1021");
		entity.setClientId(clientId);
		entity.setPageSize("20");
		entity.setCurrentPage("1");
		entity.setStype(Stype);
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求\"我的收藏楼层\"发送的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {

						String s = new String(responseBody);
						try {
							// The body is URL-decoded as UTF-8 before parsing, so percent-encoded
							// sequences become characters and any '+' becomes a space.
							String json = URLDecoder.decode(s,"utf-8");
							Logger.i(TAG, "我的\"收藏楼层\"请求返回的数据：" + json);
							KnowledgeStorReEntity fromJson = gs.fromJson(json,
									KnowledgeStorReEntity.class);
							ret = fromJson.getRet();
							// A null or empty ret only shows a toast and keeps whatever adapter
							// was set before.
							if (ret == null || ret.size() == 0) {
								MyToast.showLong(context, "暂无信息");
							}else {
								adapter = new MinFloorAdapter(context, ret);
								actualListView.setAdapter(adapter);
								actualListView.setDivider(null);
							}

							mPullRefreshListFragment.setListShown(true);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_min_floor, container,
				false);
		ll_container_floor = (LinearLayout) view
				.findViewById(R.id.ll_container_floor);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The fragment added in onCreate is fetched here by tag, once its views have been created.
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
				.findFragmentByTag("pullfragment_minFloor");

		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);

		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);

		// BOTH allows pulling from the top and from the bottom; either pull calls onRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListFragment.setListShown(true);

		// A View can have only one parent, so the list view is detached first; addView would
		// otherwise throw IllegalStateException. removeAllViewsInLayout clears every child of that
		// parent, not only this list.
		ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
		if (p != null) {
			// 把View从父布局集合移除
			p.removeAllViewsInLayout();
		}
		ll_container_floor.addView(mPullRefreshListView);

	}

	/**
	 * item点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position is shifted by one before indexing, so a click at position 1 opens
		// ret.get(0).
		RetEntity retEntity = ret.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(getActivity(), PostsActivity.class);
		try {
			intent.putExtra("cardTitle",
					URLDecoder.decode(retEntity.getCardTitle(), "UTF-8"));
			intent.putExtra("cId", retEntity.getRelationId());
			intent.putExtra("createrName", retEntity.getCarduserName());
			intent.putExtra("gesWeeks", retEntity.getWeek());
			// createTime must be a numeric millisecond string; a non-numeric value makes
			// Long.parseLong throw NumberFormatException, which this catch does not handle.
			intent.putExtra("createDateTime", MyDateUtils.getDateToString((Long
					.parseLong(retEntity.getCreateTime()))));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		startActivity(intent);

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 刷新数据
		new GetDataTask().execute();

	}

	/**
	 * Waits four seconds off the main thread, then on the main thread redraws the current adapter
	 * and ends the refresh animation. It sends no request, and the returned array is not read.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			String[] str = { "1", "2" };
			return str;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 刷新数据

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
