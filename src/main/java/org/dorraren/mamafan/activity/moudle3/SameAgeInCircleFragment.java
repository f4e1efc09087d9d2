/*
 * Lists circles for the circle type Constant.circleType[2] with a pull-to-refresh list that is
 * borrowed from a child PullToRefreshListFragment. onCreate starts the first p1071 request and
 * adds the child fragment under the tag "pullfragment". onStart finds that child, detaches its
 * list view and places it in fl_ii. Each successful response replaces other and builds a new
 * SameAgeCircleAdapter, which also receives the handler. Pulling down, or a message of 1 or 2 on
 * the handler, repeats the same request. Tapping a row opens TopicActivity with that row's
 * RetEntity.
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
import org.dorraren.mamafan.adapter.SameAgeCircleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.SameCityReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SameAgeInCircleFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "SameAgeInCircleFragment";
	/**
	 * These three are only assigned in onStart, so code that can run earlier checks them for null.
	 */
	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private StringEntity stringEntity;
	private FragmentTransaction ft;
	private SameAgeCircleAdapter adapter;
	/**
	 * other holds the latest response list and is what onItemClick indexes into.
	 */
	private ArrayList<RetEntity> other, top;
	private FrameLayout fl_ii;

	/**
	 * Given to every adapter it builds, so its holders can trigger a reload; codes 1 and 2 both
	 * re-run the same request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mineHttp(clientId, Constant.circleType[2], username);
			}
			if (msg.what == 2) {
				mineHttp(clientId, Constant.circleType[2], username);
			}
		};
	};

	public static SameAgeInCircleFragment newInstance() {
		SameAgeInCircleFragment newFragment = new SameAgeInCircleFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts before any view exists, so a fast response may find actualListView
		// still null; onResume attaches the adapter later in that case.
		mineHttp(clientId, Constant.circleType[2], username);
		FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		PullToRefreshListFragment pf = new PullToRefreshListFragment();
		// Added with no container view. The tag is how onStart finds this fragment again.
		ft.add(pf, "pullfragment");
		ft.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.activity_ptr_list_fragment,
				container, false);
		fl_ii = (FrameLayout) layout.findViewById(R.id.fl_ii);
		return layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is shifted by one before indexing, so tapped position 1 reads other.get(0).
		RetEntity re = other.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(context, TopicActivity.class);
		intent.putExtra("data", (Serializable) re);
		startActivity(intent);
	}

	public void actionToCircleDetailAction(String knowTitle, String cardNmus,
			String manNums, String img, String id, String hospital_id) {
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
		// Reattaches the adapter when the fragment returns, but only once onStart has run and a
		// response has produced an adapter.
		if (mPullRefreshListView != null && adapter != null
				&& mPullRefreshListFragment != null) {
			actualListView.setAdapter(adapter);
			mPullRefreshListFragment.setListShown(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only logs the child fragments' class names, tags and ids.
		List<Fragment> fs = getChildFragmentManager().getFragments();
		for (Fragment f : fs) {
			String name = f.getClass().getName();
			String tag = f.getTag();
			int id = f.getId();
			Logger.i(TAG, "fragment的名字：" + name + ",tag:" + tag + ",ID为：" + id);
		}
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
				.findFragmentByTag("pullfragment");
		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		mPullRefreshListFragment.setListShown(true);
		// A view that still has a parent cannot be added elsewhere, so the list is detached from
		// the child fragment's container before going into fl_ii. On a later onStart that parent
		// is fl_ii itself, which is cleared and refilled.
		ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		fl_ii.addView(mPullRefreshListView);
	}

	/**
	 * Posts the circle query and, on success, swaps in a new adapter and ends any refresh
	 * indicator. Each call asks for the same page, so the list is replaced, never appended.
	 */
	public void mineHttp(String clientId, String circleType, String user_name) {
		CommonQEntity ne = new CommonQEntity();
		ne.setPid("p1071");
		ne.setClientId(clientId);
		ne.setCircleType(circleType);
		ne.setUserName(user_name);
		// Page size and page number are fixed at 1, so a refresh refetches that same page.
		ne.setPageSize("1");
		ne.setCurrentPage("1");
		String stringEntityJson = gs.toJson(ne);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + stringEntityJson);
		try {
			// The JSON body is encoded as UTF-8. stringEntity is a shared field that each call
			// overwrites.
			stringEntity = new StringEntity(stringEntityJson, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(getActivity(), stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String stringData = new String(responseBody);
						Logger.i(TAG, "圈子中\"同龄\"请求返回的数据：" + stringData);
						SameCityReEntity rce = gs.fromJson(stringData,
								SameCityReEntity.class);
						// The previous list and adapter are dropped and replaced wholesale by the
						// new response.
						other = rce.getRet();
						adapter = new SameAgeCircleAdapter(context, other,
								MainActivity.getPicture(), clientId, handler,username);
						// The response can arrive before onStart has assigned these views.
						if (actualListView != null) {
							actualListView.setAdapter(adapter);
						}
						if (mPullRefreshListView != null) {
							mPullRefreshListView.onRefreshComplete();
						}
					}

					// On failure the refresh indicator is completed so the list does not stay refreshing.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "圈子中\"同龄\"请求失败：" + statusCode);
						if (mPullRefreshListView != null) {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mineHttp(clientId, Constant.circleType[2], username);
	}

}
