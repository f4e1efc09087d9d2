/*
 * Shows the delivery-knowledge list: it posts a JSON request with pid pknowledgeList plus the
 * client and user ids, and when the reply's status is not "0" it keeps the returned RetEntity list
 * in rets and binds a new MyAdapter to the ListView. MyAdapter builds one row per entry, puts an
 * inline icon before the title of new entries and loads the title image by address. Tapping a row
 * reads rets at the same position and opens DeliveryDetailUrlActivity with that entry's url. Page
 * start and end statistics are reported in onResume and onPause.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 孕妈-分娩知识
 *
 */
public class KnowledgeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView message_title;
	private ImageButton ib_back;//返回键
	private static final String TAG = "DeliveryKnowledgeActivity";
	private static final String TITLE = "分娩知识";
	/**
	 * Entries from the last successful reply, null until one arrives; both the adapter and the row
	 * click handler index it by list position.
	 */
	private ArrayList<RetEntity> rets;
	private ProgressDialogUtils progressDialog;
	/**
	 * Overwritten for every row in getView just before it is shown, so it only holds the author
	 * and date of the row built most recently.
	 */
	private String publishInfo = "";
	private String total_img_url;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is only started here; its reply arrives later through the handler in
		// delivery_http, which reads mListView, so initView must have found the list by then.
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
		mListView = (ListView)findViewById(R.id.load_more_small_image_list_view);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);	

		mListView.setOnItemClickListener(this);//为ListView条目设置点击监听事件

		ib_back.setOnClickListener(this);
		message_title.setText(TITLE);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	public void delivery_http() {
		//1.封装RetEntity中的数据格式
		RetEntity retEntity = new RetEntity();
		// The request body is this RetEntity serialized by Gson; pid selects the knowledge-list
		// call and the two ids identify the client and user.
		retEntity.setPid("pknowledgeList");
		retEntity.setClientId(clientId);
		retEntity.setUserId(userId);
		
		//2.转成json字符串
		String json = new Gson().toJson(retEntity);
		Logger.i(TAG, "知识分娩发送的json：" + json);
		StringEntity entity = null;
		//3.根据Json的到一个StringEntity
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context,entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "知识分娩返回数据：" + json);
				RetEntity retEntity = gs.fromJson(json, RetEntity.class);
				// On status "0" only the server's error text is toasted, and rets and the list
				// keep whatever they held before; otherwise a fresh adapter is bound, which is
				// what makes rows appear.
				if (retEntity.getStatus().equals("0")) {
					MyToast.showShort(context, retEntity.getError() + "");
				} else {
					rets = retEntity.getRet();
					MyAdapter myadapter = new MyAdapter();
					mListView.setAdapter(myadapter);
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (rets != null && rets.size() > 0) {
			// The list has no header view, so position maps straight to rets; tapping the third
			// row (position 2) opens rets.get(2).url.
			RetEntity retUrl = rets.get(position);
			Intent it=new Intent();
			it.setClass(context, DeliveryDetailUrlActivity.class);
			it.putExtra("url", retUrl.url);  
			startActivity(it); 
		} else {
			MyToast.showShort(context, "item is null or size is 0!");
		}
	}

	class MyAdapter extends BaseAdapter{
		public MyAdapter() {
			// Built only after a successful reply, so an empty or missing list gives this toast
			// instead of a silent blank screen.
			if (rets == null || rets.size() == 0) {
				MyToast.showShort(context, "暂无分娩知识");
			}
		}

		@Override
		public int getCount() {
			return rets == null ? 0 : rets.size();
		}

		@Override
		public Object getItem(int position) {
			// Row clicks read rets directly by position, so this screen does not rely on getItem
			// or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.adapter_delivery_know_item, null);
			RetEntity entity = rets.get(position);
			String adapterName = entity.getName();
			String titleImg = entity.getTitleImg();
			// Only an isNew equal to "true" after trimming gets the icon prefix; for example "
			// true " matches but "True" does not.
			String isNew = entity.getIsNew().trim();
			String author = entity.getAuthor();
			String insertDate = entity.getInsertDate();
			if (insertDate != null) {
				// A missing date becomes an empty string, so the info line is then just the author
				// followed by three spaces.
				insertDate = MyDateUtils.getDateToString(insertDate);
			} else {
				insertDate = "";
			}
			publishInfo = author + "   " + insertDate;

			// 新资讯标题前的图标，src为drawable资源id，由imgGetter加载
			String url = "<img src=\"2130838053\" />";
			if (isNew.equals("true")) {
				adapterName = url + adapterName; 
			}
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ImageView iv_title_img = (ImageView) view.findViewById(R.id.iv_title_img);
			TextView tv_author_time = (TextView) view.findViewById(R.id.tv_author_time);

			// titleImg is appended to the base string from MainActivity.getPicture() to form the
			// address that ImageLoader loads into the row.
			total_img_url = MainActivity.getPicture()+titleImg;
			ImageLoader.getInstance().displayImage(MainActivity.getPicture()+titleImg, iv_title_img,options1);

			Html.ImageGetter imgGetter = new Html.ImageGetter() {  
				@Override  
				public Drawable getDrawable(String source) {  
					int i = Integer.parseInt(source);  
					Drawable drawable = getResources().getDrawable(i);  

					// Bounds run from -10 to the intrinsic height, so the icon is drawn 10 pixels
					// taller than its natural size and reaches upward; a 30-pixel icon spans -10
					// to 30, 40 pixels in all.
					drawable.setBounds(0, -10, drawable.getIntrinsicWidth(), drawable  
							.getIntrinsicHeight());  
					return drawable;  
				}  
			};
			tv_author_time.setText(publishInfo);
			/**      * Parse the given html into spanned text. The {@code source}      * string is parsed and a {@link Spanned} object is      * returned.  The returned object      * might be complex and be attached to several views.  Since      * Spanned objects are immutable, such an object can be safely      * set on multiple views, both with calls to      * {@link android.widget.TextView#setText TextView.setText(Spanned)} and      * calls to      * {@link android.text.Layout#Layout Layout} constructors. **/   
			tv_name.setText(Html.fromHtml(adapterName,imgGetter,null));
			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start and end use the same page name so the statistics pair up this screen's visible
		// time.
		MobclickAgent.onPageStart("分娩知识列表页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分娩知识列表页面");
		MobclickAgent.onPause(this);	
	}
}
