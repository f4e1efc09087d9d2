/*
 * Shows a paged, pull-to-refresh list of nutrition knowledge entries for the category passed in
 * the launching intent, and opens a detail screen for a tapped entry. onCreate and onRefresh both
 * call mineHttp with a mode code: PULL_FROM_START reloads page one and PULL_FROM_END fetches the
 * next page. The response either replaces or extends items, then the same code is posted to
 * handler, which builds the adapter or restores the scroll position. currentPage and y are shared
 * between onRefresh and handler, so onRefresh sets them before each request.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.NutritionAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.Nnutrition;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 营养知识主界面
 */
public class NnutritionActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView> {
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView; 
	/**
	 * Rows shown by the adapter; replaced on a first-page load and appended to on a next-page
	 * load.
	 */
	private List<Nnutrition.Items> items;							//营养知识实体
	private List<Nnutrition.KnowledgeAtta> knowledgeAtta1;			//图片信息实体
	private String name;			
	private String codeValue;
	private String clientId;
	private NutritionAdapter adapter;
	private ArrayList<String> list;
	/**
	 * Kept as a string because it is copied straight into the request; onRefresh parses,
	 * increments and writes it back, e.g. "1" becomes "2".
	 */
	private String currentPage = "1";			//当前页默认1
	/**
	 * Row index handler scrolls to after a next-page load, set in onRefresh to the item count
	 * before the request.
	 */
	private int y;
	private TextView tv_message_title;
	private static String pageSize = "10";		//每页的条目
	private static int current = 1;
    private static final String TAG = "NnutritionActivity";
    private static final int PULL_FROM_START = 0;			//刷新第一页
    private static final int PULL_FROM_END = 1;				//加载更多
    private String title;				//标题
    private String desc;				//内容
    
    StringEntity stringEntity;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutrition);
		progressDialog.show();										//加载进度框
		Intent intent = getIntent();								//接受数据
		name = intent.getStringExtra("name");
		codeValue = intent.getStringExtra("codeValue");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		tv_message_title =  (TextView) findViewById(R.id.tv_message_title);
		tv_message_title.setText(name);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);	// 设置刷新模式：BOTH 即可下拉又可上拉
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);				//设置条目点击事件
		// Client id is read from shared preferences under key "ret", falling back to an empty
		// string.
		clientId = (String) SPUtils.get(this, "ret", "");
		mineHttp(PULL_FROM_START);									//网络请求
	}
	
	/**
	 * 回退
	 * @param view
	 */
	public void backclick(View view) {
		finish();
	}

	/**
	 * 传递title，desc，knowledgeAtta，id，storeID到详情界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Rows are read at position-1, so the row reported at position 1 maps to items[0].
		knowledgeAtta1 = items.get(position-1).knowledgeAtta;
		title = items.get(position-1).knowTitle;
		desc = items.get(position-1).knowDesc;
		// Splits the description on CRLF and keeps only non-empty lines, each followed by a
		// newline and tab after a leading double tab; e.g. "a\r\n\r\nb" becomes "\t\ta\n\tb\n\t".
		String[] arrat = desc.split("\r\n");
		String content="\t\t";
		for(int i = 0;i < arrat.length;i++){
			if(!TextUtils.isEmpty(arrat[i])){
				content = content + arrat[i].replaceAll("", "")+"\n"+"\t";
			}
		}
		Intent intent = new Intent(this,NnutritionItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("knowledgeAtta1", (ArrayList) knowledgeAtta1);
		intent.putExtra("title", title);
		intent.putExtra("desc", content);
		intent.putExtra("id", items.get(position-1).id);
		intent.putExtra("storeID", items.get(position-1).storeID);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	/** 网络请求  */ 
	public void mineHttp(final int what){
		// Builds the request from the current category, page and page size, so currentPage must
		// already hold the wanted page; the what argument reaches onSuccess and then handler
		// unchanged.
		CommonQEntity ce = new CommonQEntity();
		ce.setPid("p1042");
		ce.setClientId(clientId);
		ce.setKltype(codeValue);
		ce.setCurrentPage(currentPage);
		ce.setUserName(username);
		ce.setPageSize(pageSize);
		String json = new Gson().toJson(ce);
		Logger.i(TAG, "发送的数据："+json);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "返回的数据："+json);
				Nnutrition nnutrition = new Gson().fromJson(json, Nnutrition.class);
				// Mode 0 swaps in the returned page wholesale; mode 1 appends only when both the
				// existing list and the returned page are non-null, then notifies any existing
				// adapter.
				if(what == 0){
					items = nnutrition.ret.items;
				}
				if(what == 1){
					if(items != null){
						if(nnutrition.ret.items != null){
							items.addAll(nnutrition.ret.items);
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				// Hands the same mode code to handler, whose case 0 or 1 does the view work.
				handler.sendEmptyMessage(what);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Ends the refresh spinner without touching items or currentPage.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	/** 下拉刷新，上拉加载更多 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A pull from the top restarts at page one; a pull from the bottom asks for the page after
		// currentPage.
		if(mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			currentPage = 1+"";
			y = 1;
			mineHttp(PULL_FROM_START);
		}else{
			int count = Integer.valueOf(currentPage);		//更多加载
			count++;
			currentPage = ""+count;
			Logger.i(TAG, "查询的页数："+currentPage);
			if(items!=null){
				// Remembers the row count so handler can scroll to the first new row; with ten
				// rows loaded y is 10.
				y = items.size();
			}
			mineHttp(PULL_FROM_END);
		}
	}
	
	/**
	 * handler刷新
	 */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:		//刷新第一页
    			// A new adapter is built over items on every first-page load, which is why mode 0
    			// does not call notifyDataSetChanged.
    			adapter = new NutritionAdapter(NnutritionActivity.this,items,MainActivity.getPicture());
    			actualListView.setDivider(null);
    			actualListView.setAdapter(adapter);
    			mPullRefreshListView.onRefreshComplete();
    			progressDialog.dismiss();
    			break;
    		case 1:		//加载更多
    			mPullRefreshListView.onRefreshComplete();
    			// Puts row y 40 pixels below the list top, e.g. row 10 after appending page two to
    			// ten rows.
    			actualListView.setSelectionFromTop(y, 40);
    			progressDialog.dismiss();
    			break;
    		}
    	};
    };

}
