/*
 * Shows the posts the signed-in user has taken part in, in a pull-to-refresh list hosted by a
 * child fragment. onCreate reads the stored user name, sends the list request and adds the child
 * list fragment under a tag. onStart finds that fragment again, wires its list view and moves that
 * view into this fragment's own container. The response handler fills the list through a
 * PartakeAdapter, using the views that onStart assigned. Pulling the list waits, redraws the
 * current adapter and stops the indicator; it sends no new request.
 */
package org.dorraren.mamafan.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.dorraren.mamafan.adapter.PartakeAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 我参与的帖子
 */
public class PartakeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "PartakeFragment";
	private FragmentTransaction ft;
	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private PartakeAdapter adapter;
	private LinearLayout ll_container;
	/**
	 * Posts parsed from the last non-empty response; the adapter is built directly on this list.
	 */
	private ArrayList<RetEntity> ret;
	private ListView actualListView;
	/**
	 * User name read from SharedPreferences in onCreate, with an empty string when none is stored;
	 * it is sent with the request and handed to the adapter.
	 */
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = (String) SPUtils.get(context, "username", "");
		/**
		 * 网络请求
		 */
		mineHttp(clientId, username);
		/**
		 * 添加一个fragment
		 */
		FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		// onStart looks up the child fragment by this same tag, so the two strings must stay equal
		// or the lookup returns null.
		ft.add(new PullToRefreshListFragment(), "pullfragment_partake");
		ft.commit();
	}

	/**
	 * 请求"我参与的帖子"的网络数据
	 * 
	 * @param clientId
	 * @param userName
	 */
	private void mineHttp(String clientId, String userName) {
		// Asks for page 1 with a page size of 20, so at most the first 20 posts arrive; no later
		// page is requested anywhere here.
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1027");
		entity.setClientId(clientId);
		entity.setUserName(userName);
		entity.setPageSize("20");
		entity.setCurrentPage("1");
		// gs, clientId, context and stringEntity are inherited from the base class; the JSON body
		// is sent UTF-8 encoded.
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求知识中\"我参与的帖子\"发送的json:" + json);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(getActivity(), stringEntity, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String s = new String(responseBody);

				String json;
				try {
					// The body is made into a string with the platform charset and then
					// URL-decoded before parsing, so an escape such as "%20" becomes a space and
					// so does every "+".
					json = URLDecoder.decode(s, "utf-8");
					Logger.i(TAG, "帖子\"参与\"请求返回的数据：" + json);
					
					KnowledgeStorReEntity fromJson = gs.fromJson(json,
							KnowledgeStorReEntity.class);
					ret = fromJson.getRet();
					// A missing or empty list only shows a toast and leaves the list as it was;
					// otherwise a new adapter replaces any earlier one. This branch relies on
					// actualListView and mPullRefreshListFragment, which onStart assigns.
					if (ret != null && ret.size() != 0) {
						adapter = new PartakeAdapter(getActivity(), ret,username);
						actualListView.setAdapter(adapter);
						actualListView.setDivider(null);
						
						mPullRefreshListFragment.setListShown(true);
					} else {
						MyToast.showLong(context, "暂无信息");
					}} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			// Failures are not reported: no toast is shown and the list stays unchanged.
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_partake, container,
				false);
		// Container that onStart moves the pull-to-refresh list view into.
		ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Finds the child fragment by the tag used in onCreate.
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
				.findFragmentByTag("pullfragment_partake");
		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView
				.setSelector(R.drawable.partake_listview_yellow_selector);
		// BOTH lets a pull from the top and a pull from the bottom each call onRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListFragment.setListShown(true);
		// A view can have only one parent, so the list view is detached from the child fragment's
		// layout before it is added here; removeAllViewsInLayout clears every child of that
		// parent, not just this list.
		ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		ll_container.addView(mPullRefreshListView);

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new GetDataTask().execute();		
	}

	/**
	 * Sleeps about four seconds off the UI thread and returns a fixed pair of strings that
	 * onPostExecute ignores, so a refresh loads no data.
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
			// 没有数据时adapter尚未创建
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Runs whether or not an adapter exists, so the refresh indicator always stops.
			mPullRefreshListView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
	}
}
