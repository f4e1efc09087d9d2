/*
 * Shows a list of cities under sticky headers. onCreate shows the progress dialog and posts
 * request "p1034". The reply is parsed and sorted with PinyinComparatorL on a new thread, which
 * then signals the handler so the adapter is set on the main thread. Tapping a city opens
 * CityHospitalActivity with that city's id.
 */
package org.dorraren.mamafan.activity.moudle3;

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
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.CityHospitalActivity;
import org.dorraren.mamafan.adapter.ListCityAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.SameCityReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PinyinComparatorL;
import org.dorraren.mamafan.utils.TwitterRestClient;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListCityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
	private static final String TAG = "ListCityActivity";
	private StickyListHeadersListView lv_list_city;
	private ListCityAdapter adapter;
	private ArrayList<RetEntity> ret;
	/**
	 * Passed to setAreHeadersSticky, so headers stay pinned while it is true.
	 */
	private boolean fadeHeader = true;
	private ImageButton ib_back;
	private String cityId;
	/**
	 * Created on the main thread, so it runs there; it sets the adapter that the background thread
	 * has prepared.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				lv_list_city.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listcity);

		progressDialog.show();
		initView();
		sameCityHttp();
	}

	private void sameCityHttp() {
		CommonQEntity entity = new CommonQEntity();
		entity.setClientId(clientId);
		entity.setPid("p1034");
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the dialog is closed and a network error toast is shown.
						progressDialog.dismiss();
						MyToast.showShort(ListCityActivity.this, "网络异常");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String backjson = new String(responseBody);
						Logger.i(TAG, "更多城市医院返回的json数据:"
								+ backjson);

						// Parsing and sorting run on their own thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
								SameCityReEntity sameCityReEntity = gs.fromJson(backjson,
										SameCityReEntity.class);

								ret = sameCityReEntity.getRet();
								progressDialog.dismiss();
								// Sorts ret in place, so list positions match indexes into ret.
								Collections.sort(ret, new PinyinComparatorL());

								adapter = new ListCityAdapter(context, ret);
								handler.sendEmptyMessage(0);
								} catch (Exception e) {
									e.printStackTrace();
									progressDialog.dismiss();
								}
							}
						}).start();

					}
				});

	}

	private void initView() {
		lv_list_city = (StickyListHeadersListView) findViewById(R.id.lv_list_city);
		lv_list_city.setOnItemClickListener(this);
		lv_list_city.setFastScrollEnabled(true);
		// The fast-scroll thumb stays shown even when the list is idle.
		lv_list_city.setFastScrollAlwaysVisible(true);
		lv_list_city.setDrawingListUnderStickyHeader(true);
		lv_list_city.setAreHeadersSticky(fadeHeader);

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes ret directly, which holds because the adapter was built from the
		// same sorted list.
		cityId = ret.get(position).getId();
		Intent intent = new Intent();
		intent.setClass(context, CityHospitalActivity.class);
		intent.putExtra("cityId", cityId);
		startActivity(intent);
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView listView,
			View header, int offset) {
		if (fadeHeader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView listView, View header,
			int itemPosition, long headerId, boolean currentlySticky) {

	}
}
