/*
 * Shows a paged list of nearby people and lets a logged-in user publish, edit or delete their own
 * help message. Each page is fetched by posting a "p1101" JSON request with the stored location
 * and user name. Pulling down reloads page one and replaces the list, while pulling up requests
 * the next page and appends it. The help message of the first returned entry decides whether the
 * edit icon or the publish button is shown. Editing goes through HelpInfoActivity, and deleting
 * posts "p1102" with an empty message.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.NearbyPeopleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 功能: 我的模块:首页------发布请求 首页---附近的人 --信息的提交
 */
public class NearbyPeopleActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "NearbyPeopleActivity";
	private Button bt_create;// 创建
	/**
	 * Sent as the page size of every list request.
	 */
	private static final String pagesize = "10";// 每页的个数
	/**
	 * Kept as a string and parsed with Integer.valueOf when paging, so it must always hold a
	 * decimal number.
	 */
	private String currentPage = "1";// 当前的页数
	private Button bt_publish;// 发布求助
	private TextView message_title; // 标题
	/**
	 * Stays null until a response arrives for a pull-from-start load; it is replaced on
	 * pull-from-start and extended on pull-from-end.
	 */
	private ArrayList<RetEntity> items;// ---返回的items
	private PullToRefreshListView mPullRefreshListView;// 刷新更新的foot
	private ListView lvshow;// 获取的具体的数据
	private ProgressDialogUtils newInstance;
	private ImageButton ib_back;
	private ImageButton ib_help_info; // 头部的编辑按钮

	/**
	 * 刷新标记
	 */
	private static final int PULL_FROM_START = 0;
	/**
	 * Passed to nearbypeopleHttp as its what argument so the response handler knows whether to
	 * replace or append the list.
	 */
	private static final int PULL_FROM_END = 1;
	private int y;
	/**
	 * startActivityForResult and onActivityResult in this class use the literal 1, which matches
	 * this value.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData starts the first request before the layout exists; its response handler uses
		// mPullRefreshListView, which initView assigns afterwards.
		initData();
		setContentView(R.layout.activity_nearbypeople);
		initView();
	}

	/***
	 * 获取当前位置经纬度
	 */
	public void getLocationInfo() {
		// Both values fall back to an empty string when nothing is stored, and they are sent as
		// they are.
		longitude = (String) SPUtils.get(this, "longitude", "");
		latitude = (String) SPUtils.get(this, "latitude", "");
		Logger.i(TAG, longitude + "经纬度为：" + longitude + "---" + latitude);
	}

	/**
	 * 登录用户的数据初始化
	 */
	private void initData() {
		// Must be created before nearbypeopleHttp runs, because that method shows this dialog at
		// once.
		newInstance = new ProgressDialogUtils(NearbyPeopleActivity.this);
		// The literal 0 equals PULL_FROM_START, so the first load replaces items rather than
		// appending to them.
		nearbypeopleHttp(currentPage, 0);// 查询附近的人
	}

	/**
	 * 需要显示的数据
	 */
	private void init() {
		// Binds a new adapter over the current items list.
		NearbyPeopleAdapter adapter = new NearbyPeopleAdapter(context, items);
		mPullRefreshListView.setAdapter(adapter);
	}

	/**
	 * 控件的相关初始化
	 */
	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_help_info = (ImageButton) findViewById(R.id.ib_help_info);
		bt_create = (Button) findViewById(R.id.bt_create);
		bt_publish = (Button) findViewById(R.id.bt_publish);
		bt_create = (Button) findViewById(R.id.bt_create);
		message_title = (TextView) findViewById(R.id.message_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_listview);
		lvshow = mPullRefreshListView.getRefreshableView();

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);

		// 设置默认
		bt_publish.setText("发布求助");
		// Shown by default; the first successful response may swap it for the edit icon.
		bt_publish.setVisibility(View.VISIBLE);
		message_title.setText("附近的人");
		bt_create.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
		mPullRefreshListView.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		ib_help_info.setOnClickListener(this);
	}

	public void createActivity(View view) {
		MyToast.showShort(NearbyPeopleActivity.this, "创建1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.ib_help_info:
			// Both the edit menu and the publish screen open only for a logged-in user.
			if (isLogin()) {
				showPopDialog();
			}
			break;
		case R.id.bt_publish:
			if (isLogin()) {
				Intent intent = new Intent();
				intent.setClass(context, HelpInfoActivity.class);
				// Request code 1 is what onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 取第一条数据的求助信息，为空则返回空串
	 */
	public String getHelpInfo(ArrayList<RetEntity> items) {
		String helpinfo = "";
		if (items != null && items.size() > 0) {
			helpinfo = items.get(0).getHelpInfo();
			if (helpinfo != null && !helpinfo.equals("")) {
				helpinfo = TranscodingUtils.getUtf_8(helpinfo);
			} else {
				helpinfo = "";// 为null值
			}
		}
		return helpinfo;
	}

	/**
	 * 显示编辑/删除求助信息的菜单
	 */
	public void showPopDialog() {
		ActionSheetDialog dialog = new ActionSheetDialog(this);
		// builder() is called before any sheet items are added.
		dialog.builder();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addSheetItem("编辑求助信息", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
						intent.setClass(context,
								HelpInfoActivity.class);
						// Passes the current message so the editor can start from it.
						String helpinfo = getHelpInfo(items);
						intent.putExtra("help_info", helpinfo);
						startActivityForResult(intent, 1);
					}
				});
		dialog.addSheetItem("删除求助信息", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Switches back to the publish button before the server answers. The empty
						// string then tells HelpInfoHttp to treat the request as a delete.
						showIb_help_info(2);
						HelpInfoHttp("");
					}
				});
		dialog.show();
	}

	/**
	 * 查询附近的人的数据 参数： p1101 用户名 clientId 分页大小 pagesize 当前页码 currentPage 经度
	 * longitude 纬度 latitude
	 */
	public void nearbypeopleHttp(String currentPage, final int what) {
		// 获取地址经纬度
		getLocationInfo();
		// Shown for every page load, including pull-to-refresh loads.
		newInstance.showDialog("加载中...");
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1101");
		entity.setClientId(clientId);
		// A missing user name is read from the stored log-in before it is sent.
		if (username == null || username.equals("")) {
			username = (String) SPUtils.get(this, "username", "");
		}
		entity.setUserName(username);
		entity.setPageSize(pagesize);
		entity.setCurrentPage(currentPage);
		entity.setLongitude(longitude);
		entity.setLatitude(latitude);
		String json = gs.toJson(entity);
		Logger.i(TAG, "附近的人发送的json:" + json);
		try {
			// Encodes the JSON body as UTF-8.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						Logger.i(TAG, "附近的人请求返回的数据：" + str);
						// 返回的数据
						CommonReEntity fromJson = gs.fromJson(str,
								CommonReEntity.class);
						// status: 0 表示有错
						if (fromJson.getStatus().equals("0")) {
							MyToast.showShort(context, fromJson.getError());
							newInstance.dissDialog();
							mPullRefreshListView.onRefreshComplete();
						} else {
							newInstance.dissDialog();
							RetEntity ret = fromJson.getRet();
							if (ret != null) {
								// 获取附近的人的数据
								if (what == PULL_FROM_START) {
									items = ret.getItems();// 赋值给items
								}
								// 加载更多时追加到列表
								if (what == PULL_FROM_END && items != null
										&& ret.getItems() != null) {
									items.addAll(ret.getItems());
								}
								// 判断求助信息是否为空
								if (!getHelpInfo(items).equals("")) {
									showIb_help_info(1);
								} else {
									showIb_help_info(2);
								}

								// Builds a new adapter for each response, so the list is rebound
								// to the current items.
								NearbyPeopleAdapter adapter = new NearbyPeopleAdapter(
										context, items);
								mPullRefreshListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// Call onRefreshComplete when the list has
								// been refreshed.
								mPullRefreshListView.onRefreshComplete();
								progressDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "附近的人请求数据失败");
						MyToast.showShort(context, "网络异常，稍后再试");
						newInstance.dissDialog();
						// Undoes the page increment from onRefresh. If currentPage had become "3",
						// it returns to "2", so the next pull-up asks for page 3 again.
						if (what == PULL_FROM_END) {
							NearbyPeopleActivity.this.currentPage = ""
									+ (Integer.valueOf(NearbyPeopleActivity.this.currentPage) - 1);
						}
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * view 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取到item的id 跳转到详情
		RetEntity ret = items.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(NearbyPeopleActivity.this,
				NearbyPeopleDetailActivity.class);
		String userName = ret.getUserName();
		// The detail screen receives only the user name of the tapped entry.
		intent.putExtra("userName", userName);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 如果提交成功，在点击图标改为编辑图片
		if (requestCode == 1 && resultCode == 1) {
			Bundle bundle = intent.getExtras();
			String str = bundle.getString("back");
			if (str.equals("true")) {
				showIb_help_info(1);
			}
		}
	}

	/**
	 * 显示编辑按钮
	 */
	public void showIb_help_info(int state) {
		// State 1 shows the edit icon and hides publish; any other value, such as 2, does the
		// reverse.
		if (state == 1) {
			ib_help_info.setVisibility(View.VISIBLE);
			bt_publish.setVisibility(View.GONE);
		} else {
			ib_help_info.setVisibility(View.GONE);
			bt_publish.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上拉刷新下拉刷新加载数据
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the LastUpdatedLabel 更新上次的时间
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Do work to refresh the list here.--到顶部
		if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			// Pull from the top restarts at page one, so the response replaces the whole list.
			currentPage = "1";
			y = 1;
			nearbypeopleHttp(currentPage, PULL_FROM_START);
		} else {// 到底部
			// For example, "1" becomes "2" before the next page is requested.
			currentPage = "" + (Integer.valueOf(currentPage) + 1);
			Logger.i(TAG, "查询的页数：" + currentPage);
			if (items != null) {
				y = items.size();
			}
			nearbypeopleHttp(currentPage, PULL_FROM_END);
		}
	}

	/**
	 * 编辑请求信息
	 */
	public void HelpInfoHttp(final String info) {
		// Builds a "p1102" request with the user, client id, location and the new message text.
		RetEntity entity2 = new RetEntity();
		entity2.setPid("p1102");
		entity2.setUserName(username);
		entity2.setClientId(clientId);
		entity2.setHelpInfo(info);
		entity2.setLatitude(latitude);
		entity2.setLongitude(longitude);
		String json = gs.toJson(entity2);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
		try {
			// Unlike the list request, no charset is passed when the body is built here.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new MyAsyncHttpResponseHandler(context) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						Logger.i(TAG, "求助信息返回的数据：" + str);
						LoginREntity loginrentity = gs.fromJson(str,
								LoginREntity.class);
						// Status "1" is success. Only an empty message, which means a delete,
						// shows a confirmation, and a successful edit shows no toast.
						if (loginrentity.getStatus().equals("1")) {
							if (info.equals("")) {
								MyToast.showShort(context, "删除成功");
							}
						} else {
							MyToast.showShort(context, "稍后再试!");
						}
					}
				});
	}

}
