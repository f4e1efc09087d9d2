/*
 * Lists the user's knowledge entries and opens a detail screen for a tapped one. mineHttp posts a
 * p1021 query (Stype "2", page 1, 20 rows) and fills the list. It runs from onCreate and again
 * from every onStart, so the list reloads whenever the screen comes back into view. A click sends
 * a second request, p1023, with the entry's relation id. That response, not the list row, supplies
 * the title, description and resources passed to MinKnowItemActivity.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.MinKnow;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class MinKnowActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private static final String TAG = "MinKnowActivity";

	private MinKnowAdapter adapter;
	/**
	 * Latest list response; item clicks index into it by position.
	 */
	private ArrayList<RetEntity> ret;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Shared by both requests; each call builds a new entity before posting.
	 */
	private StringEntity stringEntity;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_min_know);
		// The dialog is dismissed in both the success and the failure callback.
		progressDialog.show();
		mineHttp();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		// BOTH allows pulling from the top and from the bottom; either pull runs onRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mineHttp();
	}

	private void mineHttp() {
		// The username is read again on every call, so a changed stored value is used on the next
		// reload.
		userName = (String) SPUtils.get(this, "username", "");
		CommonQEntity entity = new CommonQEntity();
		entity.setUserName(userName);
		entity.setPid("p1021");
		entity.setClientId(clientId);
		entity.setPageSize("20");
		entity.setCurrentPage("1");
		entity.setStype("2");
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
		try {
			// The body is encoded as UTF-8 so non-ASCII text in the JSON is sent intact.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showLong(context, "请求失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "我的\"知识\"请求返回的数据：" + json);
						KnowledgeStorReEntity fromJson = gs.fromJson(json,
								KnowledgeStorReEntity.class);
						ret = fromJson.getRet();
						if (ret == null || ret.size() == 0) {
							MyToast.showLong(context, "暂无信息");
							// On an empty result the list's adapter is cleared, so no stale items
							// remain while the list stays ready for later data.
							actualListView.setAdapter(null);
						}else {
							adapter = new MinKnowAdapter(MinKnowActivity.this, ret);
							actualListView.setDivider(null);
							actualListView.setAdapter(adapter);
						}
						progressDialog.dismiss();

					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The position is shifted by one, so position 1 requests the id of ret.get(0).
		String knowledgeId = ret.get(position - 1).getRelationId();
		knowHttp(knowledgeId);
	}

	private void knowHttp(String knowledgeId) {
		CommonQEntity entity = new CommonQEntity();
		entity.setKnowledgeId(knowledgeId);
		entity.setPid("p1023");
		entity.setClientId(clientId);
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求知识中详情\"我的\"发送的json:" + json
				+ "===================" + knowledgeId);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {
					// A failed detail request does nothing, so the tap has no visible effect.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {

						String json = new String(responseBody);
						Logger.i(TAG, "我的\"知识详情\"请求返回的数据："
								+ json);

						// 下面就是解析的方法
						Gson gson = new Gson();
						MinKnow fromJson = gson.fromJson(json, MinKnow.class);
						MinKnow.Ret ret = fromJson.ret;
						List<MinKnow.item> resources = ret.resources;
						String title = ret.Knowledge.knowTitle;
						// 以下是切割字符串
						String desc = "\t\t\t\t";
						// The description is split on CRLF, empty pieces are dropped, and each
						// kept line is followed by a newline and four tabs. For example,
						// "A\r\n\r\nB" splits into "A", "" and "B", which gives
						// "\t\t\t\tA\n\t\t\t\tB\n\t\t\t\t".
						String arrat[] = ret.Knowledge.knowDesc.split("\r\n");
						for (int i = 0; i < arrat.length; i++) {
							if (!TextUtils.isEmpty(arrat[i])) {
								desc = desc + arrat[i] + "\n" + "\t\t\t\t";
							}
						}

						Intent intent = new Intent(context,
								MinKnowItemActivity.class);
						Bundle bundle = new Bundle();
						// The raw ArrayList cast lets the call compile. It holds at run time
						// because Gson fills List fields with ArrayList instances.
						bundle.putParcelableArrayList("resources",
								(ArrayList) resources);
						intent.putExtra("title", title);
						intent.putExtra("desc", desc);
						intent.putExtra("id", ret.Knowledge.id);
						// This screen always sends storeID as the fixed string "1".
						intent.putExtra("storeID", "1");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 刷新数据
		new GetDataTask().execute();

	}

	/**
	 * Waits four seconds off the main thread, then redraws the current adapter and ends the
	 * refresh animation; it sends no request itself.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			String[] str = { "1", "2" };
			return str;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 刷新数据

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Has the View-argument signature of a click handler and closes the screen.
	 */
	public void click(View view) {
		finish();
	}

}
