/*
 * Shows the list of cities with sticky section headers and opens a city's hospital screen when one
 * is tapped. onCreate shows the progress dialog, sets up the list and sends the city request. The
 * success callback parses the reply on a worker thread, sorts the cities with PinyinComparatorL
 * and builds the adapter. It then signals handler, which attaches the adapter on the main thread.
 * The sorted list kept in ret is the one onItemClick indexes, so it and the adapter share the same
 * order.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.ListCityAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.SameCityReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.PinyinComparatorL;
import org.dorraren.mamafan.utils.TwitterRestClient;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 更多城市医院
 */
public class ListCityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

	private static final String TAG = "ListCityActivity";
	private StickyListHeadersListView lv_list_city;
	private ListCityAdapter adapter;
	private boolean fadeHeader = true;
	/**
	 * Filled once the reply is parsed and sorted; the adapter is built from this same list, so
	 * list positions map directly onto it.
	 */
	private ArrayList<RetEntity> ret;// 排序以后的城市
	private ImageButton ib_back;
	private String cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listcity);
		progressDialog.show();
		initView();
		// initView must come first, because the reply path later sets the adapter on lv_list_city.
		sameCityHttp();
	}

	/**
	 * 加载所有城市
	 */
	private void sameCityHttp() {
		CommonQEntity entity = new CommonQEntity();
		entity.setClientId(clientId);
		// The request body carries only the client id and this pid string, serialized to JSON with
		// the shared gson instance.
		entity.setPid("p1034");
		String json = gs.toJson(entity);
		try {
			// stringEntity is not declared here; it is an inherited field that the post below
			// sends.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure only the dialog is closed, so the list stays without an
						// adapter.
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String backjson = new String(responseBody);
						Logger.i(TAG, "更多城市医院返回的json数据:" + backjson);
						// Parsing and sorting run off the main thread, and the view is only
						// touched later through handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								SameCityReEntity sameCityReEntity = gs.fromJson(
										backjson, SameCityReEntity.class);
								ret = sameCityReEntity.getRet();
								progressDialog.dismiss();
								Collections.sort(ret, new PinyinComparatorL());
								adapter = new ListCityAdapter(context, ret);
								// Message 0 is the only one handler acts on.
								handler.sendEmptyMessage(0);
							}
						}).start();
					}
				});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// handleMessage runs on the thread that created handler, which is the main thread
				// when the activity is built, so setting the adapter here is allowed.
				lv_list_city.setAdapter(adapter);
			}
		}
	};

	private void initView() {
		lv_list_city = (StickyListHeadersListView) findViewById(R.id.lv_list_city);
		lv_list_city.setOnItemClickListener(this);
		// Fast scrolling with an always visible thumb lets the user jump through the sorted city
		// sections.
		lv_list_city.setFastScrollEnabled(true);
		lv_list_city.setFastScrollAlwaysVisible(true);
		lv_list_city.setDrawingListUnderStickyHeader(true);
		lv_list_city.setAreHeadersSticky(true);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 点击城市加载城市所有医院
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes ret directly, which is valid because the adapter shows ret in the same
		// sorted order.
		cityId = ret.get(position).getId();
		Intent intent = new Intent();
		intent.setClass(context, CityHospitalActivity.class);
		// The selected city's id is passed to CityHospitalActivity under the key "cityId".
		intent.putExtra("cityId", cityId);
		startActivity(intent);
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {
		if (fadeHeader) {
			int sdkInt = Build.VERSION.SDK_INT;
		}
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {

	}

}
