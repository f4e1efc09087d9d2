/*
 * Shows a paged list of sellers fetched from the server, and lets the user open a seller's
 * details, start navigation to it, or phone it. mineHttp posts a "p1021" query for one page of 20
 * rows. Its response handler clears the shared babyServiceEntities list for page 1 and passes any
 * non-empty rows to mHandler, which appends them and refreshes the adapter. The field current
 * tracks the last page asked for: onStart and pull-down reset it to 1, pull-up advances it, and an
 * empty or failed later page steps it back. Row buttons call mineItemHttp, whose "p1026" lookup
 * supplies the row handed to the next screen.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.BabyServiceDetail;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.BabyServiceEntity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.MinSeller;
import org.dorraren.mamafan.utils.DistanceUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 商家页面 Activity
 * 
 */
public class MinSellerActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener
{
	private static final String TAG = "MinSellerActivity";
	private ImageButton ib_back;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Bound to the list in onCreate and rebuilt by mHandler whenever page 1 arrives; every
	 * instance reads babyServiceEntities directly, so it holds no copy of the rows.
	 */
	private MypullToRefreshListAdapter mypullToRefreshListAdapter;
	private String userName;
	/**
	 * Backing list for the adapter; it is cleared only by a page-1 response and grown only by
	 * mHandler.
	 */
	private List<BabyServiceEntity> babyServiceEntities;
	/**
	 * 1-based number of the last page requested; each response compares its own currentPage
	 * against it before stepping it back.
	 */
	private int current = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_min_seller);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		babyServiceEntities = new ArrayList<BabyServiceEntity>();
		// BOTH enables the pull-down gesture, which reloads page 1, and the pull-up gesture, which
		// requests the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mypullToRefreshListAdapter = new MypullToRefreshListAdapter();
		pullToRefreshListView.getRefreshableView().setAdapter(mypullToRefreshListAdapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 显示上次更新的时间
				String label = DateUtils.formatDateTime(MinSellerActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always asks for page 1 and resets current to 1.
				current = 1;
				mineHttp(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 显示加载更多的时间
				String label = DateUtils.formatDateTime(MinSellerActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The page number is advanced before the request is sent, and is stepped back
				// when the request fails or returns no rows.
				current++;
				mineHttp(current);
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs each time the activity becomes visible again, so returning from the detail or map
		// screen reloads page 1 and drops any later pages already shown.
		current = 1;
		mineHttp(1);
	}
	/**
	 * "我的"Http实现
	 */
	private void mineHttp(final int currentPage)
	{
		// The username is reread on every call and kept in the field, so mineItemHttp later sends
		// the value from the latest list request.
		userName = (String) SPUtils.get(MinSellerActivity.this, "username", "");
		CommonQEntity entity = new CommonQEntity();
		entity.setUserName(userName);
		entity.setPid("p1021");
		entity.setClientId(clientId);
		// pageSize and stype are fixed; the page number is sent as a decimal string, so page 3
		// becomes "3".
		entity.setPageSize("20");
		entity.setCurrentPage(currentPage+"");
		entity.setStype("5");
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求商家中"+"\"我的\""+"发送的json:"+ json);
		try
		{
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Dismissed on the failure path and at the end of a successful parse.
		progressDialog.show();
		TwitterRestClient.post(MinSellerActivity.this, stringEntity, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{
				try
				{
					String json = new String(responseBody);
					Logger.i(TAG, "每日知识返回的数据："+json);
					MinSeller fromJson = gs.fromJson(json,MinSeller.class);
					List<BabyServiceEntity> ret = fromJson.ret;
					// Clearing here rather than in mHandler means a page 1 with no rows still
					// empties the list.
					if(currentPage == 1)
					{
						babyServiceEntities.clear();
					}
					if(ret != null && ret.size() != 0)
					{
						Message message = Message.obtain();
						message.obj = ret;
						message.what = 1;
						mHandler.sendMessage(message);
					}else{
						// The step back applies only when this response is for the newest page.
						// For example, a pull-up sets current to 2; page 2 comes back empty, so
						// current returns to 1 and the next pull-up asks for page 2 again. If a
						// pull-down has reset current to 1 in the meantime, 2 differs from 1 and
						// nothing changes.
						if(currentPage > 1 && currentPage == current)
						{
							current--;
						}
						// No message is posted on this path, so the refresh indicator is stopped
						// here instead of in mHandler.
						pullToRefreshListView.onRefreshComplete();
					}
					progressDialog.dismiss();
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{
				MyToast.showShort(MinSellerActivity.this, "请求网络失败");
				// Same step-back rule as the empty-page case in onSuccess.
				if(currentPage > 1 && currentPage == current)
				{
					current--;
				}
				pullToRefreshListView.onRefreshComplete();
				progressDialog.dismiss();
			}
		});
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
	}
	/**
	 * Applies delivered rows on the handler's thread; what == 1 is the only message code it acts
	 * on.
	 */
	public Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// The received page is appended to the list field, so the adapter shows every
				// page delivered since the last page 1.
				babyServiceEntities.addAll((List<BabyServiceEntity>) msg.obj);
				// current is 1 after onStart or a pull-down, so a fresh adapter is attached; for
				// later pages the existing adapter is only notified.
				if(current == 1)
				{
					ListView listView1 = pullToRefreshListView.getRefreshableView();
					mypullToRefreshListAdapter = new MypullToRefreshListAdapter();
					listView1.setAdapter(mypullToRefreshListAdapter);
				}else{
					mypullToRefreshListAdapter.notifyDataSetChanged();
				}
				pullToRefreshListView.onRefreshComplete();
				break;

			}
		};
	};

	/**
	 * 商家item点击事件对应的Http请求 num:1 导航， num:2 商家详情
	 */
	private void mineItemHttp(final String relationId,final int num)
	{
		// No paging fields are set: the lookup is by relationId and reuses the userName stored by
		// the last mineHttp call.
		CommonQEntity entity = new CommonQEntity();
		entity.setRelationId(relationId);
		entity.setPid("p1026");
		entity.setStype("5");
		entity.setUserName(userName);
		entity.setClientId(clientId);
		String json = gs.toJson(entity);
		Logger.i(TAG,"请求知识中详情"+"\"我的\""+"发送的json:"+ json+"==================="+relationId);
		try
		{
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		TwitterRestClient.post(MinSellerActivity.this, stringEntity, new AsyncHttpResponseHandler()
		{
			// Holds the first returned row; each click creates a new handler, so the value never
			// carries over between clicks.
			private BabyServiceEntity babyServiceEntity1;
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{
				String json = new String(responseBody);
				Logger.i(TAG,"我的"+"\"商家详情\""+"请求返回的数据："+ json);
				MinSeller fromJson = gs.fromJson(json, MinSeller.class);
				List<BabyServiceEntity> ret = fromJson.ret;
				if(ret != null && ret.size() != 0)
				{
					babyServiceEntity1 = ret.get(0);
				}
				// num selects the target: 2 opens the detail screen and 1 the map screen; any
				// other value opens nothing once the response arrives.
				if(num == 2)
				{
						Intent intent = new Intent(MinSellerActivity.this, BabyServiceDetail.class);
						intent.putExtra("babyServiceEntity", babyServiceEntity1);
						intent.putExtra("storeID", "1");
					    intent.putExtra("start", "1");
						startActivity(intent);
				}
				if(num == 1)
				{
					// longitude and latitude here are the device's own coordinates, not the
					// seller's; without both of them, no map screen is opened.
					if(!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude) )
					{
						Intent intent = new Intent(MinSellerActivity.this , ServiceMapActivity.class);
						intent.setType("fragment");
						intent.putExtra("babyServiceEntity", babyServiceEntity1);
						startActivity(intent);
					}else
					{
						MyToast.showLong(MinSellerActivity.this, "获取位置信息失败");
					}
				}
			}
			
			// A failed lookup opens no screen.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{
			}
		});
	}
	/**
	 * 
	 * 商家列表--PullToRefreshListView 的适配器
	 * 
	 */
	public class MypullToRefreshListAdapter extends MyBaseAdapter
	{

		private ImageView iv_service;
		private TextView tv_service;
		private Button navigate_to_shop;
		private Button call_service;
		private RelativeLayout relativeLayout;
		private TextView distance;
		private double distance2;
		/**
		 * The image options set a 100-pixel corner radius and show the no_picture drawable while
		 * loading, for an empty URL and on failure.
		 */
		public MypullToRefreshListAdapter()
		{
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_picture) // 加载中的图片
			.showImageForEmptyUri(R.drawable.no_picture) // url为空的图片
			.showImageOnFail(R.drawable.no_picture)// 加载失败的图片
			.cacheInMemory(true)// 内存缓存
			.cacheOnDisk(true)// sd卡缓存
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(100))
			.build();
		}
		@Override
		public int getCount()
		{
			return babyServiceEntities.size();
		}

		@Override
		public Object getItem(int position)
		{
			return babyServiceEntities.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each call inflates a fresh row rather than reusing convertView, so the view fields
			// set below always belong to this row.
			View view = View.inflate(MinSellerActivity.this,R.layout.local_service_item, null);
            // Odd positions (1, 3, 5 and so on) get a light grey background, which gives
            // alternating row shading.
            if(position%2!=0)
            {
            	view.setBackgroundColor(Color.parseColor("#F4F4F4"));
            }
			iv_service = (ImageView) view.findViewById(R.id.iv_service);
			tv_service = (TextView) view.findViewById(R.id.tv_service);
			navigate_to_shop = (Button) view.findViewById(R.id.navigate_to_shop);
			call_service = (Button) view.findViewById(R.id.call_service);
			distance = (TextView) view.findViewById(R.id.distance);
			relativeLayout = (RelativeLayout) view.findViewById(R.id.service_content_detail);
			// Must run right after the lookups above, because bindData2View reads the adapter's
			// view fields and the next getView call overwrites them.
			bindData2View(position);
			return view;
		}

		private void bindData2View(int position)
		{
			final BabyServiceEntity babyServiceEntity = babyServiceEntities.get(position);
			// The image URL is the prefix from MainActivity.getPicture() joined to the row's img
			// path.
			ImageLoader.getInstance().displayImage((MainActivity.getPicture()+babyServiceEntity.img), iv_service,options);
			
			tv_service.setText(babyServiceEntity.sellerName);
			Logger.i(TAG,"图片路径：" +(MainActivity.getPicture()+babyServiceEntity.img));
			//计算距离
			if(longitude != null && !longitude.equals("") && !latitude.equals("") && latitude != null
					&& !TextUtils.isEmpty(babyServiceEntity.longitude) && !TextUtils.isEmpty(babyServiceEntity.latitude))
			{
				// Distance is computed only when the device and the seller both have non-empty
				// coordinates; otherwise the row keeps the layout's default distance text. The raw
				// double is shown with a "km" suffix.
				distance2 = DistanceUtils.GetDistance(Double.valueOf(babyServiceEntity.longitude), Double.valueOf(babyServiceEntity.latitude), Double.valueOf(longitude), Double.valueOf(latitude));
				distance.setText(distance2+"km");
			}
			// distance2 is an adapter field, so for a row that skipped the calculation, the log
			// shows the value from the last row that had one.
			Logger.i(TAG,"经纬度："+babyServiceEntity.longitude+"............"+babyServiceEntity.latitude+"............"+longitude+"............"+latitude+"距离"+distance2);
			navigate_to_shop.setOnClickListener(new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mineItemHttp(babyServiceEntity.relationId, 1);
				}
			});
			call_service.setOnClickListener(new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String s = "";
					// A null number becomes empty before trimming; ACTION_CALL asks the system to
					// place the call directly rather than opening the dialer.
					s = babyServiceEntity.tel == null ? "" : babyServiceEntity.tel;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s.trim()));
					startActivity(intent);
				}
			});
			relativeLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					mineItemHttp(babyServiceEntity.relationId,2);
				}
			});
		}

	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ib_back://返回按钮
			finish();
			break;

		default:
			break;
		}
	}
}
