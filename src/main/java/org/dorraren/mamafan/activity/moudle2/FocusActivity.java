/*
 * Runs a breathing-focus training session. A button plays an audio track, either the copy on
 * external storage or a copy downloaded there first, and the outcome is reported to the server. A
 * Timer polls the MediaPlayer every 500 ms and hands duration and position to a static Handler.
 * The Handler writes them into the activity through the static context, refreshes the two time
 * labels and, on the completion message, ends the session through upUi. Completion sets score 2
 * and posts a score request and a record request. myfinish posts score 1 when more than half was
 * played and returns the score as the activity result. The needStart flag, set by pause, makes the
 * next play resume the existing player instead of reloading the file.
 */
package org.dorraren.mamafan.activity.moudle2;

import org.dorraren.mamafan.MyApplication;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MusicInterface;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.CustomDialog;

public class FocusActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FocusActivity";
	/**
	 * Static so the static handler can reach them; tv_01 shows elapsed time and tv_02 the total
	 * length.
	 */
	private static TextView tv_01, tv_02;
	/**
	 * Set to this activity in onCreate; the static handler casts it back to FocusActivity to read
	 * and write its fields.
	 */
	private static Context context;
	private Button btn_start;
	private static final String END_TAG = "end";
	private static final String START_TAG = "start";
	private List<Integer> weeksdays;
	private ServiceConnection serviceconnection;
	private Intent intent1;
	private MusicInterface mi;
	/**
	 * Set by pause and read by play: when true, play resumes the current player instead of
	 * reloading the track, then clears the flag.
	 */
	private boolean needStart;
	private TextView message_title;
	public static final int RESULT_CODE = 1;
	/**
	 * Stays 0 until the session ends; upUi sets 2 on full completion and myfinish sets 1 when more
	 * than half was played.
	 */
	private int score = 0;
	/**
	 * Current pregnancy day, sent as the day field of both uploads.
	 */
	private int position;
	private MyCustomDialogCommonTwo dialogTwo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_focus_new);
		message_title = (TextView) findViewById(R.id.message_title);
		btn_start = (Button) findViewById(R.id.btn_start);
		message_title.setText("呼吸专注力训练");
		tv_02 = (TextView) findViewById(R.id.tv_02);
		tv_01 = (TextView) findViewById(R.id.tv_01);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		position = PregnancyCalculation.getPregnancyDayByYCQ(this);
		weeksdays = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation
				.getPregnancyDayByYCQ(this));
		// Exit-confirm dialog shared by the back button and the back key; it is made
		// non-cancelable below, so only its two buttons close it.
		dialog_02 = new CustomDialog(context, 2, "是否要结束训练?",
				new CustomDialog.CustomDialogListener() {

					@Override
					public void onMyClickOK(CustomDialog instance) {
						FocusActivity.this.finish();
					}

					@Override
					public void onMyClickCancel(CustomDialog instance) {
						instance.dismiss();
						// Cancel resumes playback; player is still null if training was never
						// started.
						if (player != null) {
							player.start();
						}
					}
				});
		dialog_02.setCancelable(false);
	}

	/**
	 * Called from the handler when the completion message arrives: puts the button back in its
	 * start state, records score 2 and uploads both the score and the record.
	 */
	protected void upUi() {
		RestoreButtonShow();
		score = 2;
		fractionHttp();
		recordHttp();
		MyToast.showShort(context, "恭喜你完成训练");
	}

	private void recordHttp() {
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p2011");
		entity.setClientId(clientId);
		entity.setDay(position + "");
		entity.setUserId(userId);
		// MediaPlayer durations are in milliseconds, so dividing by 1000 sends whole seconds, e.g.
		// 420000 becomes "420".
		entity.setDuration(duration / 1000 + "");
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求第1产程模拟训练下发音乐资源：" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "请求专注力上传jilu：" + json);
					}

					// Failures are ignored and nothing is retried.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	private void fractionHttp() {
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p2008");
		entity.setClientId(clientId);
		// The score goes as a string: "2" from upUi, "1" from myfinish.
		entity.setScoreType(score + "");
		entity.setDay(position + "");
		entity.setUserId(userId);
		String json = gs.toJson(entity);
		Logger.i(TAG, "请求第1产程模拟训练下发音乐资源：" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "请求专注力上传分数：" + json);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	private void playAnim() {
	}

	int i = 0;

	private void myfinish() {
		// Casting to double avoids integer division: 250000 of 420000 ms gives about 0.60, so an
		// unfinished session earns score 1. The score < 2 check keeps a completed session's 2 from
		// being lowered.
		if (currentPostion / (double) duration > 0.5 && score < 2) {
			score = 1;
			fractionHttp();
		}
		// The score goes back to the caller under score_key with RESULT_CODE.
		Intent intent = new Intent();
		intent.putExtra("score_key", score);
		setResult(RESULT_CODE, intent);
		finish();
		// finish only schedules destruction, so the player and timer are still stopped here.
		if (player != null) {
			player.pause();
			player.release();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The tag literal matches START_TAG, which onClick checks to decide the next action.
	 */
	private void RestoreButtonShow() {
		btn_start.setText("开始训练");
		btn_start.setTag("start");
		i = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			dialog_02.show();
			break;
		case R.id.btn_start:
			// The tag holds the state: START_TAG means stopped or paused, END_TAG means playing.
			// The first press has no player yet and goes through play; later presses restart the
			// same player directly.
			if (((String) btn_start.getTag()).equals(START_TAG)) {
				btn_start.setText("暂停训练");
				btn_start.setTag(END_TAG);
				if (player == null) {
					play();
				} else {
					player.start();
				}
			} else {
				btn_start.setText("开始训练");
				btn_start.setTag(START_TAG);
				// needStart is left unchanged here because the next press resumes the player
				// directly.
				if (player != null) {
					player.pause();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is not called for any key, and the back key opens the exit-confirm
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog_02.show();
		}
		return false;
	}

	/**
	 * Created lazily by playMusic and released in onDestroy and myfinish.
	 */
	private MediaPlayer player;
	/**
	 * Track length and position in milliseconds, written by the handler from each message.
	 */
	private int duration;
	private int currentPostion;

	/**
	 * 播放音乐
	 */
	private void play() {
		// needStart is true only after pause, so a paused track continues from its position;
		// otherwise the track loads from the start.
		if (needStart) {
			continuePlay();
			needStart = false;
		} else {
			playMusic();
		}
	}

	private CustomDialog dialog_02;
	private File file;
	
	private void playMusic() {
		if (player == null) {
			player = new MediaPlayer();
		}
		// reset returns a reused player to the idle state so setDataSource can be called again.
		player.reset();
		file = new File(Environment.getExternalStorageDirectory(),
				"my_Focus.mp3");
		try {
			// An existing file is played at once. Otherwise the track is downloaded to the same
			// path and played when the download finishes, so later sessions skip the download.
			if (file.exists()) {
				player.setDataSource(file.getAbsolutePath());
				player.prepare();
				player.start();
			} else {
				httpDown(MyApplication.getServer() + "/app-resource/resources/music/breathing/zhanzhuli.mp3",
						Environment.getExternalStorageDirectory()
								+ "/my_Focus.mp3", player);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The timer starts even while a download is running; its task sends nothing until the
		// player is playing.
		addTimer();
		// The completion message carries arg1 = 1 and no data, which the handler treats as the end
		// of training.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		});
	}

	private void httpDown(String url, final String fileName,
			final MediaPlayer player) {
		HttpUtils http = new HttpUtils();
		// The download runs asynchronously; on success the callback prepares and starts the same
		// player that was passed in.
		http.download(url, fileName, true, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				try {
					player.setDataSource(fileName);
					player.prepare();
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed download removes the partial file, because playMusic treats any
				// existing file as a complete track.
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
			}
		});
	}

	private Timer timer;

	public void addTimer() {
		// The null check lets repeated playMusic calls reuse the running timer; cancelling it
		// resets the field to null.
		if (timer == null) {
			timer = new Timer();
			// First run after 5 ms, then every 500 ms.
			timer.schedule(myTimerTask, 5, 500);
		}
	}

	/**
	 * Runs on the Timer's background thread, so it only reads the player and passes the values to
	 * the handler for the labels.
	 */
	TimerTask myTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (player != null) {
				if (player.isPlaying()) {
					int duration = player.getDuration();
					int currentPostion = player.getCurrentPosition();
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("duration", duration);
					data.putInt("currentPostion", currentPostion);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
	};

	private static final String dialog_content_2 = "太遗憾了，不乖乖完成，不能减痛喔";
	public static Handler handler = new Handler() {
		// Both keep their last values between messages, so a message that brings duration 0 reuses
		// the last formatted times.
		private String currenttime;
		private String hms;

		@Override
		public void handleMessage(Message msg) {
			// The completion message has no data, so getData gives an empty Bundle and both fields
			// read 0.
			Bundle bundle = msg.getData();
			((FocusActivity) context).duration = bundle.getInt("duration");
			((FocusActivity) context).currentPostion = bundle
					.getInt("currentPostion");
			// arg1 is 1 only for the completion message; timer messages leave it at 0.
			if (msg.arg1 == 1) {
				((FocusActivity) context).pause();
				// 更新界面
				((FocusActivity) context).upUi();
			}
			// Formatting is skipped when duration is 0, so the previous text is kept.
			if (((FocusActivity) context).duration != 0) {
				currenttime = MyDateUtils
						.calculatTime(((FocusActivity) context).currentPostion);
				hms = MyDateUtils
						.calculatTime(((FocusActivity) context).duration);
			}
			tv_01.setText(currenttime);
			tv_02.setText("总时长  " + hms);
			// With no duration, as after completion, tv_01 shows the last total instead of the
			// elapsed time.
			if (((FocusActivity) context).duration == 0) {
				tv_01.setText(hms);
			}
			
			// From 28.2 s of playback on, every message calls playAnim.
			if (((FocusActivity) context).currentPostion / 1000.0 > 28.2) {
				((FocusActivity) context).playAnim();
			}
			
			if (((FocusActivity) context).currentPostion == 7*60*1000) {
				
			}
		}
	};
	
	/**
	 * Does nothing before the player exists; otherwise sets needStart so the next play resumes
	 * instead of reloading.
	 */
	public void pause() {
		if (player != null) {
			player.pause();
			needStart = true;
		}
	}

	public void continuePlay() {
		if (player != null) {
			player.start();
		}
	}

	/**
	 * OK resets the button and pauses with needStart set, so a later start continues from the same
	 * point.
	 */
	private void dialogShow() {
		dialogTwo = new MyCustomDialogCommonTwo(this, R.style.nobackDialog,
				dialog_content_2, new MyCustomDialogCommonTwo.LeaveMeetingTwoDialogListener() {

					@Override
					public void onCliskQS(View view) {
						dialogTwo.dismiss();
					}

					@Override
					public void onClickOK(View view) {
						dialogTwo.dismiss();
						RestoreButtonShow();
						if (player != null) {
							player.pause();
							needStart = true;
						}
					}
				});
		dialogTwo.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing and nulling the player and cancelling the timer keep either from outliving the
		// activity, and the null checks elsewhere then skip them.
		if (player != null) {
			player.release();
			player = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Pauses while a call is ringing or active, and resumes when the line goes idle.
	 */
	private class MobliePhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲
				continuePlay();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机
			case TelephonyManager.CALL_STATE_RINGING:// 响铃
				pause();
				break;
			}
		}
	}
}
