/*
 * Shows the signed-in user's saved knowledge entries in a pull-to-refresh list and opens an
 * entry's detail screen when it is tapped. mineHttp posts a list request. On success it replaces
 * ret and builds a new MinKnowAdapter over it. onItemClick reads ret to get the tapped entry's
 * relation id and passes it to knowHttp. knowHttp posts a detail request and starts
 * MinKnowItemActivity with the parsed title, description and resources. The list is requested in
 * onCreate and again in every onStart, so it reloads whenever the screen comes back into view.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.MinKnow;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MinKnowActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener{

    private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows of the latest list response, replaced on each successful mineHttp and indexed by
	 * onItemClick, so it always matches the rows the current adapter shows.
	 */
	private ArrayList<RetEntity> ret;
	private ListView actualListView;
	private MinKnowAdapter adapter;
	/**
	 * Request body shared by mineHttp and knowHttp; each call overwrites it just before posting.
	 */
	private StringEntity stringEntity;
	private String userName;
	private static final String TAG="MinKnowActivity";
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_min_know);
		// The progress dialog is dismissed in mineHttp's success and failure handlers.
		progressDialog.show();
		mineHttp();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		// Mode BOTH lets the user pull from the top or the bottom, and both directions are handled
		// by onRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullRefreshListView.getRefreshableView();
		// Item clicks are registered on the inner ListView, not on the pull-to-refresh wrapper.
		actualListView.setOnItemClickListener(this);
	}
	@Override
	protected void onStart() {
	  super.onStart();
	  // Reloads on every start, so coming back from MinKnowItemActivity, which finishes after
	  // removing an entry, shows the updated list.
	  mineHttp();
	}
	
	private void mineHttp() {
		// Falls back to an empty user name when none is stored in preferences.
		userName = (String) SPUtils.get(this, "username",	"");
		CommonQEntity entity = new CommonQEntity();
		entity.setUserName(userName);
		entity.setPid("p1021");
		entity.setClientId(clientId);
		entity.setPageSize("20");
		// Only the first page of at most 20 entries is requested; nothing here asks for later
		// pages.
		entity.setCurrentPage("1");
		entity.setStype("2");
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:"+ json);
		try { 
			// UTF-8 is given explicitly so the JSON body is encoded the same way on every device.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this,stringEntity,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			
				String json = new String(responseBody);
				Logger.i(TAG, "我的\"知识\"请求返回的数据："+json);
				KnowledgeStorReEntity fromJson = gs.fromJson(json, KnowledgeStorReEntity.class);
				// ret is replaced before the adapter is built, so onItemClick indexes the same
				// list the rows were drawn from.
				ret = fromJson.getRet();
				if(ret!=null && ret.size()!=0){
					// A new adapter is built for each response rather than updating the previous
					// one.
					adapter = new MinKnowAdapter(MinKnowActivity.this, ret);
					actualListView.setDivider(null);
					actualListView.setAdapter(adapter);
				}else {
					MyToast.showLong(context, "暂无信息");
					// Clears the list's adapter when there are no results, so no stale rows remain
					// and a later non-empty response can set a new one.
					actualListView.setAdapter(null);
				}
				progressDialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				MyToast.showLong(context, "请求失败");
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The clicked position is shifted down by one before indexing ret, so row position 1 reads
		// ret.get(0). This matches the header row the pull-to-refresh list places above the data.
		String knowledgeId = ret.get(position-1).getRelationId();
		knowHttp(knowledgeId);
	}
	
	private void knowHttp(final String knowledgeId) {
		CommonQEntity entity = new CommonQEntity();
		entity.setKnowledgeId(knowledgeId);
		entity.setPid("p1023");
		entity.setClientId(clientId);
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求知识中详情\"我的\"发送的json:"+ json+"===================" +knowledgeId);
		try { 
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this,stringEntity,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			
				String json = new String(responseBody);
				Logger.i(TAG, "我的\"知识详情\"请求返回的数据："+json);
				MinKnow fromJson = new Gson().fromJson(json, MinKnow.class);
				MinKnow.Ret ret2 = fromJson.ret;
				List<MinKnow.item> resources = ret2.resources;
				
				//获取知识题目和详情
				String title = ret2.Knowledge.knowTitle;
				// Splits the description on CRLF line breaks and drops empty lines. Each kept line
				// is preceded by four tabs and followed by a newline. For example, "a\r\n\r\nb"
				// becomes four tabs, "a\n", four tabs, "b\n", then a trailing run of four tabs.
				String[] arrat = ret2.Knowledge.knowDesc.split("\r\n");
				String desc="\t\t\t\t";
				for (int i = 0; i < arrat.length; i++) {
					if(!TextUtils.isEmpty(arrat[i])){
						desc+=(arrat[i]+"\n"+"\t\t\t\t");
					}
					
				}
				Intent intent = new Intent(context,MinKnowItemActivity.class);
				Bundle bundle = new Bundle();
				// The resource list travels in a Bundle that putExtras merges into the intent
				// alongside the plain string extras.
				bundle.putParcelableArrayList("resources", (ArrayList) resources);
				
				intent.putExtra("title", title);
				intent.putExtra("desc", desc);
				intent.putExtra("id", ret2.Knowledge.id);
				// "1" marks the entry as already saved. The detail screen then shows the saved
				// icon and lets its button send the removal request.
				intent.putExtra("storeID", "1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			// A failed detail request is ignored: no message is shown and no screen opens.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh does not call mineHttp; GetDataTask only waits and then redraws the
				// existing adapter.
				new GetDataTask().execute();
		
	}
	
	// AsyncTask就是一个封装过的后台任务类
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
				// Simulates a background job.
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
				}
				
				// onPostExecute does not read the returned strings.
				String[] str = {"1","2"};
				return str;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The adapter only exists once the list has been loaded with entries.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
	
	}

    /**
     * Finishes the screen; the public method taking a View has the signature an android:onClick
     * layout attribute needs.
     */
    public void click(View v){
    	finish();
    }
}
