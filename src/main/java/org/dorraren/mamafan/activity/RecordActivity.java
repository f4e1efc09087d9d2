/*
 * Lets the user pick resources for one week and return them to the caller. onCreate reads the week
 * and posts a request for that week's items. On success the items are appended to allList and a
 * RecordAdapter is attached, which allocates a parallel checks array of the same length. Each
 * row's checkbox writes its state into checks. The finish button copies the checked items into
 * recordList and returns them as a parcelable list under "record", with result code 6 only when at
 * least one item was chosen.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RecordActivity";
	private Intent intent;
	private String week;
	private ListView lv_list;
	/**
	 * Holds every item from the server response; its indices line up with checks and with list
	 * positions.
	 */
	private ArrayList<RetEntity> allList;
	private RecordAdapter recordAdapter;
	/**
	 * Holds one flag per entry of allList and is created by the RecordAdapter constructor. Index i
	 * is true while row i is ticked.
	 */
	private boolean[] checks;
	/**
	 * This result code is set only when the selection is non-empty; otherwise the activity
	 * finishes without calling setResult.
	 */
	private static final int RECORD_RESULT_OK = 6;
	private ArrayList<RetEntity> recordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initData();
		// The request starts before setContentView. The success callback uses lv_list, which
		// initView assigns later in this method; the handler delivers the callback through the UI
		// thread's message queue.
		recordHttp(week);
		setContentView(R.layout.activity_record2);
		initView();
	}

	private void initData() {
		week = getIntent().getStringExtra("week");
		allList = new ArrayList<RetEntity>();
		recordList = new ArrayList<RetEntity>();
	}

	private void initView() {
		TextView message_title = (TextView) findViewById(R.id.message_title);
		TextView tv_weeks = (TextView) findViewById(R.id.tv_weeks);
		Button bt_create = (Button) findViewById(R.id.bt_create);
		bt_create.setText("完成");
		bt_create.setVisibility(View.VISIBLE);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_weeks.setText(week+"周");
		message_title.setText("选择资源");

		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		lv_list = (ListView) findViewById(R.id.lv_list);

		ib_back.setOnClickListener(this);
		bt_create.setOnClickListener(this);
		
	}

	private void recordHttp(String week) {
		RetEntity entity = new RetEntity();
		entity.setPid("p1014");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setWeek(week);
		// gs is the shared Gson field, used as is here. If StringEntity construction throws, the
		// previous stringEntity is posted.
		String json = gs.toJson(entity);
		Logger.i(TAG, "发送的josn:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String json = new String(arg2);
						RetEntity retEntity = gs.fromJson(json,
								RetEntity.class);
						Logger.i(TAG, "选择语音_返回的json数据:" + json);
						// Only status "1" is treated as success. A null or empty ret list shows a
						// no-data toast and leaves the list without an adapter.
						if (retEntity.getStatus().equals("1")) {
							ArrayList<RetEntity> ret = retEntity.getRet();
							if (ret==null || ret.size()<1) {
								MyToast.showShort(RecordActivity.this,"暂无数据");
							}else{
								// Items are appended, not replaced. Each success builds a new
								// adapter, which reallocates checks and so clears earlier ticks.
								allList.addAll(ret);
								recordAdapter = new RecordAdapter();
								lv_list.setAdapter(recordAdapter);
							}
						} else {
							MyToast.showShort(RecordActivity.this,"获取数据失败!");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						MyToast.showShort(RecordActivity.this,"链接服务器失败!");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_create:
			// Clearing first keeps repeated taps from duplicating entries. For example, with
			// checks [true, false, true] over three items, items 0 and 2 are returned in that
			// order. The loop reads checks, which exists only once an adapter has been created.
			recordList.clear();
			for (int i = 0; i < allList.size(); i++) {
				if(checks[i]){
					recordList.add(allList.get(i));
				}
			}
			intent = new Intent();
			Bundle bundle = new Bundle();
			// putParcelableArrayList needs RetEntity to implement Parcelable.
			bundle.putParcelableArrayList("record",recordList);
			intent.putExtras(bundle);
			// On an empty selection the intent is built but never set as the result.
			if(recordList!=null && recordList.size() > 0){
				setResult(RECORD_RESULT_OK,intent);
				finish();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	class RecordAdapter extends BaseAdapter{

		/**
		 * checks is sized to allList at construction, so the two lengths match while this adapter
		 * is shown. The inherited options field shows the same placeholder while loading, for an
		 * empty URI and on failure. It also caches in memory and on disk and uses a zero corner
		 * radius.
		 */
		public RecordAdapter() {
			checks = new boolean[allList.size()];
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_picture)
			.showImageForEmptyUri(R.drawable.no_picture)
			.showImageOnFail(R.drawable.no_picture)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
		}
		
		@Override
		public int getCount() {
			Logger.i(TAG, "allList的长度："+allList.size());
			return allList.size();
		}

		@Override
		public Object getItem(int position) {
			return allList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RetEntity retEntity = allList.get(position);
			String name = retEntity.getName();
			String img = retEntity.getImg();
			String soundTime = retEntity.getSoundTime();
			
			// A new row is inflated on each call and convertView is ignored, so every row gets its
			// own checkbox and listener.
			View view = LayoutInflater.from(RecordActivity.this).inflate(R.layout.adapter_record_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_sound_time = (TextView) view.findViewById(R.id.tv_sound_time);
			ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
			
			tv_name.setText(name);
			// The sound time is followed by a double-quote mark, so "12" displays as 12".
			tv_sound_time.setText(soundTime+"\"");
			// The image URL is the MainActivity picture base with the item's image path appended.
			ImageLoader.getInstance().displayImage(MainActivity.getPicture()+img, iv_img, options);
			final int pos = position;
			CheckBox mRecordCheckBox = (CheckBox) view.findViewById(R.id.item_record_checkbox);
			mRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The captured pos ties the checkbox to its index, so ticking row 3 sets
					// checks[3].
					checks[pos] = isChecked;
				}});
			
			// The listener is attached before setChecked, so restoring the saved state writes the
			// same value back into checks and leaves it unchanged.
			mRecordCheckBox.setChecked(checks[pos]);
			return view;
		}

	}
}
