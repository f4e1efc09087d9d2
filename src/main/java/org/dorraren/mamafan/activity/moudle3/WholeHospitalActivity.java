/*
 * Shows a paged list of hospitals from the server, filtered by a province picked in a drop-down
 * menu whose entries come from a bundled asset. onCreate loads the province names and ids first,
 * then builds the three menu panels and the list, then asks for page one. http sends the page
 * size, current page, location and chosen province as JSON. A success either replaces the shown
 * list (refresh) or appends to it (load more). The rets field holds the shown rows and is read by
 * item clicks. currentPage is reset on a province change, raised on load-more, and lowered again
 * when a load-more request fails.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.GirdDropDownAdapter;
import org.dorraren.mamafan.adapter.HospitalAdapter;
import org.dorraren.mamafan.adapter.ListDropDownAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.DropDownMenu;
import org.dorraren.mamafan.widget.LoadMoreContainer;
import org.dorraren.mamafan.widget.LoadMoreHandler;
import org.dorraren.mamafan.widget.LoadMoreListViewContainer;

public class WholeHospitalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "WholeHospitalActivity";
	/**
	 * These two flags tell http and setData whether a response replaces the list or is appended to
	 * it.
	 */
	private static int MOUDLE_LOAD = 2;
	/**
	 * Kept as a string because it is sent as-is, and parsed back in onSuccess to judge whether a
	 * full page came back.
	 */
	private static String PAGE_SIZE = "6";
	private static int MOUDLE_REFRESH = 1;
	private ImageButton ib_back;
	private DropDownMenu mDropDownMenu;

	private String ages[] = {"三甲", "三级", "二甲", "二乙", "其他"};
	private String sexs[] = {"5星", "4星", "3星", "2星", "1星"};
	private String headers[] = {"所在地","筛选","排序"};
	/**
	 * PROVINCES and P_ID are parallel arrays filled by initData, so menu row i shows PROVINCES[i]
	 * and sends P_ID[i] as the province; both stay null if the asset yields no entries.
	 */
	private String PROVINCES[];
	private int P_ID[];

	private GirdDropDownAdapter cityAdapter;
	private ListDropDownAdapter ageAdapter;
	private ListDropDownAdapter sexAdapter;
	private List<View> popupViews = new ArrayList<>();
	private HospitalAdapter mAdapter;

	private ListView listView;
	private ListView mListView;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * Holds the chosen province id as a string and is null until a row is picked; the first
	 * request's Gson is a plain new Gson(), whose default output leaves null fields out.
	 */
	private String province;
	private int currentPage=1;
	/**
	 * The rows currently shown, indexed by position in onItemClick to find the tapped hospital's
	 * id.
	 */
	private ArrayList<RetEntity> rets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whole_hospital);
		// initData must run before initView, since the location panel's adapter is built from
		// PROVINCES.
		initData();
		initView();

		http(MOUDLE_REFRESH);


	}


	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

		final ListView cityView = new ListView(this);
		cityAdapter = new GirdDropDownAdapter(this, Arrays.asList(PROVINCES));
		cityView.setDividerHeight(0);
		cityView.setAdapter(cityAdapter);

		final ListView ageView = new ListView(this);
		ageView.setDividerHeight(0);
		ageAdapter = new ListDropDownAdapter(this, Arrays.asList(ages));
		ageView.setAdapter(ageAdapter);

		final ListView sexView = new ListView(this);
		sexView.setDividerHeight(0);
		sexAdapter = new ListDropDownAdapter(this, Arrays.asList(sexs));
		sexView.setAdapter(sexAdapter);

		//init popupViews
		popupViews.add(cityView);
		// Panels are added in the same order as headers: location, then the two panels that
		// follow.
		popupViews.add(ageView);
		popupViews.add(sexView);

		//add item click event
		cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityAdapter.setCheckItem(position);

				mDropDownMenu.setTabText(PROVINCES[position]);

				// A new province stores its id, closes the menu and restarts from page 1 with a
				// refresh, so the old rows are replaced rather than appended.
				String valueOf = String.valueOf(P_ID[position]);
				province=valueOf;
				mDropDownMenu.closeMenu();
				currentPage = 1;
				http(MOUDLE_REFRESH);
			}
		});

		// This panel and the next only mark the choice and set the tab text; neither starts a
		// request.
		ageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ageAdapter.setCheckItem(position);
				mDropDownMenu.setTabText(ages[position]);
				mDropDownMenu.closeMenu();
			}
		});

		sexView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sexAdapter.setCheckItem(position);
				mDropDownMenu.setTabText(sexs[position]);
				mDropDownMenu.closeMenu();
			}
		});

		//init context view
		View view =  View.inflate(this, R.layout.whole_hospital_adapter,null);
		mListView = (ListView) view.findViewById(R.id.load_more_small_image_list_view);
		mListView.setOnItemClickListener(this);

		// The container drives paging: scrolling to the end calls onLoadMore below.
		loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
		//useDefaultHeader
		loadMoreListViewContainer.useDefaultHeader();

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page is raised before the request; onFailure lowers it again so the same
				// page is retried.
				currentPage++;
				http(MOUDLE_LOAD);
			}
		});

		//init dropdownview
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, view);
	}

	/**
	 * Builds a RetEntity request, posts it through TwitterRestClient, and on a reply with any
	 * status but "0" hands the rows to setData and reports paging state. MOUDLE must be
	 * MOUDLE_REFRESH or MOUDLE_LOAD; currentPage must already point at the page wanted. clientId,
	 * latitude and longitude come from BaseActivity.
	 */
	protected void http(final int MOUDLE) {

		//创建实体
		RetEntity entity = new RetEntity();
		entity.setPid("pallhospital");
		//设置每页显示的条数
		entity.setPageSize(PAGE_SIZE);
		//设置客户ID
		entity.setClientId(clientId);
		//设置纬度
		entity.setLatitude(latitude);
		//设置经度
		entity.setLongitude(longitude);
		entity.setProvince(province);
		entity.setCurrentPage(String.valueOf(currentPage));

		//转成json
		String json = new Gson().toJson(entity);
		Logger.i(TAG, "send json：" + json);
		//转化为string类型
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "本地医院返回数据：" + json);
				RetEntity entity = gs.fromJson(json, RetEntity.class);
				String status = entity.getStatus();
				// Status "0" only shows the server's error text; rows and page number are left
				// unchanged.
				if (status.equals("0")) {
					MyToast.showShort(context, entity.getError());
				} else {

					// On refresh the old rows are cleared and rets is pointed at the new page's
					// list, which setData then wraps in a fresh adapter.
					if(MOUDLE==MOUDLE_REFRESH){
						if(rets!=null){
							rets.clear();
						}

					}

					if(MOUDLE==MOUDLE_REFRESH){
						rets = entity.getRet();
					}
					if(MOUDLE==MOUDLE_REFRESH){

						rets = entity.getRet();
					}

						// setData runs first, so on load-more rets already holds the appended rows
						// when loadMoreFinish reads it. The second argument is true only for a
						// full page: 6 rows gives true (more may follow), 4 rows gives false.
						setData(entity.getRet(), MOUDLE);
						loadMoreListViewContainer.loadMoreFinish(rets == null || rets.isEmpty(),
								entity.getRet() != null && entity.getRet().size() >= Integer.parseInt(PAGE_SIZE));

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Logger.i(TAG, "request failed: " + statusCode);
				// A failed load-more steps the page back, e.g. a failed page 3 sets currentPage to
				// 2, so the next scroll asks for page 3 again; paging then stays enabled.
				if (MOUDLE == MOUDLE_LOAD && currentPage > 1) {
					currentPage--;
				}
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}


		});


	}

	/**
	 * Refresh builds a new HospitalAdapter over the given list; load-more appends into rets and
	 * notifies the adapter, skipped when no adapter exists yet or the page is null.
	 */
	protected void setData(ArrayList<RetEntity> retss, final int MOUDLE){
		if (MOUDLE == MOUDLE_REFRESH) {
			mAdapter = new HospitalAdapter(retss, this);
			mListView.setAdapter(mAdapter);
		} else {
			if (mAdapter != null&&retss!=null) {
				rets.addAll(retss);
				mAdapter.notifyDataSetChanged();
			}
		}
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
	 * Reads the asset userCity.json as a JSON array of objects and copies each area_name and id
	 * into PROVINCES and P_ID. Both arrays are sized to the array length on the first entry. Any
	 * exception is only printed, leaving the arrays as far as they were filled.
	 */
	private void initData() {

		try {
			InputStream open = getAssets().open("userCity.json");
			String str = getStreamString(open);
			JSONArray ja = new JSONArray(str);
			if(ja!=null&&ja.length()>0){
				for(int i =0;i<ja.length();i++){
					JSONObject jo = ja.optJSONObject(i);
					if(PROVINCES==null){
						PROVINCES=new String[ja.length()];
					}
					if(P_ID==null){
						P_ID=new int[ja.length()];
					}
					PROVINCES[i]=jo.optString("area_name");
					P_ID[i]=jo.optInt("id");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins all lines of the stream with their line breaks dropped, decoding with the platform
	 * default charset. Returns null for a null stream or when reading throws.
	 */
	public static String getStreamString(InputStream tInputStream) {
		try {
			if (tInputStream != null) {
				BufferedReader tBufferedReader = new BufferedReader(new InputStreamReader(tInputStream));
				StringBuffer tStringBuffer = new StringBuffer();
				new String("");

				while (true) {
					String sTempOneLine = tBufferedReader.readLine();
					if (sTempOneLine == null) {
						return tStringBuffer.toString();
					}
					tStringBuffer.append(sTempOneLine);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * While a menu panel is open, back only closes it; a second back leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		//退出activity前关闭菜单
		if (mDropDownMenu.isShowing()) {
			mDropDownMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * position indexes rets, which holds every loaded page, so rows past page one resolve
	 * correctly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(this, HospitalDetail.class);
		intent.putExtra("hospitalId",rets.get(position).getId());
		startActivity(intent);

	}
}
