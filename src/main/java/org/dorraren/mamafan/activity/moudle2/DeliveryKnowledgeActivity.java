/*
 * Screen that loads delivery knowledge articles from the server in one request and lists their
 * names; tapping a row opens a detail screen for that article. onCreate calls initData, which
 * starts the request before the layout is set. The response handler later fills the shared items
 * list and installs the adapter. The adapter and the row click handler both read items, so the
 * list stays empty until a successful response arrives.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 知识分娩活动
 * 
 */
public class DeliveryKnowledgeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private final static String TITLE = "分娩知识科普内容";
	/**
	 * Paging values are sent as strings. Page 1 with size 1000 lets a single request cover up to
	 * 1000 entries.
	 */
	private final static String PAGE_SIZE = "1000";
	private final static String CURR_PAGE = "1";
	private static final String TAG = "DeliveryKnowledgeActivity";

	private ImageButton ib_back;
	private TextView message_title;
	private ListView mListView;

	private ArrayList<RetEntity> items;
	private ProgressDialogUtils progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting the request before setContentView works because the async client delivers its
		// callback later on the main thread, by which time initView has assigned mListView.
		initData();
		setContentView(R.layout.activity_delivery_knowledge);
		initView();
	}

	private void initData() {
		progressDialog = new ProgressDialogUtils(context);
		delivery_http();	
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		//listview
		mListView = (ListView) findViewById(R.id.load_more_small_image_list_view);
		mListView.setOnItemClickListener(this);
		
		ib_back.setOnClickListener(this);
		message_title.setText(TITLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	/**
	 * Builds the request bean with the fixed pid, the client id and the paging fields, serialises
	 * it with Gson and posts it. The progress dialog it shows is dismissed in both the success and
	 * failure callbacks.
	 */
	public synchronized void delivery_http(){
		progressDialog.showDialog("加载中...");
		
		RetEntity bean=new RetEntity();
		bean.setPid(  "p1401" );
		bean.setClientId(clientId);
		bean.setPageSize(PAGE_SIZE);
		bean.setCurrentPage(CURR_PAGE);
		String result = new Gson().toJson(bean);
		Logger.i(TAG, "知识分娩发送的json：" + result);
		StringEntity se = null;
		try {
			se = new StringEntity(result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context,se, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "知识分娩返回数据：" + json);
				progressDialog.dissDialog();
				CommonReEntity bean=gs.fromJson(json, CommonReEntity.class);
				// A status of "0" is the server's error signal. Any other status is treated as
				// success, and ret.items becomes the list data.
				if(bean.getStatus().equals("0")){
					MyToast.showShort(context, "出错了");
				}else{
					RetEntity ret = bean.getRet();
					// items is replaced as a whole, and a new adapter is set, so the list is
					// rebuilt from the fresh data rather than merged with it.
					items = ret.getItems();
					MyAdapter adapter=new MyAdapter();
					mListView.setAdapter(adapter);					
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Logger.i(TAG, "服务上部分获取数据失败！");
				progressDialog.dissDialog();
				MyToast.showShort(context, "链接服务器失败!");
			}
		});
	}
	
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return placeholders. Rows are looked up by position in items
			// instead, the same way onItemClick does it.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RetEntity ret = items.get(position);

			// A new row is inflated on every call and convertView is not reused. Each row only
			// shows the item's name.
			View view=inflater.inflate(R.layout.adapter_delivery_know_item, null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(ret.getName());
			return view;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The guard covers a tap before any data has loaded or after an empty response. Otherwise
		// position indexes the same items list the adapter drew from.
		if(items != null && items.size()>0){
			RetEntity item = items.get(position);
			Intent intent =new Intent();
			intent.setClass(context, DeliveryDetailActivity.class);
			// The item's name, image and content are passed under the keys name, img and content.
			intent.putExtra("name", item.getName());
			intent.putExtra("img", item.getImg());
			intent.putExtra("content", item.getContent());
			startActivity(intent);
		}else{
			MyToast.showShort(context, "item is null or size is 0!");
		}
	}
	
	
}
