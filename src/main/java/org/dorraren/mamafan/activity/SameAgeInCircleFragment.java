/*
 * Shows the "same age" circle list inside a pull-to-refresh list. onCreate starts the request and
 * adds a tagged, view-less PullToRefreshListFragment as a child. onStart looks that child up,
 * wires the refresh and item-click listeners, and moves its list view into fl_ii. Each successful
 * response replaces the shared list other and builds a new SameAgeCircleAdapter. Handler messages
 * flip one item's mycircleId and rebuild the adapter. Pulling to refresh repeats the same request.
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

public class SameAgeInCircleFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	private static final String TAG = "SameAgeInCircleFragment";
	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private FrameLayout fl_ii;
	private SameAgeCircleAdapter adapter;
	private FragmentTransaction ft;
	private StringEntity stringEntity;
	private ArrayList<RetEntity> top;
	private ArrayList<RetEntity> other;
	
	/**
	 * The adapter is given this handler. The index comes from the message bundle key "index". what
	 * 1 marks that item with mycircleId "1" and what 2 clears it to null; both rebuild and
	 * reattach the adapter so the row redraws.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(1==msg.what){
				int index = msg.getData().getInt("index");
				other.get(index).setMycircleId("1");
				
				adapter = new SameAgeCircleAdapter(getActivity(), other, MainActivity.getPicture(),clientId,handler);
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			if(2==msg.what){
				int index = msg.getData().getInt("index");
				other.get(index).setMycircleId(null);
				
				adapter = new SameAgeCircleAdapter(getActivity(), other, MainActivity.getPicture(),clientId,handler);
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	public static SameAgeInCircleFragment newInstance() {
		SameAgeInCircleFragment fragment = new SameAgeInCircleFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mineHttp(clientId,Constant.circleType[2],username);
		FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		// Tag "pullfragment" is the key onStart uses to find this child again.
		ft.add(new PullToRefreshListFragment(),"pullfragment");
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
		// The list view's first position is a header row, so position 1 maps to other.get(0).
		RetEntity re = other.get(position-1);
		actionToCircleDetailAction(re.getKnowTitle(),re.getCardNmus(),re.getManNums(),re.getImg(),re.getId(),re.getHospital_Id());
		
	}

	/**
	 * 进入圈子详情页
	 * @param knowTitle
	 * @param cardNmus
	 * @param manNums
	 * @param img
	 * @param id
	 * @param hospital_id
	 */
	public void actionToCircleDetailAction(String knowTitle, String cardNmus,
			String manNums, String img, String id,String hospital_id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CircleDetailsActivity.class);
		intent.putExtra("knowTitle", knowTitle);
		intent.putExtra("cardNmus", cardNmus);
		intent.putExtra("manNums", manNums);
		// The server sends a relative image path, so the picture base from
		// MainActivity.getPicture() is prepended.
		intent.putExtra("img", MainActivity.getPicture()+img);
		intent.putExtra("id", id);
		intent.putExtra("hospital_id", hospital_id);
		startActivity(intent);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// If a response arrived while the view was away, this reattaches the latest adapter and
		// shows the list.
		if(mPullRefreshListView!=null&&adapter!=null&&mPullRefreshListFragment!=null){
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
			Logger.i(TAG, "fragment的名字：" + name + ",tag:" + tag + ",ID为："+ id);
		}
		// This relies on the transaction committed in onCreate having added the tagged child by
		// now.
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager().findFragmentByTag("pullfragment");
		mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		
		
		mPullRefreshListFragment.setListShown(true);
	
		// 把列表视图从原父布局移到本页的容器中
		ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
		// A view cannot be added while it still has a parent, so the old parent is emptied first.
		// Without this, fl_ii.addView would throw.
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		fl_ii.addView(mPullRefreshListView);
	}
	
	
	/**
	 * Builds the p1071 request for page "1" with size "1", serialises it with gs and posts it. If
	 * the StringEntity cannot be built, the exception is printed and the post goes ahead with
	 * whatever stringEntity already holds.
	 */
	public void mineHttp(final String clientId,String circleType,String userName) {
		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid("p1071");
		commonQEntity.setClientId(clientId);
		commonQEntity.setCircleType(circleType);
		
		commonQEntity.setUserName(userName);
		commonQEntity.setPageSize("1");
		commonQEntity.setCurrentPage("1");
		String json = gs.toJson(commonQEntity);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post(getActivity(),stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// On failure only the refresh spinner is stopped; the current list is
						// kept.
						if (mPullRefreshListView != null) {
							mPullRefreshListView.onRefreshComplete();
						}
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
						String json = new String(arg2);
						Logger.i(TAG, "圈子中\"同龄\"请求返回的数据："+json);
						SameCityReEntity sameCityReEntity = gs.fromJson(json, SameCityReEntity.class);
						// other is replaced before the detach check, so the handler and
						// onItemClick see the new data even if no adapter is built.
						other = sameCityReEntity.getRet();
						if (getActivity() == null) {
							return;
						}
						adapter = new SameAgeCircleAdapter(getActivity(), other, MainActivity.getPicture(),clientId,handler);
						// actualListView is still null if the response beats onStart. The adapter
						// kept here is attached later in onResume.
						if (actualListView != null) {
							actualListView.setAdapter(adapter);
						}
						if (mPullRefreshListView != null) {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh reloads page 1 and replaces the whole list; nothing is appended.
		mineHttp(clientId,Constant.circleType[2],username);
	}
	
}
