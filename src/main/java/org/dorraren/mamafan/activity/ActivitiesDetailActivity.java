/*
 * Shows one event, identified by the "activityId" extra, by posting pid p1108 and storing the
 * response's ret. init() then fills the labels and button texts from ret. The interest and apply
 * buttons post pid p1109, which flips one of two flags and sends the other back unchanged. On
 * success they re-fetch the details so the screen refreshes. The discussion row joins the event's
 * chat group on a worker thread and opens ChatActivity. progressDialog is shown before each
 * request and dismissed in its callbacks.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class ActivitiesDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = ActivitiesDetailActivity.class
			.getSimpleName();
	private ImageView iv_img;// 活动图片
	private TextView tv_activityName;// 活动名称
	private TextView tv_address;// 活动地点信息
	private LinearLayout ll_item0;// 讨论
	private TextView tv_time;// 活动时间信息
	private TextView tv_sum;// 报名人数
	private TextView tv_women;
	private TextView tv_men;
	private TextView tv_details;// 活动细节
	private TextView message_title;// 标题内容

	private Button bt_interest;// 感兴趣
	private Button bt_apply;// 报名参加
	private Button bt_publish;// 活动发布
	private ImageButton ib_back;// 返回按钮

	private String activityId;// 活动id
	private RetEntity ret;
	private String activityName;
	/**
	 * Holds the launching Intent's flags; the value 1 makes the apply button open the registrant
	 * list instead of registering.
	 */
	private int Flags;// 用于标记
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog.show();
		initData();
		// The request starts before the layout is set, but the response handler delivers its
		// callbacks on the main thread after onCreate returns. By then initView has bound the
		// views that init() writes to.
		activitiesDetailHttp();
		setContentView(R.layout.activity_activities_detail);
		initView();

	}

	/**
	 * Runs after each detail response. It sets both button labels first, then fills the remaining
	 * views only when ret is present.
	 */
	private void init() {

		// While ret is null, both buttons show the "already" labels. The other fields
		// are filled only for a non-null ret.
		if (ret != null) {
			// isGz "0" shows the interest label; any other value shows the followed label.
			if (ret.getIsGz().equals("0")) {
				bt_interest.setText("感兴趣");
			} else {
				bt_interest.setText("已关注");
			}
		} else {
			bt_interest.setText("已关注");
		}
		
		// With Flags 1 the apply button always reads as the registrant-list action, whatever ret
		// holds.
		if (Flags==1) {
			bt_apply.setText("查看报名清单");
		}else{
			if (ret != null) {
				if (ret.getIsBm().equals("0")) {
					bt_apply.setText("报名参加");
				} else {
					bt_apply.setText("已报名");
				}
			} else {
				bt_apply.setText("已报名");
			}	
		}

		if (ret == null) {
			return;
		}
		tv_activityName.setText(ret.getActivityName());
		String startTime = ret.getStartTime();
		String endTime = ret.getEndTime();
		// The time line is month-day plus weekday from startTime, then start and end hours:minutes
		// joined by "---".
		String weekDay = MyDateUtils.getWeekDay(MyDateUtils
				.getDateToString(startTime));
		String monthday = MyDateUtils.getDateToString2(startTime);
		String start_hh_mm = MyDateUtils.getDateToString3(startTime);
		String end_hh_mm = MyDateUtils.getDateToString3(endTime);
		tv_time.setText(monthday + weekDay + "  " + start_hh_mm + "---"
				+ end_hh_mm);
		// The image URL is the picture prefix followed by ret's image path; options from initData
		// show no_pic while loading, for an empty URI and on failure.
		ImageLoader.getInstance().displayImage(
				picture + ret.getImg(), iv_img, options);
		tv_address.setText(ret.getAddress());
		tv_sum.setText(ret.getSum() + "人已报名");
		tv_sum.setOnClickListener(this);
		tv_women.setText(ret.getWomen() + "人");
		tv_men.setText(ret.getMen() + "人");
		String details = "活动详情：" + "\n" + ret.getDetails();
		tv_details.setText(details);

	}

	private void initData() {
		Intent intent = getIntent();
		activityId = intent.getStringExtra("activityId");
		Flags = intent.getFlags();
		// A radius of 0 gives square corners; images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	private void initView() {

		iv_img = (ImageView) findViewById(R.id.iv_img);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);

		bt_publish = (Button) findViewById(R.id.bt_publish);// 活动发布
		bt_interest = (Button) findViewById(R.id.bt_interest);// 感兴趣
		bt_apply = (Button) findViewById(R.id.bt_apply);// 报名参加
		tv_address = (TextView) findViewById(R.id.tv_address);// 活动地址
		tv_time = (TextView) findViewById(R.id.tv_time);// 活动时间
		tv_sum = (TextView) findViewById(R.id.tv_sum);// 已报名总数
		tv_women = (TextView) findViewById(R.id.tv_women);// 已报名女生
		tv_men = (TextView) findViewById(R.id.tv_men);// 已报名男生
		ll_item0 = (LinearLayout) findViewById(R.id.ll_item0);// 讨论

		tv_details = (TextView) findViewById(R.id.tv_details);// 活动详情
		tv_activityName = (TextView) findViewById(R.id.tv_activityName);
		// The publish button is relabelled as share but stays invisible.
		bt_publish.setVisibility(View.INVISIBLE);// 活动发布
		bt_interest.setOnClickListener(this);// 感兴趣
		tv_sum.setOnClickListener(this);
		bt_publish.setOnClickListener(this);// 活动发布
		bt_apply.setOnClickListener(this);// 报名参加
		ll_item0.setOnClickListener(this);// 讨论
		bt_publish.setText("分享");
		message_title.setText("活动详情");
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the tv_sum branch and the Flags-1 apply branch use this Intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.tv_sum:// 已报名总数
			intent.putExtra("activityId", activityId);
			intent.setClass(context, nearbyActivityNumActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_interest:// 感兴趣
			
			// A login status of 2 only shows a toast and sends no request; the same check guards
			// apply and discussion.
			if (MainActivity.getLoginStatus() == 2) {
				MyToast.showShort(ActivitiesDetailActivity.this, "登录后可以关注!");
			} else {
				
				progressDialog.show();
				// Argument 0 selects the interest toggle in interestHttp.
				interestHttp(0);
			}
			break;
		case R.id.bt_apply:// 报名参加
			if (Flags==1) {
				intent.putExtra("activityId", activityId);
				intent.setClass(context, nearbyActivityNumActivity.class);
				startActivity(intent);
			}else{
				if (MainActivity.getLoginStatus() == 2) {
					MyToast.showShort(ActivitiesDetailActivity.this, "登录后可以参与报名!");
				} else {
					
					progressDialog.show();
					// Argument 1 selects the registration toggle.
					interestHttp(1);
				}
			}
			break;
		case R.id.ll_item0:// 参加讨论
			if (MainActivity.getLoginStatus() == 2) {
				MyToast.showShort(ActivitiesDetailActivity.this, "登录后可以参与讨论!");
			} else {
				// The group is joined on the worker thread below, which then leads to the
				// chat screen.
				new Thread(new Runnable() {
					public void run() {
						try {
							// 加入群组后进入群聊
							EMGroupManager.getInstance().joinGroup(
									ret.getGroupId());

							// Starting the chat screen must happen on the UI thread, hence the
							// post back; chatType 2 and the group id are passed to ChatActivity.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {					
									Intent intent = new Intent(ActivitiesDetailActivity.this, ChatActivity.class);
									intent.putExtra("chatType", 2);
									intent.putExtra("groupId", ret.getGroupId());
									startActivityForResult(intent, 0);
								}
							});
						} catch (EaseMobException e) {
							// A failed join is only printed; the posted runnable is empty, so the
							// user stays on this screen with no message.
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {						
								}
							});
						}
					}
				}).start();
			}
			break;

		}

	}

	/**
	 * 活动详情请求
	 */
	public synchronized void activitiesDetailHttp() {
		final Gson gs = new Gson();
		StringEntity stringEntity = null;
		RetEntity entity = new RetEntity();
		entity.setPid("p1108");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setActivityId(activityId);
		String json = gs.toJson(entity);
		Logger.i(TAG, "活动详情请求的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						final String json = new String(responseBody);
						Logger.i(TAG, "附近的活动详情返回数据：" + json);
						CommonReEntity commonReEntity = gs.fromJson(json,
								CommonReEntity.class);
						// If the body has no "ret", this is null and init() only sets the
						// button labels.
						ret = commonReEntity.getRet();
						// init() runs before the dialog is dismissed, so the refreshed labels are
						// in place when the dialog closes.
						init();
						progressDialog.dismiss();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showShort(ActivitiesDetailActivity.this,
								"请检查网络!");
					}
				});
	}

	/**
	 * 感兴趣和报名参加
	 */
	public synchronized void interestHttp(final int i) {
		final Gson gs = new Gson();
		StringEntity stringEntity = null;
		RetEntity entity = new RetEntity();
		// A null ret means the details never loaded, so the dialog opened by the tap is closed and
		// nothing is sent.
		if (ret == null) {
			progressDialog.dismiss();
			return;
		}
		entity.setPid("p1109");
		entity.setClientId(clientId);
		entity.setActivityId(activityId);
		entity.setUserName(username);
		if (i == 0) {
			if (ret.getIsGz().equals("0")) {
				entity.setXqStatus("1");
			} else {
				entity.setXqStatus("0");
			}
			entity.setBmStatus(ret.getIsBm());
		}
		if (i == 1) {
			if (ret.getIsBm().equals("0")) {
				entity.setBmStatus("1");
			} else {
				entity.setBmStatus("0");
			}
			entity.setXqStatus(ret.getIsGz());
		}

		String json = gs.toJson(entity);
		Logger.i(TAG, "感兴趣和报名参加请求的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						final String json = new String(responseBody);
						Logger.i(TAG, "感兴趣和报名参加返回数据：" + json);
						LoginREntity entity = gs.fromJson(json,
								LoginREntity.class);
						// Status "1" means the toggle succeeded.
						if (entity.getStatus().equals("1")) {
							if (i == 0) {
								// Both branches re-fetch the details so the buttons and counts
								// refresh. On a non-success status, the dialog is dismissed and
								// nothing is retried.
								activitiesDetailHttp();
							} else {
								activitiesDetailHttp();
							}
						} else {
							progressDialog.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showShort(ActivitiesDetailActivity.this,
								"请检查网络!");
					}
				});
	}

}
