/*
 * Shows one course's details and plays its audio through MusicService. onCreate starts and binds
 * the service, binds the views, then posts the course id to the server; the JSON reply fills the
 * title, the HTML method text, the first picture and an audio list, sorting resources into audio
 * (resourceType "1") and images. Playback goes through the bound MusicInterface, which sends
 * progress messages to the static handler that drives the seek bar and time labels. Leaving by the
 * back button or back key first posts the furthest recorded progress, and onDestroy stops and
 * unbinds the service.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.personcenter.AtlasActivity;
import org.dorraren.mamafan.domain.CityQEntity;
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MusicInterface;
import org.dorraren.mamafan.utils.MusicService;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * 课程详情页：展示课程图片与方法，并播放课程音频
 */
public class customActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "customActivity";
	private TextView message_title;
	private ImageButton ib_collect;
	private ImageButton ib_back;
	private ImageView iv_photo;
	private TextView tv_method;
	private LinearLayout bottomLayout;
	private FrameLayout fl_play;
	/**
	 * Static and shared by every instance; it writes into the static views, so it updates
	 * whichever views init() bound last. Each bundle carries duration, currentPostion and
	 * percents, and arg1 == 1 switches the buttons back to the play state.
	 */
	public static Handler handler = new Handler() {
		private int percent;

		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				pauseBtn();
			}
			Bundle bundle = msg.getData();
			duration = bundle.getInt("duration");
			currentPostion = bundle.getInt("currentPostion");
			percent = bundle.getInt("percents");
			sb.setMax(duration);
			sb.setProgress(currentPostion);
			// Integer division runs first: duration 250 with percents 40 gives (250 / 100) * 40 =
			// 80, and any duration under 100 gives 0.
			sb.setSecondaryProgress((duration / 100) * percent);

			String currenttime = MyDateUtils.calculatTime(currentPostion);
			String totaltime = MyDateUtils.calculatTime(duration);
			currentTime_tv.setText(currenttime);
			totalTime_tv.setText(totaltime);
		};
	};
	private ImageView iv_video_play;
	private TextView tv_song;
	private static SeekBar sb;
	private ImageButton btn_playNext;
	private static ImageButton btn_play;
	private static ImageButton btn_pause;
	private static TextView currentTime_tv;
	private static TextView totalTime_tv;
	private ImageButton btn_playPre;
	private Intent intent;
	/**
	 * Static because the static handler writes it; isfinish and the prev/next buttons read it as
	 * the latest playback position.
	 */
	private static int currentPostion;
	private String knowId;
	private Muse.Ret ret;

	private ArrayList<Muse.ResuorceInfos> ImgList;
	private ArrayList<Muse.ResuorceInfos> MuseList;

	private String order_id;
	private static int duration;
	private String name;
	/**
	 * Set by pause so the next play() resumes the paused track through continuePlay instead of
	 * restarting MuseUrl; cleared after resuming and by prev/next.
	 */
	private boolean needStart = false;
	private Intent intent1;
	/**
	 * Furthest progress kept for the report in isfinish; both start at 100, so the first
	 * comparison sees 100 % 100 = 0 and any later position above zero replaces them.
	 */
	private int maxDuration = 100;
	private int maxCurrentPostion = 100;
	private String MuseUrl;
	private String ImgUrl;
	/**
	 * Null until onServiceConnected runs after bindService; every playback and seek call goes
	 * through it.
	 */
	private MusicInterface mi;
	private ServiceConnection serviceconnection;
	/**
	 * Index into MuseList of the loaded track; it starts at 0 to match MuseUrl, which the reply
	 * sets from the first audio entry.
	 */
	private int listPosition = 0;
	private TextView tv_amglist;
	private TextView tv_method_title;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		MyApplication appState = ((MyApplication) this.getApplication());
		appState.addActivity(this);
		setContentView(R.layout.activity_custom);
		intent = getIntent();
		knowId = intent.getStringExtra("knowId");
		context = this;
		// The dialog stays up until cityHttp's callback dismisses it, on success or failure.
		progressDialog.show();
		intent1 = new Intent(customActivity.this, MusicService.class);
		// Started as well as bound, so unbinding alone would not end the service; onDestroy
		// therefore both unbinds and stops it.
		startService(intent1);
		serviceconnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				// 断开连接
			}

			@Override
			public void onServiceConnected(ComponentName arg0, IBinder arg1) {
				// 建立连接
				mi = (MusicInterface) arg1;

			}
		};
		bindService(intent1, serviceconnection, BIND_AUTO_CREATE);
		init();
		cityHttp();
	}

	private void init() {
		message_title = (TextView) findViewById(R.id.message_title);
		ib_collect = (ImageButton) findViewById(R.id.ib_collect);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		tv_method = (TextView) findViewById(R.id.tv_method);
		tv_method_title = (TextView) findViewById(R.id.tv_method_title);
		fl_play = (FrameLayout) findViewById(R.id.fl_play);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		tv_song = (TextView) findViewById(R.id.tv_song);
		tv_song.requestFocus();

		ib_back.setOnClickListener(this);

		iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
		sb = (SeekBar) findViewById(R.id.playback_seekbar);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The bar's max is the duration set by the handler, so the released progress is a
				// position in the same units and goes straight to seekTo.
				int position = seekBar.getProgress();
				mi.seekTo(position);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_pause = (ImageButton) findViewById(R.id.btn_pause);
		currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
		totalTime_tv = (TextView) findViewById(R.id.totalTime_tv);
		btn_playNext = (ImageButton) findViewById(R.id.btn_playNext);
		btn_playNext.setOnClickListener(this);
		btn_playPre = (ImageButton) findViewById(R.id.btn_playPre);
		btn_playPre.setOnClickListener(this);

	}

	private void cityHttp() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		CityQEntity entity = new CityQEntity();
		// Asks, with pid "p1304", for the course whose order type is the knowId extra from the
		// launching intent.
		entity.setClientId(clientId);
		entity.setPid("p1304");
		entity.setOrderTypeId(knowId);
		String json = gs.toJson(entity);
		Logger.i(TAG, "课程请求发送的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();

		}
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						MyToast.showShort(context, "请检查网络");
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						/*** 返回的服务数据需要解析 详情ret回复回来 ***/
						String json = arg0.result;
						Logger.i(TAG, "胎教知道详情返回的数据：" + json);
						Muse fromJson = gs.fromJson(json, Muse.class);
						ret = fromJson.ret;

						// With a null ret nothing is filled in, but the dialog is still dismissed
						// below.
						if (ret != null) {
							tv_method.setText(Html.fromHtml(ret.illustrate));

							ImgList = new ArrayList<Muse.ResuorceInfos>();
							MuseList = new ArrayList<Muse.ResuorceInfos>();
							if (ret.resourceInfos != null
									&& ret.resourceInfos.size() != 0) {
								tv_method_title.setText(ret.name + "方法");
								message_title.setText(ret.name);
								// order_id keeps the first resource's id, whatever its type.
								order_id = ret.resourceInfos.get(0).id;
								for (int i = 0; i < ret.resourceInfos
										.size(); i++) {
									String resourceType = ret
											.resourceInfos.get(i)
											.resourceType;
									// Type "1" marks audio and every other type counts as an
									// image. MuseUrl, the song label and ImgUrl are rebuilt on
									// each match but always from element 0, so with audio A then B
									// the player starts on A and the photo shows the first image.
									if (resourceType.equals("1")) {
										MuseList.add(ret.resourceInfos
												.get(i));
										MuseUrl = MainActivity.getMusic()
												+ MuseList.get(0)
														.resourceUrl;
										// The player area is made visible only when at least one
										// audio resource exists.
										bottomLayout.setVisibility(View.VISIBLE);
										fl_play.setVisibility(View.VISIBLE);
										tv_song.setText(MuseList.get(0)
												.displayName);
									} else {
										ImgList.add(ret.resourceInfos
												.get(i));
										ImgUrl = MainActivity.getPicture()
												+ ImgList.get(0)
														.resourceUrl;
										ImageLoader.getInstance().displayImage(
												ImgUrl, iv_photo);
									}

								}
							}

						}
						progressDialog.dismiss();
					}

				});
	}

	/**
	 * Requires login; then it either resumes after a pause or starts MuseUrl from the beginning,
	 * handing the static handler to the service for progress updates.
	 */
	public synchronized void play(View v) {
		if (!isLogin()) {
			showLoginDialog();
		} else {
			if (needStart) {
				continuePlay(v);
				needStart = false;
			} else {
				mi.play(MuseUrl, handler);
				playBtn();

			}

		}

	}

	public void pause(View v) {
		mi.pause();
		needStart = true;
		pauseBtn();
	}

	public void continuePlay(View v) {
		mi.continuePlay();
		playBtn();
	}

	/**
	 * Static so the static handler can call it when a message has arg1 == 1.
	 */
	private static void pauseBtn() {
		btn_pause.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
	}

	private void playBtn() {
		btn_pause.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only after the service has connected; while mi is still null the service is
		// neither stopped nor unbound here.
		if (serviceconnection != null && mi != null) {
			mi.stop();
			unbindService(serviceconnection);
			stopService(intent1);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Progress is reported on every key press before the back-key check, so keys other than
		// back also send a report.
		isfinish();
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	// 上报当前课程的播放进度
	private void isfinish() {

		// Posts pid "orderCntApi" with the user id, course id and is_finish set to the furthest
		// position. Example: at position 30 of duration 200, 100 % 100 = 0 is below 30 % 200 = 30,
		// so the pair becomes 30/200 and is_finish is "30"; a later 10 of 200 leaves it at 30. The
		// reply is ignored.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (duration != 0 && maxCurrentPostion % maxDuration < currentPostion % duration) {
			maxCurrentPostion = currentPostion;
			maxDuration = duration;
		}
		String user_id = (String) SPUtils.get(this, "id", "");
		CityQEntity entity = new CityQEntity();
		entity.setUserId(user_id);
		entity.setPid("orderCntApi");
		entity.setOrder_type(knowId);
		entity.setClientId(clientId);
		if (maxDuration != 0)
			entity.setIs_finish((maxCurrentPostion % maxDuration) + "");
		else
			entity.setIs_finish("0");
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();

		}
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// The back button reports progress before finishing, as the back key does.
			isfinish();
			finish();
			break;
		case R.id.iv_photo:
			// ImgList stays null until the course reply arrives.
			if (ImgList == null || ImgList.size() == 0) {
				MyToast.showShort(this, "暂无图集");
			} else {
				Intent intent = new Intent(context, AtlasActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("ImgList", (ArrayList) ImgList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.btn_playPre:
			if (!isLogin()) {
				showLoginDialog();
			} else {
				needStart = false;
				// Before switching, the current track's progress is folded into the
				// furthest-progress pair, then the previous entry plays from its start.
				if (listPosition == 0) {
					MyToast.showShort(context, "当前已经是第一首了");
				} else {
					listPosition--;
					if (duration != 0 && maxCurrentPostion % maxDuration < currentPostion
							% duration) {
						maxCurrentPostion = currentPostion;
						maxDuration = duration;
					}
					MuseUrl = MainActivity.getMusic()
							+ MuseList.get(listPosition).resourceUrl;
					tv_song.setText(MuseList.get(listPosition).displayName);
					mi.play(MuseUrl, handler);
					playBtn();
				}

			}
			break;
		case R.id.btn_playNext:
			if (!isLogin()) {
				showLoginDialog();
			} else {
				needStart = false;
				// At the last index only a toast is shown; otherwise the position advances,
				// progress is recorded as for the previous button, and the next track plays from
				// its start.
				if (listPosition == MuseList.size() - 1) {
					MyToast.showShort(context, "当前已经是最后一首了");
				} else {
					listPosition++;
					if (listPosition <= MuseList.size()) {
						if (duration != 0 && maxCurrentPostion % maxDuration < currentPostion
								% duration) {
							maxCurrentPostion = currentPostion;
							maxDuration = duration;
						}
						MuseUrl = MainActivity.getMusic()
								+ MuseList.get(listPosition).resourceUrl;

						tv_song.setText(MuseList.get(listPosition)
								.displayName);

						mi.play(MuseUrl, handler);
						playBtn();
					}

				}

			}

			break;
		default:

			break;
		}
	}
}
