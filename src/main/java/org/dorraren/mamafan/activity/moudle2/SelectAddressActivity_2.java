/*
 * Lets the user pick an address by POI search. On start the list shows one row, the location_desc
 * text saved in SPUtils. Submitting the SearchView runs doSearchQuery, which starts an
 * asynchronous PoiSearch in the saved location_city. onPoiSearched then fills the list with the
 * titles of the returned POIs and keeps the POIs in poiItems. Tapping a row returns result
 * GET_ADDRESS_CODE with "address" and "address_short" extras and closes through back(). The extras
 * are built from the tapped POI, or from the saved description when no search has produced results
 * yet.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * 搜索地址
 * 
 */
public class SelectAddressActivity_2 extends BaseActivity implements
		View.OnClickListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {
	private static final String TAG = "SelectAddressActivity";
	private static final int GET_ADDRESS_CODE = 3;
	/**
	 * Holds this activity itself; it is set first thing in onCreate.
	 */
	private Activity context;
	private ListView lv;
	private SearchView sv;
	private String desc;
	private String city;
	// 搜索条件
	private PoiSearch.Query query;
	// POI搜索
	private PoiSearch poiSearch;
	// POI返回的结果
	private PoiResult poiResult;
	private int currentPage = 0;// 当前页面，从0开始计数
	/**
	 * POIs from the latest non-empty search. onItemClick indexes into it with the tapped list
	 * position.
	 */
	List<PoiItem> poiItems;
	private String deepType = "";// 搜索POI的范围
	private ArrayAdapter<String> adapter;
	/**
	 * Single empty row shown after the search text is cleared.
	 */
	private final String[] mStrings1 = { "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Both values fall back to an empty string when nothing was saved, so the first row may be
		// blank and searches may run without a city.
		desc = (String) SPUtils.get(this, "location_desc", "");
		city = (String) SPUtils.get(this, "location_city", "");
		String[] mStrings = { desc };
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_address_2);
		initView();

		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mStrings));
		lv.setTextFilterEnabled(true);
		sv = (SearchView) findViewById(R.id.sv);
		sv.setIconifiedByDefault(false);
		sv.setOnQueryTextListener(this);
		sv.setSubmitButtonEnabled(true);
		sv.setQueryHint("查找");
	}

	private void initView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		TextView message_title = (TextView) findViewById(R.id.message_title);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setDivider(new ColorDrawable(Color.GRAY));// 设置分割线的颜色
		lv.setDividerHeight(1);// 设置分割线的高度
		message_title.setText("选择地址");
		ib_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		Log.i(TAG, "--" + rCode);
		if (rCode == 0) {
			// Only result code 0 is handled. Results whose query is not the one last created by
			// doSearchQuery are dropped, so a slow reply to an older search cannot replace newer
			// results.
			if (result != null && result.getQuery() != null
					&& result.getQuery().equals(query)) {// 是否是同一条
				poiResult = result;
				List<PoiItem> pois = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始

				List<SuggestionCity> suggestionCities = poiResult
						.getSearchSuggestionCitys();
				List<String> l = new ArrayList<String>();
				// An empty or null POI list keeps the previous adapter and the previous poiItems.
				if (pois != null && pois.size() > 0) {
					poiItems = pois;
					for (PoiItem s : poiItems) {
						l.add(s.getTitle());
						Log.i(TAG, "---" + s.getSnippet());
						Log.i(TAG, "---" + s.getTitle());
					}

					// 生成适配器
					String[] array = l.toArray(new String[0]);
					// Rows follow the order of poiItems. For example, three POIs titled A, B and C
					// give a three-row list in which row 1 maps to poiItems.get(1).
					adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_list_item_1, array);

					// 使用适配器
					lv.setAdapter(adapter);
					return;
				}
				if (suggestionCities != null) {
					int size = suggestionCities.size();
				}
			}
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 结束后更新地址
		if (poiItems != null && poiItems.size() > 0) {
			// The full address joins city name, district name and title with no separator. For
			// example, city X, district Y and title Z give "XYZ". The short form is the title
			// alone.
			PoiItem item = poiItems.get(position);
			StringBuilder sb = new StringBuilder();
			sb.append(item.getCityName()).append(item.getAdName())
					.append(item.getTitle());

			Intent intent = new Intent();
			intent.putExtra("address", sb.toString());
			intent.putExtra("address_short", item.getTitle());
			setResult(GET_ADDRESS_CODE, intent);
		} else {
			// Before any search succeeds, poiItems is null and the list shows only the saved
			// description, so that description is returned in both extras.
			Intent intent = new Intent();
			intent.putExtra("address", desc);
			intent.putExtra("address_short", desc);
			setResult(GET_ADDRESS_CODE, intent);
		}
		back();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Only clearing the text resets anything. Once a search adapter exists, the list is
		// swapped for the single empty row of mStrings1, while poiItems is left as it was. The
		// first adapter, showing the description, is not kept in the adapter field, so clearing
		// before any search leaves it shown. Returning true marks the change as handled.
		if (TextUtils.isEmpty(newText)) {
			lv.clearTextFilter();
			if (adapter != null) {
				adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, mStrings1);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(String key) {
		// Every search restarts at page 0 and creates a fresh Query object, which is what
		// onPoiSearched compares against. deepType is empty, so no category is given, and up to 30
		// items come back per page.
		currentPage = 0;
		Log.i(TAG, "搜索的地点：" + key);
		query = new PoiSearch.Query(key, deepType, city);
		query.setPageSize(30);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Searching happens only on submit, not on each text change.
		doSearchQuery(query);
		return true;
	}

}
