/*
 * Shows the featured prenatal-education screen. Before inflating the layout it reads the screen
 * width, then posts a "p1303" request through TwitterRestClient. A successful reply is parsed into
 * ret, and only then does the grid get its adapter and item click listener. Each cell is a square
 * a third of the screen wide, showing an image loaded from picture plus the entry's image path,
 * and tapping it opens customActivity with that entry's id as "knowId".
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

/** 精选胎教 **/

public class CullingAntenatalActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton ib_back;
	private GridView gv_gridView;
	private ArrayList<RetEntity> ret;
	private TextView message_title;
	private GridAdapter gridAdapter;
	private static final String TAG = "CullingAntenatalActivity";
	/**
	 * The screen width in pixels sets the cell size; a 1080-pixel-wide screen gives 360 by 360
	 * cells.
	 */
	private int widthPixels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取手机的分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 获得能够适用的屏幕宽度
		widthPixels = metric.widthPixels;
		setContentView(R.layout.activity_eat);
		initData();
		initView();
	}

	private void initView() {
		gv_gridView = (GridView) findViewById(R.id.gv_gridView);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);

		message_title.setText("精选胎教");
		ib_back.setOnClickListener(this);
	}

	private void initData() {
		CommonReEntity pEntity = new CommonReEntity();
		pEntity.setPid("p1303");
		pEntity.setClientId(clientId);
		pEntity.setUserId(userId);

		String json = gs.toJson(pEntity);
		Logger.i(TAG, "时间：" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(CullingAntenatalActivity.this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "精选胎教：" + json);
						setData(json);

					}

					// Failure is ignored, so the grid keeps no adapter and no click listener and
					// shows nothing.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	protected void setData(String json) {
		RetEntity retEntity = gs.fromJson(json, RetEntity.class);
		ret = retEntity.getRet();
		gridAdapter = new GridAdapter();
		gv_gridView.setAdapter(gridAdapter);
		// The click listener is attached only after ret is filled, so onItemClick always indexes a
		// loaded list.
		gv_gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

	class GridAdapter extends MyBaseAdapter {
		@Override
		public int getCount() {
			// Reports zero while the list is null or empty, so a reply without a list yields an
			// empty grid.
			return ret == null || ret.size() == 0 ? 0 : ret.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated for every position, and its size is forced square through the
			// layout params set below.
			View view = View.inflate(CullingAntenatalActivity.this,
					R.layout.adapter_eat_grid, null);

			ImageView iv_item = (ImageView) view.findViewById(R.id.iv_item);
			TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
			ImageLoader.getInstance().displayImage(
					picture + ret.get(position).getImg(), iv_item,
					options);
			tv_item.setText(ret.get(position).getName());
			view.setLayoutParams(new AbsListView.LayoutParams(
					widthPixels / 3, widthPixels / 3));
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Intent intent = new Intent();
		intent.setClass(CullingAntenatalActivity.this,
				org.dorraren.mamafan.activity.moudle1.customActivity.class);
		// The click position in arg2 indexes ret directly, since the adapter maps positions one to
		// one onto the list.
		intent.putExtra("knowId", ret.get(arg2).getId());
		startActivity(intent);
	}

}
