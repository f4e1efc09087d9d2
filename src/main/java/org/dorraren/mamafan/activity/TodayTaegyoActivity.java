/*
 * Shows the items the server returns for one pregnancy day and lets the user switch days from a
 * popup that slides up from the bottom. Each onStart sends two requests through TwitterRestClient.
 * cutHttp loads the day's items into arrayList and the list adapter. cutHttp2 loads the star
 * strings into rets, and initData builds infos with one entry per elapsed day. clickQuery builds
 * the popup from infos and rets, and picking a row there calls cutHttp for that day. Tapping an
 * item opens jourActivity or MuseActivity, and leaving by button or back key sets result code 30.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.PopupWindowAdapter;
import org.dorraren.mamafan.adapter.TodayTeagyoAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.StarsEntity;
import org.dorraren.mamafan.domain.TaegyoReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.GestateWeekInfo;

public class TodayTaegyoActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private static final String TAG = "TodayTaegyoActivity";
	private TextView message_title;
	private ImageButton ib_back;

	/**
	 * Star strings from the p1110 response; clickQuery shows no popup until this list is
	 * non-empty.
	 */
	private List<String> rets;
	/**
	 * Static, so every instance shares them; position starts as the computed pregnancy day but a
	 * popup pick overwrites it, so the next onStart requests the picked day.
	 */
	private static Activity context;
	private static int position;
	private ListView today_listview;
	private ImageView today_item_left_iv;

	private ArrayList<RetEntity> arrayList = new ArrayList<RetEntity>();

	private TodayTeagyoAdapter adapter;
	/**
	 * Set to true only when the popup is dismissed by a touch outside it; clickQuery reads it to
	 * decide between closing and rebuilding.
	 */
	private boolean isShow = false;
	private TaegyoReEntity fromJson;
	private PopupWindow popupWindow;
	private Button button;
	/**
	 * Day most recently requested by cutHttp; zero makes the item-click extras fall back to 280 -
	 * daysBetween.
	 */
	private int currentDay;
	private int currentDays;
	private List<GestateWeekInfo> infos;
	private String birthday;
	private int daysBetween;
	private Button bt_create;
	private int gestational_week = 0;
	private int gestational_day = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_taegyo);
		context = this;
		position = PregnancyCalculation.getPregnancyDayByYCQ(context);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i(TAG, "onStart()执行了");
		Logger.i(TAG, "怀孕天数：" + position);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Each request shows the shared progressDialog, and whichever response arrives first
		// dismisses it while the other may still be pending; cutHttp2 always uses the computed
		// day, not position.
		cutHttp(position);
		cutHttp2(PregnancyCalculation.getPregnancyDayByYCQ(context));
		List<Integer> weekAndroidDay = PregnancyCalculation
				.getWeekAndroidDay(PregnancyCalculation
						.getPregnancyDayByYCQ(context));
		gestational_week = weekAndroidDay.get(0);
		gestational_day = weekAndroidDay.get(1);

		infos = new ArrayList<GestateWeekInfo>();
		// Adds seven entries for every week up to and including the current one, numbered by week
		// and weekday.
		for (int i = 1; i <= gestational_week; i++) {
			for (int j = 1; j < 8; j++) {
				infos.add(new GestateWeekInfo(i, j, 3));
			}
		}
		int size = infos.size();
		// Trims the last week down to the current weekday; for week 3 day 2, 21 entries are built
		// and 7 - 2 = 5 are removed, leaving 16.
		int i = 7 - gestational_day;
		// 将多出来的几天移除
		while (i-- > 0) {
			infos.remove(size - 1);
			size--;
		}
	}

	/**
	 * 初始化View选项
	 */
	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		today_item_left_iv = (ImageView) findViewById(R.id.today_item_left_iv);
		ib_back.setOnClickListener(this);
		today_listview = (ListView) findViewById(R.id.today_listview);
		message_title = (TextView) findViewById(R.id.message_title);
		// initView runs in onCreate before initData, so both fields still hold zero here; the
		// title is rewritten when cutHttp's response arrives.
		message_title.setText("孕" + gestational_week + "周" + gestational_day
				+ "天胎教");
		bt_create = (Button) findViewById(R.id.bt_create);
		bt_create.setText("剪辑");
		bt_create.setVisibility(View.VISIBLE);
		bt_create.setOnClickListener(this);

		today_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// arrayList and fromJson.getRet() are the same list after a successful cutHttp, so the row
		// position indexes both.
		if (arrayList.get(position).getName().equals("日记")) {
			Intent intent = new Intent(this, jourActivity.class);
			String knowID = fromJson.getRet().get(position).getId();
			intent.putExtra("knowId", knowID);
			// Passes the requested day as a string; with no request yet made, currentDay is 0 and
			// the fallback is sent instead.
			if (currentDay != 0) {
				intent.putExtra("day", currentDay + "");
			} else {
				intent.putExtra("day", 280 - daysBetween + "");

			}
			Logger.i(TAG, "传递的数据：" + (280 - daysBetween) + "---正确："
					+ currentDay);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MuseActivity.class);
			String knowID = fromJson.getRet().get(position).getId();
			intent.putExtra("knowId", knowID);
			if (currentDay != 0) {
				intent.putExtra("day", currentDay + "");
			} else {
				intent.putExtra("day", 280 - daysBetween + "");

			}
			startActivity(intent);
		}
	}

	public void clickQuery(View view) {
		// After an outside-touch dismissal sets isShow, the next call only restores the white
		// background and clears the flag; the call after that builds a new popup.
		if (popupWindow != null && !popupWindow.isShowing() && isShow == true) {
			isShow = false;
			today_listview.setBackgroundColor(Color.WHITE);// ListView的背景颜色变为白色
			popupWindow.dismiss();
		} else {
			View popupView = View.inflate(this, R.layout.popub_window, null);

			popupWindow = new PopupWindow(this);
			popupWindow.setWidth(LayoutParams.FILL_PARENT);
			popupWindow.setHeight(500);
			popupWindow.setContentView(popupView);
			popupAnimation(popupView);
			today_listview.setBackgroundColor(Color.GRAY);
			button = (Button) popupView.findViewById(R.id.end_button); // 确定/取消按钮
			ListView listview = (ListView) popupView
					.findViewById(R.id.listView1);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int arg2, long arg3) {
					// Converts the zero-based row into a one-based day, so the first row requests
					// day 1.
					arg2 = arg2 + 1;
					position = arg2;
					currentDays = arg2;
					popupWindow.dismiss();
					cutHttp(arg2);
				}
			});
			// By this point the list is already gray and a popup object exists, but nothing is
			// shown while cutHttp2 has not filled rets.
			if (rets == null || rets.size() == 0) {
				return;
			}
			final PopupWindowAdapter windowAdapter = new PopupWindowAdapter(
					this, infos, rets);
			listview.setAdapter(windowAdapter);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popupWindow.setFocusable(false);
					popupWindow.dismiss();
					return false;
				}
			});
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// The popup is given a background drawable so that outside touches and focus dismiss
			// it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(button, Gravity.BOTTOM, 0, 0);
			popupWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Marks the dismissal as an outside touch so the next clickQuery call takes
					// its first branch; returning false lets the event carry on.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						isShow = true;
						popupWindow.dismiss();
					}
					return false;
				}
			});
			// Scrolls the popup list to row 280 - daysBetween.
			listview.setSelection(280 - daysBetween);
			windowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * PopupWindow的动画
	 * 
	 * @param popupView
	 */
	private void popupAnimation(View popupView) {
		// Moves the view from one of its own heights below its place up to its place over 800 ms;
		// fill-after keeps it at the end position.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(800);
		translateAnimation.setFillAfter(true);
		popupView.startAnimation(translateAnimation);
	}

	/**
	 * 请求下载知识数据
	 */
	public void cutHttp(final int days) {
		// Stored before the request is sent, so item clicks use the new day even if the request
		// fails.
		currentDay = days;
		progressDialog.show();
		final RetEntity retEntity = new RetEntity();
		retEntity.setPid("p1036");
		retEntity.setClientId(clientId);
		retEntity.setUserName(username);
		retEntity.setDays(days + "");
		String json = gs.toJson(retEntity);
		Logger.i(TAG, "发送的josn:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "胎教中_今日_返回的json数据:" + json);
						TaegyoReEntity reply = gs.fromJson(json, TaegyoReEntity.class);
						// A reply without a ret list leaves the current items, adapter and title
						// unchanged.
						if (reply.getRet() != null) {
							fromJson = reply;
							arrayList = fromJson.getRet();
							adapter = new TodayTeagyoAdapter(
									TodayTaegyoActivity.this, arrayList);
							today_listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// The title is rebuilt from the requested day, so it follows popup
							// picks rather than the computed pregnancy day.
							List<Integer> androidDay = PregnancyCalculation
									.getWeekAndroidDay(days);
							gestational_week = androidDay.get(0);
							gestational_day = androidDay.get(1);
							message_title.setText("孕"
									+ String.valueOf(androidDay.get(0)) + "周"
									+ String.valueOf(androidDay.get(1)) + "天"
									+ "胎教");

						}
						// The dialog is dismissed on both success and failure in either request.
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "获取数据失败！");
						progressDialog.dismiss();
					}
				});
	}

	public void cutHttp2(int days) {
		// Shares progressDialog with cutHttp and does not touch currentDay.
		progressDialog.show();
		final RetEntity retEntity = new RetEntity();
		retEntity.setPid("p1110");// 请求孕妇星星的协议号
		retEntity.setClientId(clientId);
		retEntity.setUserName(username);
		retEntity.setDays(days + "");
		String json = gs.toJson(retEntity);
		Logger.i(TAG, "发送的josn:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "胎教中_历史星星_返回的json数据:" + json);
						StarsEntity fromJson = gs.fromJson(json,
								StarsEntity.class);
						// Only stored; the popup adapter reads it in clickQuery.
						rets = fromJson.getRet();
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "获取数据失败！");
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finis();
			break;
		case R.id.bt_create:
			startActivity(new Intent(this, CuttingActivity.class));
			break;
		default:
			break;
		}
	}

	private void finis() {
		Intent intent = new Intent(this, MainActivity.class);
		/*
		 * 当TodaytaegyoActivity调用setResult(30)时，回到父Activity，会调用
		 * onActivityResult()方法
		 */
		setResult(30);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key through finis so it also sets result 30; returning true
		// stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finis();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
