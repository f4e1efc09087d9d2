/*
 * Shows the members of one circle as a paged list that loads more rows on pull-up and reloads from
 * the first page on pull-down. onCreate reads the circle id and state from the intent and starts
 * the first request before setContentView. getPostListInfo posts a JSON query, and its callback
 * either replaces or extends the shared rets list, then sends the request kind to the handler. The
 * handler updates the list view on the main thread. onRefresh picks the page number and scroll
 * target from the pull direction before calling getPostListInfo.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.CircleMembersAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 圈子成员界面
 * 
 */
public class CircleMembersActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "CircleMembersActivity";
	private ImageButton ib_back;
	private String id;//传过来的进行查询的圈子的ID
	private String createrId;
	private String mumfasState;
	/**
	 * 查询的页数
	 */
	private String currentPage = "1";
	/**
	 * Rows asked for per page, so pulling up to page 3 asks for the third batch of 30.
	 */
	public static final String pagesize = "30";
	/**
	 * Shared by the request callback and the adapter: the initial load replaces it and load-more
	 * appends to it, so notifyDataSetChanged shows the appended rows without a new adapter.
	 */
	private ArrayList<RetEntity> rets;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lvshow;
	/**
	 * msg.what is the same request kind that was passed into getPostListInfo, so each response is
	 * handled here according to how it was requested.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PULL_FROM_START:// 初始化加载
				// A new adapter is needed because the initial load put a new list object into
				// rets.
				adapter = new CircleMembersAdapter(context,
						rets);
				mPullRefreshListView.setAdapter(adapter);
				mPullRefreshListView.onRefreshComplete();
				progressDialog.dismiss();
				break;
			case PULL_FROM_END:// 加载更多信息
				// The adapter is still null if no initial load has succeeded yet.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
				// y holds the row count before the append, so the first new row stays in view:
				// with 30 old rows, row 30 is placed 40 px from the top.
				lvshow.setSelectionFromTop(y, 40);
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}

	};
	private CircleMembersAdapter adapter;
	/**
	 * List index to scroll to after loading more, set in onRefresh.
	 */
	private int y;
	private static final int PULL_FROM_END = 1;
	private static final int PULL_FROM_START = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress dialog is dismissed by the handler or by onFailure once the request ends.
		progressDialog.show();
		// The request is already under way when initView runs; its callback uses
		// mPullRefreshListView, which initView sets.
		initData();
		setContentView(R.layout.activity_circle_members);
		initView();
	}

	/**
	 * 进行页面传值
	 */
	private void initData() {
		Intent intent = getIntent();
		createrId = intent.getStringExtra("createrId");
		id = intent.getStringExtra("id");
		mumfasState = intent.getStringExtra("mumfasState");
		// 初始化查询列表信息
		getPostListInfo(currentPage, PULL_FROM_START);
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_list);
		lvshow = mPullRefreshListView.getRefreshableView();
		// 设置下拉刷新和上拉加载更多
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新监听
		mPullRefreshListView.setOnRefreshListener(this);

		ib_back.setOnClickListener(this);
	}

	/**
	 * 分页查询列表信息
	 */
	public void getPostListInfo(String currentPage, final int what) {
		// 进行网络请求
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1088");
		entity.setClientId(clientId);
		// Any non-empty mumfasState extra is sent as "1", whatever its value.
		if (mumfasState != null && !"".equals(mumfasState)) {
			entity.setMumfasState("1");
		}
		entity.setCircleId(id);
		entity.setPageSize(pagesize);
		entity.setCurrentPage(currentPage);

		// 将enity对象转换成JSON字符串
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "圈子详情发送的json:" + json);
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8089/taijiao/p1", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyToast.showShort(CircleMembersActivity.this, "获取数据失败");
						mPullRefreshListView.onRefreshComplete();
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rs) {
						// 1.获取数据
						String json = rs.result;
						Logger.i(TAG, "查询圈子列表信息" + json);
						// 2.解析数据
						RetEntity entity = gs.fromJson(json,
								RetEntity.class);
						//初始化查询
						if (what == PULL_FROM_START) {
							// The initial load replaces the whole list, even when the response
							// holds no rows.
							rets = entity.getRet();
						}

						//加载更多
						if (what == PULL_FROM_END) {
							//为了防止发生空指针异常，进行非空判定
							if (rets != null && entity.getRet() != null) {
								rets.addAll(entity.getRet());
							}
						}
						handler.sendEmptyMessage(what);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		}
	}

	@Override
	public void onRefresh(
			PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(
				getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// 更新时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// A pull-down restarts at page 1; any other mode counts as load-more.
		if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			currentPage = "1";
			y = 1;
			getPostListInfo(currentPage, PULL_FROM_START);
		} else {
			// The page is kept as a string and moved forward by one, e.g. "1" becomes "2".
			currentPage = (Integer.valueOf(currentPage) + 1) + "";
			Logger.i(TAG, "查询的页数：" + currentPage);
			if (rets != null) {
				// Remembers the old size, e.g. 30, as the scroll target for the handler.
				y = rets.size();
			}
			getPostListInfo(currentPage, PULL_FROM_END);
		}
	}
}
