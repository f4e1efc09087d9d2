/*
 * Loads the current user's own posts in a circle and shows them in a pull-to-refresh list.
 * onCreate sends the first request and adds a PullToRefreshListFragment under a tag; onStart looks
 * that fragment up, attaches listeners and moves its list view into fl_ii. A successful response
 * replaces rets with the top posts followed by the others and installs a new MineInCircleAdapter.
 * Pulling the list, or a message with what 0 sent to the handler given to that adapter, runs the
 * same request again.
 */
package org.dorraren.mamafan.activity.moudle3;

import java.io.Serializable;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.MineInCircleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DebugMessage;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MineInCircleFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private static final String TAG = "MineInCircleFragment";

	private ArrayList<RetEntity> rets;

	private StringEntity stringEntity;
	private ArrayList<RetEntity> top;
	private ArrayList<RetEntity> other;
	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private MineInCircleAdapter adapter;
	private FragmentTransaction ft;
	private FrameLayout fl_ii;
	/**
	 * Given to MineInCircleAdapter, so a message with what 0 posted here reloads the list with the
	 * same client, circle type and user name.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 更新

				mineHttp(clientId, Constant.circleType[0], username);

			}
		}
	};

	public static MineInCircleFragment newInstance() {
		MineInCircleFragment fragment = new MineInCircleFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Filled only by a successful response, in the same top-then-other order, so that tapped
		// positions map to entries.
		rets = new ArrayList<RetEntity>();
		// 我的请求
		mineHttp(clientId, Constant.circleType[0], username);

		// The child fragment is added without a container and found again by the "pullfragment"
		// tag in onStart, which relies on that exact tag.
		FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();

		// 下拉刷新
		PullToRefreshListFragment fragment = new PullToRefreshListFragment();
		ft.add(fragment, "pullfragment");
		ft.commit();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(
				R.layout.activity_ptr_list_fragment, container, false);
		fl_ii = (FrameLayout) inflate.findViewById(R.id.fl_ii);
		return inflate;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts back an adapter that a response already built and shows the list again when the
		// fragment resumes.
		if (mPullRefreshListView != null && adapter != null
				&& mPullRefreshListFragment != null) {
			actualListView.setAdapter(adapter);
			mPullRefreshListFragment.setListShown(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// onSuccess uses actualListView and mPullRefreshListView, so these must be set here before
		// a response is handled.
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
				.findFragmentByTag("pullfragment");
		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setOnItemClickListener(this);

		mPullRefreshListFragment.setListShown(true);

		// A view can have only one parent, so the list view is removed from the child fragment's
		// container before being added to fl_ii; otherwise addView would throw
		// IllegalStateException.
		ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
		if (p != null) {
			// 把ListView从原来的容器中删除，
			p.removeAllViewsInLayout();
		}
		fl_ii.addView(mPullRefreshListView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Subtracts one to skip the list's first row, so tapping row 1 opens rets.get(0).
		RetEntity ret = rets.get(position - 1);
		intent.setClass(context, TopicActivity.class);
		intent.putExtra("data", (Serializable) ret);
		startActivity(intent);
	}

	/**
	 * Posts request p1070 for the given client, circle type and user name, and updates rets and
	 * the list from the reply.
	 */
	public void mineHttp(String clientId, String circleType, String userName) {
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1070");
		entity.setClientId(clientId);
		entity.setCircleType(circleType);
		entity.setUserName(userName);
		// Page size and current page are both sent as "1".
		entity.setPageSize("1");
		entity.setCurrentPage("1");

		String json = gs.toJson(entity);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);

		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		TwitterRestClient.post(context, stringEntity,
				new MyAsyncHttpResponseHandler(getActivity()) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "圈子中\"我的\"请求返回的数据：" + json);
						DebugMessage.put(json, "circle");

						CommonReEntity fromJson = gs.fromJson(json,
								CommonReEntity.class);
						// Assumes top and other are non-null when ret is present; a null list
						// here throws in addAll. A missing ret just ends the refresh.
						RetEntity ret = fromJson.getRet();
						if (ret == null) {
							mPullRefreshListView.onRefreshComplete();
							return;
						}

						top = ret.getTop();
						other = ret.getOther();

						// Clears rets before refilling it, so a refresh replaces the old entries
						// instead of adding to them.
						rets.clear();
						rets.addAll(top);
						rets.addAll(other);

						// The adapter receives top and other as separate lists, along with the
						// handler that lets it trigger a reload.
						adapter = new MineInCircleAdapter(MineInCircleFragment.this.context,
								top, other, MainActivity.getPicture(),
								clientId, handler, username);
						actualListView.setAdapter(adapter);
						mPullRefreshListView.onRefreshComplete();

					}

					// On failure the refresh indicator is stopped and the user is told the request
					// failed.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "圈子中\"我的\"请求失败：" + statusCode);
						if (mPullRefreshListView != null) {
							mPullRefreshListView.onRefreshComplete();
						}
						if (MineInCircleFragment.this.context != null) {
							Toast.makeText(MineInCircleFragment.this.context,
									"请求失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Pull-to-refresh sends the same request as onCreate; the indicator stops in onSuccess or
	 * onFailure.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 我的请求
		mineHttp(clientId, Constant.circleType[0], username);
	}
}
