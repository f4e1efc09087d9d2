/*
 * Shows one lesson loaded from the server and either plays its audio through a started and bound
 * music service or hands its video to an external player. It also lists up to three related
 * lessons and shares the lesson to QQ, Qzone or WeChat from a bottom popup. onCreate starts and
 * binds the service and sends the "lessonInfo" request. The response fills ret, musicUrl or
 * videoUrl, picture_url and lessonS, which the click handlers read later. The static handler,
 * views, mi and instance let messages from the service move the seek bar, update the time labels
 * and reset the buttons, while needStart records whether the next play press resumes or restarts.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.DeliveryCourseDetailEntity;
import org.dorraren.mamafan.domain.DeliveryCourseDetailEntity.Lessons;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MusicInterface;
import org.dorraren.mamafan.utils.MusicService;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.utils.imageOptionUtils;

public class DeliveryCourseDetail extends BaseActivity implements OnClickListener {

	private static final String TAG = "DeliveryCourseDetail";
	/**
	 * WeChat app id, passed both to createWXAPI and to registerApp in initView.
	 */
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	// 微信分享的场景
	private static final int WXSceneSession = 0;
	/**
	 * Only 0 versus not 0 matters: sendWxUrl maps 0 to the SDK's session scene and any other value
	 * to the timeline scene.
	 */
	private static final int WXSceneTimeline = 1;
	private String mAppid;
	/**
	 * Every share path sends this fixed page as its target, whatever lesson is shown.
	 */
	private String url = "http://share.example/app/index.jsp?from=singlemessage&isappinstalled=1";

	private final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	private Tencent mTencent;

	/**
	 * Static so the static handler can reach them; they are assigned in initView.
	 */
	private static TextView currentTime_tv;
	private static TextView totalTime_tv;
	private ImageButton btn_pause;
	private ImageButton btn_play;
	private ImageView iv_share;
	private ImageButton ib_back;
	private String lessonId;
	/**
	 * Assigned only when onServiceConnected runs, so it is null until the binding completes.
	 */
	private static MusicInterface mi;
	/**
	 * True after pause, so the next play press resumes the paused track; false after each load and
	 * after playNext, so play restarts from musicUrl.
	 */
	private boolean needStart;
	private ServiceConnection serviceconnection;
	private String musicUrl;

	private ProgressDialogUtils progressDialog1;
	private DeliveryCourseDetailEntity.Ret ret;

	private RelativeLayout rl_music;
	private LinearLayout ll_video;

	private TextView tv_mess;
	private static SeekBar sb;
	private TextView message_title;
	private Intent intent1;
	/**
	 * Set in onCreate and cast back by the handler to call playNext on the live page.
	 */
	private static Context instance;
	private ImageView iv_photo;

	/**
	 * play hands this handler to the service; each message carries "duration" and "currentPostion"
	 * in the same unit, so the seek bar max and progress line up.
	 */
	public static Handler handler = new Handler() {
		private int duration;
		private int currentPostion;

		@Override
		public void handleMessage(Message msg) {
			// arg1 of 1 is treated as the track having finished; the bundle is still read
			// afterwards, so the bar and labels are also updated by that message.
			if (msg.arg1 == 1) {
				((DeliveryCourseDetail) instance).playNext();
			}
			Bundle bundle = msg.getData();
			// Bundle.getInt returns 0 for a missing key, so a message without these keys empties
			// the bar and sets both labels to the time for 0.
			duration = bundle.getInt("duration");
			currentPostion = bundle.getInt("currentPostion");
			sb.setMax(duration);
			sb.setProgress(currentPostion);
			String currenttime = MyDateUtils.calculatTime(currentPostion);
			String hms = MyDateUtils.calculatTime(duration);
			currentTime_tv.setText(currenttime);
			totalTime_tv.setText(hms);
		}
	};
	private LinearLayout ll_related;
	private ImageView iv_img1;
	private TextView tv_tit1;
	private ImageView iv_img2;
	private TextView tv_tit2;
	private ImageView iv_img3;
	private TextView tv_tit3;
	private String lessonType;
	// 视频
	private TextView tv_v_message;
	private ImageView iv_v_photo;
	private ImageButton ib_v_play;
	private String videoUrl;
	private List<Lessons> lessonS;
	private TextView tv_related;
	private PopupWindow popupWindow;
	private String picture_url;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_delivery_course_detatl);
		intent1 = new Intent(this, MusicService.class);
		// The service is started as well as bound, so it keeps running apart from the binding
		// until onDestroy calls stopService.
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
		bindService(intent1, serviceconnection, Context.BIND_AUTO_CREATE);
		// Set before the request goes out so the handler can reach this page as soon as messages
		// arrive.
		instance = this;
		lessonId = getIntent().getStringExtra("lessonId");
		lessonType = getIntent().getStringExtra("lessonType");
		// initData only sends the request; the views its callback writes to are found by initView,
		// which runs next in this same call.
		initData();
		initView();
	}

	/**
	 * After the track ends, clearing needStart makes the next press of play start musicUrl again
	 * instead of resuming, and the buttons return to the play state.
	 */
	private void playNext() {
		needStart = false; // 在activity中直接进入下一首，设置是否继续播放时为false以判断
		pauseBtn();
	}

	/**
	 * Three gates in order: a user who is not logged in gets the login dialog, a paid lesson
	 * without activation goes to PayCodeActivity, and only then does playback start or resume.
	 */
	public synchronized void play(View v) {
		if (!isLogin()) {
			showLoginDialog();
		} else {
			// A paid lesson (payState "1") plays only for an activated user; others go to
			// PayCodeActivity.
			if (ret.payState.equals("1") && !isActivited()) {
				ToActivityUtil.toNextActivity(context,
						PayCodeActivity.class);
			} else {
				// Resuming goes through continuePlay, and the flag is cleared so a later press
				// after a finish or reload starts over.
				if (needStart) {
					continuePlay(v);
					needStart = false;
				} else {
					// A fresh start passes the handler so the service can report progress back to
					// this page.
					mi.play(musicUrl, handler);
					playBtn();
				}
			}
		}
	}

	public void pause(View v) {
		mi.pause();
		// Setting the flag here is what makes the next play call resume instead of restarting.
		needStart = true;
		pauseBtn();
	}

	public void continuePlay(View v) {
		mi.continuePlay();
		playBtn();
	}

	/**
	 * The two buttons are kept mutually exclusive: exactly one of pause or play is visible.
	 */
	private void pauseBtn() {
		btn_pause.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
	}

	private void playBtn() {
		btn_pause.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown runs only once the service has connected; mi is stopped before unbinding, and
		// stopService balances the startService call made in onCreate.
		if (serviceconnection != null && mi != null) {
			mi.stop();
			unbindService(serviceconnection);
			stopService(intent1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page directly and returns true, so the default back handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initData() {
		progressDialog1 = new ProgressDialogUtils(this);
		http(lessonId);
	}

	/**
	 * Used for the first load and again for each related-lesson tap, so one response rebuilds the
	 * title, media panel, player state and related list.
	 */
	private void http(String id) {
		progressDialog1.showDialog("加载中...");
		RetEntity entity = new RetEntity();
		// The request body is a RetEntity with pid "lessonInfo", the inherited clientId and the
		// lesson id, serialized to JSON by Gson.
		entity.setPid("lessonInfo");
		entity.setClientId(clientId);
		entity.setLessonId(id);
		String json = new Gson().toJson(entity);
		Logger.i(TAG, "课程分娩详情发送的json：" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "课程分娩详情返回数据：" + json);
						// The loading dialog is dismissed on both success and failure before
						// anything else is done.
						progressDialog1.dissDialog();
						DeliveryCourseDetailEntity entity = gs.fromJson(json,
								DeliveryCourseDetailEntity.class);
						// A status of "0" is treated as an error: a toast is shown and the page
						// closes.
						if (entity.status.equals("0")) {
							MyToast.showShort(context, "出错了");
							finish();
						} else {
							ret = entity.ret;
							message_title.setText(ret.name);
							// Each load resets the player state, so after a related lesson is
							// opened the next play press starts that lesson's own musicUrl.
							needStart = false;
							pauseBtn();

							// Branches on ret.lessonType from the response: "1" shows the audio
							// panel, "3" hides both panels, and any other value shows the video
							// panel.
							if (ret.lessonType.equals("1")) { // 音频
								rl_music.setVisibility(View.VISIBLE);
								ll_video.setVisibility(View.GONE);
								tv_mess.setText(ret.lessonInfo);
								// picture_url is set in the audio and video branches only; type
								// "3" keeps the value from an earlier load, and the share methods
								// read it.
								picture_url = MainActivity.getPicture()
										+ ret.listImg;
								ImageLoader.getInstance().displayImage(picture_url, iv_photo,options1);
								// The sound path from the response is appended to the base music
								// address returned by MainActivity.getMusic.
								musicUrl = MainActivity.getMusic() + ret.sound;
							} else if (ret.lessonType.equals("3")) {
								ll_video.setVisibility(View.GONE);
								rl_music.setVisibility(View.GONE);
							} else { // 视频
								rl_music.setVisibility(View.GONE);
								ll_video.setVisibility(View.VISIBLE);
								tv_v_message.setText(ret.lessonInfo);
								// videoUrl is later opened with an ACTION_VIEW intent typed
								// "video/mp4".
								videoUrl = MainActivity.getVideo() + ret.video;
								picture_url = MainActivity.getPicture()
										+ ret.videoImg;
								ImageLoader.getInstance().displayImage(picture_url, iv_v_photo,options1);
							}
							addCourse(ret.lessons);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "服务上部分获取数据失败！");
						progressDialog1.dissDialog();
						MyToast.showShort(context, "链接服务器失败!");
						finish();
					}
				});
	}

	/**
	 * Keeps the list in lessonS for the image taps and fills at most three slots; with four or
	 * more lessons only the first three are shown.
	 */
	private void addCourse(List<Lessons> lessons) {
		lessonS = lessons;

		// This local base address shadows the field, so building related images never changes the
		// picture_url used for sharing.
		String picture_url = MainActivity.getPicture();

		if (lessons == null || lessons.size() == 0) {
			ll_related.setVisibility(View.GONE);
			tv_related.setVisibility(View.GONE);
		} else {
			ll_related.setVisibility(View.VISIBLE);
			tv_related.setVisibility(View.VISIBLE);
			// Example: two lessons give refurbish(2), which fills slots one and two and hides slot
			// three.
			if (lessons.size() == 1) {
				refurbish(1);
				ImageLoader.getInstance().displayImage(picture_url + lessons.get(0).listImg, iv_img1, options1);
				tv_tit1.setText(lessons.get(0).name);
			} else if (lessons.size() == 2) {
				refurbish(2);

				ImageLoader.getInstance().displayImage(picture_url + lessons.get(0).listImg, iv_img1, options1);
				tv_tit1.setText(lessons.get(0).name);

				ImageLoader.getInstance().displayImage(picture_url + lessons.get(1).listImg, iv_img2, options1);
				tv_tit2.setText(lessons.get(1).name);
			} else {
				refurbish(3);
				ImageLoader.getInstance().displayImage(picture_url + lessons.get(0).listImg, iv_img1, options1);
				tv_tit1.setText(lessons.get(0).name);

				ImageLoader.getInstance().displayImage(picture_url + lessons.get(1).listImg, iv_img2, options1);
				tv_tit2.setText(lessons.get(1).name);

				ImageLoader.getInstance().displayImage(picture_url + lessons.get(2).listImg, iv_img3, options1);
				tv_tit3.setText(lessons.get(2).name);
			}
		}

	}

	/**
	 * INVISIBLE rather than GONE keeps the empty slots' space, so the filled ones stay in place;
	 * any count other than 1 or 2 shows all three.
	 */
	private void refurbish(int count) {
		if (count == 1) {
			iv_img1.setVisibility(View.VISIBLE);
			tv_tit1.setVisibility(View.VISIBLE);

			iv_img2.setVisibility(View.INVISIBLE);
			tv_tit2.setVisibility(View.INVISIBLE);
			iv_img3.setVisibility(View.INVISIBLE);
			tv_tit3.setVisibility(View.INVISIBLE);

		} else if (count == 2) {
			iv_img1.setVisibility(View.VISIBLE);
			tv_tit1.setVisibility(View.VISIBLE);
			iv_img2.setVisibility(View.VISIBLE);
			tv_tit2.setVisibility(View.VISIBLE);
			iv_img3.setVisibility(View.INVISIBLE);
			tv_tit3.setVisibility(View.INVISIBLE);
		} else {
			iv_img1.setVisibility(View.VISIBLE);
			tv_tit1.setVisibility(View.VISIBLE);
			iv_img2.setVisibility(View.VISIBLE);
			tv_tit2.setVisibility(View.VISIBLE);
			iv_img3.setVisibility(View.VISIBLE);
			tv_tit3.setVisibility(View.VISIBLE);
		}

	}

	private void initView() {
		message_title = (TextView) findViewById(R.id.message_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.iv_share);

		rl_music = (RelativeLayout) findViewById(R.id.rl_music);
		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
		totalTime_tv = (TextView) findViewById(R.id.totalTime_tv);
		btn_pause = (ImageButton) findViewById(R.id.btn_pause);
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		tv_mess = (TextView) findViewById(R.id.tv_mess);
		sb = (SeekBar) findViewById(R.id.playback_seekbar);

		tv_v_message = (TextView) findViewById(R.id.tv_v_message);
		iv_v_photo = (ImageView) findViewById(R.id.iv_v_photo);
		ib_v_play = (ImageButton) findViewById(R.id.ib_v_play);
		ib_v_play.setOnClickListener(this);

		// 相关课程
		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		tv_tit1 = (TextView) findViewById(R.id.tv_tit1);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		tv_tit2 = (TextView) findViewById(R.id.tv_tit2);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		tv_tit3 = (TextView) findViewById(R.id.tv_tit3);
		iv_img1.setOnClickListener(this);
		iv_img2.setOnClickListener(this);
		iv_img3.setOnClickListener(this);
		ll_related = (LinearLayout) findViewById(R.id.ll_related);
		tv_related = (TextView) findViewById(R.id.tv_related);
		iv_share.setOnClickListener(this);
		// 微信分享
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		// QQ分享
		mAppid = QQ_APP_ID;
		mTencent = Tencent.createInstance(mAppid, this);

	}

	@Override
	public void onClick(View v) {
		// One listener serves both the page views and the four share icons inside the popup, told
		// apart by view id.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.iv_share:
			showPopupWindow(ib_back);
			break;
		case R.id.ib_v_play:
			if (!isLogin()) {
				showLoginDialog();
			} else {
				// Paid lessons need activation and then either Wi-Fi or the user's confirmation in
				// the data-usage dialog; free lessons open the video directly without a network
				// check.
				if (ret.payState.equals("1")) {
					if (!isActivited()) {
						ToActivityUtil.toNextActivity(context,
								PayCodeActivity.class);
					} else {
						if (isWifi(this)) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(videoUrl),
									"video/mp4");
							startActivity(intent);
						} else {
							showVideoDialog();
						}
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_img1:
			// Each index matches its slot, and a slot is only shown when lessonS has that entry; a
			// tap reloads this page with the chosen lesson.
			http(lessonS.get(0).lessonId);
			break;
		case R.id.iv_img2:
			http(lessonS.get(1).lessonId);
			break;
		case R.id.iv_img3:
			http(lessonS.get(2).lessonId);
			break;

		case R.id.iv_qq_share:
			onClickShare();
			break;
		case R.id.iv_qq_kj_share:
			shareToQzone();
			break;
		case R.id.iv_wx_share:
			sendWxUrl(WXSceneSession);
			// 微信好友
			break;
		case R.id.iv_wx_pyq_share:
			sendWxUrl(WXSceneTimeline);
			// 微信朋友圈
			break;
		default:
			break;
		}

	}
	
	// QQ
		private void onClickShare() {
			Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE, "妈妈范·胎教:" + ret.name);// 标题
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
					"妈妈范·胎教是一款给孕妈妈量身定制亲子胎教和镇痛分娩的APP。");// 摘要
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);// 内容地址
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, picture_url);// 网络图片地址
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "妈妈范·胎教");// 应用名称
			mTencent.shareToQQ(this, params, new ShareListener());
			popupWindow.dismiss();
		}

		/**
		 * Same bundle as the QQ share plus the extra flag, still sent through shareToQQ.
		 */
		private void shareToQzone() {
			Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE, "妈妈范·胎教:" + ret.name);// 标题
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
					"妈妈范·胎教是一款给孕妈妈量身定制亲子胎教和镇痛分娩的APP。");// 摘要
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);// 内容地址
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, picture_url);// 网络图片地址
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "妈妈范·胎教");// 应用名称
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);// 分享额外选项，两种类型可选（默认是不隐藏分享到QZone按钮且不自动打开分享到QZone的对话框）
			mTencent.shareToQQ(this, params, new ShareListener());
			popupWindow.dismiss();
		}

		// 定义监听
		private class ShareListener implements IUiListener {
			@Override
			public void onComplete(Object response) {
				MyToast.showShort(DeliveryCourseDetail.this, "分享成功");
			}

			@Override
			public void onError(UiError error) {
				MyToast.showShort(DeliveryCourseDetail.this, "分享失败");

			}

			@Override
			public void onCancel() {
				MyToast.showShort(DeliveryCourseDetail.this, "取消分享");

			}

		}

	// wx分享

	private void sendWxUrl(int scene) {
		 WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = url;
		    WXMediaMessage msg = new WXMediaMessage(webpage);
		    msg.title = "妈妈范·胎教:"+ret.name;
		    msg.description = "妈妈范·胎教是一款给孕妈妈量身定制亲子胎教和镇痛分娩的APP。";
		    // loadImageSync blocks the calling thread, here the UI thread, until the picture is
		    // loaded.
		    bitmap = ImageLoader.getInstance().loadImageSync(picture_url);
		    Bitmap thumb = imageOptionUtils.compressImage(bitmap);
		    msg.setThumbImage(thumb);

		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    // The current time in milliseconds serves as the request's transaction id.
		    req.transaction = String.valueOf(System.currentTimeMillis());
		    req.message = msg;
		    req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
		    api.sendReq(req);
		    popupWindow.dismiss();
	}

	
	/**
	 * Dims the page to 0.4 alpha, then shows a popup across the full screen width and a quarter of
	 * its height at the bottom; for example, a 1080 by 1920 display gives 1080 by 480.
	 */
	private void showPopupWindow(View view) {
		backgroundAlpha(0.4f);
		View popupView = View.inflate(DeliveryCourseDetail.this, R.layout.pupupwindow_share,
				null);
		ImageView iv_qq_share = (ImageView) popupView.findViewById(R.id.iv_qq_share);
		ImageView iv_qq_kj_share = (ImageView) popupView.findViewById(R.id.iv_qq_kj_share);
		ImageView iv_wx_share = (ImageView) popupView.findViewById(R.id.iv_wx_share);
		ImageView iv_wx_pyq_share = (ImageView) popupView.findViewById(R.id.iv_wx_pyq_share);
		
		
		iv_qq_share.setOnClickListener(this);
		iv_qq_kj_share.setOnClickListener(this);
		iv_wx_share.setOnClickListener(this);
		iv_wx_pyq_share.setOnClickListener(this);
		

		popupWindow = new PopupWindow(DeliveryCourseDetail.this);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);// 设置动画显示的风格
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth();
		int ypos = windowManager.getDefaultDisplay().getHeight() / 4;
		popupWindow.setWidth(xPos);
		popupWindow.setHeight(ypos);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));// 设置背景
		// Focusable and outside touchable together let a touch outside or the back key close the
		// popup, which fires poponDismissListener.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popupView);
		popupWindow.setOnDismissListener(new poponDismissListener());
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Returns the type followed by the current milliseconds, or the milliseconds alone when type
	 * is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Restores full window opacity whenever the share popup closes, undoing the dimming from
	 * showPopupWindow.
	 */
	class poponDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * Changes the alpha of the whole activity window through its layout attributes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Cancel only closes the dialog; confirm opens videoUrl as "video/mp4" in an external player.
	 */
	private void showVideoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("当前网络非WIFI,观看此视频需要花费较多流量");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(videoUrl),
								"video/mp4");
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Returns true only when an active network exists and is Wi-Fi; with no active network it
	 * returns false, so the data-usage dialog is shown.
	 */
	private static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
	    // The page-start and page-end calls in onResume and onPause bracket the time this page is
	    // visible for the Umeng statistics.
	    MobclickAgent.onPageStart("分娩课程详情页面");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("分娩课程详情页面");
		MobclickAgent.onPause(this);
	}
}
