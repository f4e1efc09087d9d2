/*
 * Fetches the topics of a circle with a JSON POST and shows them in a pull-to-refresh list hosted
 * by a child fragment that has no container. onCreate sends the first request and adds the
 * PullToRefreshListFragment under the tag "pullfragment_topic". onStart finds that fragment by
 * tag, makes this class its refresh and item-click listener, and moves its list view into fl_ii.
 * Each successful response replaces `other` and the adapter, and every pull sends the same request
 * again. The handler is passed to each adapter, and its messages mark or unmark one row's
 * mycircleId by "index" and then rebuild the adapter.
 */
package org.dorraren.mamafan.activity.moudle3;

import java.io.Serializable;
import android.annotation.SuppressLint;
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
import org.dorraren.mamafan.adapter.SameAgeCircleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.SameCityReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 圈子中的话题(有一个上拉刷新的listview)
 *
 */
@SuppressLint("HandlerLeak")
public class TopicInCircleFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "TopicInCircleFragment";
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private FragmentTransaction ft;
	private PullToRefreshListFragment mPullRefreshListFragment;
	private ArrayList<RetEntity> other;
	private StringEntity stringEntity;
	private SameAgeCircleAdapter adapter;
	private FrameLayout fl_ii;
	/**
	 * For what 2 the handler clears mycircleId at the given index to null. For what 1 it sets it
	 * to "1". Either way it builds a new SameAgeCircleAdapter over the same `other` list and binds
	 * it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
				actualListView.setAdapter(adapter);
			}
			if (msg.what == 1) {
				// "index" is a position in `other`, so it must lie within the current list or get
				// throws.
				int index = msg.getData().getInt("index");
				other.get(index).setMycircleId("1");
				adapter = new SameAgeCircleAdapter(getActivity(), other,
						MainActivity.getPicture(), clientId, handler,
						username);
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			if (msg.what == 2) {
				int index = msg.getData().getInt("index");
				other.get(index).setMycircleId(null);
				adapter = new SameAgeCircleAdapter(getActivity(), other,
						MainActivity.getPicture(), clientId, handler,
						username);
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	};

	public static TopicInCircleFragment newInstance() {
		TopicInCircleFragment fragment = new TopicInCircleFragment();
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is sent as soon as the fragment is created, using the circle type at index 3
		// of Constant.circleType, the same one onRefresh uses.
		mineHttp(clientId, Constant.circleType[3], username);
		FragmentManager fm = getChildFragmentManager(); // 用getChildFragmentManager
		ft = fm.beginTransaction();
		Fragment fragment = new PullToRefreshListFragment();
		// The tag must match the findFragmentByTag lookup in onStart, because that is the only way
		// this fragment is found again.
		ft.add(fragment, "pullfragment_topic"); // 添加一个没有容器的Fragment
		ft.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.activity_ptr_list_fragment, container,
				false);
		fl_ii = (FrameLayout) inflate.findViewById(R.id.fl_ii);
		return inflate;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
			long arg3) {
		RetEntity ret = null;
		// Clicked positions are shifted by one because row 0 of the pull-to-refresh list is its
		// header. Rows first resolve into the first entry's top list, then into `other`. With top
		// size 3, position 2 gives top.get(1), while position 5 gives other.get(4).
		if (other.get(0).getTop() != null
				&& other.get(0).getTop().size() > (position - 1)) {
			ret = other.get(0).getTop().get(position - 1);
		} else {
			ret = other.get(position - 1);
		}
		Intent intent = new Intent();
		intent.setClass(context, TopicActivity.class);
		intent.putExtra("data", (Serializable) ret);
		startActivity(intent);
	}

	public void actionToCircleDetailAction(String knowTitle, String cardNmus,
			String manNums, String img, String id, String hospital_id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				CircleDetailsActivity.class);
		intent.putExtra("knowTitle", knowTitle);
		intent.putExtra("cardNmus", cardNmus);
		intent.putExtra("manNums", manNums);
		// The image extra is the picture base from MainActivity.getPicture() followed by the
		// relative path.
		intent.putExtra("img", MainActivity.getPicture() + img);
		intent.putExtra("id", id);
		intent.putExtra("hospital_id", hospital_id);
		startActivity(intent);
	}

	// 步骤4：当Fragment显示到Activity上，将ListView显示出来。
	@Override
	public void onResume() {
		super.onResume();
		// This re-binds only after onStart has found the list and a response has built the
		// adapter.
		if (mPullRefreshListView != null && adapter != null
				&& mPullRefreshListFragment != null) {
			actualListView.setAdapter(adapter);
			mPullRefreshListFragment.setListShown(true);
		}
	}

	// 步骤3.1：当Fragment已经显示到Activity上时，拿到Fragment中的ListView
	@Override
	public void onStart() {
		super.onStart();
		// Logs each child fragment's class, tag and id.
		List<Fragment> fragments = this.getChildFragmentManager().getFragments();
		for (Fragment f : fragments) {
			String name = f.getClass().getName();
			String tag = f.getTag();
			int id = f.getId();
			Logger.i(TAG, "fragment的名字：" + name + ",tag:" + tag + ",ID为：" + id);
		}
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
				.findFragmentByTag("pullfragment_topic");
		mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		mPullRefreshListFragment.setListShown(true);
		// The list view leaves its current parent and is added to fl_ii, because a view can have
		// only one parent. removeAllViewsInLayout clears every child of that parent, not just the
		// list.
		ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		fl_ii.addView(mPullRefreshListView);
	}

	/**
	 * 请求圈子中的话题列表
	 */
	public void mineHttp(final String clientId, String circleType, final String userName) {
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1071");
		entity.setClientId(clientId);
		entity.setCircleType(circleType);
		entity.setUserName(userName);
		entity.setPageSize("1");
		entity.setCurrentPage("1");
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
		try {
			// If encoding throws, stringEntity keeps its earlier value, which is null on the first
			// call.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "圈子中\"话题\"请求返回的数据：" + json);
				SameCityReEntity fromJson = gs.fromJson(json, SameCityReEntity.class);
				// The whole list is replaced on each response; nothing is appended.
				other = fromJson.getRet();
				adapter = new SameAgeCircleAdapter(context, other,
						MainActivity.getPicture(), clientId, handler, username);
				actualListView.setAdapter(adapter);
				// onRefreshComplete runs on both success and failure, so the pull indicator always
				// stops.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from any direction refetches the same first page.
		mineHttp(clientId, Constant.circleType[3], username);
	}
}
