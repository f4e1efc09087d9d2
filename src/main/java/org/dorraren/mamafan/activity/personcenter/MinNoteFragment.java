/*
 * Fetches posts for the stored user name and shows them in a pull-to-refresh list, opening
 * PostsActivity when a row is tapped. onCreate reads the user name, sends the list request and
 * adds a PullToRefreshListFragment under a tag. onStart finds that fragment by the tag, wires its
 * list and moves the list view into this layout. The request callback fills ret and sets the
 * adapter on the list view captured in onStart, and item clicks read from that same ret.
 */
package org.dorraren.mamafan.activity.personcenter;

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

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.activity.moudle3.PostsActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

// 我收藏的帖子
public class MinNoteFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {
	private static final String TAG = "MinNoteFragment";
	private PullToRefreshListView mPullRefreshListView;
	private MinNoteAdapter adapter;
	private PullToRefreshListFragment mPullRefreshListFragment;
	private String userName;
	private LinearLayout ll_container;
	private android.support.v4.app.FragmentTransaction ft;
	private ListView actualListView;
	private ArrayList<RetEntity> ret;
	private static final String Stype = "3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "我收藏的帖子MinNoteFragment---onCreate():");
		// Falls back to an empty string when no user name has been saved, and the request is still
		// sent with it.
		userName = (String) SPUtils.get(getActivity(), "username", "");
		mineHttp(clientId);
	    FragmentManager fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		// The tag is the key onStart uses to look this child fragment up again.
		ft.add(new PullToRefreshListFragment(), "pullfragment_minNote");
		ft.commit();
	}

	/**
	 * Builds a CommonQEntity for page 1 with 20 rows, serialises it with gs and posts it as a
	 * UTF-8 body. Results arrive only through the handler, which writes ret and adapter.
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
		Logger.i(TAG, "请求\"我的收藏帖子\"发送的json:" + json);
		try {
			// If encoding fails, the exception is only printed and whatever stringEntity already
			// holds is posted.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// json数据
						String json = new String(responseBody);
						try {
							// 解码
							json = URLDecoder.decode(json, "utf-8");
							Logger.i(TAG, "我的\"收藏帖子\"请求返回的数据：" + json);
							KnowledgeStorReEntity fromJson = gs.fromJson(json,
									KnowledgeStorReEntity.class);
							ret = fromJson.getRet();
							// A null or empty ret only shows a toast, and the list keeps whatever
							// adapter it had.
							if(ret==null||ret.size()==0){
					    		MyToast.showLong(context, "暂无信息");
					    	}else{
							adapter = new MinNoteAdapter(context, ret,
									MainActivity.getPicture());
							actualListView.setAdapter(adapter);
							actualListView.setDivider(null);
							mPullRefreshListFragment.setListShown(true);
					    	}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}

					// Failures are ignored: no toast is shown and the list stays as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_minnote, container,
				false);
		ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		mPullRefreshListFragment = (PullToRefreshListFragment) getChildFragmentManager()
				.findFragmentByTag("pullfragment_minNote");
		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListFragment.setListShown(true);
		// A view can have only one parent, so the list view is detached from the child fragment's
		// layout before it goes into ll_container. Without this, addView would throw
		// IllegalStateException.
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
	 * Waits four seconds off the UI thread and returns a fixed array that onPostExecute ignores.
	 * No request is sent, so a pull only redraws the rows already in ret and then closes the
	 * refresh indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {

			}

			String[] mStrings = { "1", "2" };
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 没有数据时列表还没有adapter
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Runs even when there is no adapter, so the pull indicator is always reset.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyToast.showShort(getActivity(), "list item点击了");
		// Positions are shifted by one because the code treats row 0 as a non-data row, so a tap
		// on position 1 opens ret index 0.
		RetEntity retEntity = ret.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(getActivity(), PostsActivity.class);
		try {
			intent.putExtra("cardTitle",
					URLDecoder.decode(retEntity.getCardTitle(), "UTF-8"));

			intent.putExtra("cId", retEntity.getRelationId());
			intent.putExtra("createrName", retEntity.getCarduserName());
			intent.putExtra("gesWeeks", retEntity.getWeek());
			// createTime must be a numeric string. Long.parseLong would throw
			// NumberFormatException, which this catch does not handle.
			intent.putExtra(
					"createDateTime",
					MyDateUtils.getDateToString(Long.parseLong(retEntity
							.getCreateTime())));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

}
