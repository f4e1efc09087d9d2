/*
 * Lets the user pick resources for one week and hands the picks back to the caller. onCreate reads
 * the "week" extra, posts a p1014S request carrying client id, user name and week, and then builds
 * the views. On a status "1" reply, the returned entries fill allList and a RecordAdapter is
 * attached. An empty list also opens EmptyResourceHelpActivity. Each row's tick state lives in
 * checks, indexed the same as allList. The finish button copies the ticked entries into recordList
 * and returns them under "record".
 */
package org.dorraren.mamafan.activity.personcenter;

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
import android.widget.LinearLayout;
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
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RecordActivity";
	private String week;
	private ArrayList<RetEntity> allList;
	private RecordAdapter recordAdapter;
	private ListView lv_list;
	private boolean[] checks;
	private static final int RECORD_RESULT_OK = 6;
	private Intent intent;
	private ArrayList<RetEntity> recordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initData();
		// The reply is handled in a callback after onCreate returns, so initView has already set
		// lv_list by the time onSuccess uses it.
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
		findViewById(R.id.lv_list);
		tv_weeks.setText(week + "周");
		message_title.setText("选择资源");

		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		lv_list = (ListView) findViewById(R.id.lv_list);

		ib_back.setOnClickListener(this);
		bt_create.setOnClickListener(this);

	}

	private void recordHttp(String week) {
		RetEntity entity = new RetEntity();
		entity.setPid("p1014S");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setWeek(week);
		String json = gs.toJson(entity);
		Logger.i("RecordActivity", "发送的josn:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// This decodes the body with the platform default charset.
						String json = new String(responseBody);
						RetEntity retEntity = gs.fromJson(json, RetEntity.class);
						Logger.i(TAG, "选择语音_返回的json数据:" + json);
						
						// Any status other than "1" only shows a toast, and no adapter is
						// attached.
						if (retEntity.getStatus().equals("1")) {
							ArrayList<RetEntity> ret = retEntity.getRet();
							// Execution continues after finish(), so an empty reply still gets a
							// zero-row adapter on the closing screen.
							if(ret!=null&&ret.size()<1){
								finish();
								startActivity(new Intent(getApplicationContext(), EmptyResourceHelpActivity.class));
							}
							if (ret != null) {
								allList.addAll(ret);
							}
							// The adapter constructor sizes checks from allList, so it must be
							// built after addAll. Building it earlier would leave checks shorter
							// than the list.
							recordAdapter = new RecordAdapter();
							lv_list.setAdapter(recordAdapter);

						} else {
							MyToast.showShort(RecordActivity.this, "获取数据失败!");

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyToast.showShort(RecordActivity.this, "链接服务器失败!");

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
			// recordList is rebuilt from scratch on each tap. For example, with three entries and
			// checks [false, true, true], it holds entries 1 and 2.
			recordList.clear();
			for (int i = 0; i < allList.size(); i++) {
				if (checks[i]) {
					recordList.add(allList.get(i));
				}
			}
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("record", recordList);
			intent.putExtras(bundle);
			// With nothing ticked, the activity finishes without calling setResult. Otherwise it
			// returns result code RECORD_RESULT_OK (6) with the bundle.
			if (recordList != null && recordList.size() > 0) {
				setResult(RECORD_RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
			break;
		}

	}

	class RecordAdapter extends BaseAdapter {

		public RecordAdapter() {
			// Every flag starts false, so no row begins ticked.
			checks = new boolean[allList.size()];
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_picture) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.no_picture) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.no_picture) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}

		@Override
		public int getCount() {
			Logger.i(TAG, "allList的长度：" + allList.size());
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			RetEntity ret = allList.get(position);
			String name = ret.getName();
			String img = ret.getImg();
			String soundTime = ret.getSoundTime();
			// A fresh row is inflated on every call and convertView is ignored, so each call wires
			// new listeners to new views.
			View view = LayoutInflater.from(RecordActivity.this).inflate(
					R.layout.adapter_record_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_sound_time = (TextView) view
					.findViewById(R.id.tv_sound_time);
			ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);

			final LinearLayout record_check = (LinearLayout) view
					.findViewById(R.id.record_check);
			tv_name.setText(name);
			// A double quote is appended, so a soundTime of "12" shows as 12".
			tv_sound_time.setText(soundTime + "\"");
			// The image address is MainActivity.getPicture() followed by the entry's img value.
			ImageLoader.getInstance().displayImage(
					MainActivity.getPicture() + img, iv_img, options);

			final CheckBox mRecordCheckBox = (CheckBox) view
					.findViewById(R.id.item_record_checkbox);
			record_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the row container flips the stored flag and the box together. The
					// box's change listener then writes the same value again.
					if (checks[position]) {
						checks[position] = false;
						mRecordCheckBox.setChecked(false);
					} else {
						checks[position] = true;
						mRecordCheckBox.setChecked(true);
					}
				}
			});

			mRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isCheck) {
					// This listener mirrors the box state into checks, so ticking or unticking the
					// box directly updates the stored flag.
					checks[position] = isCheck;
				}
			});
			// The listener is already attached here, so restoring the stored state writes that
			// same value back into checks and leaves it unchanged.
			mRecordCheckBox.setChecked(checks[position]);

			return view;
		}

	}
}
