/*
 * Loads the doctors for the seller id passed in the intent and lets the user pick one, returning
 * that doctor's id and name to the caller with result code 2. onCreate calls initData, which posts
 * a JSON request, and then looks up the views. The response handler runs later, after list_view is
 * assigned, and setData binds a selectorLocalAdapter over the returned list. The ret list is
 * shared by the adapter and both click handlers. The chosen row is marked by setting each entity's
 * isSelector to "1" or "0", which getView reads, while num and isSele track the current choice.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 *选择本院医师列表 
 *
 */
public class SelectorLocalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final String TAG = "SelectorLocalActivity";
	private String sellerId;
	private ImageButton ib_back;
	private ListView list_view;
	private TextView bt_regist;
	private selectorLocalAdapter mAdapter;
	private boolean isSele;
	private int num;
	private ArrayList<RetEntity> ret;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector_local);
		initData();
		bt_regist = (TextView) findViewById(R.id.bt_regist);
		bt_regist.setOnClickListener(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		list_view = (ListView) findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
	}

	private void initData() {
		sellerId = getIntent().getStringExtra("sellerId");
		RetEntity retEntity = new RetEntity();
		retEntity.setPid("pdoctorsbyseller");
		retEntity.setClientId(clientId);
		retEntity.setCurrentPage("1");
		// Page 1 with a page size of 1000 asks for the whole list in one response, so there is no
		// paging logic.
		retEntity.setPageSize("1000");
		retEntity.setSellerId(sellerId);
		String json = new Gson().toJson(retEntity);
		Logger.i(TAG, "send json："+json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json2 = new String(arg2);
				Logger.i(TAG, "本院医师返回数据："+json2);
				RetEntity retEntity = gs.fromJson(json2, RetEntity.class);
				// A status of "0" is an error and its message is shown as a toast; any other
				// status is treated as success and replaces ret.
				if(retEntity.getStatus().equals("0")){
					MyToast.showShort(context, retEntity.getError());
				}else{
					ret = retEntity.getRet();
					setData(ret);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
			}
		});
	}

	protected void setData(ArrayList<RetEntity> ret) {
		// A new adapter is built for each successful response rather than updating an existing
		// one.
		mAdapter = new selectorLocalAdapter(ret, this);
		list_view.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_regist:
			// isSele becomes true only after a row has been tapped, so the confirm button does
			// nothing until a doctor is chosen.
			if(isSele){
				Intent intent = new Intent(this, VisitActivity.class);
				intent.putExtra("doctorId", ret.get(num).getId());
				intent.putExtra("name", ret.get(num).getName());
				// Result code 2 lets the caller tell a doctor choice apart from
				// SelectorTimeActivity, which returns code 1.
				setResult(2, intent);
				finish();
			}
			break;
		}
	}

	public class selectorLocalAdapter extends MyBaseAdapter{

		private ArrayList<RetEntity> ret;
		private Activity activity;
		private String picture_url;

		public selectorLocalAdapter(ArrayList<RetEntity> ret,
				Activity activity) {
			super();
			this.ret = ret;
			this.activity = activity;
			options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_picture) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.no_picture)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.no_picture) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(0)).build();
			picture_url = MainActivity.getPicture();
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero rows, so getView is never asked for a position.
			return ret == null || ret.size() == 0? 0 : ret.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder holder;
			if(convertView ==null){
				convertView = View.inflate(activity, R.layout.list_elsector_local_adapter, null);
				holder = new ViewHoder();
				holder.iv_item_image = (ImageView) convertView.findViewById(R.id.iv_item_image);
				holder.iv_selector = (ImageView) convertView.findViewById(R.id.iv_selector);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
				holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
				convertView.setTag(holder);
			}else{
				holder = (ViewHoder) convertView.getTag();
			}
			// Any value other than "1", including null, shows the unselected icon.
			if(!"1".equals(ret.get(position).isSelector)){
				holder.iv_selector.setBackgroundResource(R.drawable.pay_no_selector);
			}else{
				holder.iv_selector.setBackgroundResource(R.drawable.pay_selector);
			}
			holder.tv_job.setText(ret.get(position).getTitle());
			holder.tv_hospital.setText(ret.get(position).sellerName);
			
			// The image URL is the prefix from MainActivity.getPicture with the entity's img path
			// appended.
			String url = picture_url + ret.get(position).getImg();
			ImageLoader.getInstance().displayImage(url, holder.iv_item_image, options1);
			holder.tv_name.setText(ret.get(position).getName());
			return convertView;
		}
		public class ViewHoder{
			private ImageView iv_selector;
			private ImageView iv_item_image;
			private TextView tv_name;
			private TextView tv_job;
			private TextView tv_hospital;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		isSele = true;
		// The previous row is cleared before the new one is marked. On the first tap num is still
		// 0, so row 0 is reset. Tapping the already selected row clears it and then marks it
		// again, so it stays selected.
		ret.get(num).isSelector = "0";
		ret.get(position).isSelector = "1";
		// Invalidating forces every visible row through getView again so the icons follow the new
		// isSelector values.
		mAdapter.notifyDataSetInvalidated();
		// num is updated last so the next tap clears this row.
		num = position;
	}
	
}
