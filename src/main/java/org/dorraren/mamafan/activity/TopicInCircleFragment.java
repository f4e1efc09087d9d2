/*
 * Shows one page of circle topics in a pull-to-refresh list and opens CircleDetailsActivity for a
 * tapped topic. onCreate sends the first request and adds a child PullToRefreshListFragment
 * without a container. onStart moves that child's list view into this fragment's frame and wires
 * refresh and item-click listeners. mineHttp replaces other and the adapter on every response, and
 * a pull calls it again. The handler, which the adapter receives, updates one row's circle flag
 * and rebuilds the adapter.
 */
package org.dorraren.mamafan.activity;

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
import org.dorraren.mamafan.adapter.SameAgeCircleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.SameCityReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class TopicInCircleFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>{

	private static final String TAG = "TopicInCircleFragment";

	private SameAgeCircleAdapter adapter;

	private PullToRefreshListFragment mPullRefreshListFragment;

	private PullToRefreshListView mPullRefreshListView;

	private ListView actualListView;

	/**
	 * Rows from the last response; its first element may also carry a separate top list that
	 * onItemClick reads first.
	 */
	private ArrayList<RetEntity> other;


	private FragmentTransaction ft;

	private FrameLayout fl_ii;

	private StringEntity stringEntity;

	public static TopicInCircleFragment newInstance() {
		TopicInCircleFragment fragment = new TopicInCircleFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent before any view exists; the response handler assumes onStart has already set
		// actualListView and mPullRefreshListFragment.
		mineHttp(clientId, Constant.circleType[3], username);
		FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		PullToRefreshListFragment fragment = new PullToRefreshListFragment();
		// Added by tag only, with no container, so onStart can find it by that tag and place its
		// list view itself.
		ft.add(fragment, "pullfragment_topic");
		ft.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.activity_ptr_list_fragment, container, false);
		fl_ii = (FrameLayout) inflate.findViewById(R.id.fl_ii);
		return inflate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RetEntity retEntity = null;
		// Row 0 is skipped by subtracting one; with a top list of 2 items, position 2 gives
		// top.get(1), while position 3 falls through to other.get(2).
		if(other.get(0).getTop() != null && other.get(0).getTop().size() > position - 1){
			retEntity = other.get(0).getTop().get(position - 1);
			
		}else{
			retEntity = other.get(position - 1);
		}
		actionToCircleDetailAction(retEntity.getKnowTitle(),retEntity.getCardNmus(),retEntity.getManNums(),retEntity.getImg(),retEntity.getId(),retEntity.getHospital_Id());
	}
	
	public void actionToCircleDetailAction(String knowTitle,String cardNmus,String manNums,String img,String id,String hospital_id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CircleDetailsActivity.class);
		intent.putExtra("knowTitle", knowTitle);
		intent.putExtra("cardNmus", cardNmus);
		intent.putExtra("manNums", manNums);
		// The stored image value is prefixed with MainActivity.getPicture() before it is passed
		// on.
		intent.putExtra("img", MainActivity.getPicture()+img);
		intent.putExtra("id", id);
		intent.putExtra("hospital_id",hospital_id);
		startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
			// Reattaches an adapter already loaded by an earlier response, for example when the
			// fragment resumes after the detail screen.
			if (mPullRefreshListView != null && adapter != null && mPullRefreshListFragment != null) {
				actualListView.setAdapter(adapter);
				mPullRefreshListFragment.setListShown(true);
			}
	}
	@Override
	public void onStart() {
		super.onStart();
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment f : fragments) {
			String name = f.getClass().getName();
			String tag = f.getTag();
			int id = f.getId();
			Logger.i(TAG, "fragment的名字："+name + ",tag:" + tag+",ID为："+id);
		}
		// Looks the child up by the tag used in onCreate; this depends on that commit having run
		// before onStart.
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager().findFragmentByTag("pullfragment_topic");
		mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		mPullRefreshListFragment.setListShown(true);
		// The list view must leave its current parent before fl_ii can add it, because a view can
		// have only one parent.
		ViewGroup parent = (ViewGroup) mPullRefreshListView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		fl_ii.addView(mPullRefreshListView);
	}

	public void mineHttp(final String clientId, String circleType, String userName) {
		//获取网络数据
				CommonQEntity commonQEntity = new CommonQEntity();
				commonQEntity.setPid("p1071");
				commonQEntity.setClientId(clientId);
				commonQEntity.setCircleType(circleType);
				commonQEntity.setUserName(userName);
				// Asks for the first page with a page size of "1".
				commonQEntity.setPageSize("1");
				commonQEntity.setCurrentPage("1");
				String json = gs.toJson(commonQEntity);
				Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(getActivity(), stringEntity, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "圈子中\"话题\"请求返回的数据："+json);
				SameCityReEntity fromJson = gs.fromJson(json, SameCityReEntity.class);
				// Each success replaces the whole list and creates a new adapter that is given the
				// handler, then ends any pull in progress.
				other = fromJson.getRet();
				adapter = new SameAgeCircleAdapter(getActivity(), other,MainActivity.getPicture(),clientId,handler);
				actualListView.setAdapter(adapter);
				mPullRefreshListFragment.setListShown(true);
				mPullRefreshListView.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure only ends the refresh animation and keeps the rows already shown.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mineHttp(clientId, Constant.circleType[3], username);
	}
	/**
	 * Reads the row index from the message bundle under "index"; what 1 and what 2 set or clear
	 * that row's circle id.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
				actualListView.setAdapter(adapter);
			}
	
			
			// Runs after the block above for the same what 1 message, so the row is marked with
			// "1" and the adapter is rebuilt again.
			if (msg.what == 1) {
				int index = msg.getData().getInt("index");
				other.get(index).setMycircleId("1");
				adapter = new SameAgeCircleAdapter(getActivity(), other, MainActivity.getPicture(), clientId,handler);
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			// Clears the row's circle id to null, then rebuilds and reattaches the adapter so the
			// row shows the change.
			if (msg.what == 2) {
				int index = msg.getData().getInt("index");
				other.get(index).setMycircleId(null);
				adapter = new SameAgeCircleAdapter(getActivity(), other, MainActivity.getPicture(), clientId,handler);
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};
	};

}
