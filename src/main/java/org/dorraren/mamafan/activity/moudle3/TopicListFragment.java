/*
 * Shows a circle's posts in a paged pull-to-refresh list, filtered by a tab label. newInstance
 * puts the label and circle id in the arguments. onCreate maps the label to newType, asks
 * PostListHttp for page 1, and adds a child PullToRefreshListFragment tagged "pullfragment".
 * onStart moves that fragment's list into fl_ii and enables pulling from both ends. Results come
 * back through mHandler, which rebuilds the adapter over `rets`, while currentPage and y carry
 * paging state between onRefresh and the handler.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.PostListAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.model.MyHandler;
import org.dorraren.mamafan.task.PostListHttp;
import org.dorraren.mamafan.utils.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 帖子列表
 * 
 */
public class TopicListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private static final String TAG = "TopicListFragment";
	private FragmentTransaction ft;
	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private FrameLayout fl_ii;
	private static TopicListFragment instance;
	private String currentPage = "1";
	private ArrayList<RetEntity> rets;
	private RetEntity ret;
	/**
	 * Each message carries a RetEntity under "post_list". For what 0 `rets` is replaced, for what
	 * 1 the new items are appended, and for what 6 only the refresh indicator stops.
	 */
	private MyHandler mHandler = new MyHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
				ret = (RetEntity) data.getSerializable("post_list");
				rets = ret.getItems();
				PostListAdapter adapter = new PostListAdapter(context, rets);
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				ret = (RetEntity) data.getSerializable("post_list");
				// When `rets` is still null, the appended page is dropped and the adapter is built
				// over null.
				if (rets != null && ret.getItems() != null) {
					rets.addAll(ret.getItems());
				}
				PostListAdapter adapter2 = new PostListAdapter(getActivity(), rets);
				actualListView.setAdapter(adapter2);
				mPullRefreshListView.onRefreshComplete();
				// y comes from onRefresh. It is 1 after a pull from the start, or the row count
				// before loading more. With 20 rows loaded, y is 20, so row 20 is placed 40 pixels
				// below the top and the view stays where the old rows ended.
				actualListView.setSelectionFromTop(y, 40);
				break;
			case 6:
				mPullRefreshListView.onRefreshComplete();
				break;
			}

		};
	};
	private static String position;
	private String id;
	private String newType;
	private int y;
	private ListView list;
	/**
	 * These are the modes passed to getPostListInfo for a first page and a further page.
	 */
	private static final int PULL_FROM_START = 0;
	private static final int PULL_FROM_END = 1;

	/**
	 * @param position
	 * @param id
	 * @return
	 */
	public static final TopicListFragment newInstance(String position, String id) {
		TopicListFragment f = new TopicListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("position", position);
		bundle.putString("id", id);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String position = getArguments().getString("position");
		id = getArguments().getString("id");
		// "全部" sends an empty newType, "热门" sends "1", and any other label sends "2".
		if (position.equals("全部")) {
			newType = "";
		} else if (position.equals("热门")) {
			newType = "1";
		} else {
			newType = "2";
		}
		Logger.i(TAG, "position:" + position);
		Logger.i(TAG, "id :" + id);
		PostListHttp postListHttp = new PostListHttp(getActivity(), mHandler, clientId,
				"1", username, id, newType);
		postListHttp.getPostListInfo(PULL_FROM_START);
		FragmentManager fm = getChildFragmentManager(); // 用getChildFragmentManager
		ft = fm.beginTransaction();
		Fragment fragment = new PullToRefreshListFragment();
		ft.add(fragment, "pullfragment"); // 添加一个没有容器的Fragment
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// `rets` may still be null here if no response has arrived yet.
		PostListAdapter adapter = new PostListAdapter(getActivity(), rets);
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	// 步骤3.1：当Fragment已经显示到Activity上时，拿到Fragment中的ListView
	@Override
	public void onStart() {
		super.onStart();
		mPullRefreshListFragment = (PullToRefreshListFragment) this.getChildFragmentManager()
				.findFragmentByTag("pullfragment");
		mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();
		// Mode.BOTH enables pulls from both ends, and onRefresh tells them apart with
		// getCurrentMode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView.setOnItemClickListener(this);
		mPullRefreshListFragment.setListShown(true);
		ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		fl_ii.addView(mPullRefreshListView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.activity_ptr_list_fragment,
				container, false);
		fl_ii = (FrameLayout) inflate.findViewById(R.id.fl_ii);
		return inflate;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = (ListView) getView().findViewById(R.id.list);// 需要注意的是，必须用getView来findViewById，而不是getActivity得setContentView中的list
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			// A pull from the start resets paging to page 1.
			currentPage = "1";
			y = 1;
			PostListHttp postListHttp = new PostListHttp(getActivity(), mHandler, clientId,
					currentPage, username, id, newType);
			postListHttp.getPostListInfo(PULL_FROM_START);
		} else {
			// The page string goes up by one, for example "3" to "4". This happens before the
			// request, so it moves on even if the request fails.
			currentPage = (Integer.valueOf(currentPage) + 1) + "";
			Logger.i(TAG, "查询的页数：" + currentPage);
			if (rets != null) {
				y = rets.size();
			}
			PostListHttp postListHttp = new PostListHttp(getActivity(), mHandler, clientId,
					currentPage, username, id, newType);
			postListHttp.getPostListInfo(PULL_FROM_END);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
		// The offset of one skips the list's header row.
		RetEntity ret = rets.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(getActivity(), PostDetailActivity.class);
		intent.putExtra("id", ret.getId());
		startActivity(intent);
	}


}
