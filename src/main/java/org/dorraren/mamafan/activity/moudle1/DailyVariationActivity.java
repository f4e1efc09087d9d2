/*
 * Shows the daily changes list. It posts a "pv350proposal" request, parses the reply into
 * DailyVariation entries, and shows them through DailyVariationAdapter. When the launching intent
 * carries a "day" extra, the list scrolls to that row after the data loads. A scroll listener
 * keeps a week header in step with the day of the topmost visible row.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.DailyVariationAdapter;
import org.dorraren.mamafan.domain.DailyVariation;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class DailyVariationActivity extends BaseActivity {
	private static final String TAG = "DailyVariationActivity";
	private ImageButton ib_back;
	private TextView message_title;
	private TextView tv_wai_week;
	private ListView lv_activity;
	private DailyVariationAdapter adapter;
	/**
	 * Day number from the launching intent, kept as a string; it is read before the request and
	 * used only after the reply arrives.
	 */
	private String day;
	private List<DailyVariation.Ret> ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_variation);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("每日变化");
		tv_wai_week = (TextView) findViewById(R.id.tv_wai_week);

		lv_activity.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll can fire before the reply arrives, while ret is still null, so the
				// header is only updated once entries exist.
				if (ret != null && ret.size() != 0) {
					tv_wai_week.setText("第" + getWeek(firstVisibleItem) + "周");
				}
			}
		});
		initData();
	}

	/**
	 * Rounds up the first visible row's day divided by 7: day 7 gives week 1, day 8 gives week 2,
	 * and day 14 gives week 2.
	 */
	private int getWeek(int firstVisibleItem) {
		int week;

		int value = Integer.parseInt(ret.get(firstVisibleItem).day) % 7;
		int i = Integer.parseInt(ret.get(firstVisibleItem).day);
		if (value == 0) {
			week = i / 7;
		} else {
			week = i / 7 + 1;
		}
		return week;
	}

	private void initData() {

		day = getIntent().getStringExtra("day");

		RetEntity entity = new RetEntity();
		entity.setPid("pv350proposal");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		String json = gs.toJson(entity);
		Logger.i(TAG, "发送的josn:" + json);

		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TwitterRestClient.post_new(DailyVariationActivity.this, stringEntity,
				new AsyncHttpResponseHandler() {
					// Failure is ignored, so the list keeps no adapter and the header is never
					// set.
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, MainActivity.getPicture() + "每日变化："
								+ json);
						setData(json);
					}
				});
	}

	protected void setData(String json) {
		DailyVariation variation = gs.fromJson(json, DailyVariation.class);
		ret = variation.ret;
		adapter = new DailyVariationAdapter(DailyVariationActivity.this, ret);
		lv_activity.setAdapter(adapter);
		// A day of "10" selects position 9, because list positions start at zero.
		if (day != null && !TextUtils.isEmpty(day)) {
			int parseInt = Integer.parseInt(day);
			// 定位到指定天数
			lv_activity.setSelection(parseInt - 1);
		}

	}
}
