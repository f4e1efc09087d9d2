/*
 * Shows the tracks fetched from the server for a given week and returns the one the user ticks to
 * the calling screen. onCreate calls initData, which reads the "state" and "week" extras and sends
 * the request. It then calls initView, which creates the lists and the adapter that the response
 * handler fills. Each row's checkbox records its position in positionList and in the adapter's
 * selected map. The right button maps those positions back to allList and returns the tracks under
 * "sound", but only when exactly one is chosen.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CutMakeEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 选择宝宝的音乐，只能选一首
 */
public class SoundMusicActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SoundMusicActivity";

	// 跳转返回用
	private Intent intent;
	/**
	 * Result code passed to setResult when exactly one track is chosen.
	 */
	private static final int SOUND_RESULT_OK = 4;

	private ImageButton mSoundLeftBtn;// 左上角按钮
	private Button mSoundRightBtn;// 右上角按钮

	private ListView mSoundListView;
	private SoundAdapter soundAdapter;
	private CheckBox mSoundCheckBox;
	/**
	 * Every track returned by the server, in row order; row positions index into it.
	 */
	private ArrayList<RetEntity> allList;
	/**
	 * Row positions currently ticked, in the order they were ticked; this can hold several entries
	 * even though only one may be saved.
	 */
	private ArrayList<Integer> positionList;
	/**
	 * Rebuilt from positionList each time the save button is pressed.
	 */
	private ArrayList<RetEntity> soundList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_sound);
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		// The "state" extra must be a numeric string, otherwise parseInt throws and the screen
		// fails to start.
		Integer state = Integer.parseInt(intent.getStringExtra("state"));
		// State 1 only shows a "no data" toast; the request below is still sent with that state.
		if (state == 1) {// state==1表示暂无数据
			MyToast.showShort(this, "暂无数据");
		}
		Logger.i(TAG, "选择音乐界面上一个页面传递过来的状态码：" + state);
		String week = intent.getStringExtra("week");
		soundHttp(state, week);
	}

	private void initView() {
		mSoundListView = (ListView) findViewById(R.id.sound_music_listview);
		mSoundLeftBtn = (ImageButton) findViewById(R.id.sound_music_img_btn);
		mSoundRightBtn = (Button) findViewById(R.id.sound_music_right_btn);
		soundList = new ArrayList<RetEntity>();
		allList = new ArrayList<RetEntity>();
		positionList = new ArrayList<Integer>();
		mSoundLeftBtn.setOnClickListener(this);
		mSoundRightBtn.setOnClickListener(this);
		soundAdapter = new SoundAdapter();
		// The actual selection is tracked by the row checkboxes, not by the list's choice mode, so
		// several rows can be ticked and the save button enforces the one-track rule.
		mSoundListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSoundListView.setAdapter(soundAdapter);
		mSoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	/**
	 * Builds the request from pid p1015, the inherited client id and user name, the week and the
	 * music state, then posts it as UTF-8 JSON through TwitterRestClient.
	 */
	private void soundHttp(Integer state, String week) {
		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid("p1015");
		commonQEntity.setClientId(clientId);
		commonQEntity.setUserName(username);
		commonQEntity.setWeek(week);
		commonQEntity.setMusicState(state);
		// 用Gson将Json对象转换为Json字符串
		String json = gs.toJson(commonQEntity);
		Logger.i(TAG, "获取音乐列表发送的josn:" + json);
		// 创建一个StringEntity对象，用来传送json格式的数据
		try {
			// If building the entity fails, the error is only printed and the post goes ahead with
			// whatever stringEntity already held.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform default charset and parsed into
						// CutMakeEntity. Its ret list is appended to allList rather than replacing
						// it.
						String json = new String(responseBody);
						CutMakeEntity cutMake = gs.fromJson(json,
								CutMakeEntity.class);
						Logger.i(TAG, "选择音乐_返回的json数据:" + json);
						allList.addAll(cutMake.getRet());
						// Redraws the list so the new tracks appear; getCount reads allList
						// directly.
						soundAdapter.notifyDataSetChanged();// 新加载到数据，刷新
						soundAdapter = new SoundAdapter();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyToast.showShort(SoundMusicActivity.this, "连接服务器失败");
					}
				});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sound_music_img_btn:
			finish();
			break;
		case R.id.sound_music_right_btn: // 保存选中的歌，并返回
			soundList.clear();
			// Each ticked position is looked up in allList; for example, positionList [3] yields a
			// soundList holding only allList entry 3.
			for (int i = 0; i < positionList.size(); i++) {
				soundList.add(allList.get((positionList.get(i))));
			}
			intent = new Intent();

			Bundle bundle = new Bundle();
			// putParcelableArrayList requires RetEntity to be Parcelable for the tracks to reach
			// the caller.
			bundle.putParcelableArrayList("sound", soundList);
			intent.putExtras(bundle);

			// With one track the result is set and the screen closes; with several a toast appears
			// and the screen stays; with none it closes without a result, so the caller sees the
			// default canceled code.
			if (soundList != null && soundList.size() == 1) {
				setResult(SOUND_RESULT_OK, intent);// 声音回执成功
				finish();
			} else if (soundList.size() > 1)
				MyToast.showShort(context, "已超出一首");
			else
				finish();
		}
	}

	class SoundAdapter extends BaseAdapter {
		/**
		 * Keys are the positions of ticked rows. Rows are inflated fresh on every getView, so this
		 * map restores the tick when a row is redrawn after scrolling.
		 */
		private Map<Integer, Integer> selected = new HashMap<Integer, Integer>();

		public SoundAdapter() {
		}

		@Override
		public int getCount() {
			return allList.size();
		}

		@Override
		public Object getItem(int position) {
			return allList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			RetEntity music = allList.get(position);
			// 每一行都重新创建视图，不复用convertView
			View view = View.inflate(getApplicationContext(),
					R.layout.item_sound_listview, null);
			TextView mSoundTv1 = (TextView) view
					.findViewById(R.id.item_sound_tv1);
			TextView mSoundTv2 = (TextView) view
					.findViewById(R.id.item_sound_tv2);
			mSoundCheckBox = (CheckBox) view
					.findViewById(R.id.item_sound_checkbox);

			mSoundTv1.setText(allList.get(position).getDisplayName());

			// musicTime must be a numeric string; it is parsed and formatted for display by
			// MakeCuttingActivity.getShowTime.
			Integer musicTimeInt = Integer.valueOf(music.getMusicTime());
			String musicTime = MakeCuttingActivity.getShowTime(musicTimeInt);
			mSoundTv2.setText(musicTime);

			// The row position is stored in the tag so the listener can find this row's key in
			// selected.
			mSoundCheckBox.setTag(position);
			// The state is restored before the listener is attached, so setChecked here does not
			// add the position to positionList a second time.
			if (selected.containsKey(position)) {
				mSoundCheckBox.setChecked(true);
			} else {
				mSoundCheckBox.setChecked(false);
			}
			mSoundCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isCheck) {
							// On untick, the position is removed from positionList by its index
							// (indexOf gives an int, so remove(int) runs), and its key is dropped
							// from selected.
							if (!isCheck) {
								for (Integer integer : positionList) {
									Logger.i(TAG, "值是：" + integer);
								}
								positionList.remove(positionList
										.indexOf(position));
								selected.remove((Integer) buttonView
										.getTag());
							} else {
								// On tick, the position is appended to positionList, and selected
								// gains the key only if it is not already present.
								positionList.add(position);
								if (!selected.containsKey(buttonView
										.getTag())) {
									selected.put(
											(Integer) buttonView.getTag(),
											position);
								}
							}

						}
					});

			return view;
		}
	}

	class ViewHolder {
		private TextView mSoundTv1;
		private TextView mSoundTv2;
		private CheckBox mSoundCheckBox;
	}
}
