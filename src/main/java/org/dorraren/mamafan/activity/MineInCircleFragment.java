/*
 * Shows the user's circles in a pull-to-refresh list, loaded from the server as a top group and an
 * other group. onCreate sends the first request and adds a PullToRefreshListFragment child with no
 * container. onStart finds that child by its tag, makes this fragment its refresh and item-click
 * listener, and moves its list view into the fl_ii frame made in onCreateView. mineHttp posts the
 * query, and a response that carries a ret replaces top and other and installs a new adapter.
 * onItemClick maps a row to an entry of top or other and opens CircleDetailsActivity with that
 * entry's fields.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.AsyncTask;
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
import org.dorraren.mamafan.adapter.MineInCircleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DebugMessage;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class MineInCircleFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Log tag for every Logger call in this class.
	 */
	private static final String TAG = "MineInCircleFragment";

	/*
	 * fragment管理器
	 */
	private FragmentTransaction ft;

	private FrameLayout fl_ii;

	// 网络请求的实体类
	private StringEntity stringEntity;

	// 定义两个数组用来存储由网络返回的数据
	private ArrayList<RetEntity> top;
	/**
	 * Both lists are replaced whole by each response that carries a ret, and either may be null;
	 * onItemClick counts rows from top first, then from other.
	 */
	private ArrayList<RetEntity> other;
	private ListView actualListView;

	private MineInCircleAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private PullToRefreshListFragment mPullRefreshListFragment;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. Message
	 * 0 re-runs the same request as a pull-to-refresh, and any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 重新请求数据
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
		// The request starts before any view exists; its success callback writes into
		// actualListView, mPullRefreshListView and mPullRefreshListFragment, which only onStart
		// assigns.
		mineHttp(clientId, Constant.circleType[0], username);
		/*
		 * 动态加载fragment
		 */

		// 获得fragment的管理器
		FragmentManager fm = getChildFragmentManager();
		// 开始事物
		ft = fm.beginTransaction();
		// 添加fragment
		ft.add(new PullToRefreshListFragment(), "pullfragment");// PullToRefreshListFragment
		// The child has a tag but no container id, so onStart finds it by "pullfragment" and moves
		// its list view itself.
		ft.commit();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取xml布局
		View inflate = inflater.inflate(R.layout.activity_ptr_list_fragment,
				container, false);
		// onStart adds the pull-to-refresh list view to this frame.
		fl_ii = (FrameLayout) inflate.findViewById(R.id.fl_ii);
		return inflate;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 如果没有执行这个操作，界面就不会重新显示数据
		if (mPullRefreshListView != null && adapter != null
				&& mPullRefreshListFragment != null) {
			// Set the Shown state to true.
			actualListView.setAdapter(adapter);
			// Runs only once onStart has wired the list and a response has built an adapter, so
			// before the first load nothing is reattached.
			mPullRefreshListFragment.setListShown(true);
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// Logs the class name, tag and id of each child fragment.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment f : fragments) {
			String name = f.getClass().getName();
			String tag = f.getTag();
			int id = f.getId();
			Logger.i(TAG, "fragment的名字：" + name + ",tag:" + tag + ",ID为："
					+ id);
		}
		// 添加下拉列表
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
				.findFragmentByTag("pullfragment");

		// Both listeners point back to this fragment, so a pull calls onRefresh and a tap calls
		// onItemClick.
		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();

		mPullRefreshListView.setOnRefreshListener(this);

		actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setOnItemClickListener(this);

		// Show the list again
		mPullRefreshListFragment.setListShown(true);
		// 从原父布局中移除列表视图
		ViewGroup parent = (ViewGroup) mPullRefreshListView.getParent();
		if (parent != null) {
			// A view that still has a parent cannot be added to another ViewGroup, and addView
			// would throw IllegalStateException. This call clears every child of the old parent,
			// not only the list view.
			parent.removeAllViewsInLayout();
		}

		// 往viewgroup中添加视图
		fl_ii.addView(mPullRefreshListView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {

		/*
		 * 点击列表是传递的数据
		 */
		String knowTitle;
		String cardNmus;
		String manNums;
		String img;
		/*
		 * 传递的用来详情界面的id，主要是传递id
		 */
		String id;// //每一个圈子的ID

		String hospital_id;
		String createrId;

		Intent intent = new Intent();

		// 点击列表传递数据
		if (top != null) {
			// Rows are treated as 1-based. With two top entries, position 2 gives top.get(1) and
			// position 3 falls to other.get(3 - 2 - 1), which is other.get(0).
			if (top.size() > 0 && top.size() >= position) {
				knowTitle = top.get(position - 1).getKnowTitle();
				cardNmus = top.get(position - 1).getCardNmus();
				manNums = top.get(position - 1).getManNums();
				img = top.get(position - 1).getImg();

				id = top.get(position - 1).getId();

				hospital_id = top.get(position - 1).getHospital_Id();
				createrId = top.get(position - 1).getCreaterId();
				// Only rows taken from top carry the mumfasState extra.
				intent.putExtra("mumfasState", "1");
			} else {
				knowTitle = other.get(position - top.size() - 1).getKnowTitle();
				cardNmus = other.get(position - top.size() - 1).getCardNmus();
				manNums = other.get(position - top.size() - 1).getManNums();
				img = other.get(position - top.size() - 1).getImg();
				id = other.get(position - top.size() - 1).getId();
				hospital_id = other.get(position - top.size() - 1)
						.getHospital_Id();
				createrId = other.get(position - top.size() - 1).getCreaterId();
			}
		} else {
			// With no top list, each position maps straight to other at position - 1.
			knowTitle = other.get(position - 1).getKnowTitle();
			cardNmus = other.get(position - 1).getCardNmus();
			manNums = other.get(position - 1).getManNums();
			img = other.get(position - 1).getImg();
			id = other.get(position - 1).getId();
			hospital_id = other.get(position - 1).getHospital_Id();
			createrId = other.get(position - 1).getCreaterId();
		}
		intent.setClass(context, CircleDetailsActivity.class);
		intent.putExtra("knowTitle", knowTitle);
		intent.putExtra("cardNmus", cardNmus);
		intent.putExtra("manNums", manNums);
		// The image extra is the MainActivity.getPicture() prefix joined to the entry's img value.
		intent.putExtra("img",
				MainActivity.getPicture() + img);
		intent.putExtra("id", id);

		intent.putExtra("hospital_id", hospital_id);
		intent.putExtra("createrId", createrId);
		startActivity(intent);
	}

	/**
	 * 我的界面
	 */
	public void mineHttp(String clientId, String circleType, String userName) {
		// 构建请求实体类，便于转换json数据
		CommonQEntity commonQEntity = new CommonQEntity();
		// The body has a fixed pid, page size "1" and current page "1", plus the caller's client
		// id, circle type and user name. Every call in this class passes Constant.circleType[0].
		commonQEntity.setPid("p1070");
		commonQEntity.setClientId(clientId);
		commonQEntity.setCircleType(circleType);
		commonQEntity.setUserName(userName);
		commonQEntity.setPageSize("1");
		commonQEntity.setCurrentPage("1");

		// 转换成json数据
		final String json = gs.toJson(commonQEntity);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
		// 网络请求实体类
		try {
			// If encoding fails, the post below still runs, using the entity left from the
			// previous call, or null on the first call.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 数据框架
		TwitterRestClient.post(getActivity(), stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes with the platform default charset.
						String json = new String(responseBody);
						Logger.i(TAG, "圈子中\"我的\"请求返回的数据：" + json);
						// 将json存储到debugmessage
						DebugMessage.put(json, "circle");

						// Assumes the body is valid JSON; a missing ret makes getRet() return
						// null, and the refresh then just ends.
						CommonReEntity commonReEntity = gs.fromJson(json,
								CommonReEntity.class);
						RetEntity retEntity = commonReEntity.getRet();
						if (retEntity == null) {
							mPullRefreshListView.onRefreshComplete();
							return;
						}
						// onItemClick reads these two lists, and the adapter below is built from
						// the same lists.
						top = retEntity.getTop();
						other = retEntity.getOther();
						// 创建适配器对象
						adapter = new MineInCircleAdapter(getActivity(), top,
								other, MainActivity.getPicture(), clientId,
								handler);
						// A new adapter is built on each response. It gets handler, and handler's
						// message 0 re-runs this request.
						actualListView.setAdapter(adapter);
						mPullRefreshListFragment.setListShown(true);
						// The log reads the first top title only when top is non-null and
						// non-empty.
						Logger.i(TAG, "圈子中\"我的\"请求返回的数据："
								+ commonReEntity.getStatus() + "top:"
								+ (top != null && !top.isEmpty() ? top.get(0).getKnowTitle() : null));

						// Call onRefreshComplete when the list has been
						// refreshed.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (responseBody != null) {
							new String(responseBody);
						}
						// The view is checked for null because a failure can arrive before onStart
						// has assigned it. Any failure status stops the refresh indicator.
						if (mPullRefreshListView != null) {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	// 下提刷新
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 请求数据
		mineHttp(clientId, Constant.circleType[0], username);
	}

	/**
	 * Waits on a background thread, then on the UI thread refreshes the current adapter and ends
	 * the pull-to-refresh state.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Sleeps 4000 ms; an interrupt is swallowed and the two strings are still
				// returned.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			String[] mStrings = { "1", "2" };
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			adapter.notifyDataSetChanged();
			// Calls adapter.notifyDataSetChanged(), so it needs an adapter already built by a
			// response.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
