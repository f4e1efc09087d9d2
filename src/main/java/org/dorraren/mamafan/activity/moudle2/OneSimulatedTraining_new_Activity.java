/*
 * Runs a first-stage simulated training screen that plays an audio track for one of four levels,
 * ratio 0 to 3. On creation it starts and binds MusicService and keeps the binder as the static
 * MusicInterface. It then works out the pregnancy day and week and fetches the level-0 resource,
 * whose first resource URL becomes MuseUrl. Start plays or resumes through the service, stop
 * pauses it, and a level button pauses playback, resets the buttons and reloads that level's
 * resource. When playback ends, the service's message to the static handler uploads a score and a
 * record for the current level, then shows a toast on the last level or a dialog otherwise.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.TrainingNewMusic;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MusicInterface;
import org.dorraren.mamafan.utils.MusicService;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class OneSimulatedTraining_new_Activity extends BaseActivity implements
		View.OnClickListener {

	private Button bt_ratio1, bt_ratio2, bt_ratio3, bt_ratio4;

	private ImageView iv_tool_back_1;
	private ImageButton ib_back;
	private ImageButton ib_new_start_training;
	private ImageButton ib_new_stop_training;
	private TextView tv_feature, tv_mode;

	/**
	 * Holds the resource list from the latest trainingHttp response, and only its first element is
	 * read.
	 */
	private List<TrainingNewMusic.Resource> Resource;
	
	// 判断是否开始音频的布尔形式
	private boolean needStart;
	private List<TrainingNewMusic.ResourceInfo> resourceInfo;
	private List<Integer> weeksdays;
	/**
	 * Pregnancy day worked out from the expected due date, sent as day with the score and record
	 * uploads.
	 */
	private int position;

	private TrainingNewMusic.Ret ret;
	/**
	 * Full audio URL, made of the MainActivity.getMusic() prefix plus the first resourceUrl. It
	 * keeps the previous level's value if a response has no resource.
	 */
	private String MuseUrl;
	/**
	 * Selected level from 0 to 3, starting at 0; the handler treats 3 as the last level.
	 */
	private int ratio;

	/**
	 * Static so the static handler can pause playback; it is assigned in onServiceConnected.
	 */
	private static MusicInterface mi;
	private ServiceConnection serviceconnection;
	/**
	 * Holds the most recently created activity so the static handler can call back into it after
	 * casting it to this class.
	 */
	private static Context instance;
	private Intent intent1;

	/**
	 * Creation time of the screen in milliseconds, used as the start of every recorded session. It
	 * is not reset when the level changes or training restarts.
	 */
	private long datetime;
	private MyCustomDialogCommonTwo dialogTwo;
	private long current_timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_simulated_training_new);
		instance = this;
		datetime = System.currentTimeMillis(); // 系统自带获得系统时间
		// 启动该服务
		intent1 = new Intent(this, MusicService.class);
		// The service is both started and bound; Myfinish later stops, unbinds and stops it
		// together.
		startService(intent1);
		serviceconnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mi = (MusicInterface) service;
			}
		};
		// 绑定服务
		bindService(intent1, serviceconnection, Context.BIND_AUTO_CREATE);

		initView();
		initdate();
	}

	/**
	 * 初始化数据
	 */
	private void initdate() {
		position = PregnancyCalculation.getPregnancyDayByYCQ(context);
		// The same day value is computed again here, and element 0 of the result is sent as the
		// week in trainingHttp.
		weeksdays = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation.getPregnancyDayByYCQ(context));
		// The first request always loads level 0, which matches ratio's initial value.
		trainingHttp("0");
	}

	private static final String TAG = "OneSimulatedTraining_new_Activity";
	private MyCustomDialogCommon Dialog;

	/**
	 * Message arg1 of 1 means playback finished: ratio 3 (the last level) ends with a toast only,
	 * other levels show the "next group" dialog. Any other value carries duration and
	 * position in the bundle.
	 */
	public static Handler handler = new Handler() {
		private int duration;
		private int currentPostion;

		public void handleMessage(android.os.Message msg) {
			int stattus = msg.arg1;
			switch (stattus) {
			case 1:
				// StopTraining then clears needStart, so the next start calls play from the
				// beginning rather than continuePlay.
				mi.pause();
				if (((OneSimulatedTraining_new_Activity) instance).ratio == 3) {
					((OneSimulatedTraining_new_Activity) instance)
							.mytostDialog();
				} else {
					((OneSimulatedTraining_new_Activity) instance)
							.accomplishDialog();
				}
				break;
			default:
				Bundle bundle = msg.getData();
				duration = bundle.getInt("duration");
				currentPostion = bundle.getInt("currentPostion");
				break;
			}
		};
	};

	/**
	 * 完成任务的提示框
	 */
	private void mytostDialog() {
		MyToast.showShort(OneSimulatedTraining_new_Activity.this, "恭喜你完成任务");
		// The uploads run before the UI is reset, and ratio here is the level that just finished.
		fractionHttp(ratio + "");
		recordHttp(ratio + "");
		needStart = false;
		StopTraining();
	}

	/**
	 * 音频完成的提示框
	 */
	private void accomplishDialog() {
		fractionHttp(ratio + "");
		recordHttp(ratio + "");
		needStart = false;
		StopTraining();
		// The dialog is kept in a field so its OK callback can dismiss it; a later completion
		// replaces it.
		Dialog = new MyCustomDialogCommon(
				OneSimulatedTraining_new_Activity.this, R.style.nobackDialog,
				"你太棒了，继续下组训练吧",
				new MyCustomDialogCommon.LeaveMeetingDialogListener() {
					@Override
					public void onClickOK(View view) {
						Dialog.dismiss();
					}
				});
		Dialog.show();
	}

	/**
	 * 第一产程成功播放音乐后上传的录制
	 */
	private void recordHttp(String ratio) {
		current_timer = System.currentTimeMillis(); // 系统自带获得系统时间
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p2007");
		entity.setClientId(clientId);
		entity.setDay(position + "");
		entity.setUserId(userId);
		entity.setRatio(ratio);
		// Duration is whole seconds since onCreate, truncated. For example, datetime 1000000 and
		// now 1125900 gives 125900/1000 = 125.
		String dates = (current_timer - datetime) / 1000 + "";
		entity.setDuration(dates);
		String strat_time = datetime + "";
		// Both the start and end times are passed to MyDateUtils for formatting as strings of
		// milliseconds.
		entity.setStratTime(MyDateUtils.getnytsfmTime(strat_time));

		String end_time = current_timer + "";
		entity.setEndTime(MyDateUtils.getnytsfmTime(end_time));
		
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求第1产程模拟训练下发音乐资源：" + json);
		// 发送请求
		try {
			// stringEntity is a shared field, so each request builds its own entity immediately
			// before posting it.
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String json = new String(response);
						Logger.i(TAG, "请求第1产程上传jilu：" + ratio+"系数"+json);
					}

					// Upload failures are ignored, so the score and record are not sent again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 第一产程成功播放音乐后上传的分数
	 */
	private void fractionHttp(String ratio) {
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p2008");
		entity.setClientId(clientId);
		entity.setScoreType("3");
		entity.setDay(position + "");
		entity.setUserId(userId);
		entity.setRatio(ratio);
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求第1产程模拟训练下发音乐资源：" + json);
		// 发送请求
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String json = new String(response);
						Logger.i(TAG, "请求第1产程上传分数：" + ratio+"系数"+json);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 音频接口
	 */
	private void trainingHttp(String ratio) {
		// The progress dialog is dismissed when the request succeeds or fails.
		progressDialog.show();

		CommonQEntity entity = new CommonQEntity();
		entity.setPid("pfirstprocessinfo");
		entity.setClientId(clientId);
		entity.setRatio(ratio);
		// The week comes from weeksdays, so initdate must have filled it before this request runs.
		entity.setWeek(weeksdays.get(0) + "");
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求第1产程模拟训练下发音乐资源：" + json);
		// 发送请求
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(this, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String json = new String(response);
						progressDialog.dismiss();
						Logger.i(TAG, "请求第1产程模拟训练下发音乐资源：" + json);
						traverse(json);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showShort(OneSimulatedTraining_new_Activity.this, "网络请求失败");
					}
				});
	}

	private void traverse(String json) {
		// Only the first resource and its first resourceInfo are used. Feature and mode text are
		// updated whenever ret is not null.
		TrainingNewMusic fromJson = gs.fromJson(json, TrainingNewMusic.class);
		ret = fromJson.ret;
		if (ret != null) {
			Resource = ret.resource;
			if (Resource != null && Resource.size() != 0) {
				resourceInfo = Resource.get(0).resourceInfo;
				if (resourceInfo != null && resourceInfo.size() != 0) {
					MuseUrl = MainActivity.getMusic()
							+ resourceInfo.get(0).resourceUrl;
				}
			}
			tv_feature.setText(ret.info.features);
			tv_mode.setText(ret.info.mode);
		}
	}

	private void initView() {
		bt_ratio1 = (Button) findViewById(R.id.bt_ratio1);
		bt_ratio2 = (Button) findViewById(R.id.bt_ratio2);
		bt_ratio3 = (Button) findViewById(R.id.bt_ratio3);
		bt_ratio4 = (Button) findViewById(R.id.bt_ratio4);

		bt_ratio1.setOnClickListener(this);
		bt_ratio2.setOnClickListener(this);
		bt_ratio3.setOnClickListener(this);
		bt_ratio4.setOnClickListener(this);

		iv_tool_back_1 = (ImageView) findViewById(R.id.iv_tool_back_1);
		ib_new_start_training = (ImageButton) findViewById(R.id.ib_new_start_training);
		ib_new_stop_training = (ImageButton) findViewById(R.id.ib_new_stop_training);

		ib_new_start_training.setOnClickListener(this);
		ib_new_stop_training.setOnClickListener(this);
		tv_feature = (TextView) findViewById(R.id.tv_feature);
		tv_mode = (TextView) findViewById(R.id.tv_mode);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			Myfinish();
			break;
		case R.id.bt_ratio1:
			// Each level button acts only when a different level is chosen, so tapping the current
			// level again does nothing.
			if (ratio != 0) {
				mi.pause();
				StopTraining();
				iv_tool_back_1.setBackgroundResource(R.drawable.one_rraining_back_1);
				ratio = 0;
				// MuseUrl changes only when the response arrives, so starting before then plays
				// the previous level's URL.
				trainingHttp(ratio + "");
			}
			break;
		case R.id.bt_ratio2:
			if (ratio != 1) {
				mi.pause();
				StopTraining();
				iv_tool_back_1.setBackgroundResource(R.drawable.one_rraining_back_2);
				ratio = 1;
				trainingHttp(ratio + "");
			}
			break;
		case R.id.bt_ratio3:
			if (ratio != 2) {
				iv_tool_back_1.setBackgroundResource(R.drawable.one_rraining_back_3);
				ratio = 2;
				mi.pause();
				StopTraining();
				trainingHttp(ratio + "");
			}
			break;
		case R.id.bt_ratio4:
			if (ratio != 3) {
				iv_tool_back_1.setBackgroundResource(R.drawable.one_rraining_back_4);
				ratio = 3;
				mi.pause();
				StopTraining();
				trainingHttp(ratio + "");
			}
			break;
		case R.id.ib_new_start_training:
			// Login and activation are checked on every start, and a user who is not activated
			// goes to PayCodeActivity instead of playing.
			if (!isLogin()) {
				showLoginDialog();
				return;
			}

			if (!isActivited()) {
				ToActivityUtil
						.toNextActivity(context, PayCodeActivity.class);
				return;
			}
			
			Logger.i(TAG, "开始了");
			StartTraining();
			play();
			break;
		case R.id.ib_new_stop_training:
			// StopTraining clears needStart and pause then sets it, so the order matters.
			// Reversed, the next start would replay from the beginning instead of resuming.
			StopTraining();
			pause();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes straight to Myfinish without the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Myfinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Asks for confirmation: OK ends the session through Myfinish, and the other button only
	 * closes the dialog.
	 */
	private void dialogShow() {
		dialogTwo = new MyCustomDialogCommonTwo(this, R.style.nobackDialog,
				"是否要结束训练?",
				new MyCustomDialogCommonTwo.LeaveMeetingTwoDialogListener() {

					@Override
					public void onCliskQS(View view) {
						dialogTwo.dismiss();
					}

					@Override
					public void onClickOK(View view) {
						dialogTwo.dismiss();
						Myfinish();
					}
				});
		dialogTwo.show();
	}

	/**
	 * 结束训练退出
	 */
	private void Myfinish() {
		// Service cleanup happens only once the binder has arrived; otherwise finish runs alone.
		if (serviceconnection != null && mi != null) {
			mi.stop();
			unbindService(serviceconnection);
			stopService(intent1);
		}
		finish();
	}

	private synchronized void play() {
		// needStart is true only after a manual pause, so play resumes in that case. Otherwise it
		// starts MuseUrl from the beginning, with the static handler receiving the service's
		// messages.
		if (needStart) {
			continuePlay();
			needStart = false;
		} else if (!needStart) {
			mi.play(MuseUrl, handler);
		}
	}

	private synchronized void pause() {
		mi.pause();// 暂停
		needStart = true;
	}

	private synchronized void continuePlay() {
		mi.continuePlay();// 暂停后回复播放
	}

	/**
	 * 开始训练点击事件
	 */
	private void StartTraining() {
		ib_new_start_training.setVisibility(View.GONE);
		ib_new_stop_training.setVisibility(View.VISIBLE);

	}

	/**
	 * 停止训练点击事件
	 */
	private void StopTraining() {
		// Clearing needStart here means any stop through this method makes the next start restart
		// the track.
		needStart = false;
		ib_new_start_training.setVisibility(View.VISIBLE);
		ib_new_stop_training.setVisibility(View.GONE);
	}
}
