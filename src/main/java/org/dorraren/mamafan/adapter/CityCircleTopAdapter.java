/*
 * Binds a list of circle entries to rows built from the circle row layout, shows a top badge on
 * each, and lets the user change membership from a row. getView inflates a new row on every call
 * and stores that row's add and subtract buttons in fields, so those fields point at the most
 * recently built row. A click calls addOrquitCircle, then sets or clears the clicked entry's
 * mycircleId and sends message 1 to the handler without waiting for the reply. On status "1",
 * addOrquitCircle switches the visibility of the buttons held in the fields and sends message 1
 * again.
 */
package org.dorraren.mamafan.adapter;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

public class CityCircleTopAdapter extends BaseAdapter {

	/**
	 * Entry bound by the latest getView call.
	 */
	private RetEntity ret;
	/**
	 * Buttons of the row most recently built by getView; onClick compares ids against them and
	 * onSuccess changes their visibility.
	 */
	private ImageView iv_add;
	private ImageView iv_subtract;
	private LayoutInflater inflater;
	private Activity context;

	/**
	 * Entries shown, one per row; replaced by the constructor's list, which may be null and then
	 * counts as zero rows.
	 */
	ArrayList<RetEntity> top = new ArrayList<RetEntity>();
	private DisplayImageOptions options;
	private StringEntity stringEntity;
	private Gson gs;

	private String clientId;

	private Handler handler;
	private static final String TAG = "CityCircleTopAdapter";

	@SuppressWarnings("deprecation")
	public CityCircleTopAdapter(Activity context, ArrayList<RetEntity> top,
			String clientId, Handler handler) {
		this.context = context;
		this.top = top;
		this.clientId = clientId;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		gs = new Gson();
		// Images show the no_picture drawable while loading, for empty URIs and on failure. They
		// are cached in memory and on disk and drawn with rounded corners of radius 50.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_picture)
				.showImageForEmptyUri(R.drawable.no_picture)
				.showImageOnFail(R.drawable.no_picture).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(50)).build();

	}

	@Override
	public int getCount() {
		return top == null ? 0 : top.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position and convertView is ignored, so no state carries
		// over from an earlier row.
		convertView = inflater.inflate(R.layout.mineincircle_item, parent,
				false);
		ImageView iv_quit = (ImageView) convertView.findViewById(R.id.iv_quit);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_posts = (TextView) convertView.findViewById(R.id.tv_posts);
		TextView tv_numberofpeople = (TextView) convertView
				.findViewById(R.id.tv_numberofpeople);
		ImageView iv_photo = (ImageView) convertView
				.findViewById(R.id.iv_photo);
		ImageView iv_top = (ImageView) convertView.findViewById(R.id.iv_top);
		iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
		iv_subtract = (ImageView) convertView.findViewById(R.id.iv_subtract);
		
		// Each row gets its own listeners, bound to that row's position.
		iv_add.setOnClickListener(new lvButtonListener(position));
		iv_subtract.setOnClickListener(new lvButtonListener(position));

		RelativeLayout rl = (RelativeLayout) convertView
				.findViewById(R.id.rl);
		// The top badge is shown on every row of this adapter.
		iv_top.setVisibility(View.VISIBLE);
		ret = top.get(position);
		String pic_ = ret.getImg();
		// Only the matching button is made visible; the other keeps the visibility the inflated
		// layout gives it, which is enough because the row is new.
		if(ret.getMycircleId()!=null){
			iv_subtract.setVisibility(View.VISIBLE);
		}else{
			iv_add.setVisibility(View.VISIBLE);
		}
		// Even positions get the grey selector and odd positions the plain one.
		if (position % 2 == 0) {
			rl.setBackgroundResource(R.drawable.listview_selector_grey);
		} else {
			rl.setBackgroundResource(R.drawable.listview_selector);
		}

		tv_title.setText(ret.getKnowTitle());
		tv_posts.setText(ret.getCardNmus() + " 帖");
		tv_numberofpeople.setText(ret.getManNums() + " 人");
		ImageLoader.getInstance().displayImage(
				MainActivity.getPicture() + pic_, iv_photo, options);

		return convertView;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// 使用被点击行的数据
			RetEntity item = top.get(position);
			// Button ids are the same in every row, so comparing against the field's id identifies
			// the button type whichever row was clicked.
			if (v.getId() == iv_add.getId()) {
				addOrquitCircle(item, "p1085", v);
				//修改加号变量，刷新下listview
				item.setMycircleId("1");
				// The local state changes and the refresh is requested right after sending, before
				// the server replies: add sets mycircleId to "1" and subtract clears it.
				handler.sendEmptyMessage(1);
			}
			if (v.getId() == iv_subtract.getId()) {
				addOrquitCircle(item, "p1074", v);
				//修改加号变量，刷新下listview
				item.setMycircleId(null);
				handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * 添加或退出圈子
	 * 
	 * @param ret2
	 * @param pid
	 * @param v
	 */
	public void addOrquitCircle(RetEntity ret2, String pid, final View v) {
		// The circle id comes from the entry. The user name comes from the "username" preference
		// through SPUtils and defaults to the empty string.
		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid(pid);
		commonQEntity.setClientId(clientId);
		commonQEntity.setCircleId(ret2.getId());
		commonQEntity.setUserName((String) SPUtils.get(context, "username", ""));
		String json = gs.toJson(commonQEntity);
		Logger.i(TAG, "退出圈子发送的json:" + json);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// xUtils
		HttpUtils util = new HttpUtils();
		// Posts the JSON body to the server base plus /taijiao/p1, the same endpoint for both
		// pids.
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		util.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {
					// Failures are ignored, and the local change already made in onClick stays in
					// place.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Logger.i(TAG, "退出圈子返回数据：" + arg0.result);
						LoginREntity fromJson = gs.fromJson(arg0.result,
								LoginREntity.class);
						if (fromJson.getStatus().equals("1")) {
							// On status "1" the clicked button's id decides which way to switch
							// the field buttons, followed by another message 1 to the handler.
							if (R.id.iv_add == v.getId()) {
								MyToast.showShort(context, "加显示");
								iv_add.setVisibility(View.GONE);
								iv_subtract.setVisibility(View.VISIBLE);
								handler.sendEmptyMessage(1);
							}
							if (R.id.iv_subtract == v.getId()) {
								MyToast.showShort(context, "减显示");
								iv_subtract.setVisibility(View.GONE);
								iv_add.setVisibility(View.VISIBLE);
								handler.sendEmptyMessage(1);
							}

						} else {
							// Any other status shows the server's error text as a short toast.
							MyToast.showShort(context, fromJson.getError());
						}

					}
				});

	}
}
