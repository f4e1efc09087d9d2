/*
 * Shows a filterable, paged list of service businesses under two featured top entries, all loaded
 * from a server by JSON POST requests. serviceTopHttp fills the left and right top panels once
 * during setup. serviceHttp fetches one page of the list using the category, distance and sort
 * codes held as tags on three tab labels. Pull-to-refresh and choosing a popup option both clear
 * items_total and reload page 1, while load-more asks for the page after currentPage. currentPage
 * only advances when a request succeeds. Tapping a row opens a detail screen, whose result may
 * replace that list entry or the top-right entry.
 */
package org.dorraren.mamafan.activity.moudle3;

import java.io.Serializable;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.BusinessDetailActivity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.LoadMoreContainer;
import org.dorraren.mamafan.widget.LoadMoreHandler;
import org.dorraren.mamafan.widget.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Tags put on row views, so onItemClick can tell a business row from a popup option row; the
	 * three tab tags also pick which filter label to update.
	 */
	private static final String LISTVIEW_BUSINESS = "listview_business";
	private static final String LISTVIEW_RL_TAB0 = "listview_rl_tab0";
	private static final String LISTVIEW_RL_TAB1 = "listview_rl_tab1";
	private static final String LISTVIEW_RL_TAB2 = "listview_rl_tab2";
	/**
	 * Page size sent with every list request, as a string.
	 */
	private static final String pageSize = "10";

	private ListView mListView;
	private TextView tv_cancel, tv_tab0, tv_tab1, tv_tab2, message_title, tv_telephone, tv_top_business1,
			tv_top_business2, tv_left_distance, tv_Right_distance;
	private RelativeLayout rl_tab0, rl_tab1, rl_tab2, rl_left, rl_right, rl_call_left, rl_call_right;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private PtrFrameLayout mPtrFrameLayout;

	private String[] pop_data0 = new String[] { "全部", "母婴服务", "医疗健康", "早期教育" };
	private String[] pop_data1 = new String[] { "全城", "1 km", "10 km" };
	private String[] pop_data2 = new String[] { "智能排序", "关注度", "距离" };

	/**
	 * Parallel to arrs_values: label i maps to value i when name_tag is built, so both arrays must
	 * keep the same length and order; e.g. "10 km" at index 6 maps to "10".
	 */
	private String[] arrs_key = new String[] { "全部", "母婴服务", "医疗健康", "早期教育", "全城", "1 km", "10 km", "智能排序", "关注度",
			"距离" };
	/**
	 * Label-to-code map filled in initData; a chosen popup label is looked up here and its code
	 * becomes the tab's tag.
	 */
	public HashMap<String, String> name_tag;

	public static final String LOCAL_BABY_SERVICE = "3";// 母婴服务
	public static final String BABY_HEALTH = "2";// 医疗健康
	public static final String BABY_EARLY_EUDCATION = "6";// 早期教育

	public static final String ALL_CITY = "0";// 全城
	public static final String OneKM_CITY = "1";// 1km
	public static final String TenKM_CITY = "10";// 10km

	public static final String INTELLIGENCE = "0";// 智能
	public static final String ATTENTION_SORT = "1";// 关注度
	public static final String DISTANCE_SORT = "2";// 距离

	public static final String BUSINESS_DETAIL = "p1063";// 商家详情
	public static final String BUSINESS_DETAIL_ADD = "p1064";// 添加
	// "全部" has no category value
	private String[] arrs_values = new String[] { null, "3", "2", "6", "0", "1", "10", "0", "1", "2" };

	/**
	 * Static, so every instance writes the same two fields; set from the display size in initData.
	 */
	public static int screenWidth, screenHeight;
	private ImageView iv_top_img1, iv_top_img2;
	/**
	 * Set from the top-part response; topRight can also be replaced by a detail screen's result.
	 */
	private RetEntity topRight, topLeft;
	protected static final String TAG = "ServiceActivity";
	/**
	 * First visible row, captured before the list adapter is replaced and restored with
	 * setSelection afterwards, so appending a page does not jump back to the top.
	 */
	private int position = 1;
	/**
	 * Last page loaded successfully, kept as a string; load-more parses it and requests the next
	 * one.
	 */
	private String currentPage = "1";
	private PopupWindow popupWindow;
	/**
	 * items_total accumulates every loaded page and is read directly by MyAdapter; items holds
	 * only the most recent page.
	 */
	private ArrayList<RetEntity> items_total;
	private ArrayList<RetEntity> items;
	/**
	 * List-row image options: one placeholder for loading, empty URL and failure, memory and disk
	 * caching, rounded corners of radius 20.
	 */
	private DisplayImageOptions options_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		// initData must run first because it creates items_total and name_tag, which the refresh
		// handler and item clicks set up in initView rely on.
		initData();
		initView();
	}

	@SuppressLint("NewApi")
	private void initData() {
		Point outSize = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
		screenWidth = outSize.x;
		screenHeight = outSize.y;
		// 是指商家列表
		items_total = new ArrayList<RetEntity>();
		// 开始向服务器获取数据
		serviceTopHttp();
		name_tag = new HashMap<String, String>();
		// Pairs each filter label with its request code by index.
		for (int i = 0; i < arrs_key.length; i++) {
			name_tag.put(arrs_key[i], arrs_values[i]);
		}

		options_ = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_picture)
				.showImageForEmptyUri(R.drawable.no_picture).showImageOnFail(R.drawable.no_picture).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();

	}

	private void initView() {
		tv_tab0 = (TextView) findViewById(R.id.tv_tab0);
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
		message_title = (TextView) findViewById(R.id.message_title);
		tv_top_business1 = (TextView) findViewById(R.id.tv_top_business1);
		tv_top_business2 = (TextView) findViewById(R.id.tv_top_business2);
		tv_left_distance = (TextView) findViewById(R.id.tv_left_distance);
		tv_Right_distance = (TextView) findViewById(R.id.tv_right_distance);

		iv_top_img1 = (ImageView) findViewById(R.id.iv_top_img1);
		iv_top_img2 = (ImageView) findViewById(R.id.iv_top_img2);

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header visible for at least 1000 ms, even when the response arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mListView = (ListView) findViewById(R.id.load_more_small_image_list_view);
		rl_tab0 = (RelativeLayout) findViewById(R.id.rl_tab0);
		rl_tab1 = (RelativeLayout) findViewById(R.id.rl_tab1);
		rl_tab2 = (RelativeLayout) findViewById(R.id.rl_tab2);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		rl_call_left = (RelativeLayout) findViewById(R.id.rl_call_left);
		rl_call_right = (RelativeLayout) findViewById(R.id.rl_call_right);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		mListView.setOnItemClickListener(this);
		// Use default loadmore container
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultHeader();

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				Logger.i(TAG, "开始刷新");
				// A refresh restarts at page 1 and sets an empty adapter, so old rows disappear
				// before the new request returns.
				currentPage = "1";
				items_total.clear();
				mListView.setAdapter(new MyAdapter(LISTVIEW_BUSINESS));
				// Filters come from the tab tags; a null category tag means no category filter.
				serviceHttp(pageSize, currentPage, (String) tv_tab0.getTag(), (String) tv_tab1.getTag(),
						(String) tv_tab2.getTag());
			}
		});

		// 加载更多
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				Logger.i(TAG, "加载更多");
				// Requests the page after the last one loaded, e.g. currentPage "2" asks for "3";
				// currentPage itself changes only in the success callback.
				Integer currentPage_int = Integer.valueOf(currentPage);
				serviceHttp(pageSize, "" + (currentPage_int + 1), (String) tv_tab0.getTag(), (String) tv_tab1.getTag(),
						(String) tv_tab2.getTag());
				// Ends any pull-to-refresh header still showing.
				mPtrFrameLayout.refreshComplete();
			}
		});
		// Runs 150 ms later, after the default tags below are already set; autoRefresh triggers
		// onRefreshBegin, which makes the first list request.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 150);
		mPtrFrameLayout.refreshComplete();
		rl_tab0.setOnClickListener(this);
		rl_tab1.setOnClickListener(this);
		rl_tab2.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		rl_call_left.setOnClickListener(this);
		rl_call_right.setOnClickListener(this);
		rl_right.setOnClickListener(this);
		rl_left.setOnClickListener(this);
		// Default filters: no category, distance "0" (whole city), sort "0" (smart sort), matching
		// the codes of the first label in each popup.
		tv_tab0.setTag(null);
		tv_tab1.setTag("0");
		tv_tab2.setTag("0");
		message_title.setText("本地服务");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Both the business list and the popup lists report here; the tag each adapter puts on its
		// row views tells them apart.
		String listviewTag = (String) view.getTag();
		if (listviewTag.equals(LISTVIEW_BUSINESS)) {
			// index is used directly as the position in items_total and is also sent as
			// "position", so a returned result can replace the same entry.
			RetEntity item = items_total.get(index);
			Intent intent = new Intent();
			intent.setClass(context, BusinessDetailActivity.class);
			intent.putExtra("item", (Serializable) item);
			intent.putExtra("position", index);
			// Request code 2 is the one onActivityResult checks.
			startActivityForResult(intent, 2);
		} else {
			// Popup rows are read as LinearLayout, then its first RelativeLayout, then its first
			// TextView, so pop_service_item must keep that nesting.
			LinearLayout linearLayout = (LinearLayout) view;
			RelativeLayout rl = (RelativeLayout) linearLayout.getChildAt(0);
			TextView tv = (TextView) rl.getChildAt(0);
			String string = tv.getText().toString();
			Logger.i(TAG, "---" + string);
			if (listviewTag.equals(LISTVIEW_RL_TAB0)) {
				tv_tab0.setText(string);
				// "全部" maps to null, which drops the category filter; "1 km" would map to "1".
				tv_tab0.setTag(name_tag.get(string));
			} else if (listviewTag.equals(LISTVIEW_RL_TAB1)) {
				tv_tab1.setText(string);
				tv_tab1.setTag(name_tag.get(string));
			} else if (listviewTag.equals(LISTVIEW_RL_TAB2)) {
				tv_tab2.setText(string);
				tv_tab2.setTag(name_tag.get(string));
			}
			// Any filter change restarts from page 1 with an empty list.
			currentPage = "1";
			items_total.clear();
			mListView.setAdapter(new MyAdapter(LISTVIEW_BUSINESS));
			serviceHttp(pageSize, currentPage, (String) tv_tab0.getTag(), (String) tv_tab1.getTag(),
					(String) tv_tab2.getTag());
			// Dismisses the popup created by the latest showPopupWindow call.
			popupWindow.dismiss();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 replaces topRight with the returned item; code 1 replaces the list entry
		// at the returned position (0 if absent); other codes are ignored.
		if (requestCode == 2) {
			if (resultCode == 3) {
				RetEntity item = (RetEntity) data.getSerializableExtra("item");
				topRight = item;
			} else if (resultCode == 1) {
				RetEntity item = (RetEntity) data.getSerializableExtra("item");
				int position = data.getIntExtra("position", 0);
				items_total.set(position, item);
			}
		}

	}

	/**
	 * 服务下面部分数据请求
	 * 
	 */
	public synchronized void serviceHttp(String pageSize, final String currentPage, String category, String distance,
			String sort) {
		// Request body for one list page; the paging and filter arguments go into the entity
		// alongside client, location and user fields.
		RetEntity entity = new RetEntity();
		entity.setPid("p1062S");
		entity.setClientId(clientId);
		entity.setPageSize(pageSize);
		entity.setCurrentPage(currentPage);
		entity.setCategory(category);
		entity.setLongitude(longitude);
		entity.setLatitude(latitude);
		entity.setDistance(distance);
		entity.setUserName(username);
		entity.setSort(sort);

		// If StringEntity throws UnsupportedEncodingException, the exception is only printed and
		// stringEntity stays null for the post.
		String json = new Gson().toJson(entity);
		Logger.i(TAG, "服务下部分发送的json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Captured before the adapter swap below, so the list can be put back at the same
				// row.
				position = mListView.getFirstVisiblePosition();
				mPtrFrameLayout.refreshComplete();
				String json = new String(responseBody);
				Logger.i(TAG, "服务下部分返回数据：" + json);
				CommonReEntity entity = gs.fromJson(json, CommonReEntity.class);
				// Status "0" shows an error toast; currentPage and the list stay as they were.
				if (entity.getStatus().equals("0")) {
					MyToast.showShort(context, "出错了");
				} else {
					// remember the loaded page so the next load more continues from it
					ServiceActivity.this.currentPage = currentPage;
					RetEntity ret = entity.getRet();
					// startPage < endPage means more pages remain, so load-more stays enabled;
					// equal means the last page was reached; e.g. start 2 and end 5 keeps
					// load-more on. If startPage > endPage, neither call is made.
					int startPage = Integer.valueOf(ret.getStartPage());
					int endPage = Integer.valueOf(ret.getEndPage());
					if (startPage < endPage)
						loadMoreListViewContainer.loadMoreFinish(false, true);
					else if (startPage == endPage)
						loadMoreListViewContainer.loadMoreFinish(false, false);

					// Only a non-empty page is appended, but the adapter is rebuilt either way.
					if (ret.getItems() != null && ret.getItems().size() > 0) {
						items = ret.getItems();
						items_total.addAll(items);
					}
					// A new adapter scrolls to the top, so setSelection restores the row captured
					// earlier.
					mListView.setAdapter(new MyAdapter(LISTVIEW_BUSINESS));
					mListView.setSelection(position);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Logger.i(TAG, "服务下部分获取数据失败！");
				MyToast.showShort(context, "链接服务器失败!");
				mPtrFrameLayout.refreshComplete();
			}
		});

	}

	/**
	 * 服务上面部分数据请求
	 * 
	 */
	public synchronized void serviceTopHttp() {
		// The top request carries only client, location and user fields, with no paging or
		// filters.
		RetEntity entity = new RetEntity();
		entity.setPid("p1061S");
		entity.setClientId(clientId);
		entity.setLongitude(longitude);
		entity.setLatitude(latitude);
		entity.setUserName(username);
		String json = new Gson().toJson(entity);
		Logger.i(TAG, "服务上部分发送的json：" + json);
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
				Logger.i(TAG, "服务上部分返回数据：" + json);
				CommonReEntity entity = gs.fromJson(json, CommonReEntity.class);
				if (entity.getStatus().equals("0")) {
					MyToast.showShort(context, "出错了");
				} else {
					RetEntity ret = entity.getRet();
					// Only the first top-left entry is shown; with no top-left or top-right entry
					// the top part stays empty.
					if (ret.getTopLeft() == null || ret.getTopLeft().isEmpty() || ret.getTopRight() == null) {
						return;
					}
					// Kept in fields so the panel clicks and left/right can open their detail
					// screens.
					topRight = ret.getTopRight();
					topLeft = ret.getTopLeft().get(0);

					String img1 = topLeft.getImg();
					String img2 = topRight.getImg();
					// Image URLs are picture plus the item's img path; the top panels use options1
					// rather than the list options_.
					ImageLoader.getInstance().displayImage(picture + img1, iv_top_img1, options1);
					iv_top_img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					ImageLoader.getInstance().displayImage(picture + img2, iv_top_img2, options1);
					Logger.i(TAG, "图片地址：" + picture + img1);
					tv_top_business1.setText(topLeft.getName());
					tv_top_business2.setText(topRight.getName());
					String temp1 = topLeft.getDistance();
					String temp2 = topRight.getDistance();
					// null, "" and the text "null" all count as unknown distance; otherwise the
					// raw value is shown with "km", without the two-decimal formatting used in
					// list rows.
					if (temp1 == null || temp1.equals("") || temp1.equals("null"))
						tv_left_distance.setText("距离未知");
					else
						tv_left_distance.setText(topLeft.getDistance() + "km");
					if (temp2 == null || temp2.equals("") || temp2.equals("null"))
						tv_Right_distance.setText("距离未知");
					else
						tv_Right_distance.setText(topRight.getDistance() + "km");
					// Phone numbers stored as tags; onClick reads them to fill the call dialog.
					rl_call_left.setTag(topLeft.getTel());
					rl_call_right.setTag(topRight.getTel());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Logger.i(TAG, "服务上部分获取数据失败！");
				MyToast.showShort(context, "链接服务器失败!");
			}
		});

	}

	/**
	 * Row view over items_total; every row is tagged with listviewTag. getItem returns null and
	 * ids are 0, so onItemClick reads items_total itself.
	 */
	class MyAdapter extends BaseAdapter {
		private String listviewTag;

		public MyAdapter(String listviewTag) {
			this.listviewTag = listviewTag;
		}

		public int getCount() {
			return items_total.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RetEntity item = items_total.get(position);
			// A fresh view is inflated on every call and convertView is ignored, so no badge
			// visibility from another row carries over.
			View view = inflater.inflate(R.layout.adapter_service_item, null);
			view.setTag(listviewTag);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
			RelativeLayout rl_muying_service = (RelativeLayout) view.findViewById(R.id.rl_muying_service);
			RelativeLayout rl_yiliao_service = (RelativeLayout) view.findViewById(R.id.rl_yiliao_service);
			RelativeLayout rl_education_service = (RelativeLayout) view.findViewById(R.id.rl_education_service);
			RelativeLayout rl_tag_activity = (RelativeLayout) view.findViewById(R.id.rl_tag_activity);
			ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_concern = (TextView) view.findViewById(R.id.tv_concern);
			TextView tv_officeaddr = (TextView) view.findViewById(R.id.tv_officeaddr);
			TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			ll.setBackgroundResource(R.drawable.service_listview_selector);

			String isActivity = item.getIsActivity();
			// Any isActivity value other than "0" shows the activity badge.
			if (!isActivity.equals("0")) {
				rl_tag_activity.setVisibility(View.VISIBLE);
			}
			String category = item.getCategory();
			// Category codes match the constants: "2" health, "3" baby service, "6" early
			// education; any other code, or null, shows no category badge.
			if (category != null) {
				if (category.equals("2")) {
					rl_yiliao_service.setVisibility(View.VISIBLE);
				} else if (category.equals("3")) {
					rl_muying_service.setVisibility(View.VISIBLE);
				} else if (category.equals("6")) {
					rl_education_service.setVisibility(View.VISIBLE);
				}
			}
			ImageLoader.getInstance().displayImage(picture + item.getImg(), iv_img, options_);
			// "#.##" keeps at most two decimals, e.g. "3.456" becomes "3.46" and "2.0" becomes
			// "2".
			DecimalFormat format = new DecimalFormat("#.##");
			String temp = item.getDistance();
			if (temp == null || temp.equals("") || temp.equals("null"))
				tv_distance.setText("");
			else
				tv_distance.setText(format.format(Double.valueOf(temp)) + "km");
			tv_concern.setText(item.getConcern() + " 关注");
			tv_name.setText(item.getName());
			tv_officeaddr.setText(item.getOfficeAddr());

			return view;
		}
	}

	/**
	 * Dispatches on view id: back closes the screen, the top panels open detail screens, the call
	 * panels open the phone dialog, and the tabs open popup type 0, 1 or 2.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_back: {
			finish();
			break;
		}
		case R.id.rl_left: {
			intent.setClass(context, BusinessDetailActivity.class);
			// Opened without a result request, so changes made on this detail screen do not come
			// back here.
			intent.putExtra("item", (Serializable) topLeft);
			startActivity(intent);
			break;
		}
		case R.id.rl_call_left: {
			showdiolag((String) rl_call_left.getTag());
			break;
		}

		case R.id.rl_right: {
			intent.setClass(context, BusinessDetailActivity.class);
			intent.putExtra("item", (Serializable) topRight);
			startActivity(intent);
			break;
		}
		case R.id.rl_call_right: {
			showdiolag((String) rl_call_right.getTag());
			break;
		}
		case R.id.rl_tab0: {
			showPopupWindow(v, 0);
			break;
		}
		case R.id.rl_tab1: {
			showPopupWindow(v, 1);
			break;
		}
		case R.id.rl_tab2: {
			showPopupWindow(v, 2);
			break;
		}
		default:
			break;

		}

	}

	/**
	 * Shows a toast instead of opening a detail screen when the top-part response has not set
	 * topLeft.
	 */
	public void left(View view) {
		if (topLeft == null) {
			MyToast.showShort(context, "left is null");
		} else {
			Intent intent = new Intent();
			intent.setClass(context, BusinessDetailActivity.class);
			intent.putExtra("item", (Serializable) topLeft);
			startActivity(intent);
		}
	}

	public void right(View view) {
		if (topRight == null) {
			MyToast.showShort(context, "right is null");
		} else {
			Intent intent = new Intent();
			intent.setClass(context, BusinessDetailActivity.class);
			// Marks the entry as the top one, and requests a result with code 2, so a returned
			// code 3 can replace topRight.
			intent.putExtra("isTop", true);
			intent.putExtra("item", (Serializable) topRight);
			startActivityForResult(intent, 2);
		}
	}

	// 显示筛选选项
	private void showPopupWindow(View anchor, int type) {

		// Builds the option list for one tab: type 0 shows categories, 1 distances, and any other
		// value sort orders.
		View contentView = inflater.inflate(R.layout.pup_service_all, null);
		ListView rl_all_item = (ListView) contentView.findViewById(R.id.lv_list);
		rl_all_item.setOnItemClickListener(this);
		PopAdapter adapter = null;
		if (type == 0) {
			adapter = new PopAdapter(pop_data0, LISTVIEW_RL_TAB0);

		} else if (type == 1) {
			adapter = new PopAdapter(pop_data1, LISTVIEW_RL_TAB1);
		} else {
			adapter = new PopAdapter(pop_data2, LISTVIEW_RL_TAB2);
		}
		rl_all_item.setAdapter(adapter);
		rl_all_item.setOnItemClickListener(this);
		// Focusable popup, full width and content height; the touch interceptor returns false, so
		// touches are handled normally.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.service_normal));
		// Shown directly below the tapped tab.
		popupWindow.showAsDropDown(anchor);

	}

	/**
	 * Shows the number in a dialog; cancel closes it, and the telephone button starts an
	 * android.intent.action.CALL intent for "tel:" plus the number, which needs the CALL_PHONE
	 * permission.
	 */
	private void showdiolag(final String photo) {

		View view = LayoutInflater.from(this).inflate(R.layout.phone_dialog, null);
		final Dialog builder = new Dialog(this, R.style.ActionSheetDialogStyle);

		builder.setCanceledOnTouchOutside(true);
		builder.setContentView(view);

		builder.show();

		// tv_cancel and tv_telephone are fields, overwritten each time a dialog opens.
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);

		tv_message.setText(photo);

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}

		});

		tv_telephone = (TextView) view.findViewById(R.id.tv_telephone);
		tv_telephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "android.intent.action.CALL";
				Intent intent = new Intent(url, Uri.parse("tel:" + photo));
				startActivity(intent);
				builder.dismiss();
			}
		});

	}

	/**
	 * Option list rows: one per label in arr, each tagged with listviewTag so onItemClick knows
	 * which tab to update.
	 */
	class PopAdapter extends BaseAdapter {
		private String listviewTag;
		private String[] arr;

		public PopAdapter(String[] arr, String listviewTag) {
			this.listviewTag = listviewTag;
			this.arr = arr;
		}

		public int getCount() {
			return arr.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.pop_service_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(listviewTag);
			tv_name.setText(arr[position]);
			return view;
		}
	}
}
