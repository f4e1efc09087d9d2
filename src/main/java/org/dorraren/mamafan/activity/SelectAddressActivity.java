/*
 * Offers nearby places to pick as an address. onCreate builds an AMap POI query with an empty
 * keyword and type, 10 results per page, page 0, bounded to 20000 around the inherited
 * latitude/longitude, and searches asynchronously. onPoiSearched shows the places in the list when
 * the result belongs to this query. A tap returns the composed address through setResult and
 * leaves the screen.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.SelectAddressAdapter;

/**
 * 地址选择界面
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener,PoiSearch.OnPoiSearchListener,AdapterView.OnItemClickListener {
	private static final String TAG = "SelectAddressActivity";
	/**
	 * Result code the caller must check for; it is passed to setResult instead of RESULT_OK.
	 */
	private static final int GET_ADDRESS_CODE = 3;
	
	private Activity context;
	
	private ListView lv_listview;
	
	private PoiSearch poiSearch;
	private LatLonPoint lp;
	private PoiSearch.Query query;
	private PoiResult poiResult; // poi返回的结果
	// 当前页面，从0开始计数
	private int currentPage = 0;
	private String deepType ="";
	// poi数据
	private List<PoiItem> poiItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// latitude and longitude must hold parseable numbers, or Double.valueOf throws
		// NumberFormatException.
		lp = new LatLonPoint(Double.valueOf(latitude), Double.valueOf(longitude));
		// A window feature must be requested before setContentView, so this call stays above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_address);
		initView();
		currentPage = 0;
		query = new PoiSearch.Query("", deepType, "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
		query.setPageSize(10);// 设置每页返回多少条数据
		query.setPageNum(currentPage);// 设置查第一页
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);		
		if(lp!=null){
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// The bound is a circle of radius 20000 centred on lp.
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 20000, true));
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	private void initView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		TextView message_title = (TextView) findViewById(R.id.message_title);
		lv_listview  = (ListView) findViewById(R.id.lv_listview);
		lv_listview.setOnItemClickListener(this);
		lv_listview.setDivider(new ColorDrawable(Color.GRAY));
		lv_listview.setDividerHeight(1);
		message_title.setText("选择地址");
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
				if (rCode == 0) {
					if (result != null && result.getQuery() != null) {
						// Results for any other query object are dropped, so a late reply to an
						// older search cannot replace the list.
						if (result.getQuery().equals(query)) { // 是否是同一条
							poiResult = result;
							poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始

							for (PoiItem poiItem : poiItems) {
								Log.i(TAG, "--title--" + poiItem.getTitle());
								Log.i(TAG, "--adcode--" + poiItem.getAdCode());
								Log.i(TAG, "--adname--" + poiItem.getAdName());
								Log.i(TAG, "--direction--" + poiItem.getDirection());
								Log.i(TAG, "--poiId--" + poiItem.getPoiId());
								Log.i(TAG, "--snippet--" + poiItem.getSnippet());
								Log.i(TAG, "--distance--" + poiItem.getDistance());
							}
                            // The adapter is set even when poiItems is empty, which clears the
                            // list.
                            SelectAddressAdapter sAdapter = new SelectAddressAdapter(context,poiItems);
                            lv_listview.setAdapter(sAdapter);
						
							List<SuggestionCity> suggestionCities = poiResult
									.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字附近的相关城市
							// Both branches only log the suggested city names; the list shown is
							// unaffected.
							if (poiItems != null && poiItems.size() > 0) {
								for (SuggestionCity s : suggestionCities) {
									String cityName = s.getCityName();
									Log.i("test", "------" + cityName);
								}
							} else if (suggestionCities != null
									&& suggestionCities.size() > 0) {
								for (SuggestionCity s : suggestionCities) {
									String cityName = s.getCityName();
									Log.i("test", "------" + cityName);

								}
							}
						}
					}
				}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes poiItems directly, because this list has no header row.
		PoiItem poiItem = poiItems.get(arg2);
		// City, district name and snippet are joined with no separator, e.g. "A" + "B" + "C" gives
		// "ABC". The snippet alone is also returned as address_short.
		String address = poiItem.getCityName()+poiItem.getAdName()+poiItem.getSnippet();
		Intent intent = new Intent();
		intent.putExtra("address", address);
		intent.putExtra("address_short", poiItem.getSnippet());
		setResult(GET_ADDRESS_CODE, intent);
		back();
	}
	
}
