/*
 * Shows a pull-to-refresh list of people near the stored location and lets the logged-in user
 * publish, edit or delete their own help request. nearbypeopleHttp posts a page-1 query tagged
 * p1101 and, on success, replaces items and rebuilds the list adapter; onCreate and every pull
 * call it. The first returned item's help text decides whether the edit icon or the publish button
 * shows, and showIb_help_info switches between the two. Tapping a row URL-decodes the signature
 * and help text and passes that person's fields as extras to NearbyPeopleDetailActivity.
 * HelpInfoHttp posts the user's help text tagged p1102, and an empty text means delete.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.NearbyPeopleAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.ActionSheetDialog;

/**
 * 附近的人
 */
public class NearbyPeopleActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView> {

	private static final String TAG = "NearbyPeopleActivity";
	private TextView message_title;
	private ImageButton ib_back;
	private ImageButton ib_help_info;
	private Button bt_publish;
	private Button bt_create;
	private PullToRefreshListView lv_listview;
	/**
	 * Holds the items from the last successful response; each load replaces it whole, and
	 * getHelpInfo, row clicks and the edit dialog all read it.
	 */
	private ArrayList<RetEntity> items;
	/**
	 * Both the publish button and the dialog's edit option start HelpInfoActivity with this code,
	 * so one check in onActivityResult covers both.
	 */
	private static final int REQUEST_CODE = 1;

