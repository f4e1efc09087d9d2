/*
 * Lets the user pick one track from a server-provided music list and returns it to the caller.
 * initData parses the "state" and "week" extras and posts a request built from them and inherited
 * session fields; the response fills allList and refreshes the list. A tapped row or a checked box
 * adds its index to positionList, and soundList is rebuilt from those indices. With exactly one
 * pick the activity finishes with result code 4 and the list under "sound"; with more, a toast is
 * shown and the screen stays open.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CutMakeEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 音乐铃声界面
 * 
 */
public class SoundMusicActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SoundMusicActivity";

	private ImageButton mSoundLeftBtn;

	private Button mSoundRightBtn;

	private ListView mSoundListView;

	private ArrayList<RetEntity> soundList;

	private ArrayList<RetEntity> allList;

	private SoundAdapter soundAdapter;
	private boolean[] checks;

	private ArrayList<Integer> positionList;

	private Intent intent;

	/** 选择铃声结果码4 */
	private static final int SOUND_RESULT_OK = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_sound);
		// initData only starts the asynchronous request; its handler uses allList and
		// soundAdapter, which initView creates right after.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		// The "state" extra arrives as a string, so a missing or non-numeric value throws
		// NumberFormatException; a state of 1 shows a no-data toast but the request is still sent.
		Integer state = Integer.parseInt(intent.getStringExtra("state"));
		//state是音乐状态
		if (state == 1) {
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

		mSoundListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSoundListView.setAdapter(soundAdapter);
		mSoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positionList holds each tapped or checked position once, in order, and is never
				// reset, so tapping a second row makes the list longer than one and shows the
				// "already more than one" notice.
				if (!positionList.contains(position)) {
					positionList.add(position);
				}
				soundList.clear();
				for (int i = 0; i < positionList.size(); i++) {
					soundList.add(allList.get(positionList.get(i)));
				}

				intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("sound", soundList);
				intent.putExtras(bundle);
				// Example: a first tap on row 3 gives positionList [3] and soundList holding
				// allList.get(3), so result 4 is returned with that one-item list and the screen
				// closes.
				if (soundList != null && soundList.size() == 1) {

					setResult(SOUND_RESULT_OK, intent);

					finish();
				} else if (soundList.size() > 1) {
					MyToast.showShort(context, "已超出一首");
				} else {
					finish();
				}

			}
		});
	}

	/**
	 * 网络请求
	 */
	private void soundHttp(Integer state, String week) {

		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1015");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setWeek(week);
		entity.setMusicState(state);
		// The entity carries the fixed pid, session fields, week and parsed state; its JSON string
		// is logged and then wrapped as a UTF-8 request body.
		String json = gs.toJson(entity);
		
		Logger.i(TAG, "获取音乐列表发送的josn:" + json);

		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		TwitterRestClient.post(context,stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				CutMakeEntity fromJson = gs.fromJson(json, CutMakeEntity.class);

				Logger.i(TAG, "选择音乐_返回的json数据:" + json);

				// An empty but non-null result list closes this screen and opens the
				// empty-resource help page. A null list is handled the same way.
				if (fromJson.getRet() == null || fromJson.getRet().size() < 1) {
					finish();

					startActivity(new Intent(getApplicationContext(), EmptyResourceHelpActivity.class));
					return;
				}

				// Results are appended to allList, and the indices stored in positionList point
				// into this accumulated list.
				allList.addAll(fromJson.getRet());
				soundAdapter.notifyDataSetChanged();
				// Its constructor reassigns the shared checks array to allList's new length, and
				// the adapter attached to the list reads that array in getView.
				soundAdapter = new SoundAdapter();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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

		case R.id.sound_music_right_btn:
			// Confirm rebuilds soundList from positionList without adding a position: with nothing
			// picked it finishes with no result set, with one pick it returns result 4, and with
			// more it toasts and stays open.
			soundList.clear();
			for (int i = 0; i < positionList.size(); i++) {
				soundList.add(allList.get(positionList.get(i)));
			}
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("sound", (ArrayList<? extends Parcelable>) soundList);
			intent.putExtras(bundle);
			if (soundList != null && soundList.size() == 1) {

				setResult(SOUND_RESULT_OK, intent);

				finish();
			} else if (soundList.size() > 1) {
				MyToast.showShort(context, "已超出一首");
			} else {
				finish();
			}
			break;

		}
	}

	/**
	 * 音乐列表适配器
	 */
	class SoundAdapter extends BaseAdapter {
		/**
		 * Keys and values are both the row position; a present key marks that row's box as checked
		 * when the row is drawn again.
		 */
		private Map<Integer, Integer> selected;

		public SoundAdapter() {
			selected = new HashMap<Integer, Integer>();
			// The array is sized when the adapter is built, so the adapter made in initView sees
			// an empty allList and gets a zero-length array.
			checks = new boolean[allList.size()];
		}

		@Override
		public int getCount() {
			return allList == null ? 0 : allList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			RetEntity ret = allList.get(position);

			View view = View.inflate(getApplicationContext(), R.layout.item_sound_listview, null);
			TextView mSoundTv1 = (TextView) view.findViewById(R.id.item_sound_tv1);
			TextView mSoundTv2 = (TextView) view.findViewById(R.id.item_sound_tv2);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
			final CheckBox mSoundCheckBox = (CheckBox) view.findViewById(R.id.item_sound_checkbox);

			final int pos = position;
			ll.setBackgroundResource(R.drawable.listview_selector);

			mSoundTv1.setText(allList.get(position).getDisplayName());

			Integer musicTime = Integer.valueOf(ret.getMusicTime());
			String showTime = MakeCuttingActivity.getShowTime(musicTime);
			mSoundTv2.setText(showTime);

			mSoundCheckBox.setTag(position);

			// The box is set from selected before the listener is attached, so this call does not
			// change positionList.
			if (selected.containsKey(position)) {
				mSoundCheckBox.setChecked(true);
			} else {
				mSoundCheckBox.setChecked(false);
			}
			mSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
					checks[pos] = isCheck;
					if (!isCheck) {
						//如果点击的是已经选中了的，就remove掉position
						
						for (Integer i : positionList) {
							Logger.i(TAG, "值是：" + i);
						}
						
						// remove gets the index from indexOf, because remove(int) on a
						// List<Integer> removes by index; e.g. with positionList [4, 2],
						// unchecking row 2 removes index 1 and leaves [4].
						positionList.remove(positionList.indexOf(position));
						
						
						selected.remove(buttonView.getTag());
					} else {
						positionList.add(position);
						if (!selected.containsKey(buttonView.getTag())) {
							selected.put((Integer) buttonView.getTag(), position);
						}
					}
				}
			});

			// This call runs after the listener is attached; checks mirrors the checkbox state, so
			// it does not undo a restored selection.
			mSoundCheckBox.setChecked(checks[pos]);
			return view;
		}
	}

	class ViewHolder {
		private TextView mSoundTv1;
		private TextView mSoundTv2;
		private CheckBox mSoundCheckBox;
	}

}
