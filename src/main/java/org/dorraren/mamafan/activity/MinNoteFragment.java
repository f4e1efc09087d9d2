/*
 * Loads the user's collected posts from the server and lists them in a pull-to-refresh list, where
 * tapping a row opens PostsActivity. onCreate reads the stored username, starts the request and
 * adds a PullToRefreshListFragment under a tag. onStart finds that fragment by the tag, wires the
 * listeners and moves its list view into ll_container. The request's success callback uses
 * actualListView and mPullRefreshListFragment, which are only set in onStart, and onItemClick
 * reads ret, which only that callback fills. A pull refresh does not fetch again: it waits and
 * redraws the rows already loaded.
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
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 
 * @Description: 我收藏的帖子
 */
public class MinNoteFragment extends BaseFragment implements
PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private static final String TAG = "MinNoteFragment";
	/**
	 * The stype value sent with every list request from this fragment.
	 */
	private static final String Stype ="3";
	

	private PullToRefreshListView mPullRefreshListView;
	private PullToRefreshListFragment mPullRefreshListFragment;
	/**
	 * Rows from the last successful response; this is null until one arrives, and onItemClick
	 * indexes into it.
	 */
	private ArrayList<RetEntity> ret;
	private MinNoteAdapter adapter;
	private ListView actualListView;
	private LinearLayout ll_container;//初始化布局
	private FragmentTransaction ft;
	private String userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "我收藏的帖子MinNoteFragment---onCreate():");
		// userName must be set before mineHttp runs, because the request body reads the field; an
		// empty string is used when nothing is stored.
		userName = (String) SPUtils.get(getActivity(), "username", "");
		mineHttp(clientId);
		
		FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();
        // This tag must match the one passed to findFragmentByTag in onStart.
        ft.add(new PullToRefreshListFragment(), "pullfragment_minNote");
        ft.commit();
	}

	/**
	 * 我收藏的帖子
	 */
	public void mineHttp(String clientId) {
		// Asks for page 1 with a page size of 20, so at most the first 20 records are requested.
		CommonQEntity entity = new CommonQEntity();
		entity.setUserName(userName);
		entity.setPid("p1021");
		entity.setClientId(clientId);
		entity.setPageSize("20");
		entity.setCurrentPage("1");
		entity.setStype(Stype);
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求\"我的收藏帖子\"发送的json:" + json);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
		new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, byte[] responseBody) {
				String s = new String(responseBody);
				try {
					// The body is URL-decoded before Gson parses it into KnowledgeStorReEntity.
					String json = URLDecoder.decode(s, "utf-8");
					Logger.i(TAG, "我的\"收藏帖子\"请求返回的数据：" + json);
					KnowledgeStorReEntity fromJson = gs.fromJson(json, KnowledgeStorReEntity.class);
					ret = fromJson.getRet();
					// A null or empty list shows a toast and leaves the list view and the adapter
					// untouched.
					if (ret != null && ret.size() != 0) {
						adapter = new MinNoteAdapter(context,
								ret,MainActivity.getPicture());
						actualListView.setAdapter(adapter);
						actualListView.setDivider(null);
						mPullRefreshListFragment.setListShown(true);
					} else {
						MyToast.showLong(context, "暂无信息");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Request failures are ignored, so the list stays empty with no message.
			@Override
			public void onFailure(int statusCode,
					Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	/**
	 * OnCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_minnote, container,
				false);
		ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
		return view;
	}
	
	/**
	 * onStart
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Get PullToRefreshListView from our Fragment, and set our OnRefeshListener
        mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
                .findFragmentByTag("pullfragment_minNote");
        mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
        mPullRefreshListView.setOnRefreshListener(this);
        
        // Add an item click listener
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setOnItemClickListener(this);
        //Set Mode,Change the PullAction
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListFragment.setListShown(true);
        
		//Add PullToRefreshListView in to our container
		ViewGroup p = (ViewGroup) mPullRefreshListView.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}	
		ll_container.addView(mPullRefreshListView);
	}
	
	/**
	 * 下拉刷新 / 上拉加载
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//创建一个AsyncTask在后台模拟加载
		 new GetDataTask().execute();
	}
	
	/**
	 * 模拟后台加载数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		//后台运行的方法，可以运行非UI线程，可以执行耗时的方法
		@Override
		protected String[] doInBackground(Void... params) {
			// Runs off the main thread and sleeps for four seconds; onPostExecute does not read
			// the returned array.
			try {
				// Simulates a background job.
				Thread.sleep(4*1000);
			} catch (InterruptedException e) {
			}
			String[] str = { "1", "2" };
			return str;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyToast.showShort(getActivity(), "list item点击了");
		// List positions run one ahead of ret, so tapping position 1 opens ret.get(0).
		RetEntity retEntity = ret.get(position-1);
		Intent intent = new Intent();
		intent.setClass(getActivity(), PostsActivity.class);
		
		String cardTitle;
		try {
			// If decoding the title throws, the later extras are skipped, but the activity still
			// starts with whatever extras were already put.
			cardTitle = URLDecoder.decode(retEntity.getCardTitle() , "UTF-8");
			intent.putExtra("cardTitle", cardTitle);//标题
			intent.putExtra("cId", retEntity.getRelationId());
			intent.putExtra("createrName", retEntity.getCarduserName());//发帖人
			intent.putExtra("gesWeeks", retEntity.getWeek());//几周了
			// createTime is parsed as epoch milliseconds and formatted by MyDateUtils; a
			// non-numeric value throws here.
			intent.putExtra("createDateTime",MyDateUtils.getDateToString(Long.parseLong(retEntity.getCreateTime())));//时间
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

}