	private ListView lvshow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts before the layout exists. The callbacks touch lv_listview and the two
		// buttons, so they rely on arriving after initView has run.
		initData();
		setContentView(R.layout.activity_nearbypeople);
		initView();
	}

	public void getLocationInfo(){
		// Reads the coordinates from shared preferences, falling back to "" when none were stored;
		// both requests send these strings as they are.
		longitude = (String) SPUtils.get(NearbyPeopleActivity.this, "longitude", "");
		latitude = (String) SPUtils.get(NearbyPeopleActivity.this, "latitude", "");
		Logger.i(TAG, longitude+"经纬度为："+longitude+"---"+latitude);
	}
	private void initData() {
		nearbypeopleHttp();
	}

	private void init() {
		NearbyPeopleAdapter nearbyPeopleAdapter = new NearbyPeopleAdapter(
				context, items);
		lv_listview.setAdapter(nearbyPeopleAdapter);
	}

	private void initView() {
		ib_back = (ImageButton) this.findViewById(R.id.ib_back);
		ib_help_info = (ImageButton)this.findViewById(R.id.ib_help_info);
		bt_create = (Button) findViewById(R.id.bt_create);
		bt_publish = (Button) findViewById(R.id.bt_publish);
		bt_create = (Button) findViewById(R.id.bt_create);
		message_title = (TextView) findViewById(R.id.message_title);
		lv_listview = (PullToRefreshListView) findViewById(R.id.lv_listview);
		lvshow = lv_listview.getRefreshableView();
		// BOTH lets a pull from the top or from the bottom fire onRefresh, and each reloads page 1
		// rather than loading a further page.
		lv_listview.setMode(PullToRefreshBase.Mode.BOTH);
		lv_listview.setOnRefreshListener(this);

		bt_publish.setText("发布求助");
		bt_publish.setVisibility(View.VISIBLE);
		message_title.setText("附近的人");
		bt_create.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
		lv_listview.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		ib_help_info.setOnClickListener(this);
	}

	// 创建活动
	public void createActivity(View v) {
		MyToast.showShort(this, "创建1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.ib_help_info:
			// The dialog and the help form are offered only when isLoginStatus returns true;
			// otherwise the tap does nothing here.
			if (isLoginStatus()) {
				showPopDialog();// 展示弹出框
			}
			break;
		case R.id.bt_publish:
			if (isLoginStatus()) {
				Intent intent = new Intent();
				intent.setClass(context, HelpInfoActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				// 跳转到发布求助页面
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads only the first item's help text, run through TranscodingUtils. A null or empty list,
	 * or a null or "" text, gives "". For example, if items[0] has no help text, the result is ""
	 * and the caller shows the publish button.
	 */
	public String getHelpInfo(ArrayList<RetEntity> items) {
		String helpInfo = "";
		if (items != null && items.size() > 0) {
			RetEntity re = items.get(0);
			helpInfo = re.getHelpInfo();
			if (helpInfo != null && !helpInfo.equals("")) {
				helpInfo = TranscodingUtils.getUtf_8(helpInfo);
			} else {
				helpInfo = "";
			}
		}

		return helpInfo;

	}

	/**
	 * 展示弹出的窗体(选择编辑或者删除)
	 */
	public void showPopDialog() {
		ActionSheetDialog dialog = new ActionSheetDialog(context);
		dialog.builder();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addSheetItem("编辑求助信息", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// 编辑按钮
						Intent intent = new Intent();
						intent.setClass(context,
								HelpInfoActivity.class);
						// Pre-fills the form with the current help text, decoded by getHelpInfo.
						intent.putExtra("help_info", getHelpInfo(items));
						startActivityForResult(intent, REQUEST_CODE);
					}
				});
		dialog.addSheetItem("删除求助信息", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Switches to the publish button at once, before the server answers.
						// HelpInfoHttp treats the empty text as a delete and shows "删除成功" only
						// when the reply status is "1".
						showIb_help_info(2);
						HelpInfoHttp("");
					}
				});
		dialog.show();
	}

	public void nearbypeopleHttp() {
		getLocationInfo();

		progressDialog.show();

		CommonQEntity nearbypeopleQEntity = new CommonQEntity();
		// The query asks for page 1 with 50 rows, so refreshing never reaches people past the
		// 50th.
		nearbypeopleQEntity.setPid("p1101");
		nearbypeopleQEntity.setClientId(clientId);
		if (username == null || !username.equals("")) {
			nearbypeopleQEntity.setUserName(username);
		}

		nearbypeopleQEntity.setPageSize("50");
		nearbypeopleQEntity.setCurrentPage("1");
		nearbypeopleQEntity.setLongitude(longitude);
		nearbypeopleQEntity.setLatitude(latitude);
		String json = gs.toJson(nearbypeopleQEntity);
		Logger.i(TAG, "附近的人发送的json:" + json);
		try {
			// If encoding fails, stringEntity keeps whatever value it held before and that is what
			// gets posted.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "附近的人请求返回的数据：" + json);
						// Stops the pull animation as soon as any reply arrives, including replies
						// whose status is "0".
						lv_listview.onRefreshComplete();
						CommonReEntity fromjson = gs.fromJson(json,
								CommonReEntity.class);
						// Status "0" marks a server-side error, and its error text is toasted. Any
						// other status is read as success.
						if (fromjson.getStatus().equals("0")) {

							MyToast.showShort(context, fromjson.getError());
							progressDialog.dismiss();
						} else {
							RetEntity ret = fromjson.getRet();
							if (ret != null) {
								items = ret.getItems();
								// Non-empty help text on the first item shows the edit icon;
								// otherwise the publish button shows.
								if (!getHelpInfo(items).equals("")) {
									showIb_help_info(1);
								} else {
									showIb_help_info(2);
								}
								// A new adapter is built on every load, so the list shows exactly
								// the latest items and nothing is appended.
								NearbyPeopleAdapter adapter = new NearbyPeopleAdapter(
										context, items);

								lv_listview.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								lv_listview.onRefreshComplete();
								progressDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "附近的人请求数据失败");
						lv_listview.onRefreshComplete();
						MyToast.showShort(context, "网络异常，稍后再试");
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 不这样做不能展示数据
		RetEntity re = items.get(position - 1);
		String img = re.getImg();
		String userName = re.getUserName();
		String nickName = re.getNickName();
		String sex = re.getSex();
		String distance = re.getDistance();
		String areaName = re.getAreaName();
		String cityName = re.getCityName();
		String helpInfo = re.getHelpInfo();
		String hxUserName = re.getHxUserName();
		String hxPwd = re.getHxPwd();
		String sign = re.getSign();
		String updatedatetime = re.getUpdatedatetime();
		try {
			//解码──处理%--7B%7D 这些奇怪字符
			if(sign!=null&&!sign.equals("")){
				sign = URLDecoder.decode(sign, "UTF-8");
			}
			if(helpInfo!=null&&!helpInfo.equals("")){
				helpInfo = URLDecoder.decode(helpInfo, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClass(NearbyPeopleActivity.this,NearbyPeopleDetailActivity.class);
		intent.putExtra("img", img);
		intent.putExtra("userName", userName);
		intent.putExtra("nickName", nickName);
		intent.putExtra("sex", sex);
		intent.putExtra("distance", distance);
		intent.putExtra("areaName", areaName);
		intent.putExtra("cityName", cityName);
		intent.putExtra("helpInfo", helpInfo);
		intent.putExtra("sign", sign);
		intent.putExtra("hxUserName", hxUserName);
		intent.putExtra("hxPwd", hxPwd);
		intent.putExtra("updatedatetime", updatedatetime);
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// HelpInfoActivity must finish with result code 1 and a "back" extra of "true" for the
		// edit icon to appear. Any other result leaves the buttons as they are.
		if (requestCode == REQUEST_CODE && resultCode==1) {
			String back = data.getExtras().getString("back");
			if(back.equals("true")){
				showIb_help_info(1);
			}
		}
	}

	/**
	 * 展示编辑的按钮
	 * 
	 * @param flag
	 *            1代表互帮互助显示编辑 2代表 不显示编辑
	 */
	public void showIb_help_info(int flag) {
		// The edit icon and the publish button are never visible together: 1 shows the icon, and
		// any other value shows the button.
		if (flag == 1) {
			ib_help_info.setVisibility(View.VISIBLE);
			bt_publish.setVisibility(View.GONE);
		} else {
			ib_help_info.setVisibility(View.GONE);
			bt_publish.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the pull header with the current date and time, abbreviated, before reloading.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		nearbypeopleHttp();
	}
	
	/**
	 * 请求网络发送帮助信息
	 * @param info
	 */
	public void HelpInfoHttp(final String info) {
		RetEntity re = new RetEntity();
		// Sends the user's help text with the current coordinates; the same call both publishes
		// and deletes, depending on whether info is empty.
		re.setPid("p1102");
		re.setUserName(username);
		re.setClientId(clientId);
		re.setHelpInfo(info);// 字段
		re.setLatitude(latitude);
		re.setLongitude(longitude);
		String json = gs.toJson(re);
		Logger.i(TAG, "请求知识中\"我的\"发送的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new MyAsyncHttpResponseHandler(context) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "求助信息返回的数据：" + json);
						LoginREntity fromjson = gs.fromJson(json,
								LoginREntity.class);
							// On status "1" a toast appears only for a delete, so a non-empty
							// publish succeeds silently. Any other status toasts "稍后再试!".
							if (fromjson.getStatus().equals("1")) {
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
