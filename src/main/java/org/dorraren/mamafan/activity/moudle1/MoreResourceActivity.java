/*
 * Shows a list of resources for the class id passed in the Intent. onCreate sends the query first
 * and then looks up the views; when the response arrives, setData binds the parsed list to the
 * ListView. While the user scrolls, a header shows the week of the first visible item, computed
 * from its day count. Tapping an item opens MuseActivity with that item's day and class id, and
 * closes this screen.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.MoreMuseAdapter;
import org.dorraren.mamafan.domain.MoreMuse;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 全部资源
 */
public class MoreResourceActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@SuppressWarnings("unused")
	private static final String TAG = "MoreResourceActivity";
	private ListView lv_activity;
	private ImageButton ib_back;
	private TextView message_title,tv_wai_week;
	private String classId;
	/**
	 * Parsed response list. onScroll, getWeek and onItemClick all index into it by list position.
	 */
	private ArrayList<MoreMuse.Ret> ret;
	private MoreMuseAdapter adapter;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_daily_variation);
		// The request goes out before initVie runs, but setData uses lv_activity, which only
		// initVie assigns.
		initData();
		initVie();
	}
	
	private void initData() {
		classId = getIntent().getStringExtra("classId");
		RetEntity entity = new RetEntity();
		entity.setPid("pv350queryallmusic");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setUserId(userId);
		entity.setClassId(classId);
		String json = gs.toJson(entity);
		Logger.i(TAG, "发送的josn:" + json);
		try {
			// The body is encoded as UTF-8 before it is posted.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				Logger.i(TAG, MainActivity.getPicture() + "资源列表：" + json);
				setData(json);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}
	/**
	 * Each response replaces both the list and the adapter.
	 */
	protected void setData(String json) {
		MoreMuse fromJson = gs.fromJson(json, MoreMuse.class);
		ret = fromJson.ret;
		adapter = new MoreMuseAdapter(this, ret);
		lv_activity.setAdapter(adapter);
	}
	
	private void initVie() {
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("资源列表");
		tv_wai_week = (TextView) findViewById(R.id.tv_wai_week);
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		lv_activity.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The header updates only once a non-empty list has arrived, because getWeek
				// indexes ret.
				if(ret!=null&&ret.size()!=0){
					tv_wai_week.setText("第"+getWeek(firstVisibleItem)+"周");
				}
			}
		});
		lv_activity.setOnItemClickListener(this);
	}
	
	/**
	 * Turns a day count into a week number by rounding up. For example, 14 days gives 14%7 = 0, so
	 * 14/7 = 2; 15 days gives a remainder of 1, so 15/7+1 = 3.
	 */
	private int getWeek(int position){
		int weekday = ret.get(position).days%7;
		int baseweek = ret.get(position).days;
		return weekday==0?baseweek/7:(baseweek/7+1);
	} 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		intent.setClass(this, MuseActivity.class);
		intent.putExtra("day", ret.get(position).days+"");
		intent.putExtra("knowId", ret.get(position).classId);
		startActivity(intent);
		// The day count is sent as a string, and this screen closes once MuseActivity starts.
		finish();
	}
}
