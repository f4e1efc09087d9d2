/*
 * Shows one event's detail screen. onCreate reads the event id and a flag from the launching
 * intent, posts a detail request, and fills the views found by initView when the reply arrives.
 * The loaded RetEntity in ret is the shared state: the interest and apply buttons send a toggle
 * request built from its current statuses, and a successful toggle re-requests the detail so init
 * repaints the labels. Other taps open the applicants list, join the event's chat group before
 * opening a chat screen, or pass ret to a map screen. A progress dialog is shown before each
 * request and closed by that request's callbacks.
 */
package org.dorraren.mamafan.activity.moudle3;

import java.io.Serializable;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.ChatActivity;
import org.dorraren.mamafan.activity.personcenter.ServiceMapActivity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 活动详情
 */
public class ActivitiesDetailActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = ActivitiesDetailActivity.class.getSimpleName();

	private TextView tv_address, tv_time, tv_sum, tv_women, tv_men, tv_details,
			tv_activityName, message_title;

	private ImageButton ib_back;

	private Button bt_publish, bt_interest, bt_apply;

	private ImageView iv_img;

	/**
	 * Last detail returned by the server. It is null until the first reply, and null again after
	 * any reply that carries none; the click handlers check it or rely on it.
	 */
	private RetEntity ret;

	private String activityId;

	private LinearLayout ll_item0, activities_detail_map;

	/**
	 * Taken from the intent flags, not from an extra. A value of exactly 1 makes the apply button
	 * open the applicants list instead of toggling sign-up.
	 */
	private int Flags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closed in either callback of activitiesDetailHttp.
		progressDialog.show();
		initData();
		// The request goes out before the layout is set. AsyncHttpResponseHandler delivers its
		// callbacks through the creating thread's looper, so they run only after onCreate returns,
		// when initView has already found the views that init writes to.
		activitiesDetailHttp();
		setContentView(R.layout.activity_activities_detail);
		initView();
	}

	// 显示活动详情数据
	private void init() {
		// A status of "0" means not yet followed or not yet signed up; any other value shows the
		// done label.
		if (ret != null && ret.getIsGz().equals("0")) {
			bt_interest.setText("感兴趣");
		} else {
			bt_interest.setText("已关注");
		}

		if (Flags == 1) {
			bt_apply.setText("查看报名清单");
		} else {
			if (ret != null && ret.getIsBm().equals("0")) {
				bt_apply.setText("报名参加");
			} else {
				bt_apply.setText("已报名");
			}
		}
		tv_activityName.setText(ret.getActivityName());
		String startTime = ret.getStartTime();
		String endTime = ret.getEndTime();
		// The text is built as month-day, weekday, two spaces, start time, three dashes, end time.
		// Only the getDateToString3 part of the end time is shown.
		String weekDay = MyDateUtils.getWeekDay(MyDateUtils
				.getDateToString(startTime));
		String monthday = MyDateUtils.getDateToString2(startTime); // 转化为日期
		String start_hh_mm = MyDateUtils.getDateToString3(startTime);
		String end_hh_mm = MyDateUtils.getDateToString3(endTime);
		tv_time.setText(monthday + weekDay + "  " + start_hh_mm + "---"
				+ end_hh_mm);

		// picture is an inherited prefix joined to the image path from the reply; options is built
		// in initData.
		ImageLoader.getInstance().displayImage(picture + ret.getImg(), iv_img,
				options);

		tv_address.setText(ret.getAddress());

		tv_sum.setText(ret.getSum() + "人已报名");
		tv_sum.setOnClickListener(this);
		tv_women.setText(ret.getWomen() + "人");
		tv_men.setText(ret.getMen() + "人");

		String details = "活动详情：" + "\n" + ret.getDetails();
		tv_details.setText(details);
	}

	// 读取传入参数并设置图片显示选项
	private void initData() {
		Intent intent = getIntent();
		activityId = intent.getStringExtra("activityId");
		Flags = intent.getFlags();

		// Loading, empty-URI and failed loads all show the same placeholder. Images are cached in
		// memory and on disk, and a corner radius of 0 draws them unrounded.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	// 初始化控件
	private void initView() {
		iv_img = (ImageView) findViewById(R.id.iv_img);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		bt_publish = (Button) findViewById(R.id.bt_publish);
		bt_interest = (Button) findViewById(R.id.bt_interest);
		bt_apply = (Button) findViewById(R.id.bt_apply);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_women = (TextView) findViewById(R.id.tv_women);
		tv_men = (TextView) findViewById(R.id.tv_men);
		ll_item0 = (LinearLayout) findViewById(R.id.ll_item0);
		tv_details = (TextView) findViewById(R.id.tv_details);
		tv_activityName = (TextView) findViewById(R.id.tv_activityName);

		bt_publish.setVisibility(View.INVISIBLE);// 隐藏
		bt_interest.setOnClickListener(this);
		tv_sum.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
		bt_apply.setOnClickListener(this);
		ll_item0.setOnClickListener(this);

		bt_publish.setText("分享");
		message_title.setText("活动详情");
		ib_back.setOnClickListener(this);

		activities_detail_map = (LinearLayout) findViewById(R.id.activities_detail_map);
		activities_detail_map.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// One intent is shared by the cases that open the applicants list; the chat and map cases
		// build their own.
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.tv_sum:
			intent.putExtra("activityId", activityId);
			intent.setClass(context, nearbyActivityNumActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_back:
			back();
			break;
		case R.id.bt_interest:
			// isLogin is inherited from BaseActivity. A logged-out tap only shows a toast and
			// sends nothing.
			if (!isLogin()) {
				MyToast.showShort(this, "登录后可以关注!");
				return;
			}
			progressDialog.show();
			interestHttp(0);
			break;
		case R.id.bt_apply:
			// With flag 1 this button opens the same applicants list as tapping the count, and it
			// needs no login.
			if (Flags == 1) {
				intent.putExtra("activityId", activityId);
				intent.setClass(context, nearbyActivityNumActivity.class);
				startActivity(intent);
				return;
			}
			if (!isLogin()) {
				MyToast.showShort(this, "登录后可以参与报名!");
				return;
			}
			progressDialog.show();
			interestHttp(1);
			break;
		case R.id.ll_item0:
			// Without a loaded detail there is no group id, so the tap is ignored.
			if (ret == null) {
				break;
			}
			if (!isLogin()) {
				MyToast.showShort(this, "登录后可以参与讨论!");
				return;
			}

			// The group is joined on the worker thread below, and that join decides whether the
			// chat opens.
			Logger.i(TAG, "群组id:" + ret.getGroupId());
			// joinGroup blocks and throws EaseMobException on failure. It therefore runs on a
			// worker thread, and both outcomes return to the UI thread through runOnUiThread
			// before touching views.
			new Thread(new Runnable() {
				public void run() {
					try {
						EMGroupManager.getInstance().joinGroup(
								ret.getGroupId());// 加入群聊
						runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent(
										ActivitiesDetailActivity.this,
										ChatActivity.class);
								// it is group chat
								intent.putExtra("chatType", 2);
								intent.putExtra("groupId", ret.getGroupId());
								startActivityForResult(intent, 0);
							}
						});
					} catch (final EaseMobException EaseMobException) {
						EaseMobException.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "暂不可以聊天",
										Toast.LENGTH_SHORT).show();

							}
						});
					}
				}
			}).start();

			break;
			// 查看地图
		case R.id.activities_detail_map:
			// The map opens only when ret and the inherited longitude and latitude strings are all
			// present, even if ret already has coordinates of its own.
			if (ret != null && !(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))) {
				Intent intent2 = new Intent(this, ServiceMapActivity.class);
				// When the detail has no coordinates, the inherited ones are written into ret
				// itself, so they stay there until the next detail reply replaces ret. Both
				// branches pass ret under the key incoming_item.
				if (TextUtils.isEmpty(ret.getLongitude())
						|| TextUtils.isEmpty(ret.getLatitude())) {
					ret.setLongitude(longitude);
					ret.setLatitude(latitude);
					intent2.putExtra("incoming_item", (Serializable) ret);// 传递数据
					startActivity(intent2);

				} else {
					intent2.putExtra("incoming_item", (Serializable) ret);// 传递数据
					startActivity(intent2);
				}
			} else {
				MyToast.showLong(this, "获取位置信息失败");
			}
			break;
		default:
			break;
		}
	}

	// 活动详情
	public synchronized void activitiesDetailHttp() {
		// Sends pid p1108 with the inherited clientId and username and the event id as a JSON
		// body. On success it replaces ret with the reply's ret.
		final Gson gs = new Gson();
		StringEntity entity;
		entity = null;
		RetEntity re = new RetEntity();
		re.setPid("p1108");
		re.setClientId(clientId);
		re.setUserName(username);
		re.setActivityId(activityId);
		String json = gs.toJson(re);// 把对象转换成json格式的字符串
		Logger.i(TAG, "活动详情请求的json:" + json);
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				Logger.i(TAG, "附近的活动详情返回数据：" + json);
				CommonReEntity cree = gs.fromJson(json, CommonReEntity.class);
				// ret is overwritten even when the reply has none. After that, later taps show an
				// error toast or do nothing. init runs only for a non-null detail.
				ret = cree.getRet();
				if (ret != null) {
					init();
				}
				// This also closes the dialog left open by a successful interestHttp call.
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				progressDialog.dismiss();
				MyToast.showShort(ActivitiesDetailActivity.this, "请检查网络!");
			}

		});
	}

	// 感兴趣和报名参加
	public synchronized void interestHttp(final int type) {
		// Type 0 toggles interest and type 1 toggles sign-up. Each request carries both statuses:
		// the chosen one is flipped and the other is copied from ret. For example, with isGz "0"
		// and isBm "1", type 0 sends xqStatus "1" and bmStatus "1".
		final Gson gs = new Gson();
		StringEntity entity;
		entity = null;
		RetEntity re = new RetEntity();
		re.setPid("p1109");
		re.setClientId(clientId);
		re.setActivityId(activityId);
		re.setUserName(username);
		// This check runs after the common fields are set but before any status is read from ret.
		// It closes the dialog that onClick opened.
		if (ret == null) {
			progressDialog.dismiss();
			MyToast.showShort(ActivitiesDetailActivity.this, "请检查网络!");
			return;
		}
		if (type == 0) {
			if (ret.getIsGz().equals("0")) {
				re.setXqStatus("1");// 1是关注
			} else {
				re.setXqStatus("0");
			}
			re.setBmStatus(ret.getIsBm());
		}

		if (type == 1) {
			if (ret.getIsBm().equals("0")) {
				re.setBmStatus("1");// 1是报名参加
			} else {
				re.setBmStatus("0");
			}
			re.setXqStatus(ret.getIsGz());

		}
		String json = gs.toJson(re);// 把对象转换成json格式的字符串
		Logger.i(TAG, "感兴趣和报名参加请求的json:" + json);
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				Logger.i(TAG, "感兴趣和报名参加返回数据：" + json);
				LoginREntity cree = gs.fromJson(json, LoginREntity.class);
				// Only status "1" reloads the detail, and the reload closes the dialog opened in
				// onClick. Any other status or a failure closes the dialog and leaves the buttons
				// unchanged.
				if (cree.getStatus().equals("1")) {
					if (type == 0) {
						activitiesDetailHttp();
					} else {
						activitiesDetailHttp();
					}
				} else {
					progressDialog.dismiss();
					MyToast.showShort(ActivitiesDetailActivity.this, "操作失败!");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				progressDialog.dismiss();
				MyToast.showShort(ActivitiesDetailActivity.this, "请检查网络!");
			}

		});
	}

}
