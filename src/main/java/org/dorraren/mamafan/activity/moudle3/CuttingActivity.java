/*
 * Shows one row per pregnancy week, from the current gestational week down to week 1, and fills
 * each row with the clip the server reports for that week. onCreate builds placeholder rows, then
 * makeCutHttp fetches the clip list and swaps matching rows in; deleting and one-key generation
 * each post a request and, on success, reload the list through makeCutHttp. Row index i holds week
 * gestational_week - i, and list position p (after the header) maps to index p - 1. On first entry
 * a guide dialog is shown whose CircleView is redrawn by a Handler loop until the dialog closes.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.ClipComposeActivity;
import org.dorraren.mamafan.activity.personcenter.MakeCuttingActivity;
import org.dorraren.mamafan.adapter.CutMakeAdapter;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.CutMakeEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import org.dorraren.mamafan.widget.CircleView;

public class CuttingActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "CuttingActivity";
	private int gestational_week;// 孕周
	private int gestational_day;// 孕天
	private ListView cut_listview;
	private Button edit_list;
	private CutMakeAdapter mAdapter;
	/**
	 * One entry per week: index 0 is the current week, the last index is week 1; rows without a
	 * clip hold only their week string.
	 */
	private ArrayList<RetEntity> resultList = new ArrayList<RetEntity>();
	/**
	 * Entries from the latest clip-list response, copied into resultList by week.
	 */
	private List<RetEntity> arrayList;
	String birthday;
	private int daysBetween;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutting);

		initData();
		initView();

		// The header takes list position 0, which is why item clicks subtract one to index
		// resultList.
		View view = View.inflate(context, R.layout.item_cut_head, null);
		cut_listview = (ListView) findViewById(R.id.cut_listview);
		cut_listview.addHeaderView(view);// 增加头部
		
		// With gestational_week 20 this adds weeks 20, 19, ..., 1 at indices 0 to 19; a week of 0
		// or less adds no rows.
		for (int i = gestational_week; i > 0; i--) {
			RetEntity entity = new RetEntity();
			entity.setWeek(i + "");
			resultList.add(entity);
		}
		// The request is asynchronous; the adapter is built in its success callback.
		makeCutHttp();
		cut_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, final int position, long id) {
				if (-1 != (position - 1)) {// 去除头部点击时，postion=0
					// A non-null, non-empty clip prefix marks a week that already has a clip, so
					// play, edit and delete are offered; any other row gets the two create
					// options.
					if (!"".equals(resultList.get(position - 1).getClipPrefix()) && resultList.get(position - 1).getClipPrefix() != null) {
						ActionSheetDialog actionSheetDialog = new ActionSheetDialog(CuttingActivity.this);
						actionSheetDialog.builder();
						actionSheetDialog.setCancelable(true);
						actionSheetDialog.setCanceledOnTouchOutside(true);
						actionSheetDialog.addSheetItem("播放", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Logger.i(TAG, "播放剪辑的url:" + resultList.get(position - 1).getClipUrl());
								/********************** 播放剪辑 **************************/
								Intent intent = new Intent(getApplicationContext(), ClipComposeActivity.class);
								// ClipComposeActivity receives the clip URL under the "URL" extra.
								intent.putExtra("URL", resultList.get(position - 1).getClipUrl());
								startActivity(intent);
								/********************** 播放剪辑 **************************/
							}
						});
						actionSheetDialog.addSheetItem("编辑", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(getApplicationContext(), MakeCuttingActivity.class);
								// Edit sends the week string stored on the entity, which is set
								// for placeholders and for server entries alike.
								String week = resultList.get(position - 1).getWeek(); //获取孕周
								intent.putExtra("week", week);
								startActivity(intent);
							}
						});
						actionSheetDialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								
								// position - 1 is the row's index in resultList; the entry is
								// cleared so the adapter redraws it empty.
								RetEntity retEntity = resultList.get(position - 1);
								retEntity.setClipPrefix("");
								retEntity.setImg("");
								mAdapter.notifyDataSetChanged();
								
								// gestational_week - position + 1 is the row's week: with week 20,
								// tapping position 3 gives index 2 and week 18.
								delHttp((gestational_week - position + 1) + "");
							}
						});
						actionSheetDialog.show();
					} else {
						ActionSheetDialog actionSheetDialog = new ActionSheetDialog(CuttingActivity.this);
						actionSheetDialog.builder();
						actionSheetDialog.setCancelable(true);
						actionSheetDialog.setCanceledOnTouchOutside(true);
						actionSheetDialog.addSheetItem("自定义生成胎教剪辑", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(getApplicationContext(), MakeCuttingActivity.class);
								resultList.get(position - 1).getWeek();
								Logger.i(TAG, "制作剪辑发送的周："+(gestational_week - position + 1));
								// Same row-to-week arithmetic as the delete branch, sent as a
								// string under the "week" extra.
								intent.putExtra("week", (gestational_week - position + 1)+"");
								startActivity(intent);
							}
						});
						actionSheetDialog.addSheetItem("一键生成胎教剪辑", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {

								// The server builds the clip for that week; on success the list is
								// reloaded.
								akeyGenerationHttp((gestational_week - position + 1) + "");
							}
						});
						actionSheetDialog.show();
					}
				}
			}
		});
		// makeCutHttp's success callback creates a new CutMakeAdapter and sets it, replacing
		// whatever is set here.
		cut_listview.setAdapter(mAdapter);
		/********************** 首次进入引导界面 *********************************/
		Boolean isFirstIn = (Boolean) SPUtils.get(context, "isFirstIn", true);
		if (isFirstIn) {
			initFuzzyLayer();
		}
		/********************** 首次进入引导界面 *********************************/
	}

	private void initData() {
		// The pregnancy day count is split into a list whose element 0 is the week and element 1
		// the day within it.
		int pregnancyDayByYCQ = PregnancyCalculation.getPregnancyDayByYCQ(this);
		List<Integer> list = PregnancyCalculation.getWeekAndroidDay(pregnancyDayByYCQ);
		gestational_week = list.get(0);// 获取孕周
		gestational_day = list.get(1);// 获取孕天
	}

	private void initView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		TextView titleView = (TextView) findViewById(R.id.message_title);
		titleView.setText("剪辑列表");
		ib_back.setOnClickListener(this);
		edit_list = (Button) findViewById(R.id.bt_create);
		edit_list.setVisibility(View.VISIBLE);
		edit_list.setOnClickListener(this);
	}

	/**
	 * Posts the clip-list request (pid p1019) and, on success, places each returned entry into
	 * resultList by week and rebinds the list view.
	 */
	public void makeCutHttp() {
		// The progress dialog is dismissed when the request succeeds or fails.
		progressDialog.show();
		RetEntity entity = new RetEntity();
		entity.setPid("p1019");
		entity.setClientId(clientId);
		entity.setUserName(username);
		String json = gs.toJson(entity);
		Logger.i(TAG, "剪辑列表发送的josn:" + json);
		try {
			// stringEntity is a shared field; each request method reassigns it right before
			// posting.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] data) {
				String json = new String(data);
				Logger.i(TAG, "剪辑列表_返回的json数据:" + json);
				CutMakeEntity temperatureReEntity = gs.fromJson(json, CutMakeEntity.class);

				arrayList = temperatureReEntity.getRet();

				Logger.i(TAG, "arrayList的长度：" + arrayList.size());
				Logger.i(TAG, "resultList的长度：" + resultList.size());
				Logger.i(TAG, "gestational_week：" + gestational_week);
				for (int j = 0; j < arrayList.size(); j++) {
					int d = Integer.parseInt(arrayList.get(j).getWeek());
					RetEntity re = arrayList.get(j);
					Logger.i(TAG, "d:" + d);
					Logger.i(TAG, "re" + re.toString());
					// Only weeks up to resultList.size(), which equals gestational_week, are
					// placed: with week 20, an entry for week 18 replaces index 2; an entry for
					// week 22 is dropped.
					if (d <= resultList.size()) {
						resultList.set(gestational_week - d, re);
					}
					Logger.i(TAG, arrayList.get(j).toString());
				}
				Logger.i(TAG, "resultList的长度" + resultList.size());
				// A fresh adapter is created each time because delHttp may have swapped resultList
				// for a new list object.
				mAdapter = new CutMakeAdapter(getApplicationContext(), resultList);
				cut_listview.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error) {
				Logger.i(TAG, "联网失败");
				// Dismissed on failure too, so the wait dialog never stays up.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * 删除剪辑
	 * 
	 * @param week
	 */
	private void delHttp(String week) {
		// Delete request (pid p1018) for one week; the row was already cleared locally before this
		// call.
		RetEntity entity = new RetEntity();
		entity.setPid("p1018");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setWeek(week);
		String json = gs.toJson(entity);
		Logger.i(TAG, "删除剪辑发送的josn:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] data) {
				String json = new String(data);
				Logger.i(TAG, "删除剪辑返回的json数据:" + json);
				LoginREntity re = gs.fromJson(json, LoginREntity.class);
				// A status of "1" means the server accepted the request; anything else shows the
				// server's error text.
				if (re.getStatus().equals("1")) {
					MyToast.showShort(context, "删除剪辑成功!");
					// The list is rebuilt as empty placeholders before reloading, so the deleted
					// week shows no clip even though the response no longer includes it.
					resultList = new ArrayList<RetEntity>();
					for (int i = gestational_week; i > 0; i--) {
						RetEntity retEntity = new RetEntity();
						retEntity.setWeek(i + "");
						resultList.add(retEntity);
					}
					makeCutHttp();
				} else {
					MyToast.showShort(context, re.getError());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error) {
				Logger.i(TAG, "联网失败");
			}
		});
	}

	/**
	 * 一键生成
	 * 
	 * @param week
	 *            周
	 * 
	 */
	private void akeyGenerationHttp(String week) {
		// One-key generation request (pid p1040) for one week, sent as a string.
		RetEntity entity = new RetEntity();
		entity.setPid("p1040");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setWeek(week);
		String json = gs.toJson(entity);
		Logger.i(TAG, "一键生成剪辑发送的josn:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] data) {
				String json = new String(data);
				Logger.i(TAG, "一键生成剪辑返回的json数据:" + json);
				CommonReEntity re = gs.fromJson(json, CommonReEntity.class);
				if (re.getStatus().equals("1")) {
					makeCutHttp();
				} else {
					MyToast.showShort(context, re.getError());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error) {
				Logger.i(TAG, "联网失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the back button, the create button and taps on the guide overlay registered in
		// initCircleView.
		switch (v.getId()) {
		case R.id.ib_back:
			finis();
			break;
		case R.id.bt_create:
			Intent intent = new Intent(this, EditListActivity.class);
			startActivity(intent);
			break;
		case R.id.fetal_education_anim:
			// Dismissing the guide also ends the redraw loop, because RefreshHandler stops when
			// the dialog is not showing.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void finis() {
		new Intent(this, MainActivity.class);
		// Both the back button and the back key go through here, so the caller always receives
		// result code 30.
		setResult(30);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the default finish does not run without the result code.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finis();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Dialog dialog;
	private CircleView circleView;

	public void initFuzzyLayer() {
		// Full-width guide dialog centred on screen, closed by a touch outside or on its overlay.
		dialog = new Dialog(this, R.style.AlertDialogStyle);
		dialog.setCanceledOnTouchOutside(true);// 点击外部，使之消失
		View view = View.inflate(context, R.layout.fetale_ducation_guide, null);
		dialog.setContentView(view);
		initCircleView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private void initCircleView(View view) {
		final View area_move = view.findViewById(R.id.area_move);
		final ImageView iv_anim = (ImageView) view.findViewById(R.id.iv_anim);
		final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.fetal_education_anim);
		relativeLayout.setOnClickListener(this);
		circleView = new CircleView(context);
		circleView.setDrawableIds(new int[] { R.drawable.point_03, R.drawable.point_02, R.drawable.point_01 });
		// The CircleView is only attached after layout, in the listener below.
		relativeLayout.removeView(circleView);
		// 监听某个View空间是否渲染完成，并获取当前View控件的宽高等属性，如果View没有渲染完成，
		// 则没有相应的属性
		ViewTreeObserver viewTreeObserver = area_move.getViewTreeObserver();
		if (viewTreeObserver != null) {
			// Sizes of area_move are only known after layout, and CircleView.setView needs them.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removing the listener makes this run once; a second pass would add
					// circleView again while it already has a parent, which throws
					// IllegalStateException.
					area_move.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					circleView.setView(area_move, iv_anim);
					relativeLayout.addView(circleView);
					// Starts the redraw loop, first frame after 600 ms.
					update();
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The loop ends as soon as the dialog is gone, since no further message is sent.
			if (!dialog.isShowing()) {
				return;
			}
			CuttingActivity.this.circleView.invalidate(); // 更新界面，重绘
			// Redraws every 100 ms while the dialog is visible.
			sleep(100); // 重新绘制一次
		}

		public void sleep(long delayMillis) {
			// Clearing any pending message first keeps at most one redraw queued at a time.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private RefreshHandler mRedrawHandler = new RefreshHandler();

	public void update() {
		mRedrawHandler.sleep(600); // 600毫秒后重绘
	}

	@Override
	protected void onDestroy() {
		// Drops the pending redraw so the loop does not outlive the activity.
		mRedrawHandler.removeMessages(0);
		super.onDestroy();
	}
	/********************** 首次进入引导界面 *********************************/
}
